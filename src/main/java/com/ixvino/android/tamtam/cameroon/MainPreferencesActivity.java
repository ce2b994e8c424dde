package com.ixvino.android.tamtam.cameroon;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.ixvino.android.AndroidUtils;

import java.util.List;

public class MainPreferencesActivity extends PreferenceActivity {
	
	
	
	/**
	 * A preference value change listener that records that the news source
	 * status has changed.
	 */
	private Preference.OnPreferenceChangeListener prefCheckBoxChangeListener = 
			new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			AndroidUtils.saveBooleanPreference(preference.getContext(), "com.ixvino.android.tamtam.cameroon/key.source.status.changed", true);
			return true;
		}
	};
	
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		final String AUTOMATICALLY_UPDATE_PREF_KEY = this.getString(R.string.pref_key_automatically_update);
		final String ONLY_SHOW_UNREAD_ITEMS_PREF_KEY = this.getString(R.string.pref_key_hide_read_items);
		final String DELETE_OLD_ITEMS_PREF_KEY = this.getString(R.string.pref_key_delete_old_items);
		final CheckBoxPreference deletePref = (CheckBoxPreference) this.findPreference(this.getString(R.string.pref_key_delete_old_items));
		final ListPreference delDaysPref = (ListPreference) this.findPreference(this.getString(R.string.pref_key_old_items_days));
		
		if (delDaysPref != null) {
			if (deletePref != null) {
				delDaysPref.setEnabled(deletePref.isChecked());
				
				deletePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if (preference.getKey().equals(DELETE_OLD_ITEMS_PREF_KEY)) {
							delDaysPref.setEnabled(!((CheckBoxPreference)preference).isChecked());
						}
						return true;
					}
					
				});
			}
			
			
			final String DELETE_OLD_VIDEO_ITEMS_PREF_KEY = this.getString(R.string.pref_key_videos_delete_old_items);
			final CheckBoxPreference videosDeletePref = (CheckBoxPreference) this.findPreference(this.getString(R.string.pref_key_videos_delete_old_items));
			final ListPreference delVideosDaysPref = (ListPreference) this.findPreference(this.getString(R.string.pref_key_videos_old_items_days));
			if (delVideosDaysPref != null) {
				if (videosDeletePref != null) {
					delVideosDaysPref.setEnabled(videosDeletePref.isChecked());
					
					videosDeletePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

						@Override
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							if (preference.getKey().equals(DELETE_OLD_VIDEO_ITEMS_PREF_KEY)) {
								delVideosDaysPref.setEnabled(!((CheckBoxPreference)preference).isChecked());
							}
							return true;
						}
						
					});
				}	
			}
		}
	}
	 
	/**
	 * Populate the activity with the top-level headers.
	 */

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.main_prefs_headers, target);
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return MainPrefsFragment.class.getName().equals(fragmentName) || VideosPrefsFragment.class.getName().equals(fragmentName);
	}

	/**
	 * This fragment shows the main preferences only.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class MainPrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceManager.setDefaultValues(this.getActivity(), R.xml.main_prefs_screen, false);
			addPreferencesFromResource(R.xml.main_prefs_screen);

			final String DELETE_OLD_ITEMS_PREF_KEY = this.getString(R.string.pref_key_delete_old_items);
			final CheckBoxPreference deletePref = (CheckBoxPreference) this.findPreference(this.getString(R.string.pref_key_delete_old_items));
			final ListPreference delDaysPref = (ListPreference) this.findPreference(this.getString(R.string.pref_key_old_items_days));
			if (delDaysPref != null && deletePref != null) {
				delDaysPref.setEnabled(deletePref.isChecked());
				deletePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				
					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if (preference.getKey().equals(DELETE_OLD_ITEMS_PREF_KEY)) {
							delDaysPref.setEnabled(!((CheckBoxPreference)preference).isChecked());
						}
						return true;
					}
				
				});
			}
		}
	}

	/**
	 * This fragment shows video preferences only.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static class VideosPrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PreferenceManager.setDefaultValues(this.getActivity(), R.xml.videos_prefs_screen, false);
			addPreferencesFromResource(R.xml.videos_prefs_screen);
			

			final String DELETE_OLD_ITEMS_PREF_KEY = this.getString(R.string.pref_key_videos_delete_old_items);
			final CheckBoxPreference deletePref = (CheckBoxPreference) this.findPreference(this.getString(R.string.pref_key_videos_delete_old_items));
			final ListPreference delDaysPref = (ListPreference) this.findPreference(this.getString(R.string.pref_key_videos_old_items_days));
			if (delDaysPref != null && deletePref != null) {
				delDaysPref.setEnabled(deletePref.isChecked());
				deletePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference, Object newValue) {
						if (preference.getKey().equals(DELETE_OLD_ITEMS_PREF_KEY)) {
							delDaysPref.setEnabled(!((CheckBoxPreference)preference).isChecked());
						}
						return true;
					}
					
				});
			}
		}
	}

}
