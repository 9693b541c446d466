/*
 * Stand-in for the Cocos2d-x engine's activity (a whole engine, not rebuilt here).
 * It only gives the game's Java side the members it calls: a content view standing for the
 * engine's GL view, the static context, and the virtual-button setting.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public void setEnableVirtualButton(boolean value) {
        // The stand-in draws no navigation bar of its own, so there is nothing to hide.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }
}
