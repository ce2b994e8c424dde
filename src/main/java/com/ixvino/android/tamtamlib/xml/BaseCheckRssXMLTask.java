/*
 * Checks each given URL for a feed and records what it finds on the SAX handler. Each URL is
 * switched to https and YouTube channel URLs are rewritten to their feed URL, and the response is
 * parsed with the handler. When parsing throws a non-IO exception, the page is fetched again and
 * an alternate link tag of rss or atom type fills the detector handler's link, title and language.
 * The handler keeps its state across all URLs, and progress is published after each one. When the
 * task ends, the handler's finished message is toasted and a launching context is called back.
 */
package com.ixvino.android.tamtamlib.xml;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.xml.AsyncTaskLauncher;
import com.ixvino.android.xml.BaseSAXContentHandler;
import com.ixvino.android.xml.BasicGetXMLTask;
import com.ixvino.android.xml.SAXXMLParser;
import com.ixvino.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/** AsyncTask to check whether a URL represents a RSS resource or not.
 */
public class BaseCheckRssXMLTask extends BasicGetXMLTask
{
  private static final String TAG = "BasicGetXMLTask";

  protected NotificationCompat.Builder mBuilder;

  protected static final String HTML_LINK_ALTERNATE_MARKER = "<link rel=\"alternate\"";
  protected static final int MAX_HTML_HEADER_LENGTH = 8192;
  protected static final String HTML_RSS_TYPE = "rss";
  protected static final String HTML_ATOM_TYPE = "atom";
  protected static final String HTML_RSS_MARKER = "type=\"application/rss+xml\"";

  protected String keywords = "";

  public BaseCheckRssXMLTask(Context context, BaseSAXContentHandler handler)
  {
    super(context, handler);
  }

  /**
   * Lines are appended with no separator, so line breaks are dropped. On any exception the text
   * read so far is returned, which may be empty.
   */
  @SuppressWarnings("resource")
  @Override
  protected String getXmlFromUrl(String url, int idxCharset)
  {
    String xml = "";
    StringBuffer xmlBuffer = new StringBuffer(xml);

    BufferedReader br = null;
    InputStream is = null;
    try
    {
      is = AndroidUtils.fetchUrl(url, context);
      String charset = encodings[idxCharset];
      Log.v(getClass().getName(), "Reading XML input stream with charset " + charset);
      // An empty encodings entry falls back to UTF-8. A name Charset.forName does not know throws,
      // which is caught below.
      if (!charset.equals(""))
        br = new BufferedReader(new InputStreamReader(is, Charset.forName(charset)));
      else
        br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
      String line;
      while ((line = br.readLine()) != null)
      {
        xmlBuffer.append(line);
      }

      is.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.e(getClass().getName(), "Error while retrieving RSS", e);
    }

    xml = xmlBuffer.toString();
    return xml;
  }

