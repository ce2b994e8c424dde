package com.ixvino.android.tamtam.cameroon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (see the README; the plain test command does
 * not run it). It launches MainTabActivity with the tamtam.server setting pointing at the stand-in
 * server (http://127.0.0.1:8090 unless given), follows the activities each screen starts, pressing
 * back on a screen that starts none, and lets the loopers and background tasks finish. It prints
 * each screen's visible texts and saves a picture of it under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		if (System.getProperty("tamtam.server") == null)
			System.setProperty("tamtam.server", "http://127.0.0.1:8090");
		new File("target/screens").mkdirs();
		// The native graphics classes are set up by their first user; that must be this thread, not
		// a background task that decodes a picture, so a real picture is decoded here.
		BitmapFactory.decodeFile("stubs/server/tamtam/cameroon/pictures/budget.png");
		new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)).drawColor(0);
		Intent next = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
		for (int screen = 1; next != null && screen <= 10; screen++) {
			Class<Activity> activityClass = (Class<Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(activityClass, next).setup().get();
			settle();
			next = shadowOf(activity).getNextStartedActivity();
			show(screen, activity);
			if (next == null && !activity.isFinishing()) {
				activity.onBackPressed();
				settle();
				next = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("=== Screen " + screen + ": " + activity.getClass().getSimpleName());
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(picture: " + file + ")");
	}

	private static void printTexts(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
