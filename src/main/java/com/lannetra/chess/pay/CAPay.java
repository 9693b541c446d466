/*
 * Bridges payment outcomes from Java into the game's script layers. verifyOrder passes a string to
 * a Lua callback and then releases that callback's handle. payResult queues a call to the
 * JavaScript function googlePayResult on the GL thread.
 */
package com.lannetra.chess.pay;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class CAPay {
    public final static String key="YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static void verifyOrder(String str, final int cbkFunction) {
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(cbkFunction, str);
        Cocos2dxLuaJavaBridge.releaseLuaFunction(cbkFunction);
    }

    public static void  payResult(){
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("googlePayResult()");
            }
        });
    }
}
