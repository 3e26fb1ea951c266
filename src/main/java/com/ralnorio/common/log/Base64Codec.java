/*
 * Converts between byte arrays and Base64 text using the standard 64-character alphabet with '='
 * padding. encode packs each three input bytes into a 24-bit value and emits four 6-bit
 * characters, adding a space after each run of groups. decode streams bytes into a
 * ByteArrayOutputStream through decodeTo, which reads four characters at a time and maps each one
 * back through decodeChar.
 */
package com.ralnorio.common.log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
    /**
     * Index i holds the character for the 6-bit value i; decodeChar computes the reverse mapping
     * with arithmetic, so the two must change together.
     */
    private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public static String encode(byte[] data) {
        int length = data.length;
        // The capacity of one and a half times the input length is only a starting size; the
        // buffer grows when the output is longer.
        StringBuffer stringBuffer = new StringBuffer((data.length * 3) / 2);
        // end is the last index that still starts a full three-byte group. For inputs shorter than
        // three bytes it is negative, so the loop is skipped, and an empty array yields an empty
        // string.
        int end = length - 3;
        int index = 0;
        int groupCount = 0;
        while (index <= end) {
            int value = (((data[index] & 255) << 16) | ((data[index + 1] & 255) << 8)) | (data[index + 2] & 255);
            stringBuffer.append(ALPHABET[(value >> 18) & 63]);
            stringBuffer.append(ALPHABET[(value >> 12) & 63]);
            stringBuffer.append(ALPHABET[(value >> 6) & 63]);
            stringBuffer.append(ALPHABET[value & 63]);
            index += 3;
            // A space follows every 15 groups of four characters.
            if (groupCount++ >= 14) {
                stringBuffer.append(" ");
                groupCount = 0;
            }
        }
        // Two leftover bytes give 16 bits, which fill three characters, so one '=' completes the
        // group.
        if (index == length - 2) {
            int value = ((data[index + 1] & 255) << 8) | ((data[index] & 255) << 16);
            stringBuffer.append(ALPHABET[(value >> 18) & 63]);
            stringBuffer.append(ALPHABET[(value >> 12) & 63]);
            stringBuffer.append(ALPHABET[(value >> 6) & 63]);
            stringBuffer.append("=");
        } else if (index == length - 1) {
            // One leftover byte fills two characters. For 0x4D the value is 0x4D0000: bits 18 and
            // up give 19 ('T'), bits 12 to 17 give 16 ('Q'), so the result is "TQ==".
            int value = (data[index] & 255) << 16;
            stringBuffer.append(ALPHABET[(value >> 18) & 63]);
            stringBuffer.append(ALPHABET[(value >> 12) & 63]);
            stringBuffer.append("==");
        }
        return stringBuffer.toString();
    }

    /**
     * Returns the 6-bit value of one character. '=' counts as zero so that padded groups still
     * decode; any character outside the alphabet throws.
     */
    private static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 65;
        }
        if (c >= 'a' && c <= 'z') {
            return c - 97 + 26;
        }
        if (c >= '0' && c <= '9') {
            return c - 48 + 26 + 26;
        }
        switch (c) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + c);
        }
    }

    /**
     * A RuntimeException from decodeChar passes through unchanged; only an IOException from
     * decodeTo is turned into a RuntimeException with no message. If close fails, the bytes
     * decoded so far are still returned.
     */
    public static byte[] decode(String encoded) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            decodeTo(encoded, byteArrayOutputStream);
            byte[] decoded = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
                return decoded;
            } catch (IOException e) {
                System.err.println("Error while decoding BASE64: " + e.toString());
                return decoded;
            }
        } catch (IOException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Whitespace is skipped only between groups. A space inside a group reaches decodeChar and
     * throws, and if fewer than four characters remain, charAt throws.
     */
    private static void decodeTo(String encoded, OutputStream outputStream) throws IOException {
        int i = 0;
        int length = encoded.length();
        while (true) {
            // Skip whitespace and control characters between groups.
            if (i < length && encoded.charAt(i) <= ' ') {
                i++;
                continue;
            }
            if (i == length) {
                return;
            }
            int value = (decodeChar(encoded.charAt(i)) << 18)
                    + (decodeChar(encoded.charAt(i + 1)) << 12)
                    + (decodeChar(encoded.charAt(i + 2)) << 6)
                    + decodeChar(encoded.charAt(i + 3));
            outputStream.write((value >> 16) & 255);
            // Padding ends decoding. '=' in the third position writes one byte and '=' in the
            // fourth writes two; any text after that group is ignored.
            if (encoded.charAt(i + 2) == '=') {
                return;
            }
            outputStream.write((value >> 8) & 255);
            if (encoded.charAt(i + 3) == '=') {
                return;
            }
            outputStream.write(value & 255);
            i += 4;
        }
    }
}
