/*
 * Resolves and writes message files. Picked URIs become readable paths, and every local file lands
 * in a type folder under the app's files directory, reduced to its bare name. Copies overwrite,
 * and failures are logged rather than thrown, except in copyFile.
 */
package com.lorsanix.fine.helpers.Files;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lorsanix.fine.helpers.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Message files, kept under the app's files folder by type: image, video, audio, document.
 */
public class FilesManager {

    /**
     * The file behind a picked URI: its own path, or a copy of its content in the app's cache;
     * null when it cannot be read.
     */
    public static String getPath(Activity activity, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the last segment of the URI's path names the copy, so two picks with the same name
        // overwrite each other. A URI path ending in photo.jpg yields photo.jpg in the cache.
        File copy = new File(activity.getCacheDir(), new File(uri.getPath()).getName());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            AppHelper.log();
            return null;
        }
        return copy.getPath();
    }

    public static File getFile(Context context, String type, String name) {
        File folder = new File(context.getFilesDir(), type);
        // Creates the type folder on every lookup, so callers never need to.
        folder.mkdirs();
        // The name is cut to its last part, so "a/b/c.png" of type image becomes c.png in the
        // image folder.
        return new File(folder, new File(name).getName());
    }

    public static File getImageFile(Context context, String name) {
        return getFile(context, "image", name);
    }

    public static File getVideoFile(Context context, String name) {
        return getFile(context, "video", name);
    }

    public static File getFileAudio(Context context, String name) {
        return getFile(context, "audio", name);
    }

    public static void copyFile(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /** Keeps a shown image as the local image file of that name; every category shares the folder. */
    public static void saveBitmapImage(Context context, Bitmap bitmap, String name, String category) {
        try (OutputStream out = new FileOutputStream(getImageFile(context, name))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            AppHelper.log();
        }
    }
}
