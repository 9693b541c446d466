/*
 * Robolectric tests of AppActivity's start: it keeps the screen on, publishes itself in
 * AppActivity.activity and opens the permission library's PermissionActivity. When all three
 * permissions are then denied, a dialog titled with the library's permission-failed string is
 * expected.
 */
package com.lannetra.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Test
    public void startKeepsScreenOnAndAsksForPermissions() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        // Non-zero means the keep-screen-on bit is set in the window's flags.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertSame(activity, AppActivity.activity);
        // The first activity AppActivity starts is expected to be the permission request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
    }

    @Test
    public void permissionsDeniedForGoodOpenTheSettingsDialog() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Intent request = shadowOf(activity).getNextStartedActivity();

        // Starts the permission screen with the very Intent AppActivity sent, so it sees the same
        // permission request.
        PermissionActivity permissionActivity = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Feeds a denial of every permission, in the order of PERMISSIONS, back to the permission
        // screen.
        permissionActivity.onRequestPermissionsResult(1, PERMISSIONS, denied);

        // getLatestDialog is the last dialog shown anywhere in the test, so the cast expects it to
        // be an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(com.yanzhenjie.permission.R.string.permission_title_permission_failed),
                shadowOf(dialog).getTitle().toString());
    }
}
