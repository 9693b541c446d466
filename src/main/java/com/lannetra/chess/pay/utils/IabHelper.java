/*
 * Drives in-app billing through a bound IInAppBillingService. startSetup binds the service and
 * stores it in mService, and queryInventoryAsync, consumeAsync and launchPurchaseFlow then reach
 * it through service(), which fails with code 3 until it is connected. Each of those three first
 * calls flagStartAsync, so a second one throws IabAsyncInProgressException while the guard is set.
 * The guard is cleared by endAsyncOnMain on the main thread before a query or consume listener
 * runs, by handleActivityResult once the purchase screen returns, or at once when
 * launchPurchaseFlow fails. Listeners receive an IabResult holding either a service response code
 * or one of the helper's negative codes.
 */
package com.lannetra.chess.pay.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to Google Play's in-app billing service, version 3: setup, the inventory of owned items,
 * the purchase flow and consuming. One async operation runs at a time; its listener is called on
 * the main thread.
 */
public class IabHelper {
    /**
     * Codes passed back by the billing service itself; any code other than 0 makes
     * IabResult.isFailure true.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * Negative codes the helper makes up for failures on its own side: a RemoteException, a
     * missing or malformed reply, a failed intent send, a cancel or an unrecognised activity
     * result.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    /**
     * Arguments and Bundle or Intent keys of the version 3 billing API; every query, buy and
     * support check here uses the "inapp" item type.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    private static final String TAG = "IabHelper";

    boolean mDebugLog = false;
    Context mContext;
    IInAppBillingService mService;
    /**
     * Bound to the main looper, so every listener delivered through endAsyncOnMain runs on the
     * main thread, whichever worker finished the job.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * The one-operation guard, changed only inside the synchronized flagStartAsync and
     * flagEndAsync; mAsyncOperation names the running job for the exception message and is "" when
     * idle.
     */
    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    /**
     * Set just before the purchase screen opens and read by handleActivityResult to pick out its
     * result; until a purchase is launched the code is 0.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey would verify purchase signatures; no signature is checked here, since the
     * order goes on to the game's server (googlePay_verifyOrder).
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Holds the application context, which outlives any Activity passed in.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /** Binds the billing service; the listener hears whether in-app billing is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Runs when the bind completes; the listener hears the isBillingSupported code, so
                // a connected service may still report a failure such as 3.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed support check still leaves mService set, so later calls reach the
                    // service rather than failing in service().
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("In-app billing support: " + response);
                listener.onIabSetupFinished(new IabResult(response, "Setup"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, service() fails with code 3 again until the service
                // reconnects.
                mService = null;
            }
        };

        // The explicit package keeps the bind intent from resolving to any app but
        // com.android.vending.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        // bindService is tried only when some service answers the intent; an empty match or a
        // refused bind reports code 3 straight away, on the caller's thread.
        if (services == null || services.isEmpty()
                || !mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claims the guard on the caller's thread before the worker starts, so an overlapping call
        // throws here instead of running two jobs.
        flagStartAsync("refresh inventory");
        new Thread(() -> {
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            Inventory inventory = null;
            try {
                // An IabException replaces the default success result and leaves inventory null,
                // so listeners must check the result before reading the inventory.
                inventory = queryInventory();
            } catch (IabException e) {
                result = e.getResult();
            }
            final IabResult finalResult = result;
            final Inventory finalInventory = inventory;
            // The guard is cleared before the listener runs, so a listener may start the next
            // operation, such as consumeAsync, at once.
            endAsyncOnMain(() -> listener.onQueryInventoryFinished(finalResult, finalInventory));
        }).start();
    }

    /**
     * Blocking; pages through owned items, passing each reply's continuation token into the next
     * getPurchases call until a reply brings a null or empty one. A failed page discards what
     * earlier pages collected.
     */
    Inventory queryInventory() throws IabException {
        Inventory inventory = new Inventory();
        String continuationToken = null;
        do {
            Bundle owned;
            try {
                owned = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            } catch (RemoteException e) {
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
            }
            // A reply without RESPONSE_CODE is taken as success.
            int response = owned.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            List<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            if (purchases == null) {
                throw new IabException(IABHELPER_BAD_RESPONSE, "The owned items came back without their purchase data.");
            }
            // Inventory keys purchases by sku, so a sku seen twice keeps the later entry; one
            // malformed entry fails the whole query.
            for (String purchaseData : purchases) {
                try {
                    inventory.addPurchase(new Purchase(purchaseData));
                } catch (JSONException e) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "Malformed purchase data.", e);
                }
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            logDebug("Owned items: " + purchases.size() + ", continuation token: " + continuationToken);
        } while (!TextUtils.isEmpty(continuationToken));
        return inventory;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(() -> {
            // The success result is built before consuming, and an IabException replaces it.
            IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
            try {
                consume(purchase);
            } catch (IabException e) {
                result = e.getResult();
            }
            final IabResult finalResult = result;
            endAsyncOnMain(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    void consume(Purchase purchase) throws IabException {
        int response;
        try {
            // The service identifies the purchase by its token alone; any non-zero reply becomes
            // an IabException carrying that code.
            response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku(), e);
        }
        logDebug("Consuming sku " + purchase.getSku() + ": " + response);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, "Error consuming sku " + purchase.getSku());
        }
    }

    /**
     * Opens Google Play's purchase screen for sku. Its result comes back through the activity's
     * onActivityResult, which must hand it to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // When the screen opens, the guard stays set until handleActivityResult clears it; on
        // every failure path below it is cleared and the listener is called at once with a null
        // purchase.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // A missing RESPONSE_CODE counts as OK here too.
            int response = buyIntentBundle.getInt(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
                // Stored before the screen opens so handleActivityResult can match the request
                // code the activity hands back.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IabException e) {
            result = e.getResult();
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Cleared before the listener runs, so the listener may start another purchase.
        flagEndAsync();
        if (listener != null) listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Hands the purchase screen's result to the purchase listener. Returns false, and does nothing,
     * for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code leaves the guard and the stored listener untouched, so the
        // activity can route its other results elsewhere.
        if (requestCode != mRequestCode) return false;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE extra counts as OK, so success then rests on resultCode and
            // the purchase data.
            int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            logDebug("Purchase result: " + resultCode + ", response " + responseCode);
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                try {
                    // Missing purchase data becomes "", which JSONObject rejects, so that case
                    // ends as IABHELPER_BAD_RESPONSE (-1002).
                    purchase = new Purchase(purchaseData == null ? "" : purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        // The purchase is null on every path except a parsed success.
        if (mPurchaseListener != null) mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Synchronized with flagEndAsync, so two threads cannot both claim the guard.
     */
    synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Public so callers can reset a guard left set, for example after a purchase screen whose
     * result never reaches handleActivityResult.
     */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Posts instead of calling, so worker threads never run listeners; the guard is cleared first
     * inside the same posted task.
     */
    private void endAsyncOnMain(Runnable deliver) {
        mHandler.post(() -> {
            flagEndAsync();
            deliver.run();
        });
    }

    /**
     * The single null check behind every service call, turning an unbound or disconnected service
     * into code 3.
     */
    private IInAppBillingService service() throws IabException {
        if (mService == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected.");
        }
        return mService;
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
