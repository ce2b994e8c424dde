/*
 * Full-screen viewer for one picture whose file path comes in the intent extras: onCreate loads a
 * banner ad, decodes the file into a bitmap sized to the screen and shows it, and wires a back
 * button and a share button. Sharing writes the decoded bitmap as a JPEG to a fixed file in
 * external storage and offers it to other apps through a FileProvider URI in a chooser.
 */
package com.ixvino.android.tamtamlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.AndroidUtils;
import com.ixvino.android.tamtamlib.utils.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BasePictureViewActivity extends Activity {

	/**
	 * Set by fillData and read by the share handler; stays null when no image was decoded.
	 */
	private Bitmap bitmapImg;
	private ImageView mImageView;
	private String picPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.picture_view);

		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);
		AdView adView = findViewById(R.id.adView);

		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		mImageView = findViewById(R.id.pic_view_image);

		ImageButton backButton = findViewById(R.id.pic_view_back);
		ImageButton shareButton = findViewById(R.id.btn_pic_view_share);
		Bundle bundle = getIntent().getExtras();
		if( bundle != null ){
			// getString yields null when the key is missing; fillData treats that like an empty
			// path.
			picPath = bundle.getString("/key.imageview.picture.path");
			fillData();
		}

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				setResult(RESULT_OK);
				finish();
			}

		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

				// Each share reuses this one file name, so a new share replaces the previous
				// file's contents.
				String shareTempFilePath = "temp_share_file.jpg";
				shareIntent.setType("image/jpeg");

				File dir = Environment.getExternalStorageDirectory();
				String tempFileStr = dir + java.io.File.separator + shareTempFilePath;

				try{
					File tempFile = createImageFile(bitmapImg, tempFileStr);

					// The authority is the package name plus ".provider", which must match the
					// FileProvider declared for this app.
					Uri screenshotUri = FileProvider.getUriForFile(
							v.getContext(),
							v.getContext().getApplicationContext().getPackageName() + ".provider", 
							tempFile);

					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);

					startActivity(Intent.createChooser(shareIntent, "Share Image"));

				}catch(Exception e){
					// Any failure writing the file or building the URI is logged, and the share is
					// dropped.
					Log.w(this.getClass().getName(), "Failed to copy file for sharing", e);
				}

			}

		});

	}

	private File createImageFile(Bitmap img, String fileName) throws Exception {

		// Create an image file name
		File image = new File(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// Without a decoded bitmap the File is returned unwritten.
		if(bitmapImg == null){
			return image;	
		}else{
			bitmapImg.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			// create or overwrite the file so a previous share's image is not reused
			image.createNewFile();
			FileOutputStream fo = new FileOutputStream(image);
			fo.write(bytes.toByteArray());
			fo.close();
		}

		return image;
	}


	private void fillData(){

		if(picPath != null){
			picPath = picPath.trim();
		}

		if((picPath == null) || picPath.equals("")){
			Log.v(this.getClass().getName(), "No image! Disabling Imageview");
		}else{

			// Target size is the screen size when two dimensions come back, else 800 by 420; for
			// example {1080, 1920} gives a 1080 by 1920 target.
			int[] dims = ScreenUtils.getScreenDimensions(this);

			int targetWidth = 800;
			int targetHeight = 420;
			if(dims.length == 2){
				targetWidth = dims[0];
				targetHeight = dims[1];
			}
			
			// A null result leaves bitmapImg null, so a later share writes no image data.
			bitmapImg = AndroidUtils.decodeSampledBitmapFromPath(picPath, targetWidth, targetHeight);
			if(bitmapImg != null){

				Log.v(this.getClass().getName(), "Successfully created bitmap for image " + picPath);
				
				// size the ImageView to the target dimensions
				mImageView.getLayoutParams().height = targetHeight;
				// The view is forced to the target size, not to the bitmap's own size.
				mImageView.getLayoutParams().width = targetWidth;
				mImageView.setImageBitmap(bitmapImg);
				mImageView.requestLayout();

			}else{

				Log.v(this.getClass().getName(), "Failed to create bitmap for image " + picPath + "! Disabling Imageview");
			}

		}
	}

}
