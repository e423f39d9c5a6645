package unnamed;

import java.util.regex.Pattern;

import androidx.media3.common.util.ParsableByteArray;

public final class CssTokenizer {
    /**
     * For "1.5em", group 1 is "1.5" and group 2 is "em"; a value with no leading digit, such as
     * ".5px", also matches.
     */
    public static final Pattern UNIT_PATTERN = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$");
    public static final Pattern VOICE_PATTERN = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");
    public final StringBuilder tokenBuilder = new StringBuilder();
    public final ParsableByteArray input = new ParsableByteArray();

    /**
     * Scans from the cursor while bytes are letters, digits, '#', '-', '.' or '_', then skips
     * exactly the bytes it consumed. It returns "" and leaves the cursor where it was when the
     * first byte is none of these.
     */
    public static String readIdentifier(ParsableByteArray cursor, StringBuilder sb) {
        sb.setLength(0);
        int i2 = cursor.getPosition();
        int limit = cursor.limit();
        boolean z = false;
        while (true) {
            if (i2 >= limit || z) {
                break;
            }
            char c = (char) cursor.getData()[i2];
            if ((c < 'A' || c > 'Z') && ((c < 'a' || c > 'z') && ((c < '0' || c > '9') && c != '#' && c != '-' && c != '.' && c != '_'))) {
                z = true;
            } else {
                i2++;
                sb.append(c);
            }
        }
        cursor.skipBytes(i2 - cursor.getPosition());
        return sb.toString();
    }

    public static String readToken(ParsableByteArray cursor, StringBuilder sb) {
        skipWhitespaceAndComments(cursor);
        if (cursor.bytesLeft() == 0) {
            return null;
        }
        String identifier = readIdentifier(cursor, sb);
        if (!identifier.isEmpty()) {
            return identifier;
        }
        // No identifier starts here, so one byte is consumed and returned as a string, such as
        // "{".
        return "" + ((char) cursor.readUnsignedByte());
    }

    public static void skipWhitespaceAndComments(ParsableByteArray cursor) {
        boolean z = true;
        while (cursor.bytesLeft() > 0 && z) {
            int i = cursor.getPosition();
            byte[] bArr = cursor.getData();
            byte b = bArr[i];
            char c = (char) b;
            if (c != '\t' && c != '\n' && c != '\f' && c != '\r' && c != ' ') {
                int i2 = cursor.limit();
                int i4 = i + 2;
                // A comment opens only when both of its opening bytes lie before the limit.
                if (i4 <= i2 && b == 47 && bArr[i + 1] == 42) {
                    // Skip to just past the closing "*/", or to the end when it is missing.
                    while (true) {
                        int next = i4 + 1;
                        if (next >= i2) {
                            break;
                        }
                        if (((char) bArr[i4]) == '*' && ((char) bArr[next]) == '/') {
                            i2 = i4 + 2;
                            break;
                        }
                        i4 = next;
                    }
                    cursor.skipBytes(i2 - cursor.getPosition());
                } else {
                    z = false;
                }
            } else {
                cursor.skipBytes(1);
            }
        }
    }
}
