/*
 * Holds the config values as strings in public fields that start as "", so a value that was never
 * filled reads as empty rather than null. The getters return the fields unchanged; pushSwitch and
 * pushType have no getters.
 */
package com.view;

/** The app's config as Begin reads it from the SDK's server. */
public class AppInfo {
	public String appName = "";
	public String appVer = "";
	public String appVerNumb = "";
	public String appdownUrl = "";
	public String appMeno = "";
	public String adSwitch = "";
	public String pushSwitch = "";
	public String pushType = "";

	public String getAppName() {
		return appName;
	}

	public String getAppVer() {
		return appVer;
	}

	public String getAppVerNumb() {
		return appVerNumb;
	}

	public String getAppdownUrl() {
		return appdownUrl;
	}

	public String getAppMeno() {
		return appMeno;
	}

	public String getAdSwitch() {
		return adSwitch;
	}
}
