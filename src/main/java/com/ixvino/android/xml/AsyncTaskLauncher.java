/*
 * Callback for a launching context, run once an XML task finishes.
 */
package com.ixvino.android.xml;

public interface AsyncTaskLauncher {
	
	void onPostExecute(Object task);

}
