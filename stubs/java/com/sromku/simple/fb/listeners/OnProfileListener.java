/*
 * Stand-in for Simple Facebook's profile listener (not served here): override what is needed.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

	public void onComplete(Profile profile) {
	}

	public void onFail(String reason) {
	}
}
