package com.ixvino.android.tamtam.cameroon;

import com.ixvino.android.tamtamlib.BasePictureViewActivity;

/**
 * The app's full-screen picture viewer; it shares the picture through the app's FileProvider
 * (authority: package name + ".provider").
 */
public class PictureViewActivity extends BasePictureViewActivity {
}
