/*
 * Extracts every entry of a zip archive into destDir. Each entry name is first checked with
 * isInsideDir, and the extraction stops with an IOException at the first entry that resolves
 * outside destDir. Directory entries are created as directories; file entries get their parent
 * directories from getOutputFile and are copied through a 1 KB buffer. The ZipFile is closed in
 * the finally block whether extraction succeeds or fails.
 */
package com.obsavel.videoeditor.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    public static void unzip(String zipFile, String destDir, boolean overwrite) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
        Enumeration<? extends ZipEntry> zipEnum = zip.entries();
        byte[] buff = new byte[1024];
        while (zipEnum.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) zipEnum.nextElement();
            // Entries extracted before a rejected one stay on disk.
            if (!isInsideDir(destDir, entry.getName())) {
                zip.close();
                throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
            }
            if (entry.isDirectory()) {
                File dir = new File(destDir + File.separator + entry.getName());

                // A plain file sitting at a directory entry's path is deleted so that mkdirs can
                // create the directory.
                if(dir.exists() && !dir.isDirectory()) {
                	dir.delete();
                }
                dir.mkdirs();
            } else {
                File f = getOutputFile(destDir, entry.getName());
                // Deletion errors are only printed. Opening the FileOutputStream below replaces an
                // existing file's content in any case.
                if(overwrite && f.exists()){
                	try {
						FileUtil.deleteFile(f.getPath());
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
                InputStream in = new BufferedInputStream(zip.getInputStream(entry));
                try {
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                    try {
                        int nRead;
                        while ((nRead = in.read(buff, 0, buff.length)) != -1) {
                            out.write(buff, 0, nRead);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
        } finally {
            zip.close();
        }
    }

    private static boolean isInsideDir(String destDir, String name) throws IOException {
        String basePath = new File(destDir).getCanonicalPath();
        String targetPath = new File(destDir, name).getCanonicalPath();
        // The separator suffix stops a sibling such as /data/outx from passing as inside
        // /data/out, and an entry like ../x that resolves to /data/x is rejected.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    private static File getOutputFile(String destDir, String name) {
        // Names are split on / only; every part except the last becomes a parent directory, which
        // is created if absent.
        String[] paths = name.split("/");
        File file = new File(destDir);
        if (paths.length > 1) {
            for (int i = 0; i < paths.length - 1; i++) {
                file = new File(file, paths[i]);
            }
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, paths[paths.length - 1]);
    }
    
    @Override
    public void finalize() throws Throwable {
    }
}
