// Stand-in for Google Mobile Ads (AdMob), which is not served here: there is no ad network on this machine.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
