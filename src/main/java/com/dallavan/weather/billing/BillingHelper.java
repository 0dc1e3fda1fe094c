/*
 * Wraps one BillingClient: the constructor starts the connection, and callers then query product
 * details, launch a purchase and acknowledge it. Every result or failure reaches the single
 * Listener given at construction, and the client reports purchases back to this object, which
 * forwards them. querySkus and purchase go straight to the client, so they belong after
 * onBillingReady, and release ends the connection.
 */
package com.dallavan.weather.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Connects to the Play billing client at once and passes its answers on to the Listener.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    public interface Listener {
        void onBillingReady();

        void onPurchasesUpdated(List<Purchase> purchases);

        void onBillingError(String errorMessage, int billingResponse);
    }

    private final Activity activity;
    private final Listener listener;
    private final BillingClient billingClient;

    public BillingHelper(Activity activity, final Listener listener) {
        this.activity = activity;
        this.listener = listener;
        // The helper is itself the purchases listener, so completed or cancelled purchases arrive
        // in onPurchasesUpdated below.
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK) {
                    listener.onBillingReady();
                } else {
                    listener.onBillingError("Billing setup failed", responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The listener hears a disconnect the same way as a failed setup, through
                // onBillingError.
                listener.onBillingError("Billing service disconnected", BillingClient.BillingResponse.SERVICE_DISCONNECTED);
            }
        });
    }

    public void querySkus(String type, List<String> skus, SkuDetailsResponseListener responseListener) {
        // Product details go straight to responseListener, not to the Listener.
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build(), responseListener);
    }

    public void purchase(String sku, String type) {
        // launchBillingFlow only opens the purchase screen; OK here means the flow started, and
        // the purchase itself is reported later through onPurchasesUpdated.
        int responseCode = billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(sku).setType(type).build());
        if (responseCode != BillingClient.BillingResponse.OK) {
            listener.onBillingError("Purchase could not start", responseCode);
        }
    }

    public void acknowledge(String purchaseToken) {
        // Only a failed acknowledgement is reported; success is silent.
        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(),
                new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(int responseCode) {
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            listener.onBillingError("Acknowledging the purchase failed", responseCode);
                        }
                    }
                });
    }

    public void release() {
        // endConnection is skipped when the client never became ready.
        if (billingClient.isReady()) billingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list is treated like a failure and reported with that OK code.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            listener.onPurchasesUpdated(purchases);
        } else {
            listener.onBillingError("Purchase not completed", responseCode);
        }
    }
}
