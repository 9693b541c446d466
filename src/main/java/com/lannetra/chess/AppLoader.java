/*
 * Keeps the running Application and its context in static fields, set in onCreate, so code with no
 * Context at hand, such as SPUtil, can reach them.
 */
package com.lannetra.chess;

import android.app.Application;
import android.content.Context;

public class AppLoader extends Application {
    private static AppLoader application;
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        applicationContext = getApplicationContext();
    }

    public static AppLoader getApplication() {
        return application;
    }
}
