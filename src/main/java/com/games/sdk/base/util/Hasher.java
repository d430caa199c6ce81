/*
 * Reduces any string, null included, to a UTF-8 MD5 digest written out as hex.
 */
package com.games.sdk.base.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text, as 32 lower-case hex digits.
 */
public class Hasher {

    public static String hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // String.valueOf turns null into the text "null", so a null input is hashed as that
            // word instead of throwing.
            byte[] bytes = digest.digest(String.valueOf(input).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two digits, high nibble first; masking with 0xF drops sign
                // extension, so byte -1 gives "ff".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
