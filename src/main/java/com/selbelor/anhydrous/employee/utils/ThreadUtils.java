package com.selbelor.anhydrous.employee.utils;

public class ThreadUtils {

    /** Runs task on a new background thread. */
    public static void runInThread(Runnable task) {
        new Thread(task).start();
    }
}
