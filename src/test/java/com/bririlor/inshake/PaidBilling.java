/*
 * Robolectric runs this in place of InAppBilling.purchase, so no store is reached and every
 * purchase succeeds.
 */
package com.bririlor.inshake;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBilling;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Tests only (@Config(shadows = PaidBilling.class)): the store answers a purchase paid, with its receipt. */
@Implements(InAppBilling.class)
public class PaidBilling {

    @Implementation
    protected static void purchase(Activity activity, final String sku, final InAppBilling.OnPurchaseFinishedListener listener) {
        // The answer waits on the main looper until the test runs it, after purchase returns; the
        // signature and the data both name the sku.
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchaseFinished(true, "test-signature-" + sku,
                "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"test-token\"}"));
    }
}
