import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The <code>TextMessage</code> class builds and sends e-mail messages to
 * a Simple Mail Transfer Protocol (SMTP) server for forwarding on to their
 * destination.  This class makes use of the <code>Socket</code>,
 * a stream-based connection used by
 * <code>java.net</code>.  Since a socket must be used to connect
 * to port 25 on a remote machine, which is the standard port for SMTP
 * servers, this class requires the <code>java.net</code> package to be
 * included in your Java applet or application.
 * <p>
 * Due to the way e-mail works, it's entirely possible (and does occur)
 * that a user connects to their mail server and composes and sends an
 * e-mail message, only for a mail failure notice to be sent to them
 * some time later.  This can occur if the recipient's address is
 * incorrect, the server is temporarily down, or if the server is
 * configured to not allow that user to send messages to that address.
 * <p>
 * Therefore, it's very important that you check to make sure that the
 * recipients' addresses are correctly entered before passing them on
 * to the <code>TextMessage</code> class.
 *
 */
public class TextMessage {
    public final int DEFAULTPORT = 25;

    /* steps is the sequence of communications we must have with the
     * server to deliver an e-mail message.  Each entry is a 2 element
     * array - the first element is the string to transmit to the mail
     * server, the second is a string that we are expecting back.
     */
    private String[][] steps;

    // Indecies into steps
    private final int COMMAND = 0,
                      REPLY   = 1;

    /**
     * Constructs and initializes the <code>TextMessage</code> object.
     * <p>
     * Several recipients can be given on the <code>strRecipient</code>
     * line, separated by commas or semicolons.  Entries of five
     * characters or less are skipped.
     *
     * @param   strFrom         a String containing the sender e-mail address.
     * @param   strRecipient    a String containing one or more recipient
     *                          addresses, separated by commas or semicolons.
     * @param   strSubject      a String containing the subject of this
     *                          e-mail message.
     * @param   strMessage      a String containing the e-mail message's
     *                          contents.
     * @param   strings         strings to use
     *
     * @exception UnknownHostException The name of the local host could not
     *                                 be resolved.
     */
    public TextMessage(String strFrom, String strRecipient, String strSubject,
                       String strMessage, TitleMgrStrings strings)
      throws UnknownHostException
    {
        // Initially we want to assume that there are no commas specified.
        boolean bComma = false;
        char[] charTerminator = new char[2];  // tokens for multiple addresses
        charTerminator[0] = ',';
        charTerminator[1] = ';';
        int iTerminator = 0;
        // Line breaks are removed so a value cannot end an SMTP command early and start another
        // one.
        strFrom = stripLineBreaks(strFrom);
        strRecipient = stripLineBreaks(strRecipient).trim();

        // Find the first terminator that separates multiple addresses.
        for (int i = 0; i < charTerminator.length; i++) {
            int iPos = strRecipient.indexOf(charTerminator[i]);
            if (iPos >= 0) {
                bComma   = true;
                iTerminator = i;
                break;
            }
        }

        // Greeting, HELO and sender
        String[][] stage1 = {{"", "2"},
                    {"HELO " + InetAddress.getLocalHost().getHostName() + "\r\n", "2"},
                    { "MAIL FROM: <" + strFrom + ">\r\n", "2" },};
        // Built before the split below consumes strRecipient, so the To header carries the whole
        // recipient list as given. 354 is the go-ahead reply for DATA, and the body ends with a
        // line holding only a dot; a dot that starts a line of the message is doubled, so that
        // line cannot end the body early.
        String[][] stage3 = {{"DATA\r\n", "354"},
                             {doubleLeadingDots(format(strFrom, strRecipient,
                                     strSubject, strMessage, strings)) + "\r\n.\r\n", "2"},
                             {"QUIT\r\n", "2"},};
        String[][] stage2;

        // If we have multiple recipients, construct the middle segment that has
        // the recipients in it.
        if (bComma) {
            Vector vRecipients = new Vector();
            int iIdx = 0;
            // Entries joined by the other terminator are split too.
            strRecipient = strRecipient.replace(charTerminator[1 - iTerminator],
                                                charTerminator[iTerminator]);

            // Split the list, keeping only entries long enough to be addresses
            while (true) {
                iIdx = strRecipient.indexOf(charTerminator[iTerminator]);

                // Skip a leading terminator
                if (iIdx == 0 && strRecipient.length() > 5) {
                    iIdx++;
                    strRecipient = strRecipient.substring(iIdx);
                    continue;
                }
                // No further terminator (-1) ends the split; the remainder is handled after the
                // loop.
                if (iIdx <= 0)
                    break;

                String strEntry;

                strEntry = strRecipient.substring(0, iIdx);
                strEntry = strEntry.trim();
                // At least 6 chars for validity...
                if (strEntry.length() > 5)
                    vRecipients.addElement(strEntry);
                iIdx++;
                strRecipient = strRecipient.substring(iIdx);
            }

            //Check the last one.
            strRecipient = strRecipient.trim();
            // At least 6 chars for validity...
            if (strRecipient.length() > 5)
                vRecipients.addElement(strRecipient);

            // Ok, now we know how many *valid* recipients we have...
            stage2 = new String[vRecipients.size()][2];

            // ...Suck them out of the vector and into the string array...
            for (int i = 0; i < vRecipients.size(); i++) {
                for (int j = 0; j < 2; j++) {
                    if (j == 1)
                        stage2[i][j] = "2";
                    else
                        stage2[i][j] = "RCPT TO: <" + vRecipients.elementAt(i) + ">\r\n";
                }
            }
        }
        else {
            // A single recipient skips the length check, so even a short or empty value is sent as
            // one RCPT TO.
            stage2 = new String[1][2];
            stage2[0][0] = "RCPT TO: <" + strRecipient + ">\r\n";
            stage2[0][1] = "2";
        }


        // stage1, stage2 and stage3 are combined into one array
        // and copied into steps.
        String[][] combined = new String[stage1.length + stage2.length + stage3.length][2];
        int pos = 0;
        for (int i = 0; i < stage1.length; i++)
            for (int j = 0; j < 2; j++)
                combined[pos+i][j] = stage1[i][j];
        pos = stage1.length;
        for (int i = 0; i < stage2.length; i++)
            for (int j = 0; j < 2; j++)
                combined[pos+i][j] = stage2[i][j];
        pos += stage2.length;
        for (int i = 0; i < stage3.length; i++)
            for (int j = 0; j < 2; j++)
                combined[pos+i][j] = stage3[i][j];

        steps = combined;
    }


