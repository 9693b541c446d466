/*
 * Robolectric tests of payment: installStore registers StandInBillingService as the billing
 * service, and each test reads what reached the script bridges through Host.scripts. They cover an
 * owned item consumed at start, a device with no billing service, a cancelled and a paid purchase,
 * the Lua verifyOrder callback and IabHelper's one-operation guard.
 */
package com.lannetra.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.lannetra.chess.pay.CAPay;
import com.lannetra.chess.pay.utils.IabHelper;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Installs the billing stand-in as the host's Google Play would be. */
    private static StandInBillingService installStore() {
        // Registered on the same Application the code under test uses, so its billing bind intent
        // finds this service.
        Application app = RuntimeEnvironment.getApplication();
        StandInBillingService store = new StandInBillingService(app);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // bindService with this intent hands store back as the IBinder, under the
        // com.android.vending component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, store);
        // queryIntentServices must also find the component, or IabHelper.startSetup reports code 3
        // without binding.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(bind.getAction()));
        return store;
    }

    @Test
    public void startConsumesAnOwnedItemAndSendsTheOrder() throws Exception {
        StandInBillingService store = installStore();
        // The returned purchase JSON is what the order script must carry verbatim.
        String purchase = store.own("com.ca.pay.az2", "pid2");
        Host.start();

        // Exactly one script within Host.scripts' wait: the owned item's purchase JSON quoted into
        // googlePay_verifyOrder.
        assertEquals(List.of("googlePay_verifyOrder('" + purchase + "')"), Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 1));
        // An empty owned list shows that start also consumed the item.
        assertTrue(store.getPurchases(3, "com.lannetra.chess", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void startWithoutGooglePlayShowsTheToast() throws Exception {
        Thread.sleep(3100); // the toast's 3 s spacing runs on the wall clock
        // Without installStore no service answers the billing intent, so setup reports billing
        // unavailable and the toast text is expected.
        Host.start();
        TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage);
        assertEquals("设备或您所在地区不支持Google支付", message.getText().toString());
    }

    @Test
    public void unpaidPurchaseGivesPayResult() throws Exception {
        StandInBillingService store = installStore();
        AppActivity activity = Host.start();
        AppActivity.pay("pid1", "com.ca.pay.az1");
        // 10001 must match the request code the purchase was launched with, or
        // handleActivityResult ignores the result.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, store.getBuyResult());

        // A cancelled purchase sends googlePayResult() with no arguments.
        assertEquals(List.of("googlePayResult()"), Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 1));
    }

    @Test
    public void paidPurchaseIsConsumedAndSendsTheOrder() throws Exception {
        StandInBillingService store = installStore();
        AppActivity activity = Host.start();
        store.payNextBuy();
        AppActivity.pay("pid1", "com.ca.pay.az1");
        activity.onActivityResult(10001, Activity.RESULT_OK, store.getBuyResult());

        String script = Host.scripts(Cocos2dxJavascriptJavaBridge.TAG, 1).get(0);
        assertTrue(script, script.startsWith("googlePay_verifyOrder('") && script.endsWith("')"));
        // 23 is the length of "googlePay_verifyOrder('" and the 2 drops the closing "')", leaving
        // only the order JSON.
        JSONObject order = new JSONObject(script.substring(23, script.length() - 2));
        assertEquals("com.ca.pay.az1", order.getString("productId"));
        // pay's first argument is expected back as the order's developerPayload.
        assertEquals("pid1", order.getString("developerPayload"));
        // Consuming again gives a non-zero code because the app already consumed the purchase.
        assertNotEquals("already consumed", 0, store.consumePurchase(3, "com.lannetra.chess", order.getString("purchaseToken")));
    }

    @Test
    public void verifyOrderCallsTheLuaFunctionOnceAndReleasesIt() throws Exception {
        CAPay.verifyOrder("order-1", 7);
        // Lua function handle 7 is called once with the order and then released.
        assertEquals(List.of("call 7 order-1", "release 7"), Host.scripts(Cocos2dxLuaJavaBridge.TAG, 2));
    }

    @Test
    public void oneAsyncOperationAtATimeAndOnlyThePurchasesResult() throws Exception {
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), CAPay.key);
        // No service is bound, so this query fails on its worker thread, but its result is posted
        // to a main looper that is not idled, leaving the guard set.
        helper.queryInventoryAsync((result, inventory) -> { });
        assertThrows(IabHelper.IabAsyncInProgressException.class, () -> helper.queryInventoryAsync((result, inventory) -> { }));
        // Clears the guard by hand so a new query is accepted.
        helper.flagEndAsync();
        helper.queryInventoryAsync((result, inventory) -> { });
        // No purchase was launched, so mRequestCode is still 0 and 666 is refused.
        assertFalse(helper.handleActivityResult(666, Activity.RESULT_OK, new Intent()));
    }
}
