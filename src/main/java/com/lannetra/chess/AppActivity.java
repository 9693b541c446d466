/*
 * Hosts the Cocos2d-x game activity and offers static helpers for script code: toasts, alerts,
 * clipboard copy, network and version checks, APK install, copying assets into app storage and MD5
 * of stored files. onCreate stores the activity and inflater in static fields, which helpers such
 * as showToast, showAlert and copyContent use, and then starts billing setup. pay records the
 * expected SKU and launches a purchase with request code 10001, which onActivityResult hands to
 * mHelper. A matching purchase is consumed, and the consume listener posts googlePay_verifyOrder
 * with the purchase JSON to the script engine. At setup, an inventory query consumes the first
 * owned product in payids, so a leftover purchase reaches the same verification.
 */
package com.lannetra.chess;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannetra.chess.pay.CAPay;
import com.lannetra.chess.pay.utils.IabHelper;
import com.lannetra.chess.pay.utils.IabResult;
import com.lannetra.chess.pay.utils.Inventory;
import com.lannetra.chess.pay.utils.Purchase;
import com.lannetra.chess.utils.CommonUtils;
import com.lannetra.chess.utils.ImagePicker;
import com.lannetra.chess.utils.LangUtil;
import com.lannetra.chess.utils.LineLogin;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity {
    private static String TAG = AppActivity.class.getSimpleName();
    /**
     * Set in onCreate; showToast checks it for null, while the other static helpers assume
     * onCreate has already run.
     */
    public static Activity activity; //Cocos2d-x context

    /**
     * Captured in onCreate and used only by showToast to inflate the custom toast layout.
     */
    private static LayoutInflater inflater; //布局管理器

    /**
     * Created in initIabHelper during onCreate; each billing listener quits early when this is
     * null.
     */
    private static IabHelper mHelper; //谷歌支付Helper对象

    /**
     * SKU of the purchase started by pay; the purchase listener consumes a purchase only when its
     * SKU equals this value, then resets it to empty.
     */
    private static String now_pack_id = "";



    /**
     * Checked and requested as one group in onCreate, so if any one of them is missing the whole
     * group is requested again.
     */
    static private final String[] PERMISSIONS = { //动态权限申请组
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * onActivityResult dispatches on request codes, together with 10001 for billing and
     * LineLogin.REQUEST_CODE, so a new code must differ from all of them.
     */
    private static final int REQUEST_PERMISSIONS = 101;
    private static final int REQUEST_CODE_SETTING = 102;//前往系统设置权限
    private static final int INSTALL_PERMISS_CODE  = 103; //安装未知来源权限

    /**
     * Time of the last toast shown; showToast drops any message within 3000 ms of it, e.g. a toast
     * at 10000 ms blocks a call at 12500 ms, but a call at 13001 ms is shown.
     */
    private static long toastTimeStamp = 0; //防止toast消息过多

    /**
     * Order matters: the inventory listener consumes only the first owned SKU in this order on
     * each query.
     */
    private static String payids[] = {"com.ca.pay.az1","com.ca.pay.az2","com.ca.pay.az3","com.ca.pay.az4"};


    /**当获取可获取商品类型成功后，调用查询交易明细方法**/
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        //获取到可购买商品类型成功
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On a failed query nothing is consumed and no error is shown.
                return;
            }

            // Returns after the first owned product whether or not consumeAsync throws, so at most
            // one purchase is consumed per query; in this file the query runs only after setup in
            // initIabHelper.
            for (String pid : payids) {
                // Consume the first owned product found
                Purchase gasPurchase = inventory.getPurchase(pid);
                if (gasPurchase != null) {
                    try {
                        mHelper.consumeAsync(inventory.getPurchase(pid),mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        return;
                    }
                    return;
                }
            }
        }
    };

    //消耗商品后结果
    private static IabHelper.OnConsumeFinishedListener
            mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        
        // Runs both for purchases recovered at setup and for purchases finished through pay; the
        // original JSON is handed to the script whatever result reports.
        public void onConsumeFinished(Purchase purchase,
                                      IabResult result) {

            final String script = "googlePay_verifyOrder('"+ purchase.getOriginalJson()+"')";
            // Queued onto the GL thread, where the Cocos2d-x script engine runs, instead of being
            // evaluated on the billing callback's thread.
            Cocos2dxGLSurfaceView.getInstance().queueEvent(() -> Cocos2dxJavascriptJavaBridge.evalString(script));

            if (mHelper == null) return;
        }
    };

    //付款结果回调函数
    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        //当付款流程结束后调用
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.e("GooglePay","result:"+result.toString());
            Log.e("GooglePay","isFailure:"+result.isFailure());

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            //付款失败时
            if (result.isFailure()) {
                // Every failed purchase is reported to CAPay.payResult, which gets no details of
                // the result.
                CAPay.payResult();
                return;
            }

            //支付成功后
            if(purchase.getSku().equals(now_pack_id))
            {
                // A purchase whose SKU differs from now_pack_id is neither consumed nor reported
                // here; if consumeAsync throws, now_pack_id stays set because the reset is
                // skipped.
                try {
                    //消耗当前商品
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                    now_pack_id = "";


                } catch (IabHelper.IabAsyncInProgressException e) {
                    return;
                }
            }
        }
    };

    /**
     * The static activity and inflater are assigned before initIabHelper, because its
     * setup-failure path calls showToast, which needs both.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        activity = this;

        initIabHelper();

        // If this instance is not the task root, it stops here, skipping the permission request
        // and the ImagePicker and LineLogin setup.
        if (!isTaskRoot()) {
            return;
        }


        // 先判断有没有权限
        if (!AndPermission.hasPermission(activity, PERMISSIONS)) {
            // 申请权限
            AndPermission.with(activity)
                    .requestCode(REQUEST_PERMISSIONS)
                    .permission(PERMISSIONS)

                    .callback(permissionListener)

                    // rationale作用是：用户拒绝一次权限，再次申请时先征求用户同意，再打开授权对话框；
                    // 这样避免用户勾选不再提示，导致以后无法申请权限。
                    .rationale((requestCode, rationale) ->
                            // 这里的对话框可以自定义，只要调用rationale.resume()就可以继续申请。
                            rationale.resume()
                    )
                    .start();
        }


        // ******************************** 游戏常用方法 ********************************
        ImagePicker.getInstance().init(this);
        LineLogin.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LineLogin.REQUEST_CODE) {
            LineLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        }
        /**安装apk权限**/
        else if(requestCode == INSTALL_PERMISS_CODE){

            // Runs on return from the unknown-sources settings screen whatever resultCode is, and
            // always opens the fixed file update_slothouse.apk from external storage.
            File file = new File(Environment.getExternalStorageDirectory(), "update_slothouse.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The authority is the package name plus ".fileprovider", so a FileProvider must be
            // declared with that exact authority for getUriForFile to succeed.
            Uri uri = FileProvider.getUriForFile(AppLoader.getApplication(),AppLoader.getApplication().getPackageName()+".fileprovider",file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            startActivity(intent);
        }
        else if(requestCode == 10001){
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                Log.e(TAG,"google支付失败");
            }
        }
        else{
            Log.e("aaa","相册回调");
            //相册回调
            ImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
        }


    }

    //以浏览器方式打开url
    public static void openLineURL(String url){
        // Any failure, such as no app able to handle the URL, is printed and swallowed, so the
        // caller gets no signal.
        try{
            Log.e(TAG,"url:"+url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查网络连接
    public static boolean isNetWorkAvailable(){
        ConnectivityManager cm = (ConnectivityManager) AppLoader.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected; it does not
        // check that a server can be reached.
        return (networkInfo != null && networkInfo.isConnected());
    }

    //toast信息
    public static void showToast(String str){
        // With no activity the message is dropped silently; the view is built on the UI thread,
        // and the 3000 ms throttle is checked only after inflating it.
        if(activity != null) {
            activity.runOnUiThread(() -> {
                View view = inflater.inflate(R.layout.layout_toast, null);
                ImageView ivIcon = view.findViewById(R.id.ivIcon);
                ivIcon.setImageResource(R.mipmap.ic_toast_info);
                TextView tvMessage = view.findViewById(R.id.tvMessage);
                tvMessage.setText(str);
                if (System.currentTimeMillis() - toastTimeStamp > 3000) {
                    Toast toast = new Toast(AppLoader.applicationContext);
                    toast.setGravity(Gravity.BOTTOM, 12, 20);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(view);
                    toast.show();

                    toastTimeStamp = System.currentTimeMillis();
                }
            });
        }
    }

    /**
     * 安装apk
     * @param fileName 安装文件名
     */
    public static void installApk(String fileName){
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        Log.e("aaaa",file.toString());
        // A missing file returns silently with no message to the player.
        if (!file.exists()) return;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //判断是7.0及以上android版本
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(AppLoader.getApplication(),AppLoader.getApplication().getPackageName()+".fileprovider",file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        }

        // Needed because the intent is started from the application context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppLoader.getApplication().startActivity(intent);
    }


    /**
     * 获取游戏当前版本号
     */
    public static String getVersionCode(){
        // Returns versionCode as a decimal string, e.g. versionCode 12 gives "12".
        PackageManager packageManager = AppLoader.getApplication().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(AppLoader.getApplication().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionCode+"";
    }

    public static void setInstallPermission() {
        // Below API 26 this does nothing; install goes through installApk instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasInstallPermission = activity.getPackageManager().canRequestPackageInstalls();
            // Without the permission it only opens settings; the install then starts in
            // onActivityResult under INSTALL_PERMISS_CODE.
            if (!hasInstallPermission) {
                Log.e("aaaa","8.0以上系统设置安装未知来源权限2");
                toInstallPermissionSettingIntent();

            }
            else{
                Log.e("aaaa","8.0以上系统设置安装未知来源权限3");
                File file = new File(Environment.getExternalStorageDirectory(), "update_slothouse.apk");
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uri = FileProvider.getUriForFile(AppLoader.getApplication(),AppLoader.getApplication().getPackageName()+".fileprovider",file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
                intent.setDataAndType(uri,"application/vnd.android.package-archive");
                activity.startActivity(intent);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void toInstallPermissionSettingIntent() {
        Log.e("aaaa","开启安装未知来源权限");
        // The package name is written out rather than read from getPackageName, so the settings
        // screen opens for this fixed id.
        Uri packageURI = Uri.parse("package:com.lannetra.chess");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        activity.startActivityForResult(intent,INSTALL_PERMISS_CODE);
    }

    /**
     * The dialog can't be cancelled and has only the positive button, so it closes only through
     * that button; it is built on the activity's UI thread with the context given.
     */
    public static void showAlert(Context context, String title, String msg, DialogInterface.OnClickListener okListener) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(msg);
            builder.setPositiveButton("确定", okListener);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.create().show();
        });
    }



    /****************************** 游戏常用方法 ********************************/

    //获取设备id
    public static String uuid(){
        return CommonUtils.getUUID();
    }

    // 基础请求参数
    public static String baseParams(){
        return CommonUtils.baseJson();
    }

    public static String getLocale(){
        return LangUtil.getInstance().getLang(AppLoader.getApplication());
    }


    /**
     * Returns 0 once the clipboard write is posted, before it runs; -1 only if posting throws, and
     * errors inside the runnable are not caught here.
     */
    public static int copyContent(String msg){
        try{
            Runnable action = () -> {
                ClipboardManager clipboard = (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Copied Text", msg);
                clipboard.setPrimaryClip(clip);
            };

            activity.runOnUiThread(action);
            return 0;
        }catch (Exception e){
            e.printStackTrace();
            return -1;
        }
    }



    //跳转到谷歌商城
    public static void jumpToGooglePlay(){
        try{
            // The intent is limited to the Google Play store app; if it is missing, startActivity
            // throws and the call does nothing.
            Uri uri = Uri.parse("market://details?id="+activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }catch (Exception e){
        }
    }

    /********************************** * Google支付部分接口  ************************************/
    private static void initIabHelper(){
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(AppLoader.applicationContext, "YOUR_BASE64_ENCODED_PUBLIC_KEY");

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(result -> {
            // The inventory query for leftover purchases runs only after setup succeeds.
            if (!result.isSuccess()) {
                showToast("设备或您所在地区不支持Google支付");
                return;
            }

            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * pname is the SKU sent to the store and remembered in now_pack_id, while pid travels as the
     * purchase's developer payload.
     */
    public static void pay(String pid, String pname) {
        //刷新订单
        if(mHelper!=null){
            // Clears any async-in-progress flag so a new purchase flow can start even if an
            // earlier operation never finished.
            mHelper.flagEndAsync();
        }
        try {
            now_pack_id = pname;
            // 10001 must stay equal to the billing branch in onActivityResult, or the result never
            // reaches mHelper.
            mHelper.launchPurchaseFlow(activity, pname, 10001, mPurchaseFinishedListener, pid);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }


    /**
     * 写脚本包里面的文件到沙盒中
     * getFilesDir相当于/data/data/<packageName>/files
     * dir    访问沙盒名称
     * fileName   文件名称
     *
     * */
    public static boolean writeZipToSandBox(String dir,String rsFolder, String fileName) {
        // Copies asset rsFolder+fileName to files/dir/fileName; rsFolder is joined directly, so it
        // needs a trailing "/" unless empty, and a missing target directory makes the stream open
        // fail and return false.
        AssetManager assetManager = AppLoader.applicationContext.getAssets();
        String path = "data/data/com.lannetra.chess/files/"+dir;
        File file = new File(path, fileName);

        try {
            // Deletes any earlier copy first so stale contents are not kept.
            if (file.exists()) {
                file.delete();
            }
            // try-with-resources closes both streams even when the copy fails partway.
            try (InputStream in = assetManager.open(rsFolder+fileName);
                 FileOutputStream out = new FileOutputStream(new File(path,fileName))) {
                byte[] buffer=new byte[1024];
                int length=in.read(buffer);
                while(length != -1){
                    out.write(buffer,0,length);
                    length=in.read(buffer);
                }
                out.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Returns "" when the file is missing or on any error, otherwise the MD5 of the whole file as
     * 32 lowercase hex digits.
     */
    public static String getMd5ByFile(String dir,String filePath) {
        String value = "";
        File file = new File("data/data/com.lannetra.chess/files/"+dir, filePath);
        if (!file.exists()){
            Log.e(TAG, "文件不存在");
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try{
                // Maps the whole file read-only and digests the mapped bytes; an error here leaves
                // value as "", since it is set only after formatting.
                MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(byteBuffer);
                // Signum 1 keeps the digest positive; BigInteger drops leading zero bytes, which
                // %032x pads back, e.g. a digest starting 0x0a gives "0a..." and not 31 digits.
                BigInteger bi = new BigInteger(1, md5.digest());
                value = String.format("%032x", bi);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }


    /*************************动态权限申请*************************/

    //  动态权限监听类
    private PermissionListener permissionListener = new PermissionListener() { //动态权限授权动作监听
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {

        }

        // The settings dialog appears only when some permission is denied with "don't ask again";
        // otherwise the game goes on without the denied permissions.
        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            // 是否有不再提示并拒绝的权限。
            if (AndPermission.hasAlwaysDeniedPermission(AppActivity.this, deniedPermissions)) {
                // 打开权限设置界面
                AndPermission.defaultSettingDialog(AppActivity.this, REQUEST_CODE_SETTING).show();


            }
        }

    };

}
