package com.ixvino.android.tamtamlib.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtamlib.R;
import com.ixvino.android.tamtamlib.db.BaseSQLiteUtil;
import com.ixvino.android.xml.AsyncTaskLauncher;
import com.ixvino.android.xml.BasicSAXContentHandler;
import com.ixvino.android.xml.GetXMLTask;
import com.ixvino.android.xml.SAXXMLParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Fetches and parses each RSS source URL, records fetch and parse failures against that source in
 * the database, and reports progress through a progress bar and a notification.
 */
public class BaseGetRssXMLTask extends GetXMLTask
{
  protected NotificationCompat.Builder mBuilder;

  protected String keywords = "";
  protected boolean videoMode = false;

  protected Uri newsSourcesDbUri;
  protected Uri videosSourcesDbUri;
  protected String authority;

  public BaseGetRssXMLTask(Context context, BasicSAXContentHandler handler, String[] urls,
    ProgressBar pb, Class nextActivityClass, int notificationIconResourceId, Uri newsSourceDbUri,
    Uri videosSourceDbUri, String authority)
  {
    super(context, handler, urls, pb, nextActivityClass, notificationIconResourceId, authority);
    this.newsSourcesDbUri = newsSourceDbUri;
    this.videosSourcesDbUri = videosSourceDbUri;
    this.authority = authority;
    // The notifications are posted on a channel whose id is the authority.
    NotificationManagerCompat.from(context).createNotificationChannel(
      new NotificationChannelCompat.Builder(authority, NotificationManagerCompat.IMPORTANCE_LOW)
        .setName(context.getString(R.string.app_name)).build());
  }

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
      if (!charset.equals(""))
        br = new BufferedReader(new InputStreamReader(is, Charset.forName(charset)));
      else
        br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
      String line;
      while ((line = br.readLine()) != null)
      {
        xmlBuffer.append(line).append("\n");
      }

