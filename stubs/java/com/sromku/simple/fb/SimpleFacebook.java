/*
 * Stand-in for Simple Facebook, the client of a sign-in service that cannot be reached here.
 * login() opens the active Session with the Facebook id named by the system property facebook.id
 * as its access token, and reports onFail when none is set. publish() keeps nothing and completes
 * with a new post id while a session is open. getProfile() answers the open session's profile: its
 * id, and the names, email, birthday and gender that the system properties facebook.first_name,
 * facebook.last_name, facebook.email, facebook.birthday and facebook.gender give (empty if unset).
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnCreateStoryObject;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

public class SimpleFacebook {

	private static final SimpleFacebook instance = new SimpleFacebook();
	private static SimpleFacebookConfiguration configuration;
	private static int posts = 0;

	public static void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	public static SimpleFacebook getInstance() {
		return instance;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session());
		}
		return instance;
	}

	public Session getSession() {
		return Session.getActiveSession();
	}

	public boolean isLogin() {
		return getSession() != null && getSession().isOpened();
	}

	public void login(OnLoginListener listener) {
		String facebookId = System.getProperty("facebook.id");
		if (configuration == null || facebookId == null || facebookId.isEmpty()) {
			listener.onFail("Facebook sign-in failed");
			return;
		}
		getInstance(null);
		getSession().open(facebookId);
		listener.onLogin();
	}

	public void publish(Photo photo, boolean withDialog, OnCreateStoryObject listener) {
		if (!isLogin() || photo.getImage() == null) {
			listener.onFail("Not signed in to Facebook");
			return;
		}
		listener.onComplete(getSession().getAccessToken() + "_" + (++posts));
	}

	public void getProfile(OnProfileListener listener) {
		if (!isLogin()) {
			listener.onFail("Not signed in to Facebook");
			return;
		}
		listener.onComplete(new Profile(getSession().getAccessToken(), System.getProperty("facebook.first_name", ""),
				System.getProperty("facebook.last_name", ""), System.getProperty("facebook.email", ""),
				System.getProperty("facebook.birthday", ""), System.getProperty("facebook.gender", "")));
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
