// Stand-in for the Play billing client's PurchasesUpdatedListener (version 1 API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
