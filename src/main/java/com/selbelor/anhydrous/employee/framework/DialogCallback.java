/*
 * Callback that takes an integer code and any number of arguments.
 */
package com.selbelor.anhydrous.employee.framework;

/**
 * DialogCallback
 */
public interface DialogCallback {

    void onCallBack(int what, Object... obj);
}
