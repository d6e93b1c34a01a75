package com.nordanix.plugins.aads.sessionm;

/**
 * The SessionM user's points and unclaimed achievements
 */
public interface UserInfo {

	int getPointBalance();

	int getUnclaimedAchievementCount();

	int getUnclaimedAchievementValue();

	boolean isOptedOut();
}
