// Stand-in for PhotoPicker's picker screen: hands the choice to the system gallery (or camera), copies the
// result into the app's cache dir and returns the absolute paths under PhotoPicker.KEY_SELECTED_PHOTOS.
// Crop, preview and show-camera options are accepted but not applied: the image comes back as picked.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    private static final int REQUEST_SYSTEM = 1;
    private static final String STATE_CAMERA_FILE = "camera_file";

    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            return;
        }
        Intent in = getIntent();
        Intent request;
        if (in.getBooleanExtra(PhotoPicker.EXTRA_OPEN_CAMERA, false)) {
            File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
            cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            // The app's manifest FileProvider (authority <package>.dfileprovider, root-path ".") shares the file.
            Uri output = FileProvider.getUriForFile(this, getPackageName() + ".dfileprovider", cameraFile);
            request = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            request = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            if (in.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9) > 1) {
                request.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        startActivityForResult(request, REQUEST_SYSTEM);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_SYSTEM && resultCode == RESULT_OK) {
            List<Uri> picked = new ArrayList<>();
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    picked.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                picked.add(data.getData());
            }
            int max = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
            // Picks beyond the maximum are dropped silently here, whereas the library's own photo
            // grid stops selection at the limit.
            for (int i = 0; i < picked.size() && paths.size() < max; i++) {
                String path = copyToCache(picked.get(i), i);
                if (path != null) {
                    paths.add(path);
                }
            }
            if (picked.isEmpty() && cameraFile != null && cameraFile.length() > 0) {
                paths.add(cameraFile.getAbsolutePath());
            }
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths));
        }
        finish();
    }

    private String copyToCache(Uri uri, int index) {
        File dir = new File(getCacheDir(), "photopicker");
        dir.mkdirs();
        // Returned paths name copies in the cache dir, not the original gallery files that the
        // library's picker returns.
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream is = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (is == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
