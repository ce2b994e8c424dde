/*
 * Checks that ParseXMLFileAssetTask, run with SAXRssHandler on the asset db_cats_init.csv, leaves
 * no notification with id 1 once VendorServer.settle returns.
 */
package com.ixvino.android.xml;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.ixvino.android.tamtam.cameroon.MainTabActivity;
import com.ixvino.android.tamtam.cameroon.R;
import com.ixvino.android.tamtam.cameroon.VendorServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseXMLFileAssetTaskTest {

	@Test
	public void theProgressNotificationGoesAfterTheRun() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		new ParseXMLFileAssetTask(ctx, new SAXRssHandler(ctx), MainTabActivity.class, R.drawable.ic_drawer)
				.execute("db_cats_init.csv");
		// No server is opened here; the check comes after settle so that it sees the state after
		// the run.
		VendorServer.settle();
		assertNull(shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1));
	}
}
