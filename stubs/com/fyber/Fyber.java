/* Stand-in for the Fyber SDK's entry point (SDK not served): with(appId, activity), the security
 * token and start(); requests made before start() answer RequestError.SDK_NOT_STARTED. */
package com.fyber;

import android.app.Activity;

public final class Fyber {
	private static Settings settings;

	private final String appId;
	private String securityToken;

	private Fyber(String appId) {
		this.appId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	public Fyber withSecurityToken(String securityToken) {
		this.securityToken = securityToken;
		return this;
	}

	public Settings start() {
		settings = new Settings(appId, securityToken != null);
		return settings;
	}

	/** Whether start() has been called; read by the requesters. */
	public static boolean isStarted() {
		return settings != null;
	}

	public static final class Settings {
		private final String appId;
		private final boolean hasSecurityToken;

		Settings(String appId, boolean hasSecurityToken) {
			this.appId = appId;
			this.hasSecurityToken = hasSecurityToken;
		}

		@Override
		public String toString() {
			return "Fyber.Settings{appId=" + appId + ", securityToken=" + (hasSecurityToken ? "set" : "none") + "}";
		}
	}
}
