/**
 * This class holds the text helpers used when writing test results.
 *
 */
public class WebTest {

    /**
     * Appends a string to a result buffer.
     *
     * @param   strText      a StringBuffer to append to.
     * @param   str          a String containing the text to append.
     * @param   bIsUnicode   whether the result keeps Unicode characters;
     *                       if <code>false</code>, each character above
     *                       0xFF is written as the numeric entity
     *                       <code>&amp;#N;</code>.
     */
    static void appendString(StringBuffer strText, String str, boolean bIsUnicode) {
        int i;

        // In Unicode mode nothing is converted.
        if (bIsUnicode) {
            strText.append(str);
            return;
        }
        for (i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A nonzero high byte means the char is above 0xFF: '€' (U+20AC, 8364) becomes
            // "&#8364;", while Latin-1 letters such as é (0xE9) are kept; each char is converted
            // on its own.
            if ((c & 0xFF00) != 0)
                strText.append("&#" + String.valueOf((int) c) + ";");
            else
                strText.append(c);
        }
    }


    /**
     * Escapes the characters that have a meaning in XML.
     *
     * @param   str    a String containing the text to escape.
     *
     * @return         a String with <code>&amp;</code>, <code>&lt;</code>,
     *                 <code>&gt;</code>, <code>&quot;</code> and
     *                 <code>&apos;</code> written as entities.
     */
    static String formatXMLString(String str) {
        int i;
        StringBuffer strBuf = new StringBuffer(str.length());

        // Each input character maps to its own output, so an existing entity is escaped again:
        // "&amp;" becomes "&amp;amp;", and "Tom & Jerry" becomes "Tom &amp; Jerry".
        for (i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            switch (c) {
            case '&':
                strBuf.append("&amp;");
                break;
            case '<':
                strBuf.append("&lt;");
                break;
            case '>':
                strBuf.append("&gt;");
                break;
            case '"':
                strBuf.append("&quot;");
                break;
            case '\'':
                strBuf.append("&apos;");
                break;
            default:
                strBuf.append(c);
            }
        }
        return strBuf.toString();
    }

}
