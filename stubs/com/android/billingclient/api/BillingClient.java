// Stand-in for the Play billing client's BillingClient (version 1 API): it answers unpaid; only a test's completeTestPurchase buys.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store's catalogue, a plain setting: the price of each in-app product by SKU. */
    public static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("com.top.weather.remove_ads", "$1.99");
        PRICES.put("com.top.weather.remove_ads.def", "$3.99");
    }

    private static final Set<String> purchaseTokens = new HashSet<>();
    private static BillingClient connectedClient;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; the real builder uses it to bind to the Play Store billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always reports OK, posted to the main looper, and never disconnects; the real client binds
     * to the Play service and can report setup errors or onBillingServiceDisconnected.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        connectedClient = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
        if (connectedClient == this) connectedClient = null;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Answers from the fixed PRICES map and drops unknown SKUs, instead of querying the store.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int responseCode = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = ready ? new ArrayList<SkuDetails>() : null;
        for (String sku : params.getSkusList()) {
            if (details != null && PRICES.containsKey(sku)) details.add(new SkuDetails(sku, PRICES.get(sku)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(responseCode, details);
            }
        });
    }

    /** No one pays here: a launched flow ends as if the user had cancelled it. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        if (!PRICES.containsKey(params.getSku())) return BillingResponse.ITEM_UNAVAILABLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int responseCode = !ready ? BillingResponse.SERVICE_DISCONNECTED
                : purchaseTokens.contains(params.getPurchaseToken()) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(responseCode);
            }
        });
    }

    /**
     * For tests only: buys sku and reports the purchase at once to the listener of the client
     * connected last. Returns the purchase, or null (reported as ITEM_UNAVAILABLE) for an unknown SKU.
     */
    public static Purchase completeTestPurchase(String sku) {
        BillingClient client = connectedClient;
        if (!PRICES.containsKey(sku)) {
            if (client != null) client.listener.onPurchasesUpdated(BillingResponse.ITEM_UNAVAILABLE, null);
            return null;
        }
        Purchase purchase = new Purchase(sku, "test-purchase-" + (purchaseTokens.size() + 1));
        purchaseTokens.add(purchase.getPurchaseToken());
        if (client != null) client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return purchase;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a null listener; the real build() throws when no purchases listener is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