    /**
     * Prepends the headers onto the message body.
     *
     * @param   strFrom         a String specifying the sender's e-mail address.
     * @param   strRecipient    a String specifying the recipient's e-mail address.
     * @param   strSubject      a String specifying the subject of this e-mail
     *                          message.
     * @param   strMessage      a String specifying the body of this e-mail message.
     * @param   strings         strings to use
     *
     * @return                  a String containing all of the message's
     *                          contents, including the header.
     */
    protected String format(String strFrom, String strRecipient,
                            String strSubject, String strMessage,
                            TitleMgrStrings strings) {
        // The 256 extra characters leave room for the headers.
        StringBuffer strBody = new StringBuffer(strMessage.length() + 256);
        strBody.append(strings.getString("DATE"));
        strBody.append(DateFormat.getDateTimeInstance(DateFormat.LONG,
                                                      DateFormat.LONG)
                                                      .format(new Date()));
        strBody.append("\r\n" + strings.getString("FROM"));
        strBody.append(stripLineBreaks(strFrom));
        strBody.append("\r\n" + strings.getString("SUB"));
        strBody.append(stripLineBreaks(strSubject));
        strBody.append("\r\n" + strings.getString("TO"));
        strBody.append(stripLineBreaks(strRecipient));
        strBody.append("\r\n\r\n");

        /* Characters outside the 8-bit range are sent as HTML numeric
         * entities, with the content type set to text/html.  Each entity
         * is followed by a space.
         */

        // Check the high bits
        boolean bHighBits = false;
        for (int i = 0; i < strMessage.length(); i++) {
            char c = strMessage.charAt(i);
            // Any char above 0xFF switches to HTML; writeBytes in send keeps only the low byte of
            // each char, so such chars cannot go out unchanged.
            if ((c & 0xFF00) != 0) {
                bHighBits = true;
                break;
            }
        }

        // Ok, if there are high order bits set, set the content type to html.
        if (bHighBits) {
            // Inserted at the start so it becomes the first header line, ahead of the date.
            strBody.insert(0, "Content-Type: text/html\r\n");

            // Now we have to replace the unicode with &xxxx;
            for (int i = 0; i < strMessage.length(); i++) {
                char c = strMessage.charAt(i);
                // E.g. the euro sign U+20AC becomes "&#8364; ". Chars up to 0xFF pass through as
                // they are.
                if ((c & 0xFF00) != 0)
                    strBody.append("&#" + String.valueOf((int) c) + "; ");
                else {
                    // A <br /> is added before each CR LF pair, and the CR and LF are still kept;
                    // a lone CR gets no <br />.
                    if (c == '\r') {
                        if (i+1 < strMessage.length()) {
                            char c2 = strMessage.charAt(i+1);
                            if (c2 == '\n')
                                strBody.append("<br />");
                        }
                    }
                    strBody.append(c);
                }
            }

        }
        else {
            // No high bit characters, just append the message.
            strBody.append(strMessage);
        }

        return strBody.toString();
    }


