// Stand-in for the Bralavo/MP ad SDK's request-body encoder (plain Base64, no encryption) and hash (SHA-256).
package com.ralnorio.common.log;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class HashUtil {

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** SHA-256 as lower-case hex. */
    public static String hash(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new java.math.BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }
}
