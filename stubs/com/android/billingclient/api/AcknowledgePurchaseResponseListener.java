// Stand-in for Google Play Billing, which is not served here: the Play Store service is not on this machine.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
