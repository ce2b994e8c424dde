package com.ixvino.android.tamtam.cameroon;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixvino.android.tamtam.cameroon.contentprovider.TamTamContentProvider;
import com.ixvino.android.tamtam.cameroon.db.SQLiteHelper;
import com.ixvino.android.tamtam.cameroon.utils.CategoriesUtils;
import com.ixvino.utils.Utils;

public class DrawerCategoriesListFragment extends BasicCategoriesListFragment  {

	protected int resRowLayoutId = R.layout.cat_row_drawer;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.getListView().setDivider(new ColorDrawable(this.getResources().getColor(R.color.silver)));
		this.getListView().setDividerHeight(1);
    }

    @Override
    protected void fillData() {
        // Fields from the database (projection)
        // Must include the _id column for the adapter to work
        String[] from = new String[] { "name", "name", "_id" };
        // Fields on the UI to which we map
        int[] to = new int[] { R.id.cat_icon, R.id.cat_label, R.id.cat_counter };

        this.getLoaderManager().initLoader(0, null, this);
        
        adapter = new SimpleCursorAdapter(hostActivity, this.resRowLayoutId, null, from, to, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				switch (view.getId()) {
				case R.id.cat_counter:
					int catId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					String categoryName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					int itemCount = getNumberOfItems(true, catId, categoryName);
					if (itemCount > 0) {
						((TextView) view).setText("" + itemCount);
						view.setVisibility(View.VISIBLE);
					}
					else {
						view.setVisibility(View.GONE);
					}
					return true;
				case R.id.cat_icon:
					String category = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					String internalFileName = Utils.string2assetFileName(category);
					int resourceId = getResources().getIdentifier(internalFileName, "drawable", hostActivity.getPackageName());
					if (resourceId == 0) {
						resourceId = R.drawable.tamtam_cameroon;
					}
					if (category != null && !category.equals("")) {

						Bitmap bmp = picsMap.get(category);
						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(getResources(), resourceId);
							if (bmp != null) {
								picsMap.put(category, bmp);
							}
						}
						if (bmp != null) {
							Log.v(this.getClass().getName(), "Successfully created bitmap for category " + category);
							ImageView imgView = (ImageView) view;
							imgView.setImageBitmap(bmp);
							imgView.setVisibility(View.VISIBLE);
						}
						else {
							Log.v(this.getClass().getName(), "Failed to create bitmap for image "+category + "! Disabling Imageview");
							view.setVisibility(View.GONE);
						}

						return true;
					}
					break;
				case R.id.cat_label:
					category = cursor.getString(cursor.getColumnIndexOrThrow("name"));
					int labelId = CategoriesUtils.getLabelIdForCategory(category);
					if (labelId > 0) {
						String labelString = getString(labelId);
						((TextView) view).setText(labelString);
						return true;
					}
					else
						Log.w(this.getClass().getName(), "Failed to find label ID for category "+category);
					break;
				default: return false;
				}

				return false;
			}

		});
		this.setListAdapter(adapter);
	}
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	DrawerLayout parent = getParentDrawerLayout(l.getParent());
    	if (parent != null)
    		parent.closeDrawer(hostActivity.findViewById(R.id.left_drawer));
    	super.onListItemClick(l, v, position, id);
    	
    }
    
    private DrawerLayout getParentDrawerLayout(ViewParent v) {
    	DrawerLayout res = null;
    	if (v instanceof DrawerLayout)
    		res = (DrawerLayout) v;
    	else {
    		if (v != null) {
    			ViewParent p = v.getParent();
    			if (p != null) {
    				res = getParentDrawerLayout(p);
    			}
    		}
    	}
    	return res;
	}
    
    
    

    private int getNumberOfItems(boolean unreadOnly, int categoryId, String categoryName) {
		String sel = "news.deleted = 0 AND is_active > 0";
		if (categoryId > 0) {
			sel += " AND (cat_id="+categoryId+this.getCatKeywordsDbSuffix(categoryId, categoryName);
		}
		if (unreadOnly) {
			sel += " AND is_read=0";
		}

		Cursor c = hostActivity.getContentResolver().query(TamTamContentProvider.CONTENT_URI_NEWS, new String[] { "_id" }, sel, null, null);
		int res = 0;
		if (c != null) {
			res = c.getCount();
			c.close();
		}
		return res;
	}	
    
    private String getCatKeywordsDbSuffix(int categoryId, String categoryName) {
    	SQLiteHelper dbhelper = new SQLiteHelper(hostActivity);
		StringBuilder res;
		
		String[] keywordsArray = dbhelper.getCategoryKeywords(categoryId);

		int length = keywordsArray.length;
		// Single quotes are doubled so they stay inside the SQL string literals
		String catName = categoryName == null ? null : categoryName.replace("'", "''");
		res = new StringBuilder(" OR title LIKE '% ").append(catName).append("%' OR title LIKE '").append(catName).append("%'");

		if (length > 0) {
			for (int j=0; j<length; j++) {
				String curKw = keywordsArray[j].trim().replace("'", "''");
				if (!"".equals(curKw)) {
					res.append(" OR ");
					res.append("title LIKE '% ").append(curKw).append("%' OR summary LIKE '% ").append(curKw).append("%' OR title LIKE '").append(curKw).append("%' OR summary LIKE '").append(curKw).append("%'");
				}
			}
		}
		return res.append(res).append(" collate nocase )").toString();
    }
}
