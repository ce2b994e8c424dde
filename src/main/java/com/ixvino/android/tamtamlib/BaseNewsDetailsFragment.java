package com.ixvino.android.tamtamlib;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvino.android.AndroidUtils;
import com.ixvino.android.date.DateUtils;
import com.ixvino.android.tamtamlib.db.BaseSQLiteHelper;
import com.ixvino.android.utils.HtmlUtils;
import com.ixvino.android.utils.ui.PictureDownloadListener;
import com.ixvino.android.utils.ui.PictureDownloadTask;
import com.ixvino.utils.SimpleImageGetter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows one news item (title, source, date, summary and picture) and marks it read. Its buttons
 * move to the previous and next item of the list the user came from, star the item, open the
 * article in the in-app browser and share it; a tap on the picture opens the picture viewer.
 */
public class BaseNewsDetailsFragment extends Fragment implements PictureDownloadListener, View.OnClickListener {

	// The keys of the extras that BaseNewsListFragment.displayItemDetails writes
	private static final String KEY_ITEM_ID = "/key.current.news.item.id";
	private static final String KEY_ITEM_INDEX = "/key.current.news.item.index";
	private static final String KEY_BLOGS_MODE = "com.ixvino.android.tamtam/key.mode.blogs";
	private static final String KEY_STARED_MODE = "com.ixvino.android.tamtam/key.mode.stared";
	private static final String KEY_CATEGORY_MODE = "/key.mode.category";
	private static final String KEY_SOURCE_MODE = "com.ixvino.android.tamtam/key.mode.source";
	private static final String KEY_CAT_ID = "com.ixvino.android.tamtam/_currentCatId";
	private static final String KEY_SOURCE_ID = "com.ixvino.android.tamtam/_currentSourceId";

	/**
	 * The configuration is static, as in the video fragments, so the fragments of the next items
	 * and those re-created by the FragmentManager have it too.
	 */
	private static Class webViewActivityClass;
	private static Class pictureViewActivityClass;
	private static Uri newsItemsBaseUri;
	protected static BaseSQLiteHelper dbHelper;

	protected FragmentActivity hostActivity;

	private Uri itemUri;
	private int currentItemIndex = -1;
	private long previousItemId = -1;
	private long nextItemId = -1;
	private String title = "";
	private String summary = "";
	private String url = "";
	private String picPath;
	private boolean isStared = false;
	private TextView mSummaryText;
	private ImageButton starButton;

	/**
	 * Sets the configuration; a null argument keeps the value set before. The main tab class, the
	 * Twitter account and the countries are not used by this screen.
	 */
	public void setParams(Class webViewActivityClass, Class pictureViewActivityClass, Class mainTabActivityClass,
			String providerTwitterAccount, String targetCountryPrim, String targetCountrySec,
			Uri newsItemsBaseUri, BaseSQLiteHelper dbHelper) {
		if (webViewActivityClass != null)
			BaseNewsDetailsFragment.webViewActivityClass = webViewActivityClass;
		if (pictureViewActivityClass != null)
			BaseNewsDetailsFragment.pictureViewActivityClass = pictureViewActivityClass;
		if (newsItemsBaseUri != null)
			BaseNewsDetailsFragment.newsItemsBaseUri = newsItemsBaseUri;
		if (dbHelper != null)
			BaseNewsDetailsFragment.dbHelper = dbHelper;
	}

	/**
	 * Configures a fragment that a dual-pane list shows next to itself: the item and the list's
	 * modes become the arguments. The tag, the layout mode and the items activity are not used.
	 */
	public void setParameters(int itemIndex, long itemId, boolean blogsMode, boolean catsMode, long currentCatId,
			boolean sourceMode, long currentSourceId, boolean staredMode, boolean tagMode, String currentTag,
			boolean compactLayoutMode, BaseSQLiteHelper dbHelper, Class webViewActivityClass,
			Class pictureViewActivityClass, Class newsItemsActivityClass, String providerTwitterAccount,
			String targetCountryPrim, String targetCountrySec, Uri newsItemsBaseUri) {
		setParams(webViewActivityClass, pictureViewActivityClass, null, providerTwitterAccount,
				targetCountryPrim, targetCountrySec, newsItemsBaseUri, dbHelper);
		Bundle args = new Bundle();
		args.putInt(KEY_ITEM_INDEX, itemIndex);
		args.putLong(KEY_ITEM_ID, itemId);
		args.putBoolean(KEY_BLOGS_MODE, blogsMode);
		args.putBoolean(KEY_CATEGORY_MODE, catsMode);
		args.putLong(KEY_CAT_ID, currentCatId);
		args.putBoolean(KEY_SOURCE_MODE, sourceMode);
		args.putLong(KEY_SOURCE_ID, currentSourceId);
		args.putBoolean(KEY_STARED_MODE, staredMode);
		setArguments(args);
	}

