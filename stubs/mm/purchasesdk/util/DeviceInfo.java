// Stand-in for the China Mobile MM purchase SDK's device information: the context the SDK's dialogs are
// built from, its screen, and the SIM's operator.
package mm.purchasesdk.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class DeviceInfo {
    public static int screenWidth;
    public static float screenScale;

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        DeviceInfo.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenScale = metrics.density;
    }

    /** The operator's tip under a paid result; the stand-in has none. */
    public static String getTipText() {
        return null;
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, from the SIM's operator code. */
    public static String getOperatorType() {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
        if ("46001".equals(operator)) {
            return "2";
        }
        if ("46003".equals(operator)) {
            return "3";
        }
        return "1";
    }
}
