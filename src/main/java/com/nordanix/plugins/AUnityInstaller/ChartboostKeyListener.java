package com.nordanix.plugins.AUnityInstaller;

import android.app.Activity;
import android.view.KeyEvent;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * Construction fails if ChartboostGlu or its static onBackPressed is absent.
 */
class ChartboostKeyListener extends AndroidActivityListener {
    public static final String CLASS_NAME = "com.nordanix.plugins.aads.chartboost.ChartboostGlu";

    /**
     * Set when a back key-down was consumed, so the matching key-up is consumed too.
     */
    private boolean chartboostBackKeyHandled;
    private final Logger log = Logger.getLogger(getClass().getName());
    private final Method method;

    public ChartboostKeyListener() throws ClassNotFoundException, NoSuchMethodException {
        Class<?> cls = Class.forName(CLASS_NAME);
        this.method = cls.getMethod("onBackPressed");
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // A null return would throw on unboxing; it is caught and logged below, and the
                // key is not consumed.
                Boolean keyHandled = (Boolean)this.method.invoke(null);
                if (keyHandled) {
                    // we handled the ChartBoost back event. Now swallow the key up event we get from activity
                    chartboostBackKeyHandled = true;
                    return true;
                }
            } catch (Exception e) {
                log.severe(e.toString());
            }
        }

        return false;
    }

    @Override
    public boolean onKeyUp(Activity activity, int keyCode, KeyEvent keyEvent) {
        boolean result = false;
        // Any key-up is swallowed while the flag is set, not only back.
        if (chartboostBackKeyHandled) {
            chartboostBackKeyHandled = false;   //reset the key swallowing

            result = true;
        }

        return result;
    }

    @Override
    public void onResume(Activity activity) {
        // reset the key swallowing
        chartboostBackKeyHandled = false;
    }
}
