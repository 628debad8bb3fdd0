/*
 * Converts between bytes, ints and hexadecimal text in plain, space-separated and colon-separated
 * layouts. Two lookup tables select lowercase or uppercase output for the char and String
 * encoders. The space-separated helpers go through formatHex and always give lowercase. Parsing
 * has two paths: hexToBytes maps characters with hexCharToByte, and hexCharsToBytes checks each
 * digit with hexDigitAt.
 */
package ble.helper;

/**
 * byte数组的转换
 * 将几个字节的数组（是大端表示）转换成int型的数据
 *
 */

public class HexUtils {
    private static final char[] HEX_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static final char[] HEX_UPPER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * A character's position in the uppercase digit string is its value, so 'B' gives 11.
     * Lowercase letters and non-hex characters give -1, which the cast turns into (byte) 0xFF.
     */
    public static byte hexCharToByte(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    private static int hexDigitAt(char[] chars, int index) {
        // Character.digit accepts both cases, so 'f' and 'F' both yield 15.
        int result = Character.digit(chars[index], 0x10);
        if (result == -1) {
            throw new RuntimeException("Illegal hexadecimal character " +
                    chars[index] + " at index " + index);
        }
        return result;
    }

    /**
     * Bytes are big-endian: each byte is masked to 0..255 and shifted by 8 times its distance from
     * the end. For example, {0x01, 0x02} gives 0x0102 = 258.
     */
    public static int bytesToInt(byte... b) {
        int value = 0;
        int len = b.length;
        for (int i = 0; i < len; i++) {
            int shift = (len - i - 1) * 8;
            value |= (b[i] & 0xFF) << shift;
        }
        return value;
    }

    /**
     * byte 转成 16进制格式的字符串
     */
    public static String byteToHex(byte b) {
        String hex = Integer.toHexString(b & 0xFF);
        if (hex.length() == 1) return ("0" + hex).toUpperCase();
        // Both branches return uppercase, so 0x0A gives "0A" and 0xAB gives "AB".
        return hex.toUpperCase();
    }

    /**
     * int 的低字节 转成 十六进制格式
     */
    public static String intToHexByte(int intValue) {
        // Only the low byte is kept and the output is lowercase, so 0x1A5 gives "a5" and 0x05
        // gives "05".
        String hex = Integer.toHexString(intValue & 0xFF);
        if (hex.length() == 1) return "0" + hex;
        return hex;
    }

    public static String byteAtToHex(byte[] source, int index) {
        byte[] bytes = new byte[1];
        bytes[0] = source[index];
        return HexUtils.toSpacedHex(bytes);
    }

    public static byte[] hexToBytes(String hexString) {

        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.trim();
        hexString = hexString.toUpperCase();
        // Two characters make one byte, and with an odd length the last character is ignored.
        // Upper-casing first lets hexCharToByte handle lowercase input, so "0aff" gives {0x0A,
        // 0xFF}.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (((hexCharToByte(hexChars[pos])) << 4) | hexCharToByte(hexChars[pos + 1]));
        }
        return d;
    }

    public static byte[] hexCharsToBytes(char[] data) {
        int len = data.length;

        // Unlike hexToBytes, this rejects odd-length input instead of truncating it.
        if ((len & 0x01) != 0) {
            throw new RuntimeException("Odd number of characters.");
        }
        byte[] out = new byte[len >> 1];
        for (int i = 0, j = 0; j < len; i++) {
            int f = hexDigitAt(data, j++) << 4;
            f |= hexDigitAt(data, j++);
            out[i] = (byte) (f & 0xFF);
        }
        return out;
    }

    public static char[] bytesToHexChars(byte[] data, boolean toLowerCase) {
        return encodeHexChars(data, toLowerCase ? HEX_LOWER : HEX_UPPER);
    }

    private static char[] encodeHexChars(final byte[] data, final char[] toDigits) {
        if (data == null) {
            return null;
        }
        final int l = data.length;
        final char[] out = new char[l << 1];

        for (int i = 0, j = 0; i < l; i++) {
            // The high nibble comes first, then the low nibble, so 0x3C becomes '3','C' (or
            // '3','c'). Output is twice the input length.
            out[j++] = toDigits[(0xF0 & data[i]) >>> 4];
            out[j++] = toDigits[0x0F & data[i]];
        }
        return out;
    }

    public static String bytesToHexString(byte[] data, boolean toLowerCase) {
        return encodeHexString(data, toLowerCase ? HEX_LOWER : HEX_UPPER);
    }

    private static String encodeHexString(final byte[] data, final char[] toDigits) {
        return new String(encodeHexChars(data, toDigits));
    }

    public static char[] toHexChars(byte[] data) {
        return bytesToHexChars(data, true);
    }

    public static String toHexString(byte[] data) {
        return bytesToHexString(data, true);
    }


    /**
     * byte数组转化为16进制[空格]，[0xff]->[“ ff”]
     */
    public static String formatHex(byte[] data, boolean space) {
        if (data == null || data.length < 0x01)
            return null;
        StringBuilder hex = new StringBuilder();
        String tmp;
        for (byte b : data) {
            tmp = Integer.toHexString(b & 0xFF);
            if (tmp.length() == 1)
                tmp = "0" + tmp;
            hex.append(tmp);

            if (space) {
                hex.append(" ");
            }
        }

        // trim drops the space appended after the last byte, so {0x0F, 0xA0} gives "0f a0". Null
        // or empty input returns null.
        return hex.toString().trim();
    }

    public static String toSpacedHex(byte[] data) {
        return formatHex(data, true);
    }

    public static String toColonHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(byteToHex(data[i]));
            sb.append(":");
        }
        String string = sb.toString();
        // Cutting the final character strips the trailing colon, so {0x0A, 0xFF} gives "0A:FF".
        return string.toUpperCase().substring(0, string.length() - 1);
    }
}
