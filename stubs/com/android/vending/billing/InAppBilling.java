// Stand-in for the store's in-app billing service: quotes a price, answers every purchase unpaid.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Buys in-app products from the store. The stand-in always answers unpaid. */
public final class InAppBilling {

    /** Told, on the main looper, how a purchase ended. */
    public interface OnPurchaseFinishedListener {

        void onPurchaseFinished(boolean paid, String signature, String purchaseData);
    }

    private static final String PRICE = "$2.99";

    private InAppBilling() {
    }

    /** The price the store quotes for the product. */
    public static String getPrice(Context context, String sku) {
        return PRICE;
    }

    /** Buys the product: always unpaid (false, null, null). */
    public static void purchase(final Activity activity, final String sku,
                                final OnPurchaseFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(false, null, null);
            }
        });
    }
}
