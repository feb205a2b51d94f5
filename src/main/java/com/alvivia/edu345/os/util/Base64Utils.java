package com.alvivia.edu345.os.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 (standard alphabet, padded) of byte arrays.
 */
public final class Base64Utils {

    public static byte[] decode(String text) throws UnsupportedEncodingException {
        return Base64.decode(text.getBytes("US-ASCII"), Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
