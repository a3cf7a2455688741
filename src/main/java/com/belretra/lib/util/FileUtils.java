/*
 * Reads a whole file into memory in 8 KB chunks and returns whatever was read when reading fails.
 */
package com.belretra.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * The whole content of the file; empty when it cannot be read.
     */
    public static byte[] convertByteArray(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On any IOException, including a missing file, the bytes read so far are returned,
            // which may be none.
            e.printStackTrace();
        }
        return out.toByteArray();
    }
}
