// Stand-in for Google Play Billing, which is not served here: the Play Store service is not on this machine.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