      is.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Log.e(getClass().getName(), "Error while retrieving RSS", e);
      // The failure is counted against rssSourceId as set by the last retrieveRssSourceParams
      // call; the news lookup leaves 0 when no row was found, so no source is counted.
      if (videoMode)
        BaseSQLiteUtil.incrementVideosSourceErrorCounter(context, rssSourceId, e.getMessage(),
          videosSourcesDbUri);
      else
        BaseSQLiteUtil.incrementNewsSourceErrorCounter(context, rssSourceId, e.getMessage(),
          newsSourcesDbUri);
    }

    xml = xmlBuffer.toString();
    return xml;
  }

  /**
   * When no row matches rssUrl, the fields are cleared, so a source missing from the database is
   * parsed with no name, keywords or id, and not under its predecessor's.
   */
  protected void retrieveRssSourceParams(String rssUrl)
  {
    // geting RSS name & ID from DB
    Log.i(getClass().getName(), "Retrieving URLs for RSS sources");
    String[] projection = { "name", "keywords", "_id", "src_is_video" };
    Cursor c =
      context.getContentResolver().query(newsSourcesDbUri, projection,
        "rss_url=?", new String[] { rssUrl }, null);
    rssSourceName = "";
    keywords = "";
    rssSourceId = 0;
    isVideo = false;
    if (c == null)
      return;
    // Check that we have at least one line
    if (!c.moveToFirst())
    {
      c.close();
      return;
    }

    rssSourceName = c.getString(c.getColumnIndexOrThrow("name"));
    // Throws if the stored name or keywords is null.
    rssSourceName = rssSourceName.trim();
    keywords = c.getString(c.getColumnIndexOrThrow("keywords"));
    keywords = keywords.trim();
    rssSourceId = c.getInt(c.getColumnIndexOrThrow("_id"));
    isVideo = c.getInt(c.getColumnIndexOrThrow("src_is_video")) > 0;
    Log.i(getClass().getName(), "Found RSS Name and Id " + rssSourceName + " (" + rssSourceId + ")");

    c.close();// Close the cursor. Don't leak resources
  }

  @Override
  protected Void doInBackground(String... urls)
  {
    int length = urls.length;
    // Without a handler no notification is shown and no progress is published.
    if (handler == null)
    {
      Log.w(getClass().getName(), "Handler for RSS parser is NULL");
      return null;
    }
    // Show notification
    createNotification(handler.getOngoingMessageTitle(), handler.getOngoingMessage(),
      PROGRESS_NOTIF_ID);

    int i = 0;
    for (String url : urls)
    {
      InputStream is = null;
      if (Thread.currentThread().isInterrupted())
      {
        Log.v(getClass().getName(), "Cancelling XML task");
        break;
      }
      retrieveRssSourceParams(url);
      // filling up RSS Source params
      Log.v(getClass().getName(), "Getting XML from URL " + url);
      handler.setRssSourceParams(rssSourceName, url, keywords, rssSourceId, isVideo);
      // encodings is indexed by URL position, so it needs at least as many entries as urls.
      // ISO-8859-1 sources are decoded into a String first, then re-encoded in that charset, which
      // their XML declares, before parsing.
      if (encodings[i].equalsIgnoreCase("iso-8859-1"))
      {
        Log.v(getClass().getName(), "Getting XML from URL " + url);
        String xml = getXmlFromUrl(url, i);

        is = new ByteArrayInputStream(xml.getBytes(Charset.forName(encodings[i])));
      }
      else
      {
        is = getXmlInputStreamFromUrl(url, i);
      }
      if (is != null)
      {
        Log.v(getClass().getName(), "Now parsing XML stream");
        try
        {
          SAXXMLParser.parse(is, handler);
          Log.v(getClass().getName(), "Finished parsing XML stream");
          is.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
          if (videoMode)
            BaseSQLiteUtil.incrementVideosSourceErrorCounter(context, rssSourceId,
              e.getMessage(), videosSourcesDbUri);
          else
            BaseSQLiteUtil.incrementNewsSourceErrorCounter(context, rssSourceId, e.getMessage(),
              newsSourcesDbUri);

        }
      }
      i++;
      publishProgress(new Integer[] { i, length });
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    if (handler instanceof BasicSAXContentHandler)
    {
      BasicSAXContentHandler h = handler;
      Toast.makeText(context, h.getFinishedMessage(), Toast.LENGTH_LONG).show();
      if (h.getAddedElts() > 0 || h.getModifiedElts() > 0)
        createNotification(h.getFinishedMessageTitle(), h.getFinishedMessage(),
          TASK_COMPLETE_NOTIF_ID);
      // Finally, hide the progress bar
      if (progressBar != null) progressBar.setVisibility(View.GONE);
      // Notify context activity that the task has finished so that UI may be updated
      if (context instanceof AsyncTaskLauncher)
      {
        ((AsyncTaskLauncher)context).onPostExecute(this);
      }
    }

  }

  @Override
  protected void onProgressUpdate(Integer... values)
  {
    int currentProgress = values[0];
    int total = values[1];

    // total is urls.length and is never 0 here, because the loop publishes only after at least one
    // URL. Example: 3 of 4 gives 75.0.
    double percentComplete = ((currentProgress * 1.0 / total) * 100);
    // Update progress bar...
    if (progressBar != null) progressBar.setProgress((int) percentComplete);
    // Update Notification
    if (mBuilder == null)
    {
      // The PendingIntent to launch our activity if the user selects this notification
      Intent intent = new Intent(context, nextActivityClass);
      PendingIntent contentIntent =
        PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
      mBuilder =
        new NotificationCompat.Builder(context, authority)
          .setContentTitle(handler.getOngoingMessageTitle())
          .setContentText(handler.getFinishedMessage())
          .setSmallIcon(notificationIconResourceId).setContentIntent(contentIntent);
    }
    mBuilder.setProgress(100, (int)percentComplete, false);
    mBuilder.setContentText(handler.getOngoingMessage() + " " + currentProgress + "/" + total);
    updateNotification(PROGRESS_NOTIF_ID, mBuilder.build());
    // Remove notification if task has finished
    if (percentComplete == 100)
      removeNotification(PROGRESS_NOTIF_ID);
  }

  protected void createNotification(String title, String text, int id)
  {
    // The PendingIntent to launch our activity if the user selects this notification
    Intent intent = new Intent(context, nextActivityClass);
    PendingIntent contentIntent =
      PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    mBuilder =
      new NotificationCompat.Builder(context, authority).setContentTitle(title)
        .setContentText(text).setSmallIcon(notificationIconResourceId)
        .setContentIntent(contentIntent);

    notificationManager =
      (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    mBuilder.setProgress(100, 0, false);
    Notification n = mBuilder.build();
    // FLAG_AUTO_CANCEL dismisses the notification when the user taps it.
    n.flags |= Notification.FLAG_AUTO_CANCEL;
    notificationManager.notify(id, n);
  }

  @Override
  protected void updateNotification(int id, Notification notif)
  {
    // The manager is set in createNotification; before that call, updates and removals do nothing.
    if (notificationManager != null) notificationManager.notify(id, notif);
  }

  @Override
  protected void removeNotification(int id)
  {
    if (notificationManager != null) notificationManager.cancel(id);
  }

  @Override
  protected void onPreExecute()
  {
    // Show the progress bar here
    if (progressBar != null) progressBar.setVisibility(View.VISIBLE);

  }

}
