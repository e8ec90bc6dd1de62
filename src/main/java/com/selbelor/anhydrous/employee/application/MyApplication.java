package com.selbelor.anhydrous.employee.application;

import com.selbelor.anhydrous.employee.framework.BaseApplication;
import com.umeng.socialize.utils.DeviceConfig;
import com.yanzhenjie.nohttp.NoHttp;

/**
 * The app's Application: sets up the request library and the app-wide context, and holds the
 * worker's last known position (filled by MainActivity) and user id ("0" when logged out).
 */
public class MyApplication extends BaseApplication {

    public static double latitude;
    public static double longitude;
    public static String city = "";
    public static String uId = "0";

    @Override
    public void onCreate() {
        super.onCreate();
        NoHttp.initialize(this);
        DeviceConfig.context = getApplicationContext();
    }
}
