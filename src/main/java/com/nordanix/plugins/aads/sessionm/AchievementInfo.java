package com.nordanix.plugins.aads.sessionm;

/**
 * An achievement earned in SessionM
 */
public interface AchievementInfo {

	String getAction();

	String getMessage();

	String getName();

	boolean isCustom();

	int getMPointValue();
}
