package com.alvivia.edu345.os.util;

import java.security.MessageDigest;

/**
 * Lower-case hex MD5 of a text (used for cache file names).
 */
public final class MD5 {

    public static String toMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
