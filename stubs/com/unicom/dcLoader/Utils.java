// Stand-in for China Unicom's billing SDK. Nothing is charged: a payment answers
// flag 2 (failed) unless a test's own call pays the next one (flag 9); before init it always fails.
package com.unicom.dcLoader;

import android.app.Activity;

public class Utils {
    public interface UnipayPayResultListener {
        void PayResult(String paycode, int flag, String desc);
    }

    public static final int FLAG_FAILED = 2;
    public static final int FLAG_PAID = 9;

    private static final Utils instance = new Utils();
    private static boolean payNext;

    private String appId;

    /** Marks the next payment paid; only tests call this. */
    public static void payNext() {
        payNext = true;
    }

    public static Utils getInstances() {
        return instance;
    }

    public void init(Activity activity, String appId, String cpCode, String cpId, String company, String phone,
            String gameName, String uid, UnipayPayResultListener listener) {
        this.appId = appId;
    }

    /** The base info only tunes the SDK's own payment screens, which the stand-in has none of. */
    public void setBaseInfo(Activity activity, boolean otherPays, boolean smsPay, String url) {
    }

    public void pay(Activity activity, String paycode, String vacCode, String productName, String cost,
            String orderId, UnipayPayResultListener listener) {
        boolean paid = payNext;
        payNext = false;
        if (appId == null) {
            listener.PayResult(paycode, FLAG_FAILED, "not initialized");
        } else if (paid) {
            listener.PayResult(paycode, FLAG_PAID, "paid " + cost + " for " + productName);
        } else {
            listener.PayResult(paycode, FLAG_FAILED, "not paid");
        }
    }
}
