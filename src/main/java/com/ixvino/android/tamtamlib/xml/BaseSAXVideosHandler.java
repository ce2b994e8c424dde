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

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Handles the retrieval of video elements in an RSS / Atom feed and their
 * transfer to the DB.
 */
public class BaseSAXVideosHandler extends BasicSAXContentHandler {

	private static final String DEFAULT_DATE = "1970-01-01 01:00";

	private static final String YOUTUBE_VIDEO_URL_PREFIX = "www.youtube.com/v/";
	private static final String YOUTUBE_VIDEO_URL_PREFIX_2 = "www.youtube.com/embed/";
	private static final String YOUTUBE_VIDEO_URL_PREFIX_3 = "www.youtube.com/watch?v=";
	private static final String DAILYMOTION_VIDEO_URL_PREFIX = "http://www.dailymotion.com/";
	private static final String VIMEO_VIDEO_URL_PREFIX = "http://vimeo.com/";

	private String currentVal = "";
	private String currentTitle = "";
	private String currentDescr = "";
	private String currentVideo = "";
	private String currentModified_dt = "";
	private String currentLink = "";
	private String currentVideoLink = "";
	private String previousModifiedDt = "";
	private String currentRemoteVid_id = "";
	private String currentPubDate = "";
	private String currentThumbnail = "";
	private boolean isYoutube = false;
	private boolean isDaily = false;
	private boolean isVimeo = false;
	private String currentContent = "";

	protected Uri videosDbUri;
	/** Flag indicating whether to download pictures */
	private static boolean downloadPics = true;

	/**
	 * Constructor with setup preferences for video element extraction
	 */
	public BaseSAXVideosHandler(Context context, int newEntriesAddedResId,
			int modifiedEntriesResId, int ongoingMessageResId,
			int chkPrefDownloadPicsKey, Uri pVideosDbUri) {
		super(context, newEntriesAddedResId, modifiedEntriesResId,
				ongoingMessageResId);

		// When the preference is off, downloadPics keeps its previous value. The flag is static,
		// so the last handler constructed decides it for all instances.
		boolean sharedPrefDownPics = AndroidUtils.retrieveBooleanPreference(
				context, chkPrefDownloadPicsKey, false);
		// If picture download preference is disabled then it should be disabled
		// no matter what the network connection is
		if (sharedPrefDownPics) {
			// With the preference on, pictures are downloaded only while on Wi-Fi.
			downloadPics = AndroidUtils.isWifiConnected(context);
		}

		this.videosDbUri = pVideosDbUri;

	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		currentVal = "";

		// Checked on every start tag so that interrupting the parsing thread aborts the parse by
		// throwing a SAXException.
		if (Thread.currentThread().isInterrupted()) {
			Log.v(this.getClass().getName(), "Cancelling Video XML Parser task");
			throw new SAXException("\nCancelled parsing of video XML stream.");
		}

		if (skipRemainingEntries)
			return;

		// Item and entry cover both RSS and Atom. All per-item fields start empty so nothing
		// carries over from the previous item.
		if (qName.equalsIgnoreCase("item") || qName.equalsIgnoreCase("entry")) {
			resetValues();
		} else if (qName.equalsIgnoreCase("media:thumbnail")) {
			// Only the first thumbnail of an item is kept; later media:thumbnail elements are
			// ignored until resetValues runs.
			if (currentThumbnail.equals("")) {
				currentThumbnail = atts.getValue("url");
			}
		} else if (qName.equalsIgnoreCase("media:content")) {
			// Keep the link as video if it points to a flash file
			currentVideoLink = atts.getValue("url");
			if (currentVideoLink != null) {
				// Only links containing "swf" are recorded as the video itself. The url attribute
				// still overwrites currentVideoLink either way.
				if (currentVideoLink.contains("swf")) {
					currentVideo = currentVideoLink;
				}
			}
		}
	}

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

