/*
 * Lets the game pick an image from the gallery or the camera, crop it, compress it and hand it to
 * JavaScript as a base64 JPEG data URL. init must supply the Activity before openPhoto or
 * openCamera is called. When permissions are missing, those methods request them, and
 * permissionListener calls the same method again once they are granted. The host Activity must
 * forward its onActivityResult here: a camera or gallery result starts a crop, and the crop result
 * is compressed with Luban and evaluated on the GL thread. All state is kept in static fields
 * shared across these steps.
 */
package com.lannetra.chess.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImagePicker {
    public static String TAG = "ImagePicker";
    private static ImagePicker instance;
    /**
     * Static, yet assigned by the instance method init, so the last Activity passed to init is the
     * one every static call uses.
     */
    private static Activity activity;
    /**
     * 返回标识
     */
    //none
    public static final int NONE = 0;
    //拍照
    public static final int PHOTOHRAPH = 1;
    //选图
    public static final int PHOTOZOOM = 2;
    //选完图
    public static final int PHOTORESOULT = 3;
    public static final int CAMERA_RESULT = 20;

    public static final int PHOTO_RESULT = 10;

    public static final String IMAGE_UNSPECIFIED = "image/*";
    //图片Uri
    private static Uri imageUri;
    private static File cameraSavePath;
    private static final int REQUEST_CAMERA_PERMISSIONS = 100;
    private static final int REQUEST_PHOTO_PERMISSIONS = 200;

    /**
     * The camera always writes to this fixed path under the external storage root, and the crop
     * always writes to the next one.
     */
    private static File fileUri = new File(Environment.getExternalStorageDirectory().getPath() + "/photo.jpg");
    private static File fileCropUri = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");
    private static Uri cropImageUri;
    /**
     * JavaScript function that is evaluated with the data URL as its single string argument.
     */
    private static String method = "this.DataLayer_imagePicker_callBack";

    /**
     * Both open methods check this whole array, so gallery picking also needs camera permission.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public static void openPhoto() {
        if (AndPermission.hasPermission(activity, PERMISSIONS)) {
            PhotoUtils.openPic(activity, PHOTORESOULT);
        } else {
            AndPermission.with(activity)
                    .requestCode(REQUEST_PHOTO_PERMISSIONS)
                    .permission(PERMISSIONS)
                    .callback(permissionListener)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            // Resuming at once skips any explanation and goes straight to the
                            // system permission prompt.
                            rationale.resume();
                        }
                    })
                    .start();
        }
    }

    public static void openCamera() {
        if (AndPermission.hasPermission(activity, PERMISSIONS)) {
            imageUri = Uri.fromFile(fileUri);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(activity, "com.lannetra.chess.fileprovider", fileUri);
            }
            PhotoUtils.takePicture(activity, imageUri, PHOTOHRAPH);
        } else {
            AndPermission.with(activity)
                    .requestCode(REQUEST_CAMERA_PERMISSIONS)
                    .permission(PERMISSIONS)
                    .callback(permissionListener)
                    .rationale(new RationaleListener() {
                        @Override
                        public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                            rationale.resume();
                        }
                    })
                    .start();
        }
    }


    // 回调监听。
    private static PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // 权限申请成功回调。
            if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
                openCamera();
            } else if (requestCode == REQUEST_PHOTO_PERMISSIONS) {
                openPhoto();
            }

        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // 权限申请失败回调。
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results stop here, so a cancelled pick or crop sends nothing to the script
        // side.
        if (resultCode != Activity.RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量
            return;
        }
        if (requestCode == PHOTOHRAPH) {
            cropImageUri = Uri.fromFile(fileCropUri);
            // The crop result returns under PHOTO_RESULT, which enters this method again and
            // reaches its last branch.
            PhotoUtils.cropImageUri(activity, imageUri, cropImageUri, 1, 1, 240, 240, PHOTO_RESULT);
        }
        if (requestCode == PHOTORESOULT) {
            cropImageUri = Uri.fromFile(fileCropUri);
            // The gallery Uri is turned into a filesystem path so that on N and later it can be
            // wrapped again through the FileProvider for the crop activity.
            Uri uri = Uri.parse(PhotoUtils.getPath(activity, data.getData()));
            Uri inputUri = uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//大于等于7.0需要重写uri
                inputUri = FileProvider.getUriForFile(activity, "com.lannetra.chess.fileprovider", new File(uri.getPath()));
            }
            PhotoUtils.cropImageUri(activity, inputUri, cropImageUri, 1, 1, 240, 240, PHOTO_RESULT);
        }
        if (requestCode == PHOTO_RESULT) {
            // cropImageUri is static and is set when the crop was started, so it still points to
            // fileCropUri here.
            updataUri(cropImageUri);
        }
    }

    private void updataUri(Uri uri) {
        String filePath = "";

        // While cameraSavePath is null, the file path is resolved from the crop Uri through
        // FileUtil.
        if (cameraSavePath == null) {
            filePath = FileUtil.getRealPath(uri, activity);
        } else {
            filePath = cameraSavePath.getPath();
        }
        Log.e(TAG, "filePath: " + filePath);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Luban leaves files under 100 KB uncompressed and writes its output to the path from
            // getPath. onSuccess decodes that file and re-encodes it as a JPEG at quality 100
            // before base64-encoding it.
            Luban.with(activity).load(filePath).ignoreBy(100).setTargetDir(getPath()).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    //转成Bitmap
                    Bitmap photo = BitmapFactory.decodeFile(file.getPath());
                    String value = "data:image/jpeg;base64," + Base64.encodeToString(getBitmapByte(photo), Base64.DEFAULT);
                    // Base64.DEFAULT inserts line breaks. They are stripped so the data URL fits
                    // inside a single-quoted JavaScript string literal. The eval is queued onto
                    // the GL thread, where the script engine runs.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> Cocos2dxJavascriptJavaBridge.evalString(method + "('" + value.replace("\n", "") + "');"));
                }

                @Override
                public void onError(Throwable e) {
                }

            }).launch();
        } else {
            Luban.with(activity).load(filePath).ignoreBy(100).setTargetDir(getPath()).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    //转成Bitmap
                    Bitmap photo = BitmapFactory.decodeFile(file.getPath());
                    String value = "data:image/jpeg;base64," + Base64.encodeToString(getBitmapByte(photo), Base64.DEFAULT);
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> Cocos2dxJavascriptJavaBridge.evalString(method + "('" + value.replace("\n", "") + "');"));
                }

                @Override
                public void onError(Throwable e) {
                }

            }).launch();
        }


    }

    /**
     * 获取压缩图片存放的图径
     *
     * @return 返回压缩后的图片地址
     */
    private String getPath() {
        // The name comes from the current millisecond time, giving <millis>.jpg under the external
        // storage root. The same path is returned whether or not mkdirs succeeds.
        String path = Environment.getExternalStorageDirectory().getPath() +
                "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(path);
        if (file.mkdirs()) {
            return path;
        }
        return path;
    }

    public byte[] getBitmapByte(Bitmap bitmap) {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            // Closing a ByteArrayOutputStream does not clear its buffer, so toByteArray still
            // returns the full JPEG.
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

}
