package com.ixvino.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Static helpers shared by the apps: preferences (the default SharedPreferences, which the
 * preference screens write too), toasts, fragment replacement, screen sizes, bitmaps and assets,
 * URL fetching and downloads, network state, browser, SMS and e-mail intents, and text clean-up.
 */
public final class AndroidUtils {

	/**
	 * The vendor server that the apps fetch their source lists and logos from. When the system
	 * property tamtam.server is set (e.g. http://127.0.0.1:8090), it takes the place of this prefix.
	 */
	private static final String VENDOR_SERVER = "https://www.app-vendor.example";

	private static final int TIMEOUT_MS = 20000;

	private AndroidUtils() {
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static boolean retrieveBooleanPreference(Context ctx, String key) {
		return getPreferences(ctx).getBoolean(key, false);
	}

	public static boolean retrieveBooleanPreference(Context ctx, int keyResId, boolean defValue) {
		return getPreferences(ctx).getBoolean(ctx.getString(keyResId), defValue);
	}

	/**
	 * Returns "" when the preference is not set, as callers compare with "" before parsing.
	 */
	public static String retrieveStringPreference(Context ctx, int keyResId) {
		return getPreferences(ctx).getString(ctx.getString(keyResId), "");
	}

	public static long retrieveLongPreference(Context ctx, String key, long defValue) {
		return getPreferences(ctx).getLong(key, defValue);
	}

	public static void saveBooleanPreference(Context ctx, String key, boolean value) {
		getPreferences(ctx).edit().putBoolean(key, value).apply();
	}

	public static void saveLongPreference(Context ctx, String key, long value) {
		getPreferences(ctx).edit().putLong(key, value).apply();
	}

	public static void makeToast(Context ctx, int resId) {
		Toast.makeText(ctx, resId, Toast.LENGTH_SHORT).show();
	}

	public static void makeToast(Context ctx, CharSequence text) {
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void replaceElementWithFragment(FragmentActivity activity, int containerViewId, Fragment fragment) {
		activity.getSupportFragmentManager().beginTransaction()
				.replace(containerViewId, fragment).commit();
	}

	/**
	 * Height in pixels of a tab indicator: 40dp.
	 */
	public static int computeTabHeight(Context ctx) {
		return (int) (40 * ctx.getResources().getDisplayMetrics().density);
	}

	public static int getRelativeScreenWidth(Context ctx, int percent) {
		return ctx.getResources().getDisplayMetrics().widthPixels * percent / 100;
	}

	/**
	 * Decodes the image file at path, sub-sampled by a power of 2 while it stays at least
	 * reqWidth x reqHeight. Returns null for a missing or undecodable file.
	 */
	public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns null when the asset does not exist.
	 */
	public static Bitmap getBitmapFromAsset(Context ctx, String assetName) {
		try (InputStream is = ctx.getAssets().open(assetName)) {
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Opens an HTTP GET on url and returns the body; the caller closes it. An HTTP error status
	 * throws an IOException.
	 */
	public static InputStream fetchUrl(String url, Context ctx) throws IOException {
		String server = System.getProperty("tamtam.server");
		if (server != null && url.startsWith(VENDOR_SERVER))
			url = server + url.substring(VENDOR_SERVER.length());
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) TamTam");
		return connection.getInputStream();
	}

	/**
	 * Downloads url into destFilePath (in fact a file of the cache dir), creating its folder.
	 * Returns false when anything fails.
	 */
	public static boolean downloadFileToSdCard(Context ctx, String url, String destFilePath) {
		File destFile = new File(destFilePath);
		destFile.getParentFile().mkdirs();
		try (InputStream in = fetchUrl(url, ctx); OutputStream out = new FileOutputStream(destFile)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
			return true;
		} catch (Exception e) {
			Log.w(AndroidUtils.class.getName(), "Failed to download " + url, e);
			destFile.delete();
			return false;
		}
	}

	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isFeatureAvailable(Context ctx, String feature) {
		return ctx.getPackageManager().hasSystemFeature(feature);
	}

	public static void openBrowser(Context ctx, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	public static void sendSMS(Context ctx, String phoneNumber) {
		ctx.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber)));
	}

	public static void sendEmail(Context ctx, String to, String subject, String body, int chooserTitleResId) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		ctx.startActivity(Intent.createChooser(intent, ctx.getString(chooserTitleResId)));
	}

	/**
	 * Upper-cases the first character; null gives "".
	 */
	public static String capitalize(String s) {
		if (s == null || s.length() == 0)
			return "";
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Makes text safe inside a single-quoted SQL literal; null gives "".
	 */
	public static String cleanTextForDB(String s) {
		return s == null ? "" : s.replace("'", "''");
	}
}
