package com.ixvino.android.utils;

import android.text.Html;

import org.apache.commons.text.StringEscapeUtils;

public class HtmlUtils
{

	/**
	 * Decodes possible html entities like &#39;
	 *
	 * @param rawText the raw text not necessarily containing html entities
	 * @return the parsed result, replacing  all the html entities with their corresponding symbol
	 */
	public static String decodeHtmlEntities(String rawText)
	{
		String result = StringEscapeUtils.unescapeHtml4(rawText);

		// replace more entities to unicodes
		result = result.replaceAll("\\&lt;", "<");
		result = result.replaceAll("\\&;#39;", "'");
		result = result.replaceAll("\\#39;", "'");
		result = result.replaceAll("\\&;#34;", "\"");
		result = result.replaceAll("\\&gt;", ">");
		result = result.replaceAll("\\&apos;", "'");
		result = result.replaceAll("\\&rquo;", "\"");
		result = result.replaceAll("\\&lquo;", "\"");

		return result;
	}

	/**
	 * Removes HTML tags from strings
	 *
	 * @param htmlText string with HTML tags
	 * @return a clean string without HTML tags
	 */
	public static String extractHtmlText(String htmlText)
	{
		// decode entities
		htmlText = decodeHtmlEntities(htmlText);

		// remove <html> tags
		htmlText = htmlText.replaceAll("\\<.*?>", "");

		// Html.fromHtml is applied again to handle any entities and whitespace that remain.
		return Html.fromHtml(htmlText).toString();
	}
}
