/*
 * Stand-in for Simple Facebook's publish listener (not served here); subclasses override what they
 * need.
 */
package com.sromku.simple.fb.listeners;

public class OnCreateStoryObject {

	public void onComplete(String id) {
	}

	public void onFail(String reason) {
	}

	public void onException(Throwable throwable) {
	}
}
