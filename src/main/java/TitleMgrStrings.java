import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class defines an object used to load strings for the user
 * interface from a string file.
 *
 */
public class TitleMgrStrings {

    boolean bFileLoaded = false;  // Flag - string file succesfully loaded
    int iNumStrings     = 0;      // number of strings
    ArrObject[] arrStrings = null;// loaded name/value pairs
    String strUnknown = "UNKNOWN";             // Unknown return value


    public TitleMgrStrings() { }


    /**
     * Gets the value for the specified name, ignoring case.
     *
     * @param   strName    a String containing the name to search for.
     *
     * @return             a String containing the value, or
     *                     <code>strUnknown</code> if the name is not found.
     */
    public String getString(String strName) {
        int i;

        // Linear scan with case ignored, so with duplicate names the first entry wins. Before a
        // load iNumStrings is 0, so every lookup returns strUnknown.
        for (i = 0; i < iNumStrings; i++) {
            if (arrStrings[i].strName.equalsIgnoreCase(strName))
                return arrStrings[i].strValue;
        }

        return strUnknown;
    }


    /**
     * Loads the specified strings file into an array.
     *
     * @param   urlBase          a URL object corresponding to the directory
     *                           in which the Java classes and resources reside.
     * @param   strStringFile    a String specifying the name of the data file
     *                           that has the strings for the user interface.
     * @param   bVerbose         whether to print progress messages to
     *                           System.out.
     * @return                   <code>true</code> if the string file was
     *                           loaded successfully or was already loaded;
     *                           <code>false</code> if a problem occurred
     *                           during loading or attempted access.
     */
    public boolean loadStringFile(URL urlBase, String strStringFile, boolean bVerbose) {

        // Only a load that reaches the end sets bFileLoaded. After a failure the next call tries
        // again; after a success, calls return true without reading.
        if (! bFileLoaded) {
            boolean bNoErrors = true;
            InputStream stream = null;
            try {
                if (bVerbose) System.out.println("Loading string file    : " + strStringFile);
                DataInputStream dis;
                int iLen = 0, iRead = 0;
                int iEntry, iNumBytes;
                boolean bKeepGoing = true;

                try {
                    // The resource is first looked up through the class loader; a missing resource
                    // or any failure there falls back to a URL relative to urlBase.
                    stream = getClass().getResourceAsStream(strStringFile);
                } catch (Throwable th) {
                    stream = null;
                }

                if (stream == null) {
                    URL url = new URL(urlBase, strStringFile);
                    stream = url.openStream();
                }
                dis = new DataInputStream(stream);

                // Layout, all big-endian: an int giving the bytes that follow this field, the
                // entry count, then for each entry an int byte length and the name as 2-byte
                // chars, and an int byte length and the value likewise.
                iLen = dis.readInt();      // length of file

                iNumStrings = dis.readInt(); // number of strings
                if (bVerbose) System.out.println("Num Strings = " + String.valueOf(iNumStrings));
                iRead += 4;                //Size of int
                // When the count field already uses up the declared length, the table array is not
                // created and no entries are read.
                if ((iRead >= iLen) || (bKeepGoing == false)) {
                    iEntry = 0;
                    bKeepGoing = false;
                }
                else
                    arrStrings = new ArrObject[iNumStrings];
                for (iEntry = 0; (iEntry < iNumStrings)&&(bKeepGoing); iEntry++) {
                    // create new array object element
                    arrStrings[iEntry] = new ArrObject();
                    // length of the name in bytes
                    iNumBytes = dis.readInt();
                    iRead += 4;
                    // E.g. one entry "OK"/"Ok" has iLen 20, and iRead runs 4, 8, 12, 16, 20. With
                    // iLen 16, reading stops after the value length and the value stays empty.
                    if (iRead >= iLen) bKeepGoing = false;
                    else {
                        arrStrings[iEntry].strName = readString(dis, iNumBytes);
                        iRead += iNumBytes;
                        if (iRead >= iLen) bKeepGoing = false;
                        if (bVerbose) System.out.println("String Name = " + arrStrings[iEntry].strName);

                    }
                    if (bKeepGoing) {
                        iNumBytes = dis.readInt();
                        iRead += 4;
                        if (iRead >= iLen) bKeepGoing = false;
                        else {
                            arrStrings[iEntry].strValue = readString(dis, iNumBytes);
                            iRead += iNumBytes;
                            if (iRead >= iLen) bKeepGoing = false;
                            if (bVerbose) System.out.println("String Value = " + arrStrings[iEntry].strValue);
                        }
                    }
                }
                // Only the entries reached count, so a lookup never meets a missing one.
                iNumStrings = iEntry;

                // Flag helps us only attempt to load the file once.
                bFileLoaded = true;

            } catch (FileNotFoundException e) {
                bNoErrors = false;
                System.out.println(this.getString("ERRIF"));

            } catch (IOException e) {
                // EOFException is an IOException, so a file shorter than its own counts also makes
                // this return false. The part-read table is dropped.
                bNoErrors = false;
                iNumStrings = 0;
                System.out.println(this.getString("ERRIO"));
            } finally {
                // The stream is closed whether or not the file was read to its end.
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) { }
            }

            if (! bNoErrors) {
                return false;
            }
        }

        return true;
    }


    /**
     * Reads a string of two-byte characters from the stream.
     *
     * @param   dataInput   a DataInputStream to read from.
     * @param   iNumBytes   an int specifying the number of bytes to read;
     *                      half as many characters are read.
     * @return              a String containing the characters read.
     */
    public static String readString(DataInputStream dataInput, int iNumBytes)
        throws IOException
    {
        int i, iNumLoops;
        StringBuffer strBuf = new StringBuffer("");

        // An odd byte count reads half rounded down; e.g. 5 bytes gives 2
        // chars, and the fifth byte is not read.
        iNumLoops = iNumBytes / 2;
        for (i = 0; i < iNumLoops; i++)
            strBuf.append(dataInput.readChar());

        return strBuf.toString();
    }

}
