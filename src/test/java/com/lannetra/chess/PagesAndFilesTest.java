/*
 * Checks AppActivity's static helpers that lead out of the game: opening a URL, the Play Store
 * page, installing an APK through the FileProvider, asking for the unknown-sources setting, and
 * copying an asset into the app's files folder with its MD5. Each test builds the activity through
 * start(), which discards the activity started at launch. The next started activity a test reads
 * is therefore the one its helper started.
 */
package com.lannetra.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

@RunWith(RobolectricTestRunner.class)
public class PagesAndFilesTest {

    private static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // AndPermission's request
        return activity;
    }

    @Test
    public void openLineURLStartsAViewOfTheUrl() {
        AppActivity activity = start();
        AppActivity.openLineURL("https://example.com/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL goes into the VIEW intent's data unchanged.
        assertEquals("https://example.com/news", intent.getDataString());
    }

    @Test
    public void jumpToGooglePlayOpensTheStorePage() {
        AppActivity activity = start();
        AppActivity.jumpToGooglePlay();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.lannetra.chess", intent.getDataString());
        // Pinning the intent to the com.android.vending package keeps any other app from answering
        // the market: link.
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void installApkStartsTheInstallThroughTheFileProvider() throws Exception {
        Host.fixExternalStorage();
        start();
        AppActivity.installApk("missing.apk");
        // A name with no file under external storage starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // One byte is enough for the install to go ahead.
        Files.write(new File(Environment.getExternalStorageDirectory(), "update.apk").toPath(), new byte[]{1});
        AppActivity.installApk("update.apk");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file is offered as a content URI from the app's FileProvider under its external
        // path, not as a file: URI.
        assertEquals("content://com.lannetra.chess.fileprovider/external/update.apk", intent.getDataString());
        // The installer must be granted read access to that content URI.
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void setInstallPermissionOpensUnknownSourcesSettingsThenTheInstall() {
        Host.fixExternalStorage();
        AppActivity activity = start();
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        AppActivity.setInstallPermission();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // While installs are not allowed, the unknown-sources settings page for this package is
        // opened under request code 103.
        assertEquals(103, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.intent.getAction());
        assertEquals("package:com.lannetra.chess", started.intent.getDataString());
        // Clears the settings intent so the next read sees the install.
        shadowOf(activity).clearNextStartedActivities();

        // setInstallPermission installs this fixed file name, not one passed in.
        String update = "content://com.lannetra.chess.fileprovider/external/update_slothouse.apk";
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result is a cancel, yet the install still starts; what counts is that installs are
        // now allowed, not the result code.
        activity.onActivityResult(103, Activity.RESULT_CANCELED, null); // what the settings page gives back
        assertEquals(update, shadowOf(activity).getNextStartedActivity().getDataString());
        // Once installs are allowed, a direct call skips the settings page and installs at once.
        AppActivity.setInstallPermission();
        assertEquals(update, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sandboxFileIsCopiedFromAssetsAndHashed() throws Exception {
        start();
        File dir = new File("data/data/com.lannetra.chess/files/scripts");
        dir.mkdirs(); // the game makes the folder
        try {
            // The empty second argument copies the asset sandbox.txt straight into the scripts
            // folder, where its content must read "chess-21".
            assertTrue(AppActivity.writeZipToSandBox("scripts", "", "sandbox.txt"));
            assertEquals("chess-21", new String(Files.readAllBytes(new File(dir, "sandbox.txt").toPath())));
            // The MD5 is checked against the copied file, as 32 lowercase hex digits.
            assertEquals("0a852feb6c4e2ce8fde7af1fc625e74c", AppActivity.getMd5ByFile("scripts", "sandbox.txt"));
            assertFalse(AppActivity.writeZipToSandBox("scripts", "", "missing.txt"));
            // A missing asset gives false, and a missing file gives an empty hash rather than an
            // exception.
            assertEquals("", AppActivity.getMd5ByFile("scripts", "missing.txt"));
        } finally {
            // Reverse order visits children before their parents, so each folder is already empty
            // when File.delete reaches it.
            Files.walk(new File("data").toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }
}
