/*
 * Static helpers used across screens: screen measures, the soft keyboard, cache size and clearing,
 * version info, phone dialing, video thumbnails, tab indicators, and handing a destination to the
 * AMap or Baidu Map apps. The cache helpers measure with FileSizeUtils.getSize and clear with this
 * class's own recursive delete. Both cover the external cache only while external storage is
 * mounted. Every Intent goes through the private startActivity, which lets launches work from
 * non-Activity contexts too.
 */
package com.selbelor.anhydrous.employee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.lang.reflect.Field;

/** Screen, cache, phone and map-app helpers. */
public class AtyUtils {

    /** Status-bar height in px, 0 if the system does not define it. */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when no such resource exists, hence the check before reading the
        // size.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void closeSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies a window token, so the keyboard
            // can be hidden either way.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Mainland mobile number: 11 digits starting with "1". */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit, so spaces, a "+86" prefix or a 12th digit fail,
        // and null gives false rather than an exception.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /** Size of the internal and external cache dirs, e.g. "0.0Byte", "12.50KB", "3.20MB". */
    public static String getTotalCacheSize(Context context) {
        long size = FileSizeUtils.getSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null, and getSize counts null as 0.
            size += FileSizeUtils.getSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    /** Deletes the contents of the internal and external cache dirs. */
    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a plain file, a missing path or an unreadable dir, and that
        // ends the recursion.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children are emptied first because File.delete refuses a non-empty directory; the
            // two top-level cache dirs themselves are kept.
            deleteContents(child);
            child.delete();
        }
    }

    /**
     * Each unit is 1024 of the one below it. The byte case prints the raw double, so 512 gives
     * "512.0Byte". For 1536, kb is 1.5 and mb is below 1, so the result is "1.50KB".
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return size + "Byte";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return MyUtils.get2Point(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return MyUtils.get2Point(mb) + "MB";
        }
        return MyUtils.get2Point(gb) + "GB";
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown version comes back as an empty string instead of an exception.
            return "";
        }
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Context context, String phone) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** Short toast, centred when centre is true. */
    public static void showShort(Context context, String msg, boolean centre) {
        if (centre) {
            MyUtils.showToast(context, msg, Gravity.CENTER);
        } else {
            MyUtils.showToast(context, msg);
        }
    }

    /** A frame of a local video as its thumbnail; null if it cannot be read. */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time given, the retriever chooses the frame itself; a path it cannot open
            // throws and ends in the catch as null.
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // Releasing in finally frees the retriever on success and failure alike; errors
                // from release itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Narrows each tab's indicator by left/right margins (dp). Reflection into the tab strip, so below Android P only. */
    public static void setTabLayoutIndicator(TabLayout tabLayout, int leftDip, int rightDip) {
        // On P and later the method returns without changing anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return;
        }
        try {
            LinearLayout strip = (LinearLayout) tabStripField().get(tabLayout);
            int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, tabLayout.getResources().getDisplayMetrics());
            int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, tabLayout.getResources().getDisplayMetrics());
            for (int i = 0; i < strip.getChildCount(); i++) {
                View child = strip.getChildAt(i);
                child.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 gives every tab an equal share of the strip, and the
                // margins then inset each tab view inside that share.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.leftMargin = left;
                params.rightMargin = right;
                child.setLayoutParams(params);
                child.invalidate();
            }
        } catch (Exception ignored) {
        }
    }

    /** The strip field is "mTabStrip" in older design libraries and "slidingTabIndicator" in 28. */
    private static Field tabStripField() throws NoSuchFieldException {
        Field field;
        try {
            field = TabLayout.class.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            field = TabLayout.class.getDeclaredField("slidingTabIndicator");
        }
        // The field is private, so access has to be opened before get can read it.
        field.setAccessible(true);
        return field;
    }

    public static boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            // getPackageInfo succeeds only for an installed package, so the exception serves as
            // the "not installed" answer.
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Route to the destination in the AMap app (GCJ-02 coordinates). */
    public static void openGaoDeMap(Context context, double lat, double lng, String address) {
        // The address is URL-encoded so that spaces, "&" or Chinese characters cannot break the
        // query string.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng
                + "&dname=" + Uri.encode(address) + "&dev=0&t=0"));
        // Binding the Intent to one package makes startActivity throw ActivityNotFoundException
        // when that app is absent; checkMapAppsIsExist can test for this beforehand.
        intent.setPackage("com.autonavi.minimap");
        startActivity(context, intent);
    }

    /** GCJ-02 (AMap) to BD-09 (Baidu). */
    public static LatLng GCJ02ToBD09(LatLng latLng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = latLng.longitude, y = latLng.latitude;
        // The GCJ-02 point is treated as a polar vector, scaled and rotated slightly by the sine
        // and cosine terms, then shifted by a fixed offset; LatLng takes latitude first.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /** Driving directions in the Baidu Map app (BD-09 coordinates). */
    public static void openBaiduMap(Context context, double lat, double lng, String address) {
        // The coordinates must already be BD-09, as coord_type declares, for example the output of
        // GCJ02ToBD09.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:" + lat + "," + lng
                + "|name:" + Uri.encode(address) + "&coord_type=bd09ll&mode=driving"));
        intent.setPackage("com.baidu.BaiduMap");
        startActivity(context, intent);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Without this flag, starting an activity from a non-Activity context throws an
            // AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
