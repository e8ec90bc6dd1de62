// Stand-in for PhotoPicker's PhotoPreview: only the request code the app checks results against.
package me.iwf.photopicker;

public final class PhotoPreview {
    public static final int REQUEST_CODE = 666;

    private PhotoPreview() {
    }
}
