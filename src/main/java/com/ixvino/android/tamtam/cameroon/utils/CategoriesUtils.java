/*
 * Maps a stored category value to the string resource id of its display label.
 */
package com.ixvino.android.tamtam.cameroon.utils;

import com.ixvino.android.tamtam.cameroon.R;

public class CategoriesUtils {
	
	// function to find the resource id of the string label from the category value
	public static int getLabelIdForCategory(String catVal) {
		// Stays 0 for any value not listed; matching is exact and case-sensitive, so "Sports"
		// yields 0.
		int lblID = 0;
		
		// Calling equals on catVal makes a null value throw NullPointerException.
		if(catVal.equals("news")){
			lblID = R.string.news;
		}else if(catVal.equals("society")){
			lblID = R.string.society;
		}else if(catVal.equals("show-biz")){
			lblID = R.string.showbiz;
		}else if(catVal.equals("sports")){
			lblID = R.string.sports;
		}else if(catVal.equals("science&technologies")){
			lblID = R.string.science_and_tech;
		}else if(catVal.equals("economy")){
			lblID = R.string.economy;
		}else if(catVal.equals("fashion")){
			lblID = R.string.fashion;
		}else if(catVal.equals("ladies corner")){
			lblID = R.string.ladies_corner;
		}else if(catVal.equals("miscelleanous")){
			lblID = R.string.misc;
		}
		
		return lblID;
	}
	
}
