/*
 * Holds shared length limits and an action string for sharing, and turns country-name mentions
 * into hashtags for Twitter text.
 */
package com.ixvino.android;

/**
 * A utility class to include the project-specific sharing information
 */
public class ShareUtils {

	//configurations
	public static final int TWITTER_MSG_MAX_LENGTH = 140;
	public static final int TWITTER_URL_LENGTH = 22;
	public static final int SHARE_MSG_MAX_LENGTH = 256;
	
	public static final String ACTION_SEND = "com.ixvino.android.intent.action.SEND";
	
	/**
	 * Example: "Cameroun and cameroon" becomes "#Cameroun and #cameroon". Only the exact
	 * capitalised and all-lowercase forms match, so "CAMEROUN" is left unchanged.
	 */
	public static String formatTwitterText(String inputText) {
		return inputText
				.replaceAll("Cameroun", "#Cameroun")
				.replaceAll("Cameroun".toLowerCase(), "#" + "Cameroun".toLowerCase())
				.replaceAll("Cameroon", "#Cameroon")
				.replaceAll("Cameroon".toLowerCase(), "#" + "Cameroon".toLowerCase())
				;
	}
}
