/*
 * Saves a bitmap as a JPEG at quality 90 under the app's external files dir, or under internal
 * storage when external is unavailable, and returns the saved file's path.
 */
package com.selbelor.anhydrous.employee.utils;

import android.graphics.Bitmap;

import com.selbelor.anhydrous.employee.framework.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    /** Saves bitmap as <app files dir>/dirName/<timestamp>.jpg; returns its absolute path, "" on failure. */
    public static String saveBitmap(String dirName, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        File root = BaseApplication.mApplication.getExternalFilesDir(null);
        if (root == null) {
            root = BaseApplication.mApplication.getFilesDir();
        }
        File dir = new File(root, dirName);
        // The result is not checked; if the dir cannot be made, opening the stream throws and ""
        // is returned.
        dir.mkdirs();
        // Millisecond timestamps keep file names apart, but two saves to one dirName within the
        // same millisecond write the same file.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
