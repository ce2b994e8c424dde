package com.ixvino.android.tamtam.cameroon;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUsActivity extends Activity {
	
	private static ImageButton smsButton;
	private static ImageButton emailButton;
	private static ImageButton webButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.contact_us);

		List<String>  testDevices = new ArrayList<String>();
		testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
		
		WebView v = this.findViewById(R.id.contact_view_full_text);
		byte[] htmlDataBytes = this.getString(R.string.do_contact_us).getBytes();
		
		v.loadData( Base64.encodeToString(htmlDataBytes, Base64.NO_PADDING), "text/html", "base64");

		
		RequestConfiguration configuration =
			    new RequestConfiguration.Builder()
			    .setTestDeviceIds(testDevices)
			    .build();
			MobileAds.setRequestConfiguration(configuration);
		
		AdView adView = this.findViewById(R.id.adView);
		AdRequest req = new AdRequest.Builder().build();
		adView.loadAd(req);
		
		ImageButton backButton = this.findViewById(R.id.entry_back);
		webButton = this.findViewById(R.id.btn_contact_web);
		emailButton = this.findViewById(R.id.btn_contact_email);
		smsButton = this.findViewById(R.id.btn_contact_sms);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ContactUsActivity.this.setResult(RESULT_OK);
				ContactUsActivity.this.finish();
			}
			
		});
		
		webButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtils.openBrowser(v.getContext(), "https://www.company.example/site/contact/index.php");
				ContactUsActivity.this.setResult(RESULT_OK);
			}
			
		});

		smsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtils.sendSMS(v.getContext(), "600000000");
				ContactUsActivity.this.setResult(RESULT_OK);
			}
			
		});
		
		emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtils.sendEmail(v.getContext(), "contact@company.example",  ContactUsActivity.this.getString(R.string.contact_us_email_subject), "", R.string.contact_us_email_chooser_title);
				ContactUsActivity.this.setResult(RESULT_OK);
			}
			
			
		});
	}
}
