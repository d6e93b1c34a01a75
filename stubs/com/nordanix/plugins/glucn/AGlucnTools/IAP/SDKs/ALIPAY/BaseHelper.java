// Stand-in for Alipay's secure-pay helper: the message dialog it shows.
package com.nordanix.plugins.glucn.AGlucnTools.IAP.SDKs.ALIPAY;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {
	public static void showDialog(Activity activity, String title, String message, int iconId) {
		new AlertDialog.Builder(activity)
				.setIcon(iconId)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
