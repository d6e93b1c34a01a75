// Stand-in for China Mobile's game billing SDK. Nothing is charged: a billing fails
// (result 2) unless a test's own call pays the next one (result 1); a paid one-time item is activated.
// Exit asks the user and calls back what the user chose.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class GameInterface {
    public interface IPayCallback {
        void onResult(int resultCode, String billingIndex, Object extra);
    }

    public interface GameExitCallback {
        void onConfirmExit();

        void onCancelExit();
    }

    private static final String TAG = "GameInterface";
    private static final Set<String> activated = new HashSet<String>();
    private static Context appContext;
    private static boolean payNext;

    /** Marks the next billing paid; only tests call this. */
    public static void payNext() {
        payNext = true;
    }

    public static void initializeApp(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    public static boolean getActivateFlag(String billingIndex) {
        return activated.contains(billingIndex);
    }

    public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
            String orderId, IPayCallback callback) {
        boolean paid = payNext;
        payNext = false;
        Log.i(TAG, "billing " + billingIndex + (paid ? " paid" : " not paid"));
        if (paid && !repeated) {
            activated.add(billingIndex);
        }
        callback.onResult(paid ? 1 : 2, billingIndex, null);
    }

    /** Sound is on unless the device is silenced. */
    public static boolean isMusicEnabled() {
        AudioManager audio = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /** The stand-in has no catalogue of other games. */
    public static void viewMoreGames(Context context) {
        Log.i(TAG, "no more games");
    }

    public static void exit(Context context, final GameExitCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage("Exit the game?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirmExit();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelExit();
                    }
                })
                .show();
    }
}
