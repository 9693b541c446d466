/*
 * Runs LINE login and reports the outcome to the game's JavaScript. init stores the Activity, and
 * startLogin then launches the LINE SDK login screen for the profile scope under REQUEST_CODE. The
 * host Activity must forward its onActivityResult here. That method reads the result and calls
 * LoginLayer_lineLogin on the GL thread with either the user ID or 'fail'.
 */
package com.lannetra.chess.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationConfig;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class LineLogin {

    /**
     * onActivityResult matches on this code, so it must differ from the other request codes the
     * host Activity forwards, such as those ImagePicker uses.
     */
    public static final int REQUEST_CODE = 666;
    private static LineLogin instance;
    public static String TAG="LineLogin";
    /**
     * Static but set by the instance method init, so startLogin works only after init has been
     * given a live Activity.
     */
    private static Activity activity;
    public static LineLogin getInstance() {
        if (instance == null) {
            instance = new LineLogin();
        }
        return instance;
    }

    public void init(Activity activity){
        this.activity=activity;
    }

    public static void startLogin() {
        LineAuthenticationParams params = new LineAuthenticationParams.Builder()
                .scopes(Arrays.asList(Scope.PROFILE))
                .botPrompt(null)
                .build();
        // The config points at LINE's public OpenID discovery, API and web login endpoints.
        // Passing false leaves authentication through the LINE app enabled.
        Intent loginIntent = LineLoginApi.getLoginIntent(activity, createTestConfig("YOUR_LINE_CHANNEL_ID", false), params);
        activity.startActivityForResult(loginIntent, REQUEST_CODE);
    }

    @NonNull
    private static LineAuthenticationConfig createTestConfig(@NonNull String channelId, boolean disableLineAppAuth) {
        final LineAuthenticationConfig.Builder builder = new LineAuthenticationConfig.Builder(channelId)
                .openidDiscoveryDocumentUrl(Uri.parse("https://access.line.me/.well-known/openid-configuration"))
                .apiBaseUrl(Uri.parse("https://api.line.me/"))
                .webLoginPageUrl(Uri.parse("https://access.line.me/oauth2/v2.1/login"));
        if (disableLineAppAuth) {
            builder.disableLineAppAuthentication();
        }
        return builder.build();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"onActivityResult");
        // Other request codes are only logged, so the host can forward every result here without
        // filtering first.
        switch (requestCode) {
            case REQUEST_CODE:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {

                    case SUCCESS:
                        // Login successful
                        String accessToken = result.getLineCredential().getAccessToken().getTokenString();
                        String displayName = result.getLineProfile().getDisplayName();
                        String statusMessage = result.getLineProfile().getStatusMessage();
                        String userId=result.getLineProfile().getUserId();
                        Log.e(TAG,"userId: "+userId);
                        // The ID is placed inside a single-quoted JavaScript literal, so the
                        // callback receives it as a string, for example
                        // LoginLayer_lineLogin('U123').
                        String script="LoginLayer_lineLogin('"+userId+"')";
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
                        break;

                    case CANCEL:
                        // Login canceled by user
                        Log.e(TAG,"LINE Login Canceled by user.");
                        // Cancel and every other error send the same 'fail' value, so the script
                        // side cannot tell them apart.
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> Cocos2dxJavascriptJavaBridge.evalString("LoginLayer_lineLogin('fail')"));
                        break;

                    default:
                        // Login canceled due to other error
                        Log.e(TAG,"Login FAILED!");
                        // The SDK's error data describes why the login failed; it is only logged.
                        Log.e(TAG,result.getErrorData().toString());
                        Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> Cocos2dxJavascriptJavaBridge.evalString("LoginLayer_lineLogin('fail')"));
                }
                break;

            default:
                Log.e("ERROR","Unsupported Request");
        }
    }

}
