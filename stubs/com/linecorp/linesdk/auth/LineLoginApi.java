/*
 * Stand-in for the LINE SDK's login entry point (the SDK is not served; LINE's sign-in is not
 * rebuilt). The login Intent opens the configured web login page; the result comes back in the
 * result Intent's extras, named in LineLoginResult.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

public class LineLoginApi {

    /**
     * Unlike the LINE SDK, whose login Intent opens the SDK's own sign-in activity, this stub
     * returns a plain VIEW Intent on the web login page.
     */
    public static Intent getLoginIntent(Context context, LineAuthenticationConfig config,
                                        LineAuthenticationParams params) {
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : params.scopes) {
            if (scopes.length() > 0) scopes.append(' ');
            scopes.append(scope.getCode());
        }
        Uri.Builder page = config.webLoginPageUrl.buildUpon()
                .appendQueryParameter("client_id", config.channelId)
                .appendQueryParameter("scope", scopes.toString());
        if (params.botPrompt != null) {
            page.appendQueryParameter("bot_prompt", params.botPrompt);
        }
        return new Intent(Intent.ACTION_VIEW, page.build());
    }

    /**
     * The LINE SDK reads a parcelled result; this stub reads string extras instead.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return error(LineApiResponseCode.INTERNAL_ERROR, "no result intent");
        }
        String code = intent.getStringExtra(LineLoginResult.EXTRA_RESPONSE_CODE);
        LineApiResponseCode responseCode;
        try {
            responseCode = LineApiResponseCode.valueOf(code);
        } catch (RuntimeException e) {
            return error(LineApiResponseCode.INTERNAL_ERROR, "unknown response code: " + code);
        }
        if (responseCode == LineApiResponseCode.SUCCESS) {
            LineProfile profile = new LineProfile(intent.getStringExtra(LineLoginResult.EXTRA_USER_ID),
                    intent.getStringExtra(LineLoginResult.EXTRA_DISPLAY_NAME),
                    intent.getStringExtra(LineLoginResult.EXTRA_STATUS_MESSAGE));
            LineCredential credential = new LineCredential(
                    new LineAccessToken(intent.getStringExtra(LineLoginResult.EXTRA_ACCESS_TOKEN)));
            return new LineLoginResult(responseCode, profile, credential, null);
        }
        return error(responseCode, intent.getStringExtra(LineLoginResult.EXTRA_ERROR_MESSAGE));
    }

    private static LineLoginResult error(LineApiResponseCode code, String message) {
        return new LineLoginResult(code, null, null, new LineApiError(message));
    }
}
