/*
 * Checks, under Robolectric, that ImagePicker's gallery and camera flows each start the expected
 * activity, then a crop request, and end by sending the cropped JPEG to the game's script as a
 * base64 data URL. Each test plays the other apps' parts itself: it writes the picked or cropped
 * JPEG and calls the activity's onActivityResult with the request code that was started. The first
 * two tests grant permissions up front. The third checks that without them a PermissionActivity
 * comes first, and that a cancelled crop sends no script.
 */
package com.lannetra.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.lannetra.chess.utils.ImagePicker;
import com.yanzhenjie.permission.PermissionActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Native graphics mode makes Bitmap.compress and BitmapFactory work on real pixels, so the width
 * check on the decoded callback image means something.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    /**
     * The third test passes this same array, with three GRANTED results, to PermissionActivity.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Storage is fixed and permissions are granted before the activity is built, so ImagePicker
     * goes straight to the pick or capture intent and not to PermissionActivity.
     */
    private static AppActivity startWithPermissions() {
        Host.fixExternalStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Writes a square red JPEG of size by size pixels at quality 90. The picked photo is 480 wide
     * and the crop output 240, so the final width check can tell which file reached the script.
     */
    private static void writeJpeg(File file, int size) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The cropper's part: writes the cropped image where the crop request asked, and hands back OK. */
    private static void crop(AppActivity activity) throws IOException {
        // The crop must be the next activity started for a result after the pick or capture result
        // was delivered, under request code 10.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's path is used directly as a file path, and the crop is written there.
        writeJpeg(new File(output.getPath()), 240);
        // Null data: the code under test must read the crop from the output it named, not from the
        // result Intent.
        activity.onActivityResult(10, Activity.RESULT_OK, null);
    }

    private static void assertCallbackHasAnImage() throws InterruptedException {
        // Takes the only script that Host.scripts returns for the bridge's tag when one is
        // expected.
        String script = Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 1).get(0);
        String prefix = "this.DataLayer_imagePicker_callBack('data:image/jpeg;base64,";
        assertTrue(script.startsWith(prefix) && script.endsWith("');"));
        // Cutting the prefix and the three characters "');" leaves just the base64 body.
        byte[] jpeg = Base64.decode(script.substring(prefix.length(), script.length() - 3), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A width of 240 shows that the crop output was sent, not the 480-pixel picked file.
        assertEquals(240, image.getWidth());
    }

    @Test
    public void galleryPickIsCroppedAndSentToTheScript() throws Exception {
        AppActivity activity = startWithPermissions();
        ImagePicker.openPhoto();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        writeJpeg(picked, 480);
        // The picked file comes back as a file: URI in the result data, as a gallery would give
        // it.
        activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(activity);
        assertCallbackHasAnImage();
    }

    @Test
    public void cameraPhotoIsCroppedAndSentToTheScript() throws Exception {
        AppActivity activity = startWithPermissions();
        ImagePicker.openCamera();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Capture uses request code 1 and asks the camera to write photo.jpg under the external
        // root through the app's FileProvider.
        assertEquals(1, capture.requestCode);
        assertEquals("content://com.lannetra.chess.fileprovider/external/photo.jpg",
                capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // No file is written for the capture itself; RESULT_OK under code 1 is enough to move on
        // to the crop request.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        crop(activity);
        assertCallbackHasAnImage();
    }

    @Test
    public void permissionsAreAskedFirstAndACancelGivesNoCallback() throws Exception {
        // Permissions are not granted here, so the launch starts its own request, which is
        // discarded next.
        Host.fixExternalStorage();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the start's own request
        ImagePicker.openPhoto();
        // With permissions still missing, openPhoto starts PermissionActivity instead of the
        // gallery.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The PermissionActivity is built from the very request Intent, and the grant is applied
        // to the application first, so the three GRANTED results act as the user allowing all.
        Robolectric.buildActivity(PermissionActivity.class, request).setup().get().onRequestPermissionsResult(1, PERMISSIONS, granted);
        // Only after the grant does the gallery pick, under code 3, reach the main activity.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(pick);
        assertEquals(3, pick.requestCode);

        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        // A cancelled crop result must send nothing: with an expected count of 0, the list is
        // empty.
        assertEquals(List.of(), Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 0));
    }
}
