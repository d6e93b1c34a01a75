// Stand-in for China Telecom's SMS billing SDK. It shows the confirmation text it is given; cancel calls
// smsCancel, OK sends nothing and calls smsFail, unless a test's own call pays the next fee, which then
// shows the success text and calls smsOK.
package cn.game189.sms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class SMS {
    public static final int ERROR_NOT_SENT = 1;
    public static final int ERROR_CANCELLED = 2;

    private static boolean payNext;

    /** Marks the next fee paid; only tests call this. */
    public static void payNext() {
        payNext = true;
    }

    public static void checkFee(final String feeName, final Activity activity, final SMSListener listener,
            String feeCode, String confirmText, final String successText) {
        new AlertDialog.Builder(activity)
                .setMessage(confirmText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        boolean paid = payNext;
                        payNext = false;
                        if (paid) {
                            Toast.makeText(activity, successText, Toast.LENGTH_SHORT).show();
                            listener.smsOK(feeName);
                        } else {
                            listener.smsFail(feeName, ERROR_NOT_SENT);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.smsCancel(feeName, ERROR_CANCELLED);
                    }
                })
                .show();
    }
}
