/*
 * Small string helpers: regex or character-scan validation, null-safe conversions, MD5 hex
 * digests, ID masking and a reversible text encoding. encodeInfo Base64-encodes text and swaps
 * '=', '+' and '/' for lowercase MD5 digests of fixed strings. decodeInfo swaps them back, and
 * decodeBytes and decodeString then Base64-decode the result. A round trip works only if both
 * sides use the same three seed strings.
 */
package ble.helper;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[0-9]{10}$");
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // Any failure, including null or text like "12a", returns the default.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String integerToString(Integer intValue) {
        if (intValue == null)
            return "";
        return intValue + "";
    }

    public static String longToString(Long longValue) {
        if (longValue == null)
            return "";
        return longValue + "";
    }

    public static String decodeInfo(String encodedString) {
        // 把编码时替换进去的占位串还原为 Base64 字符
        encodedString = encodedString.replace(md5("ZZ22").toLowerCase(), "=");
        // The placeholders are 32-character lowercase hex. md5 returns uppercase, so toLowerCase
        // is needed to match what encodeInfo wrote.
        encodedString = encodedString.replace(md5("Z22Z").toLowerCase(), "+");
        encodedString = encodedString.replace(md5("XGHJ").toLowerCase(), "/");
        LhzhLogger.error("decodeInfo: " + encodedString);
        return encodedString.trim();
    }

    public static String md5Hex(byte[] bytes) {
        byte[] tmp;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            tmp = digest.digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }

        // false selects the uppercase table, so the digest is 32 uppercase hex characters.
        return HexUtils.bytesToHexString(tmp, false);
    }

    /**
     * 判断是否为邮箱地址
     */
    public static boolean isEmail(CharSequence email) {
        if (isBlank(email))
            return false;
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isBlank(CharSequence str) {
        // Only space, tab, CR and LF count as blank, and null and "" are blank too.
        if (str != null && !"".equals(str)) {
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
                    return false;
            }
        }
        return true;
    }

    public static byte[] decodeBytes(String encodedString) {
        return Base64Utils.decodeBase64(decodeInfo(encodedString));
    }

    public static String decodeString(String encodedString) {
        return !TextUtils.isEmpty(encodedString) ? new String(Base64Utils.decodeBase64(decodeInfo(encodedString))) : "";
    }

    /**
     * 判断是否为手机号码（1 开头的 11 位数字）
     */
    public static boolean isPhone(CharSequence mobile) {
        if (isBlank(mobile))
            return false;
        return PHONE_PATTERN.matcher(mobile).matches();
    }

    /**
     * Base64 编码后把 =、+、/ 替换为占位串
     */
    public static String encodeInfo(String string) {
        String encoded = Base64Utils.encodeBase64(string);
        // Base64.DEFAULT ends its output with a newline, which trim removes after the swaps.
        encoded = encoded.replace("=", md5("ZZ22").toLowerCase());
        encoded = encoded.replace("+", md5("Z22Z").toLowerCase());
        encoded = encoded.replace("/", md5("XGHJ").toLowerCase());
        return encoded.trim();
    }

    /**
     * 身份证号是敏感信息，不能显示完整，中间位置用*代替
     */
    public static String maskId(String idCard) {
        if (idCard == null)
            return "";
        String replace = "****";
        // A 15-character ID keeps characters 0-7 and 12-14, and an 18-character ID keeps 0-9 and
        // 14-17. The four middle characters become "****", so the length is unchanged. Any other
        // length returns "".
        if (idCard.length() == 15) {
            String prefix = idCard.substring(0, 8);
            String surfix = idCard.substring(12, idCard.length());
            return prefix + replace + surfix;
        } else if (idCard.length() == 18) {
            String prefix = idCard.substring(0, 10);
            String surfix = idCard.substring(14, idCard.length());
            return prefix + replace + surfix;
        }
        return "";
    }

    /**
     * 检测是否只包含数字（空串也返回 true）
     */
    public static boolean isDigits(String str) {
        String regex = "[0-9]*";
        if (!Pattern.compile(regex).matcher(str).matches()) {
            return false;
        }
        return true;
    }

    public static String md5(String string) {
        // getBytes uses the platform default charset.
        return md5Hex(string.getBytes());
    }

    public static String nullToEmpty(String string) {
        // A whitespace-only string also comes back as "".
        return isBlank(string) ? "" : string;
    }
}