	public int getCurrentElementIndex() {
		return currentItemIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hostActivity = getActivity();
		return inflater.inflate(R.layout.news_view_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Bundle args = getArguments();
		currentItemIndex = args.getInt(KEY_ITEM_INDEX);
		itemUri = Uri.parse(newsItemsBaseUri + "/" + args.getLong(KEY_ITEM_ID));
		findNeighbours(args);
		fillData(view);

		ContentValues values = new ContentValues();
		values.put("is_read", 1);
		hostActivity.getContentResolver().update(itemUri, values, null, null);

		int[] buttonIds = { R.id.news_previous, R.id.news_next, R.id.news_star, R.id.btn_news_view_web,
				R.id.btn_news_view_share, R.id.news_view_picture };
		for (int buttonId : buttonIds) {
			view.findViewById(buttonId).setOnClickListener(this);
		}
	}

	/**
	 * Finds the items before and after this one in the list the user came from, with the filters
	 * and the order of BaseNewsListFragment.onCreateLoader.
	 */
	private void findNeighbours(Bundle args) {
		String selection = "news.deleted = 0 AND is_active > 0";
		List<String> selectionArgs = new ArrayList<String>();
		long catId = args.getLong(KEY_CAT_ID);
		long sourceId = args.getLong(KEY_SOURCE_ID);
		if (args.getBoolean(KEY_STARED_MODE)) {
			selection += " AND is_stared = 1";
		} else {
			if (AndroidUtils.retrieveBooleanPreference(hostActivity, getString(R.string.pref_key_hide_read_items))) {
				selection += " AND is_read = 0";
			}
			if (args.getBoolean(KEY_BLOGS_MODE)) {
				selection += " AND is_blog = 1";
			} else if (args.getBoolean(KEY_CATEGORY_MODE) && catId > 0) {
				// the category's sources, or its name or a keyword at the start of a word
				String catName = dbHelper.getCategoryName(catId);
				selection += " AND (cat_id = ? OR title LIKE ? OR title LIKE ?";
				Collections.addAll(selectionArgs, String.valueOf(catId), "% " + catName + "%", catName + "%");
				for (String keyword : dbHelper.getCategoryKeywords(catId)) {
					keyword = keyword.trim();
					if (!keyword.equals("")) {
						selection += " OR title LIKE ? OR summary LIKE ? OR title LIKE ? OR summary LIKE ?";
						Collections.addAll(selectionArgs, "% " + keyword + "%", "% " + keyword + "%",
								keyword + "%", keyword + "%");
					}
				}
				selection += ")";
			} else if (args.getBoolean(KEY_SOURCE_MODE) && sourceId > 0) {
				selection += " AND news.source_id = ?";
				selectionArgs.add(String.valueOf(sourceId));
			} else {
				selection += " AND is_blog = 0";
			}
		}
		Cursor cursor = hostActivity.getContentResolver().query(newsItemsBaseUri, new String[] { "_id" },
				selection, selectionArgs.toArray(new String[0]), "strftime('%s',published_dt) DESC");
		long itemId = args.getLong(KEY_ITEM_ID);
		int position = -1;
		while (position < 0 && cursor.moveToNext()) {
			if (cursor.getLong(0) == itemId) {
				position = cursor.getPosition();
			}
		}
		previousItemId = position > 0 && cursor.moveToPosition(position - 1) ? cursor.getLong(0) : -1;
		nextItemId = position >= 0 && cursor.moveToPosition(position + 1) ? cursor.getLong(0) : -1;
		cursor.close();
	}

	private void fillData(View view) {
		Cursor cursor = hostActivity.getContentResolver().query(itemUri, new String[] { "title", "summary",
				"url", "pic_path", "pic_link", "published_dt", "source", "is_stared" }, null, null, null);
		cursor.moveToFirst();
		title = HtmlUtils.decodeHtmlEntities(cursor.getString(0));
		summary = cursor.getString(1);
		url = cursor.getString(2);
		picPath = cursor.getString(3);
		String picLink = cursor.getString(4);
		String subTitle = cursor.getString(6) + " - " + DateUtils.formatDBDate(cursor.getString(5));
		isStared = cursor.getInt(7) > 0;
		cursor.close();

		((TextView) view.findViewById(R.id.news_view_title)).setText(title);
		((TextView) view.findViewById(R.id.news_view_sub_title)).setText(subTitle);
		starButton = view.findViewById(R.id.news_star);
		showStar();

		// Pictures inside the summary come relative to the article's site
		Uri link = Uri.parse(url);
		mSummaryText = view.findViewById(R.id.news_view_summary);
		mSummaryText.setText(Html.fromHtml(HtmlUtils.decodeHtmlEntities(summary),
				new SimpleImageGetter(link.getScheme() + "://" + link.getHost(), hostActivity, mSummaryText), null));

		// The picture is in the cache file pic_path, once downloaded from pic_link
		ImageView pictureView = view.findViewById(R.id.news_view_picture);
		if (picPath == null) {
			pictureView.setVisibility(View.GONE);
		} else if (new File(picPath).exists()) {
			pictureView.setImageBitmap(AndroidUtils.decodeSampledBitmapFromPath(picPath, 400, 300));
		} else {
			new PictureDownloadTask(pictureView, hostActivity, picLink, picPath, 400, 300).execute();
		}
	}

	private void showStar() {
		starButton.setImageResource(isStared ? android.R.drawable.btn_star_big_on
				: android.R.drawable.btn_star_big_off);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.news_previous) {
			openPreviousItem();
		} else if (id == R.id.news_next) {
			openNextItem();
		} else if (id == R.id.news_star) {
			isStared = !isStared;
			ContentValues values = new ContentValues();
			values.put("is_stared", isStared ? 1 : 0);
			hostActivity.getContentResolver().update(itemUri, values, null, null);
			showStar();
			AndroidUtils.makeToast(hostActivity,
					isStared ? R.string.item_added_to_selection : R.string.item_removed_from_selection);
		} else if (id == R.id.btn_news_view_web) {
			startActivity(new Intent(hostActivity, webViewActivityClass)
					.putExtra("com.ixvino.android.tamtam/key._targetUrl", url));
		} else if (id == R.id.btn_news_view_share) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + url);
			startActivity(Intent.createChooser(sendIntent, getText(R.string.share)));
		} else if (id == R.id.news_view_picture) {
			startActivity(new Intent(hostActivity, pictureViewActivityClass)
					.putExtra("/key.imageview.picture.path", picPath));
		}
	}

	public void openNextItem() {
		openItem(nextItemId, currentItemIndex + 1, R.string.err_item_is_last);
	}

	public void openPreviousItem() {
		openItem(previousItemId, currentItemIndex - 1, R.string.err_item_is_first);
	}

	/**
	 * Replaces this fragment with one of the same class showing the given item, or shows the error
	 * when there is none. Back returns to this item.
	 */
	private void openItem(long itemId, int itemIndex, int errorResId) {
		if (itemId < 0) {
			AndroidUtils.makeToast(hostActivity, errorResId);
			return;
		}
		Bundle args = new Bundle(getArguments());
		args.putLong(KEY_ITEM_ID, itemId);
		args.putInt(KEY_ITEM_INDEX, itemIndex);
		Fragment fragment = getParentFragmentManager().getFragmentFactory()
				.instantiate(hostActivity.getClassLoader(), getClass().getName());
		fragment.setArguments(args);
		getParentFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
				.replace(R.id.news_view_frame, fragment)
				.addToBackStack(null)
				.commit();
	}

	/**
	 * Sends the item as an event to the app that handles com.ixvino.android.intent.action.SEND.
	 */
	protected void shareAsEvent() {
		String eventText = "<title>" + title + "</title>\n"
				+ "<description> <![CDATA[" + Html.fromHtml(summary).toString() + "]]></description>\n"
				+ " <link>" + url + "</link>";
		Intent sendIntent = new Intent("com.ixvino.android.intent.action.SEND");
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, "<item>" + eventText + "</item>");
		try {
			startActivity(sendIntent);
		} catch (Exception e) {
			Log.w(getClass().getName(), "Failed to launch share intent", e);
		}
	}

	/**
	 * Marks the item deleted, then shows the next item, else the previous one, else closes.
	 */
	protected void deleteItem() {
		ContentValues values = new ContentValues();
		values.put("deleted", 1);
		hostActivity.getContentResolver().update(itemUri, values, null, null);
		if (nextItemId >= 0) {
			openNextItem();
		} else if (previousItemId >= 0) {
			openPreviousItem();
		} else {
			hostActivity.finish();
		}
	}

	/**
	 * Redraws the picture and the summary once a picture has arrived.
	 */
	@Override
	public void pictureDownloadComplete(View pictureHolder) {
		if (pictureHolder != null) {
			pictureHolder.invalidate();
		}
		mSummaryText.invalidate();
	}
}
