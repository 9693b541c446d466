/*
 * Reads and writes strings in the private preferences file "chess" through
 * AppLoader.applicationContext, so it works only after AppLoader.onCreate has run.
 */
package com.lannetra.chess.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannetra.chess.AppLoader;

public class SPUtil {
    private static final String NAME = "chess";

    private static SharedPreferences sp() {
        return AppLoader.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A key never written reads as "", not null.
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        sp().edit().putString(key, value).apply();
    }
}
