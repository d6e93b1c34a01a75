// Stand-in for the Facebook SDK 3.x Request: a Graph lookup of a user id, answered from the people
// the session's user named; an unknown id gets no Graph object.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

public class Request {
    private final Session session;
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    /**
     * Ignores parameters and httpMethod, which Facebook's Request sends with the call.
     */
    public Request(Session session, String graphPath, Bundle parameters, String httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    void run() {
        GraphObject graphObject = null;
        if (session != null && session.namesById.containsKey(graphPath)) {
            graphObject = new GraphObject();
            graphObject.setProperty("id", graphPath);
            graphObject.setProperty("name", session.namesById.get(graphPath));
        }
        if (callback != null) {
            callback.onCompleted(new Response(graphObject));
        }
    }
}
