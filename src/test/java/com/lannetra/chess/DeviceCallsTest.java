/*
 * Robolectric tests of AppActivity's static device calls and of CommonUtils: toast spacing, the
 * alert dialog, the clipboard, network state, the version code, the kept uuid, the base request
 * parameters, locale keys and the JSON helpers. Most tests start AppActivity through Host.start
 * first.
 */
package com.lannetra.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.lannetra.chess.utils.CommonUtils;
import com.lannetra.chess.utils.SPUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {

    @Test
    public void showToastShowsTheMessageAtMostOncePerThreeSeconds() throws InterruptedException {
        Host.start();
        Thread.sleep(3100); // the toast's 3 s spacing runs on the wall clock
        // Counts earlier toasts so the assertion sees only those shown below.
        int before = ShadowToast.shownToastCount();
        AppActivity.showToast("hello");
        // Sent within three seconds of the first, so it is expected to be dropped.
        AppActivity.showToast("again");
        // Runs the main-thread work the two calls posted.
        shadowOf(Looper.getMainLooper()).idle();

        // One more toast, not two: the second call fell inside the three-second spacing.
        assertEquals(before + 1, ShadowToast.shownToastCount());
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("hello", ((TextView) toast.getView().findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void showAlertButtonCallsTheListener() {
        AppActivity activity = Host.start();
        // A one-element array so the lambda can record the click.
        boolean[] clicked = {false};
        AppActivity.showAlert(activity, "Title", "Message", (dialog, which) -> clicked[0] = true);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click listener runs through the main looper, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }

    @Test
    public void copyContentPutsTheTextOnTheClipboard() {
        AppActivity activity = Host.start();
        // copyContent is expected to return 0 once the clip is written.
        assertEquals(0, AppActivity.copyContent("move e2e4"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("move e2e4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void isNetWorkAvailableFollowsTheActiveNetwork() {
        Host.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network makes isNetWorkAvailable true; the same network
        // reported as disconnected makes it false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppActivity.isNetWorkAvailable());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(AppActivity.isNetWorkAvailable());
    }

    @Test
    public void versionCodeIsTheManifests() {
        Host.start();
        // Compared as text: getVersionCode returns the manifest's version code as a String.
        assertEquals("1", AppActivity.getVersionCode());
    }

    @Test
    public void uuidIsMadeOnceAndKept() {
        Host.start();
        String uuid = AppActivity.uuid();
        // 32 lowercase hex characters, the same on a second call and stored under key.uuid in
        // SPUtil's preferences.
        assertTrue(uuid.matches("[0-9a-f]{32}"));
        assertEquals(uuid, AppActivity.uuid());
        assertEquals(uuid, SPUtil.getString("key.uuid"));
    }

    @Test
    public void baseParamsCarryTheDevice() throws Exception {
        Host.start();
        JSONObject json = new JSONObject(AppActivity.baseParams());
        // Expected keys: type "3", the brand as device, the manifest version, the uuid as imei, a
        // digits-only ts, the OS release and the model.
        assertEquals("3", json.getString("type"));
        assertEquals(Build.BRAND, json.getString("device"));
        assertEquals("1", json.getString("version"));
        assertEquals(AppActivity.uuid(), json.getString("imei"));
        assertTrue(json.getString("ts").matches("\\d+"));
        assertEquals(Build.VERSION.RELEASE, json.getString("sysversion"));
        assertEquals(Build.MODEL, json.getString("device_model"));
    }

    @Test
    public void localeIsTheListedCountrysKeyElseEnglish() {
        Host.start();
        assertEquals("EN", AppActivity.getLocale());
        // setQualifiers changes the locale for later calls: Thai in Thailand gives TH and Chinese
        // in Taiwan gives ZH, while the default host locale gives EN.
        RuntimeEnvironment.setQualifiers("th-rTH");
        assertEquals("TH", AppActivity.getLocale());
        RuntimeEnvironment.setQualifiers("zh-rTW");
        assertEquals("ZH", AppActivity.getLocale());
    }

    @Test
    public void jsonHelpers() {
        assertTrue(CommonUtils.isJson("{\"a\":1}"));
        // isJson accepts only a JSON object, so an array and a truncated object both fail, and
        // hasMember is false for both as well.
        assertFalse(CommonUtils.isJson("[1,2]"));
        assertFalse(CommonUtils.isJson("{a:"));
        assertTrue(CommonUtils.hasMember("{\"a\":1}", "a"));
        assertFalse(CommonUtils.hasMember("{\"a\":1}", "b"));
        assertFalse(CommonUtils.hasMember("[1,2]", "a"));
        assertFalse(CommonUtils.hasMember("{a:", "a"));
        // 36 characters of hex digits and dashes, and a digits-only time string.
        assertTrue(CommonUtils.createGUID().matches("[0-9a-f-]{36}"));
        assertTrue(CommonUtils.getTime().matches("\\d+"));
    }
}
