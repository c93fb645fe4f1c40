/*
 * Stand-in for Simple Facebook's login listener (not served here).
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener {

	void onLogin();

	void onNotAcceptingPermissions(Permission.Type type);

	void onException(Throwable throwable);

	void onFail(String reason);

	void onThinking();
}
