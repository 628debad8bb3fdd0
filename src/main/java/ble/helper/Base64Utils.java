/*
 * Converts between strings and Base64 with Android's Base64 DEFAULT flags. Encoding reads the
 * string's UTF-8 bytes, and decoding takes the UTF-8 bytes of the Base64 text and returns raw
 * bytes.
 */
package ble.helper;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    /**
     * 将字符串编码成Base64
     *
     * @param value 待编码的字符串
     * @return Base64字符串
     */
    public static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    public static byte[] decodeBase64(String value) {
        return Base64.decode(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
