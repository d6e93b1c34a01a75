// Stand-in for the China Mobile MM purchase SDK's log: writes to the Android log.
package mm.purchasesdk.util;

import android.util.Log;

public class SdkLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