    /**
     * Removes carriage returns and line feeds from a header or command value.
     *
     * @param   strValue    a String to process, may be null.
     * @return              the String without CR or LF characters.
     */
    private static String stripLineBreaks(String strValue) {
        // A null value is returned as null, not as an empty string.
        if (strValue == null)
            return null;
        StringBuffer strBuf = new StringBuffer(strValue.length());
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            if (c != '\r' && c != '\n')
                strBuf.append(c);
        }
        return strBuf.toString();
    }


    /**
     * Doubles the dot at the start of each line of the message text, so
     * that the server cannot take a line of the text for the end of it.
     *
     * @param   strValue    a String to process.
     * @return              the String with each leading dot doubled.
     */
    private static String doubleLeadingDots(String strValue) {
        StringBuffer strBuf = new StringBuffer(strValue.length());
        for (int i = 0; i < strValue.length(); i++) {
            char c = strValue.charAt(i);
            if (c == '.' && (i == 0 || strValue.charAt(i-1) == '\n'))
                strBuf.append('.');
            strBuf.append(c);
        }
        return strBuf.toString();
    }


    /**
     * Sends this e-mail message to the specified host with the default
     * port (see above definition).
     *
     * @param   strHost     a String specifying the name of the host running
     *                      an SMTP server.
     * @param   bVerbose    whether to print the communications between Java
     *                      and the SMTP server to System.out, in case there
     *                      are communication problems.
     *
     * @exception MailException The server rejected one of the steps.
     * @exception UnknownHostException The host could not be resolved, or the
     *                                 server closed the connection.
     * @exception IOException   An I/O exception occurred while sending the
     *                          e-mail message.
     */
    public void send(String strHost, boolean bVerbose)
      throws MailException, UnknownHostException, IOException {
        send(strHost, DEFAULTPORT, bVerbose);
    }

    
    /**
     * Sends this e-mail message to the specified host with the specified
     * port number.
     *
     * @param   strHost         a String specifying the name of the host
     *                          running an SMTP server.
     * @param   iPort           an int specifying the number of the port
     *                          on which the SMTP server resides.
     * @param   bVerbose        whether to print the communications between
     *                          Java and the SMTP server to System.out, in
     *                          case there are communication problems.
     *
     * @exception MailException The server rejected one of the steps.
     * @exception UnknownHostException The host could not be resolved, or the
     *                                 server closed the connection.
     * @exception IOException   An I/O exception occurred while sending the
     *                          e-mail message.
     */
    public void send(String strHost, int iPort, boolean bVerbose)
      throws MailException, UnknownHostException, IOException{
        Socket socket = new Socket(InetAddress.getByName(strHost), iPort);
        try {
            DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            int iPos = 0;
            String strError = null;

            // Run through the steps; on the first unexpected reply, skip
            // ahead to the final QUIT step.
            while (iPos < steps.length) {
                String strLine;
                if (bVerbose)
                    System.out.println("Sending [" + steps[iPos][COMMAND] + "]");
                dataOut.writeBytes(steps[iPos][COMMAND]);
                dataOut.flush();
                do      // absorb lines until the last line of the reply
                {
                    // Multi-line replies carry '-' after the code, e.g. "250-SIZE"; the last line
                    // has a space in position 4, e.g. "250 OK". A line of exactly 3 chars also
                    // ends the reply, and shorter lines are skipped.
                    strLine = bufReader.readLine();
                    if(bVerbose) System.out.println("Received [" + strLine + "]");
                } while ((strLine != null) && ((strLine.length() < 3)
                         || (strLine.length() > 3 && strLine.charAt(3) != ' ')));
                if (strLine == null) {
                    // A connection closed in the middle of a reply is reported as
                    // UnknownHostException, as the javadoc states.
                    throw new UnknownHostException();
                }
                // The reply code is matched by prefix, so "2" accepts any 2xx reply. The first step
                // sends nothing and only reads the server greeting.
                if (strLine.startsWith(steps[iPos][REPLY]))
                    iPos++;
                else {
                    // The rejected reply is kept; QUIT is still sent so the session ends before the
                    // error is thrown.
                    strError = strLine;
                    // Jump to QUIT, or stop if QUIT itself failed.
                    if (iPos < steps.length-1)
                        iPos = steps.length-1;
                    else
                        iPos = steps.length;
                }
            }


            // If a step failed, strError holds the server's reply to it.
            if (null != strError)
                throw new MailException(strError);
        } finally {
            // Closing the socket closes its streams too, on every way out.
            socket.close();
        }
    }
}
