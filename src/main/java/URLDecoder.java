/**
 * This class decodes the URL-escaped answers that a page sends, and
 * escapes text for use inside a JavaScript string.
 *
 */
public class URLDecoder {

    /**
     * Decodes a URL-escaped string.
     *
     * @param   str    a String containing the escaped text: <code>+</code>
     *                 stands for a space, <code>%XX</code> for the
     *                 character with that hex code and <code>%uXXXX</code>
     *                 for that Unicode character.
     *
     * @return         a String containing the decoded text.
     *
     * @exception IllegalArgumentException A <code>%</code> is not followed
     *                                     by valid hex digits.
     */
    public static String unescape(String str) throws Exception {
        int i = 0, j, iDigits, iCode, iDigit;
        // Each escape shrinks the text, so the decoded result is never longer than the input and
        // its length is enough starting capacity.
        StringBuffer strBuf = new StringBuffer(str.length());

        while (i < str.length()) {
            char c = str.charAt(i++);
            // A plus always decodes to a space, so a literal plus must arrive as %2B.
            if (c == '+')
                strBuf.append(' ');
            else if (c == '%') {
                iDigits = 2;
                // A 'u' right after '%' switches to four hex digits and is consumed: "%u00E9"
                // yields é, while "%26" reads two digits and yields '&'.
                if ((i < str.length()) && (str.charAt(i) == 'u')) {
                    iDigits = 4;
                    i++;
                }
                // Checking the remaining length first turns a truncated escape such as a trailing
                // "%4" or "%u12" into IllegalArgumentException instead of an index error.
                if (i + iDigits > str.length())
                    throw new IllegalArgumentException(str);
                iCode = 0;
                for (j = 0; j < iDigits; j++) {
                    // Character.digit accepts upper- and lower-case hex digits and returns -1 for
                    // anything else, which is rejected.
                    iDigit = Character.digit(str.charAt(i++), 16);
                    if (iDigit < 0)
                        throw new IllegalArgumentException(str);
                    // Digits accumulate in base 16: "%4F" gives 4*16+15 = 79; four digits reach at
                    // most 0xFFFF, which always fits the char cast.
                    iCode = iCode * 16 + iDigit;
                }
                strBuf.append((char) iCode);
            }
            else
                strBuf.append(c);
        }
        return strBuf.toString();
    }


    /**
     * Escapes a string for use inside a double-quoted JavaScript string.
     *
     * @param   str    a String containing the text to escape.
     *
     * @return         a String in which <code>\</code> and <code>"</code>
     *                 each have a <code>\</code> in front, and each
     *                 character below 0x20 is written as <code>%XX</code>.
     */
    public static String convJS(String str) {
        int i;
        StringBuffer strBuf = new StringBuffer(str.length());

        for (i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only backslash and double quote get a backslash, so the result fits inside a
            // double-quoted string; a single quote passes unchanged.
            if ((c == '\\') || (c == '"'))
                strBuf.append('\\').append(c);
            else if (c < 0x20) {
                strBuf.append('%');
                // For c below 0x20, c / 16 is 0 or 1 and c % 16 is 0 to 15, giving two uppercase
                // hex digits: a tab (9) becomes "%09", a newline (10) "%0A".
                strBuf.append(Character.toUpperCase(Character.forDigit(c / 16, 16)));
                strBuf.append(Character.toUpperCase(Character.forDigit(c % 16, 16)));
            }
            else
                strBuf.append(c);
        }
        return strBuf.toString();
    }

}
