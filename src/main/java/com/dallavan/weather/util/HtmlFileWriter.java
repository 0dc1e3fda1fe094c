/*
 * Two file helpers that report failure through their return value instead of throwing: one writes
 * text to a path, and the other copies a content Uri into the cache directory.
 */
package com.dallavan.weather.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes generated pages and picked images to local files.
 */
public class HtmlFileWriter {

    /**
     * Overwrites the file at path with the text. Returns false when it cannot be written.
     */
    public static boolean writeToFile(Context context, String path, String text) {
        try (OutputStream out = new FileOutputStream(path)) {
            // Encoded as UTF-8 whatever the platform default is; FileOutputStream truncates any
            // earlier content first.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies the content behind uri into the cache directory and returns the copy's path, or null
     * when it cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // The name is fixed, so each pick overwrites the previous copy and the returned path is
        // always the same.
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
