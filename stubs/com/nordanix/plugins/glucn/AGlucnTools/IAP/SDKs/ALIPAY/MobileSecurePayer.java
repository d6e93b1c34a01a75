// Stand-in for Alipay's secure-pay app. Nothing is charged: the payment of the
// order info it is given is posted back as "resultStatus={4000};memo={...};result={<order info>}",
// unless a test's own call pays the next one, which gets status 9000.
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.ALIPAY;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	private static boolean payNext;

	/** Marks the next payment paid; only tests call this. */
	public static void payNext() {
		payNext = true;
	}

	public void pay(String orderInfo, Handler handler, int what, Activity activity) {
		boolean paid = payNext;
		payNext = false;
		String status = paid ? "9000" : "4000";
		String memo = paid ? "paid" : "not paid";
		handler.obtainMessage(what, "resultStatus={" + status + "};memo={" + memo + "};result={" + orderInfo + "}")
				.sendToTarget();
	}
}
