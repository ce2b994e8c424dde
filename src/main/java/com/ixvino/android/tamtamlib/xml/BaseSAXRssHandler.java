/*
 * Parses RSS or Atom feeds through SAX callbacks and stores each new article or video item through
 * the Android content resolver. startElement and endElement route every tag either to the article
 * handling in this class or to processVideoStartElement/processVideoEndElement, depending on the
 * inherited isVideo flag. Field values are gathered into the current* fields while an item is
 * open. When the item or entry closes, they are filtered by keyword, checked for duplicates
 * against newsDbUri, and written as one row. Video items also get a second row under videosDbUri.
 * The first duplicate found sets skipRemainingEntries, and every later element of the stream is
 * then ignored.
 */
package com.ixvino.android.tamtamlib.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.date.DateUtils;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.android.xml.BasicSAXContentHandler;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.GregorianCalendar;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BaseSAXRssHandler extends BasicSAXContentHandler {

	public BaseSAXRssHandler(Context parentContext,
			int newEntriesAdded_ResId, int modifiedEntries_ResId,
			int ongoingMessage_ResId, int downloadPics_PrefId,
			Uri newsDbUri, Uri videosDbUri) {
		super(parentContext, newEntriesAdded_ResId, modifiedEntries_ResId, ongoingMessage_ResId);
		// downloadPics is static, so its value is shared by every handler instance. It is only
		// reassigned when the preference is on, and then it follows whether Wi-Fi is connected at
		// construction time.
		if(AndroidUtils.retrieveBooleanPreference(parentContext, downloadPics_PrefId, false))
			downloadPics = AndroidUtils.isWifiConnected(parentContext);
		this.newsDbUri = newsDbUri;
		this.videosDbUri = videosDbUri;
	}

	private static final String DEFAULT_DATE = "0";
	private static final String YOUTUBE_VIDEO_URL_PREFIX = "www.youtube.com/v/";
	private static final String YOUTUBE_VIDEO_URL_PREFIX_2 = "www.youtube.com/embed/";
	private static final String YOUTUBE_VIDEO_URL_PREFIX_3 = "www.youtube.com/watch?v=";
	private static final String DAILYMOTION_VIDEO_URL_PREFIX = "http://www.dailymotion.com/";
	
	/**
	 * Per-item accumulators. resetValues clears them at every item or entry start tag, so values
	 * from one item never leak into the next.
	 */
	private String currentVal = "", currentTitle = "", currentDescr = "", currentContent = "",
		currentEnclosure = "", currentLink = "", currentThumbnail = "", currentRemoteVid_id = "",
		currentVideo = "", currentVideoLink = "", currentModified_dt = "", previousModifiedDt = "",
			currentPubDate = "";
	private int  currentNews_id = 0;
	private boolean isYoutube = false, isDaily = false;
	/**
	 * categoriesCtr counts the filled slots of categories. endElement stops adding at five, so
	 * extra category tags are dropped.
	 */
	private int categoriesCtr = 0;
	private String[] categories = new String[5];
	
	private static boolean downloadPics = true;
	
	protected Uri newsDbUri, videosDbUri;

	@Override
	public void startElement(String nsUri, String strippedName,
			String tagName, Attributes attributes) throws SAXException {		
		// Cancelling the task interrupts this thread. Throwing a SAXException is what makes the
		// SAX parser abandon the rest of the stream.
		if (Thread.currentThread().isInterrupted()) {			
			Log.v(getClass().getName(), "Cancelling XML RSS Parser task");
			throw new SAXException("\nCancelled parsing of XML RSS stream.");
		}
		
		// In video mode the video handler also resets currentVal and checks for interruption, so
		// nothing below runs for video feeds.
		if(isVideo) {
			processVideoStartElement(nsUri, strippedName, tagName, attributes);
			return;
		}
		
		// currentVal is cleared at every start tag. An element's text is therefore only what
		// characters delivered after the most recent start tag.
		currentVal="";
		if(skipRemainingEntries)
			return;

		if (tagName.equalsIgnoreCase("item") ||
				tagName.equalsIgnoreCase("entry")) {
			resetValues();
		}

		// Then set new values from attributes
		else if (tagName.equalsIgnoreCase("enclosure")) {
			// Only the first enclosure of an item is kept. A later enclosure cannot overwrite it
			// until resetValues runs.
			if(currentEnclosure.equals(""))
				currentEnclosure = attributes.getValue("url");
			

		} else if (tagName.equalsIgnoreCase("media:thumbnail")) {
			if(currentThumbnail.equals(""))
				currentThumbnail = attributes.getValue("url");
			

		} else if (tagName.equalsIgnoreCase("media:content")) {
			String videoPath = attributes.getValue("url");
			
			// Only media:content URLs containing "swf" are kept as the item's video_path. Other
			// media URLs are ignored here.
			if(videoPath != null && videoPath.contains("swf")) {
				currentVideo = videoPath;
			}

		}
	}

	private void resetValues() {
		currentTitle = "";currentDescr = "";currentLink = "";
		currentModified_dt = ""; currentContent = ""; currentEnclosure = "";
		currentThumbnail = ""; currentVideo=""; currentVideoLink = "";
		currentPubDate = previousModifiedDt = "";
		currentRemoteVid_id = "";
		isYoutube = isDaily = false;
		categoriesCtr = 0;
		categories = new String[5];
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		// SAX may split one text node into several characters calls, so the chunks are
		// concatenated rather than assigned.
		currentVal += new String(ch, start, length);		
	}

	@Override
	public void endElement(String namespaceURI, String strippedName,
			String tagName) throws SAXException {
		
		// The skip flag is tested before the video branch, so one duplicate ends processing in
		// both modes.
		if(skipRemainingEntries)
			return;
		
		if(isVideo) {
			processVideoEndElement(namespaceURI, strippedName,
					tagName);
			return;
		}
		
		if (tagName.equalsIgnoreCase("item") ||
				tagName.equalsIgnoreCase("entry")) {
			
			// Check if text contains keywords
			if(!rssSource_keywords.equals("")) {
				String[] keywords = rssSource_keywords.split("\\,");
				String keyword;
				boolean containsKeyword = false; 
				for(int i=0; i<keywords.length; i++) {
					keyword = keywords[i];
					if(currentTitle.toLowerCase().contains(keyword.trim().toLowerCase())) {
						containsKeyword = true;
						Log.i(getClass().getName(), "Found keyword " + keyword + " in news item");
						break;
					}
				}
				if(!containsKeyword)
					return;
			}
			
			// An enclosure counts as a picture only when it ends in jpg, gif or png. Anything
			// else, such as an audio file, is discarded as a picture source.
			String picLink = currentEnclosure;
			if(!currentEnclosure.toLowerCase().endsWith("jpg") &&
					!currentEnclosure.toLowerCase().endsWith("gif") &&
					!currentEnclosure.toLowerCase().endsWith("png"))
				picLink="";

			if(picLink.equals("") && !currentThumbnail.equals("")) {
				if(currentThumbnail.contains("?"))
					currentThumbnail = currentThumbnail.substring(0, currentThumbnail.indexOf("?"));
				Log.i(getClass().getName(), "Found thumbnail element " + currentThumbnail);

				if(currentThumbnail.toLowerCase().endsWith("jpg") ||
						currentThumbnail.toLowerCase().endsWith("gif") ||
						currentThumbnail.toLowerCase().endsWith("png"))
						picLink = currentThumbnail;
			}
			
			ContentValues values = new ContentValues();
			
			// Check if item already exists in Database. If it exists quit
			if(elementExistsInDb(parentContext, currentLink, currentTitle)) {
				Log.i(getClass().getName(), "Element with url " + currentLink +
						" or title \"" + currentTitle + "\"was already added to DB");
				
				skipRemainingEntries = true;
				
				Log.i(getClass().getName(), "Raised flag to skip remaining entries. All remaining entries will be skipped");
				
				return;
			}
			
			values.put("title", currentTitle);
			// The description is decoded before the content fallback. A summary copied from
			// currentContent therefore stays undecoded.
			currentDescr=HtmlUtils.decodeHtmlEntities(currentDescr);
			if(!currentContent.equals("")) {
				Log.i(getClass().getName(), "Found full content for article with title \"" + currentTitle + "\"");
				values.put("content", currentContent);
				if(currentDescr.equals(""))
					currentDescr = currentContent;
			}
			
			String picPath = "";
			if(picLink.equals("")) {
				// Full content is preferred over the description when searching for an inline
				// image, because it is the more complete text.
				String fullText = currentDescr;
				if(!currentContent.equals(""))
					fullText = currentContent;
				
				Log.i(getClass().getName(), "Searching for image in article description: " + fullText); 
				
				int startIndex, endIndex=0, endIndex2=0;
				if(fullText.contains("<img")) {
					startIndex = fullText.indexOf("<img");
					fullText = fullText.substring(startIndex);
					if(fullText.contains(">"))
						endIndex = fullText.indexOf(">");
					if(fullText.contains("/>"))
						endIndex2 = fullText.indexOf("/>");
					// The cut normally stops before the first ">". It moves to a later "/>" only
					// when that occurs after the first ">".
					if(endIndex > 0 && endIndex < endIndex2)
						endIndex = endIndex2;
					Log.i(getClass().getName(), "Found image in article description"); 
					picLink = fullText.substring(0, endIndex);
					String[] parts = picLink.split("\\s");
					String part;
					for(int i=0; i<parts.length; i++) {
						part = parts[i];
						if(part.toLowerCase().startsWith("src=")) {
							picLink = part.substring(part.indexOf("=")).trim();
							if(picLink.length() > 2) {
								picLink = picLink.substring(2, picLink.length()-1);
								if(picLink.endsWith("\"")) {
									picLink = picLink.substring(0, picLink.length()-1);
								}
								picLink = picLink.replaceAll("\\s", "");
								Log.i(getClass().getName(), "Found image path: " + picLink);
							}
							break;
						}
					}
				}
			}

			// Resolve relative image links and derive the local cache file
			if(!picLink.equals("")) {
				// Relative paths are resolved against siteBaseUrl. "/img/a.jpg" becomes
				// siteBaseUrl + "/img/a.jpg". "../../img/a.jpg" has its leading "../.." replaced
				// by siteBaseUrl, giving the same result.
				if(picLink.startsWith("/"))
					picLink = siteBaseUrl + picLink;
				else if(picLink.startsWith("../../"))
					picLink = picLink.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);
				// The cached image file is named by the last path segment of the link. Two links
				// that end in the same file name map to the same cache path.
				String fileName = Uri.parse(picLink).getLastPathSegment();
				picPath = parentContext.getCacheDir().getAbsolutePath() + "/" + fileName;
			}

			if(!picLink.equals("")) {
				values.put("pic_link",
						picLink);
			}

			if (!picPath.equals(""))
				values.put("pic_path",
						picPath);

			values.put("url", currentLink);
			try {
				// The hash column is the MD5 of the article URL's UTF-8 bytes, written in hex. The
				// positive BigInteger drops leading zero digits, so a hash can be shorter than 32
				// characters. If MD5 is unavailable, the row is inserted without a hash.
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] byteData = digest.digest(currentLink.getBytes(StandardCharsets.UTF_8));
				BigInteger bigInt = new BigInteger(1,byteData);
				String hashtext = bigInt.toString(16);
				values.put("hash", hashtext);
				} catch (NoSuchAlgorithmException e) {
					Log.e(getClass().getName(), e.toString());
				}
			
			values.put("summary", currentDescr);
			
			// The date falls back in order: the current time, then a non-blank modified tag, then
			// the converted publication date. The winner is stored in both published_dt and
			// modified_dt.
			String date = DateUtils.getCurrentDateTimeForDB();
			if(!currentModified_dt.trim().equals(""))
				date = currentModified_dt;
			Log.i(getClass().getName(), "Current date: " + date);
			if(!currentPubDate.equals("")) {
				currentPubDate = DateUtils.rssDate2DbDate(currentPubDate);
				Log.i(getClass().getName(), "Current publication date: " + currentPubDate);
			}
			else
				currentPubDate = "";

			if(!currentPubDate.equals(""))
				date = currentPubDate;
			values.put("published_dt", date); 
			
			values.put("modified_dt", date);
			
			values.put("source", rssSourceName);
			values.put("source_id", rssSource_id);

			values.put("video_path", currentVideo);
			
			// Categories fill category_1 through category_5 in the order their tags appeared.
			// Columns for missing categories are simply not put.
			if(categoriesCtr > 0) {
				for(int i=0; i<categoriesCtr; i++) {
					switch(i) {
					case 0:
						values.put("category_1", categories[i]);
						break;
					case 1:
						values.put("category_2", categories[i]);
						break;
					case 2:
						values.put("category_3", categories[i]);
						break;
					case 3:
						values.put("category_4", categories[i]);
						break;
					case 4:
						values.put("category_5", categories[i]);
						break;
					
					}
				}
			}
			
			Log.i(getClass().getName(), "Adding new news entry with title: " + currentTitle);
			// The insert goes through the content resolver at newsDbUri. addedElts counts only
			// successfully reached inserts and feeds getFinishedMessage.
			parentContext.getContentResolver().insert(newsDbUri, values);
			Log.i(getClass().getName(), "Successfully added new news entry");
			
			addedElts++;
		}
		
		else if (tagName.equalsIgnoreCase("title")) {		
			// Only the article title is entity-decoded when its tag closes. The video title at the
			// matching point is stored as received.
			currentTitle = HtmlUtils.decodeHtmlEntities(currentVal); 
		} else if (tagName.equalsIgnoreCase("link")) {
			// A later feedburner:origlink overrides a plain link, because whichever of the two
			// tags closes last wins.
			currentLink = currentVal;
		} else if (tagName.equalsIgnoreCase("feedburner:origlink")) {
			currentLink = currentVal;				
		} else if (tagName.equalsIgnoreCase("description")) {
			currentDescr = currentVal;
		}	
		else if (tagName.equalsIgnoreCase("modified")) {
			currentModified_dt = currentVal;
		}
		else if (tagName.equalsIgnoreCase("content") || tagName.equalsIgnoreCase("content:encoded")){
			currentContent = currentVal;
		}
		else if (tagName.equalsIgnoreCase("pubdate") ||
				tagName.equalsIgnoreCase("dc:date") ||
				tagName.equalsIgnoreCase("published")){
			currentPubDate = currentVal;
		}
		else if (tagName.equalsIgnoreCase("category")) {
			// Categories beyond the fifth are ignored rather than overflowing the fixed array.
			if(categoriesCtr < categories.length) {
				categories[categoriesCtr] = currentVal;
				categoriesCtr ++;
			}
		}
	}
	
	/**
	 * Duplicate test by URL alone, used for video items. Any row in the result counts as existing.
	 * A null cursor is treated as not existing.
	 */
	public boolean elementExistsInDb(Context nctx, String link) {
		boolean exists = false;
		// The URI is rebuilt from its string form before querying. The query targets the same
		// address as newsDbUri.
		Uri news = Uri.parse(newsDbUri + "");
		String[] projection = { "_id",
				"modified_dt" };

		String whereClause = "";
		whereClause = "url = ?";

		Cursor c = nctx.getContentResolver().query(news, projection, whereClause,
				new String[] { String.valueOf(link) }, null);
		if (c != null) {
			if (c.getCount() > 0) {
				exists = true;
			}
			c.close();
		}
		return exists;
	}
	
	
	/**
	 * Duplicate test for articles: a row matches when its URL equals link, or when its title is
	 * LIKE the word pattern and it shares this source's id. Both link and pattern are passed as
	 * bound arguments.
	 */
	public boolean elementExistsInDb(Context nctx, String link, String title) {
		boolean exists = false;
		Uri news = Uri.parse(newsDbUri + "");
		String[] projection = { "_id" };

		String whereClause = "";
		whereClause = "url = ?";

		// Exclude articles from the same source that have similar content
		whereClause += " OR (title LIKE ?";
		whereClause += " AND source_id=" + rssSource_id + ")";

		// The title becomes a LIKE pattern built from its longer words, so small wording changes
		// in the same headline still match.
		String titlePattern = convertSimpleTextFormatToDB(String.valueOf(title));

		Log.i(getClass().getName(), "Select string: " + whereClause);
		Cursor c = nctx.getContentResolver().query(news, projection, whereClause,
				new String[] { String.valueOf(link), titlePattern }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				exists = true;
			}
			else {
				c.close();
				return false;
			}
			c.close();
		}
		return exists;
	}
	
	/**
	 * Keeps only words longer than two characters and joins them with %. "The big news of today"
	 * becomes "%The%big%news%today%". A title with no such word yields an empty pattern.
	 */
	private String convertSimpleTextFormatToDB(String text) {
		StringBuilder sb = new StringBuilder();
		String[] parts = text.split("\\s+");
		String part;
		int ctr=0;
		for(int i=0; i<parts.length; i++) {
			part = parts[i];
			if(part.length()>2) {
				if(ctr==0) {
					sb.append("%");
				}
				sb.append(part);
				sb.append("%");
				ctr++;
			}
		}
		return sb.toString();
	}
	
	@Override
	public String getFinishedMessageTitle() {
		return parentContext.getString(finishedMessageTitle_ResId);
	}
	@Override
	public String getFinishedMessage() {
		// Two lines with counts, for example "3 <new text>\n0 <modified text>", using the added
		// and modified counters and the string resources given to the constructor.
		return addedElts + " " + parentContext.getString(newEntriesAdded_ResId) + "\n" +
				modifiedElts + " " + parentContext.getString(modifiedEntries_ResId);
	}

	@Override
	public String getOngoingMessageTitle() {
		return parentContext.getString(ongoingMessage_ResId);
	}

	@Override
	public String getOngoingMessage() {
		// The ongoing title and message use the same resource.
		return parentContext.getString(ongoingMessage_ResId);
	}
	
	/**
	 * Compares the stored modified date (previousModifiedDt, converted to seconds) with
	 * currentModified_dt, which is read as epoch seconds. The row identified by currentNews_id is
	 * updated only when the remote value is strictly newer. A non-numeric currentModified_dt makes
	 * Long.parseLong throw NumberFormatException.
	 */
	private void updateNewsEntry(ContentValues values) {
		GregorianCalendar gCal;
		gCal = DateUtils.dBDate2GregorianDate(previousModifiedDt, true);
		if(gCal != null) {
			long gregorianDate = Long.parseLong(currentModified_dt); 
			long nextDate = gCal.getTimeInMillis() / 1000;
			Log.i(getClass().getName(), "Previous Date: " + nextDate + " s Modified date: " + gregorianDate + " s");
			if(nextDate < gregorianDate) {
				Log.i(getClass().getName(), "Element will be updated in DB");
				String picPath = "";
				// A description that starts with an img tag has the tag removed from the summary.
				// The src value of that tag is stored as pic_path.
				if(currentDescr.startsWith("<img") && currentDescr.contains(">")) {
					int endImgTagIndex = currentDescr.indexOf(">");
					picPath = currentDescr.substring(0, endImgTagIndex);
					currentDescr = currentDescr.substring(picPath.length() + 1);
					String[] parts = picPath.split("\\s");
					String part;
					for(int i=0; i<parts.length; i++) {
						part = parts[i];
						if(part.toLowerCase().startsWith("src=")) {
							picPath = part.substring(part.indexOf("=")).trim();
							if(picPath.length() > 2) {
								// Strips the leading `="` and the final character. For
								// `src="/p.jpg"` this gives "/p.jpg", which is then resolved
								// against siteBaseUrl.
								picPath = picPath.substring(2, picPath.length()-1);				
								picPath = picPath.replaceAll("\\s", "");
								Log.i(getClass().getName(), "Found image path: " + picPath);
								if(picPath.startsWith("/"))
									picPath = siteBaseUrl + picPath;
								else if(picPath.startsWith("../../"))
									picPath = picPath.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);
							}
							break;
						}
					}
				}
				else {
					picPath = "";
				}
				if(!picPath.equals(""))
					values.put("pic_path", picPath);					

				values.put("url", currentLink);
				values.put("summary", currentDescr);			
				String modifiedDate;
				if(!currentModified_dt.equals(""))
					modifiedDate = DateUtils.getDateTimeForDB(Long.parseLong(currentModified_dt)*1000);
				else
					modifiedDate = DateUtils.getCurrentDateTimeForDB();
				Log.i(getClass().getName(), "Current date: " + modifiedDate);
				values.put("modified_dt", modifiedDate);

				Log.i(getClass().getName(), "Updating news entry with title: " + currentTitle);
				
				String whereClause = "_id = " + currentNews_id;
				parentContext.getContentResolver().update(newsDbUri, values, whereClause, null);
				Log.i(getClass().getName(), "Successfully updated news entry");
				modifiedElts ++;
			}
			else {
				Log.i(getClass().getName(), "Element in DB is newer than remote element");
			}
		}
	}
	

	public void processVideoStartElement(String uri, String name, String qName, Attributes attributes)
			throws SAXException {
		// Here currentVal is cleared before the interruption check. The start handler in article
		// mode does the opposite.
		currentVal="";
		if (Thread.currentThread().isInterrupted()) {
			Log.v(getClass().getName(), "Cancelling Video XML Parser task");
			throw new SAXException("\nCancelled parsing of video XML stream.");
		}
		if(skipRemainingEntries)
			return;

		if (qName.equalsIgnoreCase("item") ||
				qName.equalsIgnoreCase("entry")) {
			resetValues();
		}

		// Then set new values from attributes
		else if (qName.equalsIgnoreCase("media:thumbnail")) {
			if(currentThumbnail.equals(""))
				currentThumbnail = attributes.getValue("url");
		} else if (qName.equalsIgnoreCase("media:content")) {
			// Every media:content URL becomes the video link, but only "swf" URLs are also kept as
			// currentVideo. A later link tag can still replace the video link.
			currentVideoLink = attributes.getValue("url");
			if(currentVideoLink != null)
				if(currentVideoLink.contains("swf")) {
					currentVideo = currentVideoLink;
				}
		}
	}
	
	public void processVideoEndElement(String uri, String name, String qName) throws SAXException {
		if(skipRemainingEntries)
			return;

		if (qName.equalsIgnoreCase("item") ||
				qName.equalsIgnoreCase("entry")) {

			ContentValues values = new ContentValues();

			// Check if text contains keywords
			if(!rssSource_keywords.equals("")) {
				String[] keywords = rssSource_keywords.split("\\,");
				String keyword;
				boolean containsKeyword = false; 
				for(int i=0; i<keywords.length; i++) {
					keyword = keywords[i];
					if(currentTitle.toLowerCase().contains(keyword.trim().toLowerCase())) {
						containsKeyword = true;
						Log.i(getClass().getName(), "Found keyword " + keyword + " in news item");
						break;
					}
				}
				if(!containsKeyword)
					return;
			}
			
			// Check if item already exists in Database
			if(elementExistsInDb(parentContext, currentVideoLink)) {
				Log.v(getClass().getName(), "Video element with url " + currentVideoLink +
						" was already added to DB");
				
				skipRemainingEntries = true;
				
				Log.i(getClass().getName(), "Raised flag to skip remaining entries. All remaining entries will be skipped");
				
				return;
			}
			
			values.put("title", currentTitle);
			
			if(!currentContent.equals("")) {
				Log.i(getClass().getName(), "Found full content for article with title \"" + currentTitle + "\"");
				if(currentDescr.equals(""))
					currentDescr = currentContent;
			}
			
			// Decoding after the content fallback means copied content is decoded here, unlike in
			// the article path.
			currentDescr=HtmlUtils.decodeHtmlEntities(currentDescr);
			// Extract the remote video id from known YouTube and Dailymotion link formats
			Log.v(getClass().getName(), "Current Video Link: " + currentVideoLink);
			if(currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX_2)) {
				currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX_2) +
						YOUTUBE_VIDEO_URL_PREFIX_2.length());
				isYoutube = true;
			}
			else if(currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX_3)) {
				currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX_3) +
						YOUTUBE_VIDEO_URL_PREFIX_3.length());
				isYoutube = true;
			}
			else if(currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX)) {
				currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX) +
						YOUTUBE_VIDEO_URL_PREFIX.length());
				isYoutube = true;
			}
			else if(currentVideoLink.contains(DAILYMOTION_VIDEO_URL_PREFIX) && !currentVideoLink.endsWith("/")) {
				// For Dailymotion the id is the last path segment. Links ending in "/" are skipped
				// because they would give an empty id.
				currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.lastIndexOf("/")+1);
				isDaily = true;
			}
			String picLink = "";
			if(!currentRemoteVid_id.equals("")) {
				// Only one separator is cut. A "?" takes precedence, so an id that contains both
				// keeps any "&" that appears before the "?".
				if(currentRemoteVid_id.contains("?")) {
					currentRemoteVid_id = currentRemoteVid_id.substring(0, currentRemoteVid_id.indexOf("?"));
				}
				else if(currentRemoteVid_id.contains("&")) {
					currentRemoteVid_id = currentRemoteVid_id.substring(0, currentRemoteVid_id.indexOf("&"));
				}
				// Thumbnail URLs are built from the id. A jpg, gif or png media:thumbnail found
				// afterwards overrides them.
				if(isYoutube)
					picLink = "http://img.youtube.com/vi/" + currentRemoteVid_id + "/1.jpg";
				else if(isDaily)
					picLink = "http://www.dailymotion.com/thumbnail/video/" + currentRemoteVid_id;
				values.put("remote_id", currentRemoteVid_id);
			}
			
			if(!currentThumbnail.equals("")) {
				if(currentThumbnail.contains("?"))
					currentThumbnail = currentThumbnail.substring(0, currentThumbnail.indexOf("?"));
				Log.i(getClass().getName(), "Found thumbnail element " + currentThumbnail);

				if(currentThumbnail.toLowerCase().endsWith("jpg") ||
						currentThumbnail.toLowerCase().endsWith("gif") ||
						currentThumbnail.toLowerCase().endsWith("png"))
					picLink = currentThumbnail;
			}
			
			Log.v(getClass().getName(), "Current Video thumbnail url: " + picLink);
			String picPath = "";
				if(!picLink.equals("")) {
						if(picLink.startsWith("../../"))
							picLink = picLink.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);

						// With a known remote id the cache file is "<id>.jpg", so re-downloads of
						// the same video reuse one file. Otherwise the last path segment of the
						// picture link is used.
						String extension = currentRemoteVid_id.equals("") ? Uri.parse(picLink).getLastPathSegment() : currentRemoteVid_id + ".jpg";
						picPath = parentContext.getCacheDir().getAbsolutePath() + "/" + extension;
				}

			// Unlike articles, the video row always gets pic_link and pic_path, which may be empty
			// strings.
			values.put("pic_link", picLink);

			values.put("pic_path", picPath);
			
			values.put("url", currentVideoLink);
			
			values.put("summary", currentDescr);

			values.put("source_id", rssSource_id);
			values.put("is_video", 1);

			String date = DateUtils.getCurrentDateTimeForDB();
			Log.v(getClass().getName(), "Current date: " + date);
			if(!currentModified_dt.equals("")) {
				// The modified value is read as epoch seconds. A non-numeric value makes
				// Long.parseLong throw NumberFormatException.
				currentModified_dt = DateUtils.getDateTimeForDB(Long.parseLong(currentModified_dt)*1000);
			}
			else
				currentModified_dt = DateUtils.getCurrentDateTimeForDB();
			Log.i(getClass().getName(), "Current date: " + currentModified_dt);
			if(!currentPubDate.equals("")) {
				currentPubDate = DateUtils.rssDate2DbDate(currentPubDate);
				Log.i(getClass().getName(), "Current video publication date: " + currentPubDate);
			}
			else
				currentPubDate = "";
			// The publication date wins when present. Otherwise the converted modified date, or
			// the current time, is used for both date columns.
			if(currentPubDate.equals(""))
				currentPubDate = currentModified_dt;
			date = currentPubDate; 
			
			values.put("published_dt", date);			
			
			values.put("source", rssSourceName);			
			values.put("src_url", currentLink);			
			values.put("modified_dt", date);
			
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] byteData = digest.digest(currentVideoLink.getBytes(StandardCharsets.UTF_8));
				BigInteger bigInt = new BigInteger(1,byteData);
				String hashtext = bigInt.toString(16);
				values.put("hash", hashtext);
			} catch (NoSuchAlgorithmException e) {
				Log.e(getClass().getName(), e.toString());
			}

			Log.v(getClass().getName(), "Adding new video entry with title: " + currentTitle);
			// The video is stored twice: once among news rows with is_video set to 1, and once
			// under videosDbUri with a description column instead of a summary. addedElts grows by
			// one for the pair.
			parentContext.getContentResolver().insert(newsDbUri, values);
			
			Log.v(getClass().getName(), "Successfully added new news entry from video stream");
			
			ContentValues videoValues = new ContentValues();
			videoValues.put("title", currentTitle);
			videoValues.put("pic_link", picLink);

			videoValues.put("pic_path", picPath);
			
			videoValues.put("url", currentVideoLink);
			videoValues.put("description", currentDescr);
			videoValues.put("source_id", rssSource_id);
			
			videoValues.put("published_dt", date);			

			videoValues.put("source", rssSourceName);			
			videoValues.put("src_url", currentLink);			
			videoValues.put("modified_dt", date);
			
			parentContext.getContentResolver().insert(videosDbUri, videoValues);
			
			addedElts ++;
		}
		else if (qName.equalsIgnoreCase("title") || qName.equalsIgnoreCase("media:title")) {		
			// Both title and media:title feed the title, so whichever closes last within the item
			// is kept.
			currentTitle = currentVal; 
		} else if (qName.equalsIgnoreCase("link")) {
			// In video feeds the link tag holds the video URL. The page URL comes from sourceLink
			// and is stored as src_url.
			currentVideoLink = currentVal;
		} else if (qName.equalsIgnoreCase("description") || qName.equalsIgnoreCase("media:description")) {
			currentDescr = currentVal;
		}	
		else if (qName.equalsIgnoreCase("sourceLink")) {
			currentLink = currentVal;
		}
		else if (qName.equalsIgnoreCase("modified")) {
			currentModified_dt = currentVal;
		}
		else if (qName.equalsIgnoreCase("content") || qName.equalsIgnoreCase("content:encoded")){
			currentContent = currentVal;
		}
		else if (qName.equalsIgnoreCase("pubdate") ||
				qName.equalsIgnoreCase("dc:date") ||
				qName.equalsIgnoreCase("published")){
			currentPubDate = currentVal;
		}
	}
}
