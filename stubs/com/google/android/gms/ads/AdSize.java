// Stand-in for Google Mobile Ads (AdMob), which is not served here: there is no ad network on this machine.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
