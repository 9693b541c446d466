/*
 * Stand-in for Google Play's billing service (a billing host, not rebuilt here). It answers unpaid:
 * nothing is owned, and a buy ends as a purchase the user did not pay for (the result Intent says the
 * user cancelled). Only a test's own call sets the next buy paid (payNextBuy) or an item owned (own);
 * such a purchase is held as owned until it is consumed. A test registers it with Robolectric for the
 * bind intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    /** purchase token -> [sku, purchase JSON] */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean nextBuyPaid;
    private Intent buyResult;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    /** A test's call: the next buy is paid. */
    public void payNextBuy() {
        nextBuyPaid = true;
    }

    /** The result Intent of the last purchase screen. */
    public Intent getBuyResult() {
        return buyResult;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        buyResult = new Intent();
        if (nextBuyPaid) {
            nextBuyPaid = false;
            buyResult.putExtra("RESPONSE_CODE", OK);
            buyResult.putExtra("INAPP_PURCHASE_DATA", own(sku, developerPayload));
            buyResult.putExtra("INAPP_DATA_SIGNATURE", "");
        } else {
            buyResult.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            skus.add(purchase[0]);
            data.add(purchase[1]);
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }

    /** The item is owned until consumed (a test's call, or a paid buy); returns its purchase JSON. */
    public String own(String sku, String developerPayload) {
        String token = UUID.randomUUID().toString();
        try {
            String json = new JSONObject()
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload)
                    .put("purchaseToken", token)
                    .toString();
            owned.put(token, new String[]{sku, json});
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
