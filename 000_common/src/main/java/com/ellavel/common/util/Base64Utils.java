package com.ellavel.common.util;

import java.util.Base64;

/**
 * Base64 text of bytes and back.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    /**
     * @param lineSeparators true breaks the text into lines of 76 characters
     */
    public static String encodeToString(byte[] bytes, boolean lineSeparators) {
        return (lineSeparators ? Base64.getMimeEncoder() : Base64.getEncoder()).encodeToString(bytes);
    }

    /**
     * Decodes in one pass, skipping line breaks and any other character outside the alphabet.
     */
    public static byte[] decodeFast(String s) {
        return Base64.getMimeDecoder().decode(s);
    }
}