	// Accumulates the character data of the current element
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so they are appended. startElement
		// clears currentVal, so a parent's text that comes before a child element is lost.
		currentVal = currentVal + new String(ch, start, length);
	}

	@Override
	public void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {

		if (skipRemainingEntries)
			return;

		// A closing item or entry tag triggers the keyword filter, the duplicate check and the
		// insert, in that order. A filtered item never reaches the DB lookup.
		if (qName.equalsIgnoreCase("item") || qName.equalsIgnoreCase("entry")) {
			
			ContentValues vals = new ContentValues();
		
			// Keywords are trimmed and lowercased, then matched against the lowercased title. An
			// empty keyword, such as one from ",,", is contained in every title and lets the item
			// through.
			if (!rssSource_keywords.equals("")) {
				// Check if source has a list of keywords. If it does, then only
				// entries having content matching at least one of these
				// keywords can be allowed into the DB
				boolean foundKeyword = false;
				String[] keywords = rssSource_keywords.split("\\,");
				for (String kw : keywords) {
					if (currentTitle.toLowerCase().contains(kw.trim().toLowerCase())) {
						// Entry contains at least one of the keywords. It can
						// be allowed into the DB
						Log.i(this.getClass().getName(), "Found keyword " + kw
								+ " in news item");
						foundKeyword = true;
						break;
					}
				}
				if (!foundKeyword) {
					// skip element
					return;
				}
			}

			// CHECK IF ENTRY ALREADY EXISTS IN DB
			if (!elementExistsInDb(parentContext, currentVideoLink)) {
				// Element doesn't exist in DB yet. So try adding it...

				vals.put("title", currentTitle);

				if (!currentContent.equals("")) {
					Log.i(this.getClass().getName(),
							"Found full content for article with title \""
									+ currentTitle + "\"");

					// Full content is used only when no description was found; an existing summary
					// always wins.
					if (currentDescr.equals("")) {
						// No summary content was found so display full content
						// instead
						currentDescr = currentContent;
					}
				}
				// Decode HTML entities in description
				currentDescr = HtmlUtils.decodeHtmlEntities(currentDescr);
				String pic_link = "";
				String pic_path = "";

				Log.v(this.getClass().getName(), "Current Video Link: "
						+ currentVideoLink);
				
				if (currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX_2)) {
					// Take the part of the youtube URL after the prefix in
					// order to extract video id
					currentRemoteVid_id = currentVideoLink
							.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX_2)
									+ YOUTUBE_VIDEO_URL_PREFIX_2.length());
					isYoutube = true;
				} else if (currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX_3)) {
					// Take the part of the youtube URL after the prefix in
					// order to extract video id
					currentRemoteVid_id = currentVideoLink
							.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX_3)
									+ YOUTUBE_VIDEO_URL_PREFIX_3.length());
					isYoutube = true;
				} else if (currentVideoLink.contains(YOUTUBE_VIDEO_URL_PREFIX)) {
					// Take the part of the youtube URL after the prefix in
					// order to extract video id
					currentRemoteVid_id = currentVideoLink
							.substring(currentVideoLink.indexOf(YOUTUBE_VIDEO_URL_PREFIX)
									+ YOUTUBE_VIDEO_URL_PREFIX.length());
					isYoutube = true;
				} else if (currentVideoLink.contains(DAILYMOTION_VIDEO_URL_PREFIX)) {
					// A trailing slash would make the text after the last "/" empty. Such links
					// get no remote id and no Dailymotion flag.
					if (!currentVideoLink.endsWith("/")) {
						// Split daily motion URL up to last part in order to
						// extract video id
						currentRemoteVid_id = currentVideoLink
								.substring(currentVideoLink.lastIndexOf("/") + 1);
						isDaily = true;
					}
				} else if (currentVideoLink.contains(VIMEO_VIDEO_URL_PREFIX)) {
					if (!currentVideoLink.endsWith("/")) {
						currentRemoteVid_id = currentVideoLink
								.substring(currentVideoLink.lastIndexOf("/") + 1);
						isVimeo = true;
					}
				}
				if (!currentRemoteVid_id.equals("")) {
					// A remote video id value was found

					// Check if remote id value has additional params that
					// should be trimmed off
					if (currentRemoteVid_id.contains("?")) {
						currentRemoteVid_id = currentRemoteVid_id.substring(0,
								currentRemoteVid_id.indexOf("?"));
					} else if (currentRemoteVid_id.contains("&")) {
						currentRemoteVid_id = currentRemoteVid_id.substring(0,
								currentRemoteVid_id.indexOf("&"));
					}

					// Vimeo ids get no constructed picture link here; only YouTube and Dailymotion
					// do.
					if (isYoutube) {
						pic_link = "http://img.youtube.com/vi/"
								+ currentRemoteVid_id + "/1.jpg";
					} else if (isDaily) {
						pic_link = "http://www.dailymotion.com/thumbnail/video/"
								+ currentRemoteVid_id;
					}
					vals.put("remote_id", currentRemoteVid_id);
				}
				if (!currentThumbnail.equals("")) {
					// Use thumbnail url from current element
					if (currentThumbnail.contains("?")) {
						// Slice off query params
						currentThumbnail = currentThumbnail.substring(0,
								currentThumbnail.indexOf("?"));
					}
					Log.i(this.getClass().getName(),
							"Found thumbnail element " + currentThumbnail);
					// Check if url ends in an image extension. If so then
					// current thumbnail element link can be re-used in DB
					if (currentThumbnail.toLowerCase().endsWith("jpg")
							|| currentThumbnail.toLowerCase().endsWith("gif")
							|| currentThumbnail.toLowerCase().endsWith("png")) {
						pic_link = currentThumbnail;
					}
				}

				Log.v(this.getClass().getName(),
						"Current Video thumbnail url: " + pic_link);

				if (!pic_link.equals("")) {
					if (pic_link.startsWith("../../")) {
						// The pic link starts with ../../ which is
						// not a valid URL on Android.
						pic_link = pic_link.replaceFirst("\\.\\.\\/\\.\\.", siteBaseUrl);
					}
					// Capture image under item-specific name: the remote id, else the picture's own
					// file name
					String fileName = currentRemoteVid_id.equals("") ? Uri.parse(pic_link)
							.getLastPathSegment() : currentRemoteVid_id + ".jpg";
					pic_path = parentContext.getCacheDir().getAbsolutePath()
							+ "/" + fileName;

				}
				vals.put("pic_link", pic_link);
				vals.put("pic_path", pic_path);
				vals.put("url", currentVideoLink);
				vals.put("description", currentDescr);

				vals.put("source_id", rssSource_id);
				String modifiedDt = "";

				String currentDt = DateUtils.getCurrentDateTimeForDB();
				Log.v(this.getClass().getName(), "Current date: " + currentDt);
				if (!currentModified_dt.equals("")) {
					// Element contains a modify date
					modifiedDt = DateUtils.getDateTimeForDB(Long
							.parseLong(currentModified_dt) * 1000);
				} else {
					// Use current date to denote date this entry was modified
					modifiedDt = DateUtils.getCurrentDateTimeForDB();
				}
				Log.i(this.getClass().getName(), "Current date: " + modifiedDt);
				String strPubDate = "";
				if (!currentPubDate.equals("")) {
					strPubDate = DateUtils.rssDate2DbDate(currentPubDate);
					Log.i(this.getClass().getName(),
							"Current video publication date: " + strPubDate);
				} else {
					// Without a publication date the modification date is used. That is either the
					// feed's modified value or the current time.
					strPubDate = modifiedDt;
				}
				if (strPubDate.equals("")) {
					// In case the publication date could not be converted
					strPubDate = modifiedDt;
				}

				vals.put("published_dt", strPubDate);
				vals.put("source", rssSourceName);
				vals.put("src_url", currentLink);

				// The publication date is also stored as modified_dt. That column is what
				// elementExistsInDb reads back into previousModifiedDt.
				vals.put("modified_dt", strPubDate);

				Log.v(this.getClass().getName(),
						"Adding new video entry with title: " + currentTitle);
				parentContext.getContentResolver().insert(videosDbUri, vals);
				Log.v(this.getClass().getName(),
						"Successfully added new video entry");
				// Counted only for actual inserts and reported by getFinishedMessage.
				addedElts++;

			} else {
				Log.v(this.getClass().getName(), "Video element with url "
						+ currentVideoLink + " was already added to DB");
				// Once one item's link is already in the DB, every later item in this parse is
				// ignored. Both startElement and endElement return early while this flag is set,
				// so only items before the first known one get inserted.
				skipRemainingEntries = true;
				Log.i(this.getClass().getName(),
						"Raised flag to skip remaining entries. All remaining entries will be skipped");
			}

		} else if (qName.equalsIgnoreCase("title")
				|| qName.equalsIgnoreCase("media:title")) {
			// Both title and media:title write the same field, so whichever closes last inside the
			// item wins.
			currentTitle = currentVal;
		} else if (qName.equalsIgnoreCase("link")) {
			// A link element overrides any url taken from media:content earlier in the same item.
			currentVideoLink = currentVal;
		} else if (qName.equalsIgnoreCase("description")
				|| qName.equalsIgnoreCase("media:description")) {
			currentDescr = currentVal;
		} else if (qName.equalsIgnoreCase("sourcelink")) {
			currentLink = currentVal;
		} else if (qName.equalsIgnoreCase("modified")) {
			currentModified_dt = currentVal;
		} else if (qName.equalsIgnoreCase("content") || qName.equalsIgnoreCase("content:encoded")) {
			currentContent = currentVal;
		} else if (qName.equalsIgnoreCase("pubdate")
				|| qName.equalsIgnoreCase("dc:date")
				|| qName.equalsIgnoreCase("published")) {
			// Any of these three date elements fills the publication date, and the last one seen
			// wins.
			currentPubDate = currentVal;

		}
	}

	/**
	 * Looks an item up by its url. As a side effect it loads that row's modified_dt into
	 * previousModifiedDt, which is reset first. A null cursor counts as not existing.
	 */
	public boolean elementExistsInDb(Context context, String url) {

		previousModifiedDt = "";
		// Builds a fresh Uri from the string form of videosDbUri.
		Uri dbUri = Uri.parse("" + videosDbUri);
		final String[] FROM = { "_id", "modified_dt" };

		boolean existence = false;
		String selection = "url = ?";
		Cursor existenceCursor = context.getContentResolver().query(dbUri,
				FROM, selection, new String[] { String.valueOf(url) }, null);
		if (existenceCursor != null) {
			if (existenceCursor.getCount() > 0)
				existence = true;
			else
				existence = false;

			if (existence) {
				if (!existenceCursor.moveToFirst())
					return false;
				previousModifiedDt = existenceCursor
						.getString(existenceCursor
								.getColumnIndexOrThrow("modified_dt"));
			}
			existenceCursor.close();
		}
		return existence;
	}

	@Override
	public String getFinishedMessageTitle() {
		return parentContext.getString(finishedMessageTitle_ResId);
	}

	@Override
	public String getFinishedMessage() {
		// The text always starts with the added count and a newline. The modified count is
		// appended only when it is above zero.
		String msg = addedElts + " " + parentContext.getString(newEntriesAdded_ResId) + "\n";
		if (modifiedElts > 0)
			msg =	msg + modifiedElts
			+ " " + parentContext.getString(modifiedEntries_ResId);
		return msg;
	}

	@Override
	public String getOngoingMessageTitle() {
		return parentContext.getString(ongoingMessage_ResId);
	}

	@Override
	public String getOngoingMessage() {
		return parentContext.getString(ongoingMessage_ResId);
	}

}
