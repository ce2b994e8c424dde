/*
 * Hosts the videos tab fragment declared in its layout and loads a banner ad when the layout has
 * one. It saves the starred mode and the adapter's cursor position on state saving, and hands
 * background-task results to the hosted fragment as their AsyncTaskLauncher.
 */
package com.ixvino.android.tamtam.cameroon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.ixvino.android.xml.AsyncTaskLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosTabActivity extends BaseDrawerMenuActivity implements AsyncTaskLauncher {

    protected static final int EDIT_ID = Menu.FIRST + 1;
    protected static final int DELETE_ID = Menu.FIRST + 2;
    protected static final int ADD_TO_SELECTION_ID = Menu.FIRST + 3;
    protected static final int MARK_AS_UNVIEWED_ID = Menu.FIRST + 4;
    protected static final int MARK_AS_VIEWED_ID = Menu.FIRST + 5;
    /**
     * Static bitmap cache shared by all instances of this class.
     */
    protected static final Map<String, Bitmap> picsMap = new HashMap<String, Bitmap>();
    protected boolean hasTabs = true;
    private static final int SHARE_ID = Menu.FIRST + 3;
    private static SimpleCursorAdapter adapter;
    /**
     * Static, so the mode lasts across instances and is also written into saved state.
     */
    private static boolean staredMode = false;
    private VideosTabHostFragment videosTabHostFragment;

    public VideosTabActivity() {
        super(R.layout.videos_tab_host);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<String> testDeviceIds = new ArrayList<String>();
        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Create an ad request.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        if (adView != null) {
            adView.loadAd(adRequest);
        }

        // The fragment comes from the layout and must be found here, because onPostExecute
        // forwards results to it.
        videosTabHostFragment = (VideosTabHostFragment) getSupportFragmentManager().findFragmentById(R.id.videos_tab_host_fragment);

    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean("com.ixvino.android.tamtam.cameroon/key.videos.mode.stared", staredMode);
        // The cursor position is saved only when an adapter exists.
        if (adapter != null) {
            state.putInt("com.ixvino.android.tamtam.cameroon/key.videos._currentCursorPos", adapter.getCursor().getPosition());
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Hands the background task's result to the tab host fragment found in onCreate.
        videosTabHostFragment.onPostExecute(result);
    }
}
