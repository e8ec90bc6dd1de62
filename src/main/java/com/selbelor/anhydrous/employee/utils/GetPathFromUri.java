/*
 * getPath tries the cheapest resolution first. A file Uri gives its own path. A document Uri gets
 * a lookup specific to its provider. A content Uri is then asked for its "_data" column, and as a
 * last step the content is copied into the cache dir. A document Uri whose lookup gives null still
 * goes through the content steps.
 */
package com.selbelor.anhydrous.employee.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Resolves a picked Uri (file, content, or a document of the storage/media/downloads providers) to a local file path. */
public class GetPathFromUri {

    /** The file path, or null when the Uri cannot be resolved or copied. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String path = documentPath(context, uri);
            if (path != null) {
                return path;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = queryData(context, uri, null, null);
            // The copy is the last resort for providers that expose no file path, and each call
            // leaves a new file in the cache dir.
            return path != null ? path : copyToCache(context, uri);
        }
        return null;
    }

    private static String documentPath(Context context, Uri uri) {
        // Document ids have the form "<type or volume>:<rest>", for example "primary:DCIM/a.jpg"
        // or "image:42".
        String docId = DocumentsContract.getDocumentId(uri);
        String[] split = docId.split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // "primary:DCIM/a.jpg" becomes <external storage>/DCIM/a.jpg; other volumes give
                // null and fall through to the content steps.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            case "com.android.providers.media.documents":
                Uri table = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                // "image:42" queries the images table with _id = 42; an unknown type, or an id
                // without ":", gives null.
                return table == null || split.length < 2 ? null : queryData(context, table, "_id=?", new String[]{split[1]});
            case "com.android.providers.downloads.documents":
                if (docId.startsWith("raw:")) {
                    // A "raw:" id already holds the absolute path after its 4-character prefix.
                    return docId.substring(4);
                }
                try {
                    // A numeric id is appended to the public downloads Uri; a non-numeric one
                    // makes parseLong throw, and the lookup gives null.
                    return queryData(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            default:
                return null;
        }
    }

    /** The MediaStore "_data" column of the first row, or null. */
    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        // Only the DATA column is requested. try-with-resources closes the cursor, and query
        // errors such as a refused permission land in the catch.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return column >= 0 ? cursor.getString(column) : null;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** Copies the content into the cache dir and returns the copy's path, or null. */
    private static String copyToCache(Context context, Uri uri) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        // The extension comes from the MIME type, so "image/jpeg" gives "jpg"; an unknown type
        // leaves the name without an extension.
        File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
