/*
 * Manages image files in the app's private files directory. saveBitmap clears the cache directory,
 * writes a bitmap under a name built from a thread time and the program key, location and image
 * index, and returns its full path, or null on an IOException. The other helpers check, list and
 * delete files and build android.resource URIs.
 */
package com.dornevia.falcon.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import com.dornevia.android.util.StreamUtils;
import com.dornevia.android.util.log.LogDispatcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageStorage {
    private static final String TAG = "e";

    public static boolean fileExists(String pathname) {
        File file = new File(pathname);
        return file.exists();
    }

    public static Uri getResourceUri(Context context, int resourceId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                context.getResources().getResourcePackageName(resourceId) + '/' +
                context.getResources().getResourceTypeName(resourceId) + '/' +
                context.getResources().getResourceEntryName(resourceId));
    }

    /**
     * Example: key 3, location 3 and index 1 give program_image_3_3_1.png.
     */
    public static String buildImageFileName(int programKey, int location, int imageIndex) {
        return "program_image_" + programKey + '_' + location + '_' + imageIndex + ".png";
    }

    public static String saveBitmap(Context context, Bitmap bitmap, int programKey, int location, int imageIndex) {
        FileOutputStream fos = null;
        try {
            // clearCache logs its own errors, so the save goes on even if clearing fails.
            clearCache(context);

            // The prefix is the calling thread's CPU time in milliseconds, for example
            // 1234_program_image_3_3_1.png.
            String fileName = SystemClock.currentThreadTimeMillis() + "_" + buildImageFileName(programKey, location, imageIndex);
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            return context.getFileStreamPath(fileName).toString();

        } catch (IOException e) {
            LogDispatcher.error(TAG, "Failed to save bitmap", e);
        } finally {
            // Runs on both success and failure, after the return value has been computed.
            StreamUtils.closeOutput(fos);
        }
        // Reached only after an IOException; other exceptions propagate to the caller.
        return null;
    }

    public static String[] listFiles(Context context) {
        return context.getApplicationContext().fileList();
    }

    private static void clearCache (Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
            LogDispatcher.error("Delete cache Exception ", "Exception: " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Resolves fileName inside the files directory, where saveBitmap writes; returns false if the
     * file is absent or could not be deleted.
     */
    public static boolean deleteFile(Context context, String fileName) {
        File dir = context.getFilesDir();
        File file = new File(dir, fileName);
        return file.delete();
    }

    /**
     * Walks depth-first, deleting children before their directory, which must be empty to be
     * deleted. The first failed child stops the walk and returns false, leaving the remaining
     * entries. The root itself is deleted last, so clearCache removes the cache directory too.
     */
    private static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            for (String child : file.list()) {
                boolean success = deleteRecursive(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }
        return file != null && file.delete();
    }
}
