package com.ixvino.android.tamtamlib.xml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.ProgressBar;

import androidx.core.app.NotificationCompat;

import com.ixvino.android.tamtamlib.R;
import com.ixvino.android.xml.BasicSAXContentHandler;

/**
 * Same flow as the news task, but sources are looked up in the video sources table and errors are
 * counted there, because videoMode is true.
 */
public class BaseGetVideosXMLTask extends BaseGetRssXMLTask
{

  public BaseGetVideosXMLTask(Context context, BasicSAXContentHandler handler, String[] urls,
    ProgressBar pb, Class nextActivityClass, int notificationIconResourceId, Uri newsSourceDbUri,
    Uri videosSourceDbUri, String authority)
  {
    super(context, handler, urls, pb, nextActivityClass, notificationIconResourceId,
      newsSourceDbUri, videosSourceDbUri, authority);
    // videoMode must be set before execution so that the error counters target the video sources
    // URI.
    videoMode = true;
  }

  @Override
  protected void retrieveRssSourceParams(String rssUrl)
  {
    // geting RSS name & ID from DB
    Log.i(getClass().getName(), "Retrieving URLs for Videos RSS sources");
    // The video sources table has no src_is_video column, so isVideo keeps whatever value it had
    // before.
    String[] projection = { "name", "keywords", "_id" };
    Cursor c =
      context.getContentResolver().query(videosSourcesDbUri, projection,
        "rss_url=?", new String[] { rssUrl }, null);
    rssSourceName = "";
    keywords = "";
    rssSourceId = 0;
    if (c == null) return;
    // Check that we have at least one line
    if (!c.moveToFirst())
    {
      c.close();
      return;
    }

    // As in the parent class, a URL with no matching row leaves the name, keywords and id cleared,
    // not the previous source's.
    rssSourceName = c.getString(c.getColumnIndexOrThrow("name"));
    rssSourceName = rssSourceName.trim();
    keywords = c.getString(c.getColumnIndexOrThrow("keywords")); // Get
                                                                 // keywords as
                                                                 // String
    keywords = keywords.trim();
    rssSourceId = c.getInt(c.getColumnIndexOrThrow("_id"));

    Log.i(getClass().getName(),
      "Found Video RSS Name and Id " + rssSourceName + " (" + rssSourceId + ")");

    c.close();// Close the cursor. Don't leak resources
  }

  @Override
  protected void createNotification(String title, String text, int id)
  {
    // The PendingIntent to launch our activity if the user selects this notification
    Intent intent = new Intent(context, nextActivityClass);
    PendingIntent contentIntent =
      PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    mBuilder =
      new NotificationCompat.Builder(context, authority).setContentTitle(title)
        .setContentText(text).setSmallIcon(R.drawable.ic_launcher)
        .setContentIntent(contentIntent);

    notificationManager =
      (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    mBuilder.setProgress(100, 0, false);
    Notification n = mBuilder.build();
    n.flags |= Notification.FLAG_AUTO_CANCEL;
    notificationManager.notify(id, n);
  }
}
