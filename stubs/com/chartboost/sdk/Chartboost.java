// Stand-in for the Chartboost SDK, which is not served here: no Chartboost ad is ever on screen.
package com.chartboost.sdk;

public class Chartboost {

    /** Answers whether an ad took the back press; with no ad on screen it never does. */
    public static boolean onBackPressed() {
        return false;
    }
}
