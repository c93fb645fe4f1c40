/*
 * Stand-in for Simple Facebook's configuration (not served here): the app id and permissions.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

	private String appId;
	private Permission[] permissions;

	public static class Builder {
		private final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration();

		public Builder setAppId(String appId) {
			configuration.appId = appId;
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			configuration.permissions = permissions;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return configuration;
		}
	}
}
