// Stand-in for Google Mobile Ads (AdMob), which is not served here: there is no ad network on this machine.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
