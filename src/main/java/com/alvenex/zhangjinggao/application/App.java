/*
 * Keeps the Application object in a static field set in onCreate, so getInstance returns null
 * until the app has been created.
 */
package com.alvenex.zhangjinggao.application;

import android.app.Application;

/** Keeps the application context for the helpers that have none of their own (toasts, settings). */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }
}
