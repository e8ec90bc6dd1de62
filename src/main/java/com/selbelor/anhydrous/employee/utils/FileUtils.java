/*
 * Reads a local video's duration from its metadata with a MediaMetadataRetriever.
 */
package com.selbelor.anhydrous.employee.utils;

import android.media.MediaMetadataRetriever;

public class FileUtils {

    /** Duration of a local video in milliseconds, 0 if it cannot be read. */
    public static int getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration key gives null, which parseInt rejects, so it ends as 0 just like
            // an unreadable path.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
