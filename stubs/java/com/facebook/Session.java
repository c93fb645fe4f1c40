/*
 * Stand-in for the Facebook SDK's Session (the sign-in service cannot be reached here). A session
 * is opened by SimpleFacebook.login with the Facebook id that the facebook.id system property
 * names; that id serves as its access token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

public class Session {

	private static Session activeSession;

	private String accessToken;

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	public boolean isOpened() {
		return accessToken != null;
	}

	public void open(String token) {
		accessToken = token;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
