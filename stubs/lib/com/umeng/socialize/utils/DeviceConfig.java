// Stand-in for Umeng's DeviceConfig: the app-wide Context the app sets at start-up and reads back.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
