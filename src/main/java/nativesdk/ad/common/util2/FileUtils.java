/*
 * Reads a text file into one string and writes a string to a file; both methods catch every
 * Exception and Error, log it through AdLog and never throw. readFile reports failure by returning
 * null, whereas writeFile gives the caller no sign of failure.
 */
package nativesdk.ad.common.util2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import nativesdk.ad.common.util.AdLog;

public class FileUtils {
    /**
     * Yields null for a null name, a missing file or any read error; otherwise the lines are
     * joined with no separators, so "a", newline, "b" becomes "ab", decoded in the platform
     * default charset.
     */
    public static String readFile(String fileName) {
        String result = null;
        BufferedReader reader = null;
        if (fileName == null) {
            return null;
        } else {
            StringBuffer stringbuffer = null;

            try {
                stringbuffer = new StringBuffer();
                File file = new File(fileName);
                if (!file.exists()) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));

                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }

                    stringbuffer.append(line);
                }
            } catch (Exception e) {
                AdLog.error(e);
                // Clearing the buffer makes the method return null rather than a partial read.
                stringbuffer = null;
            } catch (Error e) {
                AdLog.error(e);
                stringbuffer = null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }

            }

            return stringbuffer != null ? stringbuffer.toString() : result;
        }
    }

    /**
     * Skips null arguments; otherwise truncates any existing file and writes fileText encoded in
     * the platform default charset.
     */
    public static void writeFile(String fileName, String fileText) {
        if (fileName != null && fileText != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(fileName);
                fileOutputStream.write(fileText.getBytes());
            } catch (Exception e) {
                AdLog.error(e);
            } catch (Error e) {
                AdLog.error(e);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }

            }
        }
    }
}