  @Override
  protected Void doInBackground(String... urls)
  {
    for (int i = 0; i < urls.length; i++)
    {
      // Only checked between URLs, so URLs already handled keep their effect on the handler.
      if (Thread.currentThread().isInterrupted())
      {
        Log.v(getClass().getName(), "Cancelling XML task");
        break;
      }
      String url = urls[i];

      Log.v(getClass().getName(), "Getting XML from URL " + url);

      // Force HTTPS, then convert youtube channel URLs to feed URLs
      if (url.contains("http:"))
        url = url.replace("http:", "https:");
      if (url.startsWith("https://www.youtube.com/channel/"))
      {
        int idx = url.lastIndexOf("/");
        String channelId = url.substring(idx + 1);
        // A trailing slash gives an empty id, so the URL is kept as it is, but it is still stored
        // as the link below.
        if (!"".equals(channelId))
        {
          url = "https://www.youtube.com/feeds/videos.xml?channel_id=" + channelId;
        }
        // The link and video flag are set before fetching, so they stay even if the fetch or parse
        // then fails.
        if (handler instanceof BaseSAXRssDetectorHandler)
        {
          ((BaseSAXRssDetectorHandler)handler).setRssLink(url);
          ((BaseSAXRssDetectorHandler)handler).setVideo(true);
        }

      }

      // A null stream skips parsing, but progress is still published for this URL.
      InputStream is = getXmlInputStreamFromUrl(url, i);

      if (is != null)
      {
        try
        {
          Log.v(getClass().getName(), "Now parsing XML stream");
          // The detector handler stops itself by throwing SAXException once it has a title or
          // link. That stop lands in the generic catch below, so a detected feed also goes through
          // the HTML fallback.
          SAXXMLParser.parse(is, handler);
          Log.v(getClass().getName(), "Finished parsing XML stream");
          // Reached only when parse returns normally.
          is.close();
        }
        catch (IOException e)
        {
          Log.e(TAG, Utils.exception2string(e));
        }
        catch (Exception e)
        {
          Log.d(TAG, "Parsing XML failed. Processing content manually");
          Log.e(TAG, Utils.exception2string(e));

          if (e instanceof IOException)
            continue;

          // if at this stage, parsing is still not fine, we will check whether
          // it is HTML input stream and search
          // for an RSS URI
          try
          {
            // The page is fetched a second time and only its first MAX_HTML_HEADER_LENGTH
            // characters are read, enough to reach the head where link tags live. The marker and
            // the type are looked for in lowercase, whatever their case; the tag, with its href
            // and title, is cut from the page as fetched.
            String htmlPage =
              Utils.inputStream2string(AndroidUtils.fetchUrl(url, context), MAX_HTML_HEADER_LENGTH);
            String htmlHeader = htmlPage.toLowerCase();
            if (htmlHeader.contains(HTML_LINK_ALTERNATE_MARKER))
            { // Look for link alternate tag markers
              Log.v(TAG, "Found Alternate Link Marker");
              // Extract alternate link URI
              int idxLink = htmlHeader.indexOf(HTML_LINK_ALTERNATE_MARKER);
              String linkTag = htmlPage.substring(idxLink);
              // The tag ends at the first ">" after the marker. With none in the characters read,
              // nothing is recorded.
              int idxClosingTag = linkTag.contains(">") ? linkTag.indexOf(">") : -1;
              if (idxClosingTag != -1)
              {
                linkTag = linkTag.substring(0, idxClosingTag);
                // Now extract the URI by analyzing HREF attribute
                String uri = "";
                // Matched in lowercase: application/rss+xml contains "rss", and
                // application/atom+xml contains "atom".
                String type = Utils.extractAttributeFromXmlNode(linkTag.toLowerCase(), "type");
                if (type.contains(HTML_RSS_TYPE) || type.contains(HTML_ATOM_TYPE))
                {
                  Log.v(TAG, "Found RSS type: " + type);
                  // Extract RSS Link
                  uri = Utils.extractAttributeFromXmlNode(linkTag, "href");
                  // An empty href leaves the link and the isRss flag as they were. Title and
                  // language below are set even when the href is empty.
                  if (!uri.equals(""))
                  {
                    if (handler instanceof BaseSAXRssDetectorHandler)
                    {
                      Log.v(TAG, "Found RSS URL: " + uri);
                      ((BaseSAXRssDetectorHandler)handler).setRssLink(uri);
                      ((BaseSAXRssDetectorHandler)handler).setIsRss(true);
                    }

                  }
                  // Extract RSS Title
                  String title = Utils.extractAttributeFromXmlNode(linkTag, "title");
                  if (!title.equals(""))
                  {
                    if (handler instanceof BaseSAXRssDetectorHandler)
                    {
                      Log.v(TAG, "Found RSS Title: " + title);
                      ((BaseSAXRssDetectorHandler)handler).setRssTitle(title);
                    }
                  }
                  // Extract RSS Language
                  String hreflang = Utils.extractAttributeFromXmlNode(linkTag, "hreflang");
                  if (!hreflang.equals(""))
                  {
                    if (handler instanceof BaseSAXRssDetectorHandler)
                    {
                      Log.v(TAG, "Found RSS Language: " + hreflang);
                      ((BaseSAXRssDetectorHandler)handler).setLang(hreflang);
                    }
                  }
                }
              }
            }
          }
          catch (IOException ex)
          {
            Log.e(TAG, Utils.exception2string(ex));
          }
        }
      }
      // Counts are 1-based: after the first of three URLs this publishes {1, 3}.
      publishProgress(new Integer[] { i + 1, urls.length });
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    // The handler's declared type makes this true for any non-null handler, so only a null handler
    // skips the toast and the callback.
    if (handler instanceof BaseSAXContentHandler)
    {
      BaseSAXContentHandler h = handler;
      Toast.makeText(context, h.getFinishedMessage(), Toast.LENGTH_LONG).show();
      // Notify context activity that the task has finished so that UI may be updated
      if (context instanceof AsyncTaskLauncher)
      {
        ((AsyncTaskLauncher)context).onPostExecute(this);
      }
    }
  }

}
