// Stand-in for the SessionM rewards service, which is not rebuilt here. It keeps what the calls set
// (auto-present mode, the session status, a portal on screen), logs each logged action under the
// tag "SessionM", and tells the callbacks when the session status changes. A started session has a
// user with no points; no achievement is ever earned.
package com.nordanix.plugins.aads.sessionm;

import android.app.Activity;
import android.util.Log;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;

public class SessionMGlu implements SessionM {
    private static final int STATUS_STOPPED = 0;
    private static final int STATUS_STARTED = 1;

    private final SessionMCallbacks callbacks;
    private int status = STATUS_STOPPED;
    private boolean autoPresentMode;
    private boolean portalOnScreen;

    public SessionMGlu(AAdsPlatformEnvironment platformEnvironment, SessionMCallbacks callbacks, String appId) {
        this.callbacks = callbacks;
    }

    private void setStatus(int newStatus) {
        if (status != newStatus) {
            status = newStatus;
            callbacks.onSessionStatusChanged(newStatus);
        }
    }

    @Override
    public void onStart(Activity activity) {
        setStatus(STATUS_STARTED);
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
        setStatus(STATUS_STOPPED);
    }

    /**
     * True when the portal was on screen; the back key closes it.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled = portalOnScreen;
        portalOnScreen = false;
        return handled;
    }

    @Override
    public void destroy() {
        setStatus(STATUS_STOPPED);
    }

    @Override
    public boolean isAutoPresentModeEnabled() {
        return autoPresentMode;
    }

    @Override
    public void setAutoPresentModeEnabled(boolean enable) {
        autoPresentMode = enable;
    }

    @Override
    public void launchPortal() {
        portalOnScreen = status == STATUS_STARTED;
    }

    @Override
    public void logAction(String action) {
        Log.i("SessionM", "logAction(" + action + ")");
    }

    @Override
    public void showAchievement() {
    }

    @Override
    public AchievementInfo getLastUnclaimedAchievement() {
        return null;
    }

    @Override
    public int getSessionStatus() {
        return status;
    }

    @Override
    public UserInfo getUserInfo() {
        if (status != STATUS_STARTED) {
            return null;
        }
        return new UserInfo() {
            public int getPointBalance() { return 0; }
            public int getUnclaimedAchievementCount() { return 0; }
            public int getUnclaimedAchievementValue() { return 0; }
            public boolean isOptedOut() { return false; }
        };
    }
}
