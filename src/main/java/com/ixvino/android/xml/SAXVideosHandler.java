/*
 * SAX handler that turns each item or entry element of a video feed into a row inserted at the
 * content provider's videos URI. startElement resets the per-entry fields at each new entry and
 * takes the thumbnail and media URLs from attributes. characters collects text into currentVal,
 * and endElement copies it into the field named by the closing tag. At the end of an entry,
 * endElement filters by keywords, checks for a stored row with the same URL, derives the remote id
 * and thumbnail, and inserts. The first entry whose URL is already stored sets
 * skipRemainingEntries, and from then on both element callbacks return at once. A pending thread
 * interrupt stops parsing by throwing SAXException from startElement.
 */
package com.ixvino.android.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.ixvino.android.date.DateUtils;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtamlib.R;
import com.ixvino.android.utils.HtmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * SAX XML (RSS) parser videos handler
 *
 */
public class SAXVideosHandler extends BasicSAXContentHandler {
	private static final String DEFAULT_DATE = "1970-01-01 01:00";
	
	/**
	 * Text of the element being read; SAX may split one element's text over several characters
	 * calls, so the pieces are joined here.
	 */
	private String currentVal = "";
	private String currentTitle = "";
	private String currentDescr = "";
	private String currentVideo = "";
	private String currentModified_dt = "";
	private String currentLink = "";
	private String currentVideoLink = "";
	/**
	 * Set by elementExistsInDb to the modified_dt of the matching stored row, or "" when there is
	 * none.
	 */
	private String previousModifiedDt = "";
	private String currentRemoteVid_id = "";
	private String currentPubDate = "";
	private String currentThumbnail = "";
	/**
	 * These flags choose which thumbnail URL pattern is built from the remote id.
	 */
	private boolean isYoutube = false;
	private boolean isDaily = false;
	private boolean isVimeo = false;
	private String currentContent = "";
	/**
	 * The three YouTube prefixes are found with contains, so any scheme matches; endElement tests
	 * embed first, then watch?v=, then v/.
	 */
	private static final String YOUTUBE_VIDEO_URL_PREFIX = "www.youtube.com/v/";
	private static final String YOUTUBE_VIDEO_URL_PREFIX_2 = "www.youtube.com/embed/";
	private static final String YOUTUBE_VIDEO_URL_PREFIX_3 = "www.youtube.com/watch?v=";
	/**
	 * These two prefixes include their scheme, so they only match links containing this exact
	 * text.
	 */
	private static final String DAILYMOTION_VIDEO_URL_PREFIX = "http://www.dailymotion.com/";
	private static final String VIMEO_VIDEO_URL_PREFIX = "http://vimeo.com/";
	
