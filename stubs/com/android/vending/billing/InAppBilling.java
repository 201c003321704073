// Stand-in for the store's in-app billing service: quotes a price, answers every purchase unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

/**
 * Buys in-app products from the store. The stand-in always answers unpaid; only a test sets
 * {@code paid}, by reflection, to have it answer paid with a signature and purchase data.
 */
public final class InAppBilling {

    /** Told, on the main looper, how a purchase ended. */
    public interface OnPurchaseFinishedListener {

        void onPurchaseFinished(boolean paid, String signature, String purchaseData);
    }

    private static final String PRICE = "$2.99";

    /** Nothing in the app sets this; a test may, by reflection. */
    private static boolean paid;

    private InAppBilling() {
    }

    /** The price the store quotes for the product. */
    public static String getPrice(Context context, String sku) {
        return PRICE;
    }

    /** Buys the product: unpaid (false, null, null), or paid with a signature and data if set. */
    public static void purchase(final Activity activity, final String sku,
                                final OnPurchaseFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!paid) {
                    listener.onPurchaseFinished(false, null, null);
                    return;
                }
                long time = System.currentTimeMillis();
                JsonObject data = new JsonObject();
                data.addProperty("orderId", "standin-" + time);
                data.addProperty("packageName", activity.getPackageName());
                data.addProperty("productId", sku);
                data.addProperty("purchaseTime", time);
                data.addProperty("purchaseState", 0);
                data.addProperty("purchaseToken", "standin-token-" + sku + "-" + time);
                listener.onPurchaseFinished(true, "standin-signature-" + sku, data.toString());
            }
        });
    }
}
