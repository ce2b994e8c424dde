/*
 * Starts the contact screen and checks its web view and three buttons. The web view's loaded data
 * is Base64 and decodes to the do_contact_us string. The web button starts a view intent on the
 * contact page, and the SMS button starts a sendto intent on an smsto number. The e-mail button
 * starts a chooser whose wrapped intent carries the recipient list and the subject.
 */
package com.ixvino.android.tamtam.cameroon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

	@Test
	public void theButtonsOpenTheWebSiteAnSmsAndAnEmail() {
		ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		WebView text = activity.findViewById(R.id.contact_view_full_text);
		assertEquals(activity.getString(R.string.do_contact_us),
				new String(Base64.decode(shadowOf(text).getLastLoadData().data, Base64.DEFAULT)));

		activity.findViewById(R.id.btn_contact_web).performClick();
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.company.example/site/contact/index.php", web.getDataString());

		activity.findViewById(R.id.btn_contact_sms).performClick();
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:600000000", sms.getDataString());

		activity.findViewById(R.id.btn_contact_email).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Send an e-mail with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The e-mail intent is not started itself but sits in the chooser's EXTRA_INTENT, so its
		// extras are read from there.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "contact@company.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Message from the app", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
