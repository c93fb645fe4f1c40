/*
 * Stand-in for Simple Facebook's Permission (not served here): the permissions the app asks for.
 */
package com.sromku.simple.fb;

public enum Permission {
	PUBLIC_PROFILE, USER_BIRTHDAY, EMAIL, PUBLISH_ACTION;

	public enum Type {
		READ, PUBLISH
	}
}
