// Stand-in for PhotoPicker's PhotoPicker: a builder whose options travel as extras to PhotoPickerActivity,
// which returns the picked photos' file paths under KEY_SELECTED_PHOTOS with REQUEST_CODE.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_OPEN_CAMERA = "OPEN_CAMERA";

    private PhotoPicker() {
    }

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Bundle options = new Bundle();

        public PhotoPickerBuilder setPhotoCount(int count) {
            options.putInt(EXTRA_MAX_COUNT, count);
            return this;
        }

        // Preview, the camera tile and cropping are accepted and left out: the image comes back as picked.
        public PhotoPickerBuilder setPreviewEnabled(boolean enabled) {
            return this;
        }

        public PhotoPickerBuilder setShowCamera(boolean show) {
            return this;
        }

        public PhotoPickerBuilder setCrop(boolean crop) {
            return this;
        }

        public PhotoPickerBuilder setCropXY(int x, int y) {
            return this;
        }

        public PhotoPickerBuilder setCropColors(int toolbarColor, int statusBarColor) {
            return this;
        }

        public PhotoPickerBuilder setOpenCamera(boolean open) {
            options.putBoolean(EXTRA_OPEN_CAMERA, open);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class).putExtras(options), REQUEST_CODE);
        }
    }
}
