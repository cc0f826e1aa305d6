/*
 * Hex helpers around MD5: md5Hex hashes the string's bytes in the platform default charset and
 * renders the digest as lowercase hex. It returns an empty string if anything inside throws,
 * including for a null input.
 */
package com.solnevik.push.base.utils;

import java.security.MessageDigest;

public class MD5 {

    public static  String md5Hex(String sourceStr) {
        String md5Str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(sourceStr.getBytes());
            md5Str = toString(digest);
        } catch (Exception e) {
        }
        return md5Str;
    }

    public static  String toString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < bytes.length; i++) {
            String tempstr;
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving ff instead of
            // ffffffff. Single digits are padded, so 10 becomes 0a.
            tempstr = Integer.toHexString(bytes[i] & 0XFF);
            if (tempstr.length() == 1) {
                sb.append('0').append(tempstr);
            } else {
                sb.append(tempstr);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Reads two hex characters per byte and ignores an odd trailing one, so "abc" yields one byte
     * from 0xab, which is 171 and casts to -85.
     */
    public static  byte[] toBytes(String in) {
        byte[] ret = new byte[in.length() / 2];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] =
                    (byte) Integer.decode("0x" + in.substring(i * 2, i * 2 + 1) + in.substring(i * 2 + 1, i * 2 + 2)).intValue();
        }
        return ret;
    }
}
