// Stand-in for Umeng's UMImage: a bitmap thumbnail for a shared link.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    // Kept with the card; the plain-text share sheet this stand-in uses carries no image.
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
