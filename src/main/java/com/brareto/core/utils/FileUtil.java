/*
 * File helpers: a buffered stream copy and a recursive delete, both of which log errors instead of
 * throwing.
 */
package com.brareto.core.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies source over target. A failure is logged and leaves target incomplete.
     */
    public static void copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks. read returns -1 only at end of file, and only len bytes of
            // the buffer are written on each pass.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            LogUtil.e("copyFile fail: " + e.getMessage());
        } finally {
            // Both streams are closed even after a failure; close skips a stream that was never
            // opened, such as out when opening in failed.
            close(in);
            close(out);
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so only folders recurse. Children are deleted
        // first because a folder must be empty before its own delete can succeed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            LogUtil.e("delete fail: " + file.getAbsolutePath());
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
