// Stand-in for the Facebook SDK 3.x Session (Facebook sign-in). The session
// opens at once for the user signed in on the device; it keeps the people that user named in a
// requests dialog, which the Graph requests made with it answer from.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class Session {
    private static Session activeSession;

    private SessionState state;
    final Map<String, String> namesById = new HashMap<String, String>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * Ignores allowLoginUI: opens at once, where Facebook's may show its login screen.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session();
        session.state = SessionState.OPENED;
        activeSession = session;
        callback.call(session, session.state, null);
        return session;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * No login screen is ever started, so no result belongs to the session.
     */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Called by the requests dialog for each recipient the user entered.
     */
    public void addRecipient(String id, String name) {
        namesById.put(id, name);
    }
}
