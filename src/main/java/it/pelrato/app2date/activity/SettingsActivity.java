/*
 * Builds a preference screen from R.xml.preferences and fills the area list from the areas stored
 * in the application's database. Index 0 of that list is an automatic-detection entry, and the
 * area whose code matches the application's current UC is preselected. Choosing an area finishes
 * the activity with MenuActivity's area-switch result and a "uc" extra; tapping update finishes it
 * with the update result, so the caller acts on either choice. The license preference opens a
 * view-only dialog with two raw HTML texts, and closing that dialog or pressing back also finishes
 * this screen.
 */
package it.pelrato.app2date.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import it.pelrato.app2date.item.AreaItem;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
	private static final String TAG = "Settings";

	/**
	 * Replaced with a fresh list by getAreas on each onCreate.
	 */
	private List<AreaItem> listAreas;
	
	private Dialog dialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// Select areas
		Preference areasPref = this.findPreference("areasPref");
		// The area list is only filled when the preference really is a ListPreference.
		if (areasPref instanceof ListPreference) {
			
			this.getAreas();
			
			// nAreas starts at 1 to reserve the automatic-detection slot. nSelected stays 0, the
			// automatic entry, when no stored area matches the current UC.
			int nAreas = 1, nSelected = 0;

			HttpUtilApp app = (HttpUtilApp) this.getApplication();

			if (listAreas != null) {
				if (listAreas.size() > 0) {
					// For example, 3 stored areas give 4 entries: index 0 is automatic and indexes
					// 1 to 3 are the areas in list order.
					nAreas = listAreas.size() + 1;
				}
			}

			String[] entries = new String[nAreas];
			String[] entryValues = new String[nAreas];

			entries[0] = this.getResources().getText(R.string.AutomaticAreaDetection).toString();
			entryValues[0] = "0";

			for (int i = 1; i < nAreas; i++) {
				entries[i] = listAreas.get(i - 1).getTitle();
				
				String areaUc = listAreas.get(i - 1).getUC();
				entryValues[i] = areaUc;

				// Areas with a null code are never selected. If several codes match the current
				// UC, the last match wins.
				if ((areaUc!=null)&&(areaUc.equals(app.getUC()))) nSelected = i;
			}

			ListPreference listAreasPref = (ListPreference) areasPref;
			listAreasPref.setEntries(entries);
			listAreasPref.setEntryValues(entryValues);
			
			Log.d(TAG, "Selected area: "+entries[nSelected]+", "+entryValues[nSelected]);
			listAreasPref.setSummary(entries[nSelected]);
			listAreasPref.setValue(entryValues[nSelected]);

			Preference.OnPreferenceChangeListener listener = new Preference.OnPreferenceChangeListener() {
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Log.d(TAG, "New value: " + newValue);
					// The launching intent is reused as the result data. newValue is the chosen
					// entry value, such as "0" for automatic detection or an area code.
					Intent resIntent = getIntent();
					resIntent.putExtra("uc", newValue.toString());
					setResult(MenuActivity.SETTINGS_RESULT_AREA_SWITCH, resIntent);
					finish();
					return true;
				}
			};

			listAreasPref.setOnPreferenceChangeListener(listener);
		}

		// Update
		Preference updatePref = this.findPreference("updatePref");
		updatePref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The update result carries no data; the caller only needs the result
						// code.
						setResult(MenuActivity.SETTINGS_RESULT_UPDATE);
						finish();
						return false;
					}
				});

		// License
		Preference licensePref = this.findPreference("licensePref");
		licensePref
		.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				licenseDialog();
				return false;
			}
		});
		
		
	}

	
	public void showSucToast(String date) {
		Toast.makeText(this, "Aggiornato " + date, Toast.LENGTH_LONG).show();
	}

	/**
	 * Lines are joined with no separator, so "a" and "b" become "ab"; this is harmless for HTML
	 * whitespace. The reader is not closed here, so the caller closes it.
	 */
	public String readFile(BufferedReader reader) throws Exception {
		StringBuilder contents = new StringBuilder();

		String text = null;
		while ((text = reader.readLine()) != null) {
			contents.append(text);
		}
		return contents.toString();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Load list of areas
	 */
	private List<AreaItem> getAreas() {
		HttpUtilApp application = (HttpUtilApp) this.getApplication();

		// A new list on each call keeps repeated calls from duplicating areas.
		this.listAreas = new ArrayList<AreaItem>();
		this.listAreas.addAll(application.getDb().getALLAreasFromDB());

		return this.listAreas;
	}
	
	
	/**
	 * Info about license and privacy
	 */
	public void licenseDialog() {

		// The dialog is kept in a field so the close button's listener can dismiss it.
		dialog = new Dialog(SettingsActivity.this);
		dialog.setTitle(R.string.License);

		try {
		View licenseView = this.getLayoutInflater().inflate(R.layout.license, null);
		
		InputStream htmlStream = this.getResources().openRawResource(R.raw.license_t_one);
		
		BufferedReader readerOne = new BufferedReader(new InputStreamReader(htmlStream,"UTF-8"));
		String html_one = this.readFile(readerOne);	
		htmlStream.close(); readerOne.close();
		
		htmlStream = this.getResources().openRawResource(R.raw.license_t_two);
		BufferedReader readerTwo = new BufferedReader(new InputStreamReader(htmlStream,"UTF-8"));
		String html_two = this.readFile(readerTwo);	
		htmlStream.close(); readerTwo.close();
		
		CheckBox ch1 = (CheckBox)licenseView.findViewById(R.id.licenseCheckBox1);
		CheckBox ch2 = (CheckBox)licenseView.findViewById(R.id.licenseCheckBox2);
		// Both boxes are ticked and disabled because this is only a view of the terms. The accept
		// button is hidden, and the cancel button is relabelled Ok.
		ch1.setChecked(true); ch1.setEnabled(false);
		ch2.setChecked(true); ch2.setEnabled(false);
		
		Button buttonClose = (Button)licenseView.findViewById(R.id.licenseButtonCancel);
		buttonClose.setText(R.string.Ok);
		
		Button buttonAccept = (Button)licenseView.findViewById(R.id.licenseButtonAccept);
		buttonAccept.setVisibility(View.INVISIBLE);
		
		WebView webView1 = (WebView) licenseView.findViewById(R.id.licenseWebView1);
		webView1.setVerticalScrollBarEnabled(true);
		webView1.loadData(html_one, "text/html", "utf-8");
		
		WebView webView2 = (WebView) licenseView.findViewById(R.id.licenseWebView2);
		webView2.setVerticalScrollBarEnabled(true);
		webView2.loadData(html_two, "text/html", "utf-8");
		
		dialog.addContentView(licenseView, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));

		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				SettingsActivity.this.finish();
			}
		});

		// The window's current attributes are copied and widened to fill the screen. They are
		// applied after show(), once the dialog window is on screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		this.dialog.show();
		
		this.dialog.getWindow().setAttributes(lp);
		
		}
		catch(Exception e) {
			// If reading or inflating fails, the trace is printed and the key listener below is
			// still attached to the dialog.
			e.printStackTrace();
		}
		
		// The dialog parameter shadows the field. Back dismisses the dialog, finishes the settings
		// screen and returns true to consume the key; any other key returns false and gets default
		// handling.
		this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				boolean skipDefaultBackHandling = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null) { 
						dialog.dismiss(); 
					}
					SettingsActivity.this.finish();
					skipDefaultBackHandling = true;
				}		
				return skipDefaultBackHandling;
			}});
	}
}