	public SAXVideosHandler(Context context) {
		super(context, R.string.new_videos_added, R.string.videos_updated, R.string.updating_sources);
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {

		// Because the value is cleared at every start tag, an element with children keeps only the
		// text that follows its last child's start.
		currentVal = "";
		
		// check for cancellation before running heavyweight task 
		if(Thread.currentThread().isInterrupted()) {
			Log.v(getClass().getName(), "Cancelling Video XML Parser task");
			throw new SAXException("\nCancelled parsing of video XML stream.");
		}
		
		if (skipRemainingEntries) {
			return;
		}
		
		// item (RSS) or entry (Atom) starts a new record, so values from the previous record
		// cannot leak into it.
		if (name.equalsIgnoreCase("item") || name.equalsIgnoreCase("entry")) {
			resetValues();
		}
		else if (name.equalsIgnoreCase("media:thumbnail")) {
			// Only the first media:thumbnail of an entry is kept.
			if (currentThumbnail.equals("")) {
				currentThumbnail = attributes.getValue("url");
			}
		}
		else if (name.equalsIgnoreCase("media:content")) {
			
			// The media:content url becomes the video link; a later closing link tag in the same
			// entry overwrites it.
			currentVideoLink = attributes.getValue("url");
			
			if (currentVideoLink != null) {
				if (currentVideoLink.contains("swf")) {
					currentVideo = currentVideoLink;
				}
			}
		}
	}
	
	/**
	 * Clears every per-entry field except currentVal, which startElement clears itself, and
	 * previousModifiedDt, which the database check sets.
	 */
	private void resetValues() {
		currentTitle = "";
		currentDescr = "";
		currentLink = "";
		currentVideoLink = "";
		currentModified_dt = "";
		currentRemoteVid_id = "";
		currentPubDate = "";
		isYoutube = false;
		isDaily = false;
		isVimeo = false;
		currentThumbnail = "";
		currentContent = "";
		currentVideo = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentVal += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		
		if (skipRemainingEntries) {
			return;
		}
		
		if (name.equalsIgnoreCase("item") || name.equalsIgnoreCase("entry")) {
			ContentValues values = new ContentValues();
			
			// check if article should be saved depending on specified keywords
			if (!rssSource_keywords.equals("")) {
				// Keywords are comma-separated; each is trimmed and lower-cased, then matched
				// against the lower-cased title.
				String[] keywords = rssSource_keywords.split("\\,");
				String currentKeyword = ""; 
				boolean matchFound = false;
				
				// look for any of the specified keywords into news article title
				for(int i = 0; i < keywords.length; i++) {
					currentKeyword = keywords[i];
					// A blank keyword, as in "a,,b", is an empty string after trimming, and every
					// title contains it, so it matches everything.
					if(currentTitle.toLowerCase().contains(currentKeyword.trim().toLowerCase())) {
						matchFound = true;
						
						Log.i(this.getClass().getName(), "Found keyword " + currentKeyword + " in news item");
						
						break;
					}
				}
				
				// The entry is dropped without inserting anything and without setting the skip
				// flag, so later entries are still checked.
				if(!matchFound) {
					return;
				}
			}
			
			// Existence is decided by the video URL alone, through a query on the url column.
			if (!elementExistsInDb(parentContext, currentVideoLink)){
				
				values.put("title", currentTitle);
				
				// Full content is used only as a fallback when the entry has no description.
				if (!currentContent.equals("")) {
					Log.i(this.getClass().getName(), "Found full content for article with title \"" + currentTitle + "\"");
					if (currentDescr.equals("")) {
						currentDescr = currentContent;
					}
				}
				
				// Replace any html entities like &agrave; into actual characters
				currentDescr = HtmlUtils.decodeHtmlEntities(currentDescr);
				
				Log.v(this.getClass().getName(), "Current Video Link: " + currentVideoLink);
				
				if (this.currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX_2)) {
					// For example, a link ending in embed/XYZ?rel=0 gives "XYZ?rel=0" here, which
					// is cut down to "XYZ" further below.
					currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX_2) + YOUTUBE_VIDEO_URL_PREFIX_2.length());
					isYoutube = true;
				}
				else if (this.currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX_3)) {
					currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX_3) + YOUTUBE_VIDEO_URL_PREFIX_3.length());
					isYoutube = true;
				}	
				else if (this.currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX)) {
					currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX) + YOUTUBE_VIDEO_URL_PREFIX.length());
					isYoutube = true;
				}	
				else if (this.currentVideoLink.contains(DAILYMOTION_VIDEO_URL_PREFIX) && !this.currentVideoLink.endsWith("/")) {
					currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.lastIndexOf("/") + 1);
					isDaily = true;
				}
				else if (this.currentVideoLink.contains(VIMEO_VIDEO_URL_PREFIX) && !this.currentVideoLink.endsWith("/")) {
					currentRemoteVid_id = currentVideoLink.substring(currentVideoLink.lastIndexOf("/") + 1);
					isVimeo = true;
				}
				
				String currentThumbnailUrl = "";
				
				if (!currentRemoteVid_id.equals("")) {
					
					// Only one separator is cut: a "?" wins, so "abc?x=1&y" becomes "abc"; without
					// a "?", "abc&feature=x" becomes "abc".
					if (currentRemoteVid_id.contains("?")) {
						currentRemoteVid_id = currentRemoteVid_id.substring(0, currentRemoteVid_id.indexOf("?"));
					}
					else if (currentRemoteVid_id.contains("&")) {
						currentRemoteVid_id = currentRemoteVid_id.substring(0, currentRemoteVid_id.indexOf("&"));
					}
					
					// Vimeo links get an id but no derived thumbnail URL.
					if (isYoutube) {
						currentThumbnailUrl = "http://img.youtube.com/vi/" + currentRemoteVid_id + "/1.jpg";
					}
					else if (isDaily) {
						currentThumbnailUrl = "http://www.dailymotion.com/thumbnail/video/" + currentRemoteVid_id;
					}
					
					// remote_id is stored only when an id was found.
					values.put("remote_id", currentRemoteVid_id);
				}
				
				// if a thumbnail was specified in XML feed directly, use it instead
				if (!currentThumbnail.equals("")) {
					
					if (this.currentThumbnail.contains("?")) {
						// The query is removed before the extension test, so "…/hq.jpg?x" passes
						// as "…/hq.jpg".
						currentThumbnail = currentThumbnail.substring(0, currentThumbnail.indexOf("?"));
					}
					
					Log.i(getClass().getName(), "Found thumbnail element " + currentThumbnail);
					
					// The extension test ignores case; a feed thumbnail without one of these
					// endings leaves any derived YouTube or Dailymotion URL in place.
					if (currentThumbnail.toLowerCase().endsWith("jpg") || currentThumbnail.toLowerCase().endsWith("gif") 
							|| currentThumbnail.toLowerCase().endsWith("png")) {
						currentThumbnailUrl = currentThumbnail;
					}
				}
				
				Log.v(getClass().getName(), "Current Video thumbnail url: " + currentThumbnailUrl);						
				
				String thumbPath = "";
				
				if(!currentThumbnailUrl.equals("")) {
					
					if (currentThumbnailUrl.startsWith("../../")) {
						// A "../../" prefix is no valid URL, so it is replaced by the feed's base URL.
						currentThumbnailUrl = currentThumbnailUrl.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);
					}
					
					// The cache file name is "<remote id>.jpg", or the picture's own file name when
					// no id was extracted.
					String thumbName = currentRemoteVid_id.equals("") ? Uri.parse(currentThumbnailUrl).getLastPathSegment() : currentRemoteVid_id + "." + "jpg";
					// Only the path inside the app's cache directory is recorded here; nothing is
					// downloaded.
					thumbPath = parentContext.getCacheDir().getAbsolutePath() + "/" + thumbName;
				}
				
				values.put("pic_link", currentThumbnailUrl);
				values.put("pic_path", thumbPath);
				values.put("url", currentVideoLink);
				values.put("description", currentDescr);
				values.put("source_id", rssSource_id);
				
				final String currentDateString = DateUtils.getCurrentDateTimeForDB();
				
				Log.v(getClass().getName(), "Current date: " + currentDateString);
				
				String publishedDate = "";
				
				if (!currentModified_dt.equals("")) {
					// modified is read as Unix seconds and multiplied by 1000 to get milliseconds,
					// so "60" gives 60000; non-numeric text throws NumberFormatException, which is
					// not caught here.
					publishedDate = DateUtils.getDateTimeForDB(Long.parseLong(currentModified_dt) * 1000L);
				}
				else {
					// no modification date found in XML feed data: default to current date and time
					publishedDate = DateUtils.getCurrentDateTimeForDB();
				}
				
				Log.i(getClass().getName(), "Current date: " + publishedDate);
				
				String pubDate = publishedDate;
				
				if (!currentPubDate.equals("")) {
					// If this conversion yields "", the check below keeps the date chosen above.
					pubDate = DateUtils.rssDate2DbDate(currentPubDate);
					
					Log.i(getClass().getName(), "Current video publication date: " + pubDate);
				}
				
				// a publication date from the feed takes precedence over the modification date
				if (!pubDate.equals("")) {
					publishedDate = pubDate;
				}
				
				values.put("published_dt", publishedDate);
				values.put("source", rssSourceName);
				values.put("src_url", currentLink);
				// modified_dt receives the same value as published_dt.
				values.put("modified_dt", publishedDate);
				
				Log.v(this.getClass().getName(), "Adding new video entry with title: " + currentTitle);
				
				parentContext.getContentResolver().insert(TamTamContentProvider.CONTENT_URI_VIDEOS, values);
				
				Log.v(this.getClass().getName(), "Successfully added new video entry");
				
				// The task reads this counter to decide whether to post its completion
				// notification.
				addedElts++;
			}
			else {
				// if the video already exists, all subsequent entries have already been processed and can be skipped
				Log.v(this.getClass().getName(), "Video element with url " + currentVideoLink + " was already added to DB");
				
				// The flag makes both element callbacks return at once for the rest of this parse.
				skipRemainingEntries = true;
				
				Log.i(this.getClass().getName(), "Raised flag to skip remaining entries. All remaining entries will be skipped");
			}
			
		}
		
		// various properties
		else if (name.equalsIgnoreCase("title") || name.equalsIgnoreCase("media:title")) {
			// When both title and media:title appear, the one that closes last wins.
			currentTitle = currentVal;
		}
		else if (name.equalsIgnoreCase("link")) {
			this.currentVideoLink = currentVal;
		}
		else if (name.equalsIgnoreCase("description") || name.equalsIgnoreCase("media:description")) {
			currentDescr = currentVal;
		}
		else if (name.equalsIgnoreCase("sourcelink")) {
			currentLink = currentVal;
		}
		else if (name.equalsIgnoreCase("modified")) {
			// Expected as Unix seconds; it is parsed when the entry closes.
			currentModified_dt = currentVal;
		}
		else if (name.equalsIgnoreCase("content") || name.equalsIgnoreCase("content:encoded")) {
			currentContent = currentVal;
		}
		// modification/update date for various RSS formats
		else if (name.equalsIgnoreCase("pubDate") || name.equalsIgnoreCase("dc:date") || name.equalsIgnoreCase("published")) {
			currentPubDate = currentVal;
		}
	}

	/**
	 * Returns true when at least one row has this url, storing the first row's modified_dt; it
	 * returns false for a null cursor or when the cursor cannot move to its first row.
	 */
	public boolean elementExistsInDb(Context context, String videoUrl) {
		previousModifiedDt = "";
		
		Uri uri = Uri.parse(TamTamContentProvider.CONTENT_URI_VIDEOS + "");
		final String[] projection = {"_id", "modified_dt"};
		String where = "url = ?";
		
		final Cursor cursor = context.getContentResolver().query(uri, projection, where, new String[] {String.valueOf(videoUrl)}, null);
		
		boolean exists = false;
		
		if (cursor != null) {
			exists = cursor.getCount() > 0;
			
			if (exists) {
				if (!cursor.moveToFirst()) {
					cursor.close();
					return false;
				}
				previousModifiedDt = cursor.getString(cursor.getColumnIndexOrThrow("modified_dt"));
			}
			
			cursor.close();
		}
		
		return exists;
	}

	@Override
	public String getFinishedMessageTitle() {
		return parentContext.getString(R.string.new_videos_added);
	}
	
	@Override
	public String getFinishedMessage() {
		
		
		String message = addedElts + " " + parentContext.getString(R.string.new_videos_added) + "\n";
		
		if(modifiedElts > 0) {
			message += modifiedElts + " " + parentContext.getString(R.string.videos_updated);  
		}
		
		return message;
	}
	
	@Override
	public String getOngoingMessageTitle() {
		
		return this.parentContext.getString(R.string.retrieving_videos);
	}
	
	@Override
	public String getOngoingMessage() {
		
		return this.parentContext.getString(R.string.retrieving_videos);
	}
}
