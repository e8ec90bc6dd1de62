/*
 * Application that keeps the list of live activities that BaseActivity adds to and removes from,
 * plus a static reference to itself and a Handler created in onCreate on the main thread.
 */
package com.selbelor.anhydrous.employee.framework;

import android.app.Activity;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends MultiDexApplication {
    public List<Activity> list_activities;
    public static BaseApplication mApplication;
    public static Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        list_activities = new ArrayList<>();
        mApplication = this;
        handler = new Handler();
    }

}
