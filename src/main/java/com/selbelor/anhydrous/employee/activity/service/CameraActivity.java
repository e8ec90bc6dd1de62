/*
 * Starts the system camera for a photo or a video, writing to a new timestamped file shared
 * through a FileProvider, and returns the file paths to the caller. The output field carries the
 * target file from onClick to onActivityResult, which is the only place a result is set. A
 * cancelled or empty capture sets no result and leaves this screen open.
 */
package com.selbelor.anhydrous.employee.activity.service;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.framework.BaseActivity;
import com.selbelor.anhydrous.employee.utils.AtyUtils;
import com.selbelor.anhydrous.employee.utils.FileUtil;

import java.io.File;

/**
 * 拍照/录像：交给系统相机。拍照返回 RESULT_OK 和 "CAMEAR_PATH"（图片路径）；
 * 录像返回 0x66，"url" 为视频文件，"path" 为视频首帧图片。
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    /** 录像的结果码，OrderDetailActivity 按它读取 */
    public static final int RESULT_VIDEO = 0x66;
    /**
     * These codes tell the captures apart in onActivityResult, where any code other than
     * REQUEST_PHOTO is treated as a video.
     */
    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;
    /** 录像最长 60 秒 */
    private static final int MAX_VIDEO_SECONDS = 60;

    /**
     * Target of the latest capture. A second tap replaces it, so only the newest request's file is
     * checked.
     */
    private File output;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_camera);
        setTitlePadding();
        setTitleText("拍摄");
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_record_video).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        // Any click other than the record view, including tv_take_photo, takes a photo.
        boolean video = v.getId() == R.id.tv_record_video;
        File dir = getExternalFilesDir("JCamera");
        // Falls back to internal storage when external files are unavailable. The name is the
        // current millis plus the extension, such as <millis>.jpg.
        output = new File(dir != null ? dir : getFilesDir(), System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        output.getParentFile().mkdirs();
        // The authority must match a provider declared with the ".dfileprovider" suffix, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(mActivity, getPackageName() + ".dfileprovider", output);
        // The write grant lets the camera app write into this app's file through the content URI.
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // EXTRA_DURATION_LIMIT is in seconds, so recording stops at 60.
        if (video)
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, MAX_VIDEO_SECONDS);
        startActivityForResult(intent, video ? REQUEST_VIDEO : REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both RESULT_OK and a file that exists; otherwise nothing is set and the screen
        // stays open.
        if (resultCode != RESULT_OK || output == null || !output.exists())
            return;
        if (requestCode == REQUEST_PHOTO) {
            // Callers read the photo path under exactly this key.
            setResult(RESULT_OK, new Intent().putExtra("CAMEAR_PATH", output.getAbsolutePath()));
        } else {
            // The thumbnail is saved through FileUtil under the same JCamera folder name.
            String firstFrame = FileUtil.saveBitmap("JCamera", AtyUtils.createVideoThumbnail(output.getAbsolutePath()));
            setResult(RESULT_VIDEO, new Intent().putExtra("url", output.getAbsolutePath()).putExtra("path", firstFrame));
        }
        finish();
    }
}
