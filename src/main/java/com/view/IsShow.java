/*
 * The SDK calls this with the ad switch; SdkTest's Caller records the value it receives.
 */
package com.view;

/** Implemented by the SDK's caller to be told whether ads are switched on. */
public interface IsShow {
	void onoff(boolean on);
}
