/*
 * Runs GetXMLTask on RSS feeds with SAXRssHandler and checks both the stored news and the
 * notifications. The run helper keeps a VendorServer open while the task executes and settles,
 * passing the encoding in a one-element array along with a notification channel id. One test
 * checks Latin-1 decoding; the other checks that notification 1 is gone after the run and
 * notification 2 is posted on the given channel.
 */
package com.ixvino.android.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;

import com.ixvino.android.tamtam.cameroon.MainTabActivity;
import com.ixvino.android.tamtam.cameroon.R;
import com.ixvino.android.tamtam.cameroon.VendorServer;
import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GetXMLTaskTest {

	/**
	 * The channel id passed to the task, which the summary notification must carry.
	 */
	private static final String CHANNEL = "com.ixvino.android.tamtam.cameroon";

	private static void run(Context ctx, String encoding, String feed) throws Exception {
		try (VendorServer server = new VendorServer()) {
			new GetXMLTask(ctx, new SAXRssHandler(ctx), new String[] { encoding }, MainTabActivity.class,
					R.drawable.ic_drawer, CHANNEL).execute("https://www.app-vendor.example/tamtam/cameroon/feeds/" + feed);
			VendorServer.settle();
		}
	}

	@Test
	public void aLatin1FeedKeepsItsAccentsAndItsTagsSplitOverLines() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		run(ctx, "iso-8859-1", "gazette_douala.xml");
		Cursor news = ctx.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS,
				new String[] { "title", "pic_link" }, null, null, null);
		assertEquals(1, news.getCount());
		news.moveToFirst();
		assertEquals("F\u00eate de la musique \u00e0 Douala", news.getString(0));
		assertEquals("https://www.app-vendor.example/tamtam/cameroon/pictures/concert.png", news.getString(1));
	}

	@Test
	public void theProgressNotificationGoesAndTheSummaryIsOnTheChannel() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		run(ctx, "", "journal_yaounde.xml");
		ShadowNotificationManager notifications = shadowOf(ctx.getSystemService(NotificationManager.class));
		// Notification 1 must be gone once the run ends, while notification 2 must be posted on
		// CHANNEL.
		assertNull(notifications.getNotification(1));
		assertEquals(CHANNEL, notifications.getNotification(2).getChannelId());
	}
}
