// Stand-in for the Bralavo/MP ad SDK's digest helper: MD5 and SHA-1 as lower-case hex.
package com.ralnorio.common.log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DigestUtil {

    public static String md5(String s) {
        return hex("MD5", s);
    }

    /** SHA-1 as lower-case hex. */
    public static String digest(String s) {
        return hex("SHA-1", s);
    }

    private static String hex(String algorithm, String s) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }
}
