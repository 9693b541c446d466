/*
 * Stand-in for the Cocos2d-x JavaScript bridge (the engine's script runtime is not rebuilt here).
 * A script sent to the game is written to the log under the tag below, not run. Like the engine's
 * runtime, it takes scripts on the GL thread only; a call from any other thread fails.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        if (!Cocos2dxGLSurfaceView.GL_THREAD.equals(Thread.currentThread().getName())) {
            throw new IllegalStateException("evalString called off the GL thread: " + value);
        }
        Log.i(TAG, value);
        return 0;
    }
}
