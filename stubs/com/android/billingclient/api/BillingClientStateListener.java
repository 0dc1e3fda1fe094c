// Stand-in for the Play billing client's BillingClientStateListener (version 1 API).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
