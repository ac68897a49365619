/*
 * Strips fixed-length filler from an embedded string and decodes the Base64 text that remains into
 * a UTF-8 string.
 */
package com.allevia.quran.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    // Strips the filler around the embedded Base64 payload and decodes it
    public static String decodeEmbedded(String emb) {
        // Skips 18 leading characters, keeps the next 15, skips 5 more, then keeps all but the
        // last 14. Input shorter than 52 characters makes substring throw.
        String step1 = emb.substring(18);
        String k1 = step1.substring(0, 15);
        String step2 = step1.substring(15).substring(5);
        String k2 = step2.substring(0, step2.length() - 14);

        String printKey = (k1 + k2);

        return decodeBase64(printKey);
    }

    public static String decodeBase64(String base64) {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        try {
            return new String(data, StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return "";
        }
    }
}
