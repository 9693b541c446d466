/*
 * Stand-in for the Cocos2d-x JavaScript bridge (the engine's script runtime is not rebuilt here).
 * A script sent to the game is written to the log under the tag below, not run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}
