package com.ixvino.android.utils;

public class ShareUtils
{
	public static final String ACTION_SEND = "com.ixvino.android.intent.action.SEND";

	//------- Twitter related constants --------
	public static final int TWITTER_MSG_MAX_LENGTH = 140;
	public static final int TWITTER_URL_LENGTH = 22;
	public static final int SHARE_MSG_MAX_LENGTH = 256;


	/**
	 * Format a string for twitter hashtags
	 *
	 * @param textToFormat
	 * @param hashTag1
	 * @param hashTag2
	 * @return
	 */
	public static String formatTwitterText(String textToFormat, String hashTag1, String hashTag2)
	{
		// replaceAll treats hashTag1 as a regex, so regex metacharacters in tags change the match.
		// Text that already contains "#tag" becomes "##tag".
		String result = textToFormat.replaceAll(hashTag1, "#" + hashTag1);
		// The second pass is for the lower-case spelling, so it is skipped when the tag is already
		// lower case and the first pass has prefixed it.
		if(!hashTag1.equals(hashTag1.toLowerCase()))
		{
			result = result.replaceAll(hashTag1.toLowerCase(), "#" + hashTag1.toLowerCase());
		}

		// hashTag2 is optional and is skipped when empty; a null value would throw in replaceAll.
		if(!"".equals(hashTag2))
		{
			result = result.replaceAll(hashTag2, "#" + hashTag2);
			if(!hashTag2.equals(hashTag2.toLowerCase()))
			{
				result = result.replaceAll(hashTag2.toLowerCase(), "#" + hashTag2.toLowerCase());
			}
		}

		return result;
	}
}
