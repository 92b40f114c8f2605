/*
 * Checks how loadStringFile fills the table that getString reads: from the class path when the
 * base URL names no real directory, from a file relative to a base URL, not at all for a missing
 * or truncated file, and only as far as the header's declared length reaches. getString returns
 * "UNKNOWN" for any name the table does not hold, including before any load.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TitleMgrStringsTest {

    @TempDir
    Path dir;

    @Test
    void loadsTheStringFileFromTheClassPath() throws IOException {
        TitleMgrStrings strings = new TitleMgrStrings();
        assertEquals("UNKNOWN", strings.getString("OK"));
        assertTrue(strings.loadStringFile(new URL("file:/nowhere/"), "strings.dat", false));
        assertEquals("OK", strings.getString("ok"));
        assertEquals("Question ", strings.getString("Q"));
        assertEquals("UNKNOWN", strings.getString("NoSuchName"));
    }

    /** Writes a one-entry string file whose header claims iLen bytes and iCount entries. */
    URL writeStringFile(int iLen, int iCount) throws IOException {
        // The file is always "other.dat" in the temporary directory; the directory's URL is
        // returned as the base to load against.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dir.resolve("other.dat").toFile()))) {
            out.writeInt(iLen);
            out.writeInt(iCount);
            // Each string is its byte length, 4 for two chars, followed by the chars, so the one
            // entry takes 16 bytes; a header of 20 matches the 4-byte count plus that entry.
            out.writeInt(4);
            out.writeChars("OK");
            out.writeInt(4);
            out.writeChars("Ok");
        }
        return dir.toUri().toURL();
    }

    @Test
    void loadsAFileRelativeToTheBaseURL() throws IOException {
        TitleMgrStrings strings = new TitleMgrStrings();
        assertTrue(strings.loadStringFile(writeStringFile(20, 1), "other.dat", false));
        assertEquals("Ok", strings.getString("OK"));
    }

    @Test
    void missingOrShortFilesFailToLoad() throws IOException {
        TitleMgrStrings strings = new TitleMgrStrings();
        assertFalse(strings.loadStringFile(dir.toUri().toURL(), "missing.dat", false));
        // A length of 52 with a count of 3 claims three 16-byte entries after the count, 4 + 48,
        // but the file ends after one, so the load fails and leaves the table empty.
        assertFalse(strings.loadStringFile(writeStringFile(52, 3), "other.dat", false));
        assertEquals("UNKNOWN", strings.getString("Details"));
    }

    @Test
    void aDeclaredLengthShortOfTheCountEndsTheTable() throws IOException {
        TitleMgrStrings strings = new TitleMgrStrings();
        // A length of 20 covers the count and one entry, so reading stops there although the count
        // says 3, and the load still succeeds.
        assertTrue(strings.loadStringFile(writeStringFile(20, 3), "other.dat", false));
        assertEquals("Ok", strings.getString("OK"));
        assertEquals("UNKNOWN", strings.getString("Details"));

        strings = new TitleMgrStrings();
        // A length of 4 covers only the count, so no entry is read, yet the load returns true.
        assertTrue(strings.loadStringFile(writeStringFile(4, 3), "other.dat", false));
        assertEquals("UNKNOWN", strings.getString("OK"));
    }
}
