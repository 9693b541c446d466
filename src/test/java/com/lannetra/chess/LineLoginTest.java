/*
 * Checks that LineLogin starts LINE's web login under request code 666. It also checks that each
 * result Intent becomes exactly one LoginLayer_lineLogin script call: the user id on success, and
 * 'fail' on any other outcome.
 */
package com.lannetra.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lannetra.chess.utils.LineLogin;
import com.linecorp.linesdk.auth.LineLoginResult;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineLoginTest {

    private static Intent result(String code) {
        // Only the response code is set, as a string; getLoginResultFromIntent looks it up by enum
        // name.
        return new Intent().putExtra(LineLoginResult.EXTRA_RESPONSE_CODE, code);
    }

    @Test
    public void loginGivesTheUserIdToTheScript() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        LineLogin.startLogin();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(666, started.requestCode);
        // The login intent's data is the configured web login page, so this prefix shows which
        // page LineLogin set.
        assertTrue(started.intent.getDataString().startsWith("https://access.line.me/oauth2/v2.1/login?"));

        activity.onActivityResult(666, Activity.RESULT_OK, result("SUCCESS")
                .putExtra(LineLoginResult.EXTRA_USER_ID, "U4af4980629")
                .putExtra(LineLoginResult.EXTRA_DISPLAY_NAME, "Player")
                .putExtra(LineLoginResult.EXTRA_ACCESS_TOKEN, "token"));
        // Only the user id reaches the script; the display name and token given above do not
        // appear in it.
        assertEquals(List.of("LoginLayer_lineLogin('U4af4980629')"), Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 1));
    }

    @Test
    public void cancelErrorAndNoResultGiveFail() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Three failure shapes follow: a CANCEL code, an error code with a message, and no Intent
        // at all, which is read as INTERNAL_ERROR. Each must produce one 'fail'.
        activity.onActivityResult(666, Activity.RESULT_CANCELED, result("CANCEL"));
        activity.onActivityResult(666, Activity.RESULT_OK, result("AUTHENTICATION_AGENT_ERROR")
                .putExtra(LineLoginResult.EXTRA_ERROR_MESSAGE, "agent gone"));
        activity.onActivityResult(666, Activity.RESULT_CANCELED, null);

        String fail = "LoginLayer_lineLogin('fail')";
        assertEquals(List.of(fail, fail, fail), Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 3));
        // The error data's message must also reach LineLogin's log.
        assertTrue(ShadowLog.getLogsForTag(LineLogin.TAG).stream().anyMatch(log -> log.msg.contains("agent gone")));
    }
}
