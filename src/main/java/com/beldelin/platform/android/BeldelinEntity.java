/*
 * Immutable pair of platform user id and name; twitterLogin builds it from the login reply and
 * saves both into the "BeldelinUser" prefs.
 */
package com.beldelin.platform.android;

/**
 * The logged-in platform user.
 */
public class BeldelinEntity {
	private final String userId;
	private final String uname;

	public BeldelinEntity(String userId, String uname) {
		this.userId = userId;
		this.uname = uname;
	}

	public String getUserId() {
		return userId;
	}

	public String getUname() {
		return uname;
	}
}
