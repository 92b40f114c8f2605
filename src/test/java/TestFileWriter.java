/*
 * Builder calls append nodes in file order, and each returns the writer for chaining: a section,
 * then for each of its children a page immediately followed by its one question. load() parses the
 * finished bytes into a new root, so a section's child count must match the pages written after
 * it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Test helper that writes the binary test-file layout that
 * WebTestPage.loadTestPage reads: per node an int type tag, an int byte
 * size of the node's own fields, then those fields, strings as an int byte
 * length followed by 2-byte chars. Children follow their parent.
 */
class TestFileWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    TestFileWriter section(int iSectionId, int iNumberRandomPages, int iNumChildren) throws IOException {
        out.writeInt(WebTestPage.TESTSECTION_TYPE);
        // The 16 bytes are the four int fields that follow; the third is always written as 0.
        out.writeInt(16);
        out.writeInt(iSectionId);
        out.writeInt(iNumberRandomPages);
        out.writeInt(0);
        out.writeInt(iNumChildren);
        return this;
    }

    /** A page holding one question. */
    TestFileWriter page(String strName) throws IOException {
        out.writeInt(WebTestPage.PAGE_TYPE);
        // 4 bytes of string length, 2 bytes per char and 4 for the child count: "P1" gives 8 + 4 =
        // 12.
        out.writeInt(8 + 2 * strName.length());
        string(strName);
        out.writeInt(1);
        return this;
    }

    TestFileWriter question(int iId, int iType, int iFlags, String strVar, String strText,
                            String strCorrect, String strChoices, int iWeight) throws IOException {
        String[] arrStrings = {strVar, strVar, strText, strCorrect, strChoices};
        // 16 bytes cover the id, type, flags and weight ints, plus 4 + 2 per char for each string;
        // question 1 in WebTestPageTest (string lengths 2, 2, 16, 4, 10) comes to 16 + 8 + 8 + 36
        // + 12 + 24 = 104.
        int iSize = 16;
        for (String str : arrStrings)
            iSize += 4 + 2 * str.length();
        out.writeInt(WebTestPage.QUESTION_TYPE);
        out.writeInt(iSize);
        out.writeInt(iId);
        out.writeInt(iType);
        out.writeInt(iFlags);
        for (String str : arrStrings)
            string(str);
        out.writeInt(iWeight);
        return this;
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }

    WebTestPage load() throws IOException {
        WebTestPage root = new WebTestPage();
        root.loadTestPage(new DataInputStream(new ByteArrayInputStream(toByteArray())), 0, "", false);
        return root;
    }

    private void string(String str) throws IOException {
        // The prefix is the byte count, twice the char count, and writeChars writes each char as
        // two big-endian bytes.
        out.writeInt(2 * str.length());
        out.writeChars(str);
    }
}
