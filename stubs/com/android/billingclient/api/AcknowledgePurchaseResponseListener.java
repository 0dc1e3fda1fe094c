// Stand-in for the Play billing client's AcknowledgePurchaseResponseListener (with a version 1 style response code).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(int responseCode);
}
