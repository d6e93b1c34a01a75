// Stand-in for Alipay's secure-pay helper: it tells whether Alipay's secure-pay app
// (package com.alipay.android.app) is installed.
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.ALIPAY;

import android.app.Activity;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {
	static final String SECURE_PAY_PACKAGE = "com.alipay.android.app";

	private final Activity activity;

	public MobileSecurePayHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Alipay's may also offer to install the app; this only checks.
	 */
	public boolean detectMobile_sp() {
		try {
			activity.getPackageManager().getPackageInfo(SECURE_PAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
