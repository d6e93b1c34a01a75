// Stand-in for the Chartboost ad wrapper, an ad service that is not rebuilt here. No ad is ever on
// screen unless a test's own call shows one; the back key then closes it.
package com.nordanix.plugins.aads.chartboost;

public class ChartboostGlu {
    private static boolean adOnScreen;

    public static void showInterstitial() {
        adOnScreen = true;
    }

    /**
     * True when an ad took the back key and closed.
     */
    public static boolean onBackPressed() {
        boolean handled = adOnScreen;
        adOnScreen = false;
        return handled;
    }
}
