package com.nordanix.plugins.aads;

import com.nordanix.plugins.aads.sessionm.SessionM;
import com.nordanix.plugins.aads.sessionm.SessionMCallbacks;
import com.nordanix.plugins.aads.sessionm.SessionMGlu;

/**
 * Creates the ad services
 */
public class AAdsFactory {

	public static SessionM newSessionM(AAdsPlatformEnvironment platformEnvironment, SessionMCallbacks callbacks, String appId) {
		return new SessionMGlu(platformEnvironment, callbacks, appId);
	}
}
