package com.example.zwjzgj;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no context of its own, such as ToastUtil.
 */
public class MyApplication extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    /**
     * Returns null until MyApplication.onCreate has run.
     */
    public static Context getContext() {
        return sContext;
    }
}
