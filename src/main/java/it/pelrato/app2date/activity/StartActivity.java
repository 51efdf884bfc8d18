/*
 * Acts as a launch activity: on each resume it reads the saved area code from the private
 * "settingsfileUC" preferences and falls back to a built-in default. It stores that code in the
 * application, starts MenuActivity with an events command URL built from that area's last saved
 * update date, and finishes. A license dialog requires both checkboxes to be ticked before the
 * accept button is enabled. Accepting records the license flag and then either calls initLocationM
 * or starts the menu. The load-result callbacks from ActivityWithHandler each log and throw,
 * because this activity does not process updates.
 */
package it.pelrato.app2date.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import it.pelrato.app2date.manager.ActManager;
import it.pelrato.app2date.util.HttpUtilApp;
import it.pelrato.skimobile.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StartActivity extends ActivityWithHandler implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Private preferences holding the area code, the license flag and the last update date for
	 * each area.
	 */
	private SharedPreferences settings;

	private static final String TAG = "StartActivity";

	private static final String LICENSE_CONFIG_KEY = "license";
	
	private Dialog dialog;
	/**
	 * Each flag tracks one license checkbox; accept is enabled only while both are true.
	 */
	private boolean isCh1 = false, isCh2 = false;
	
	private Button buttonAccept;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start);

		// This must be loaded here, because onResume reads it next.
		settings = this.getSharedPreferences("settingsfileUC", Context.MODE_PRIVATE);
		
		// Stores the application in the inherited application field used by onResume and
		// startMenuActivity.
		application = (HttpUtilApp) this.getApplication();
		
	}

	public void onStart() {
		super.onStart();
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Missing keys read as "", which the check below treats as no saved area.
		String uc = settings.getString("UC","");
		
		// Fall back to the default area when none is saved
		if ((uc == null)||("".equals(uc))) 
		{ 
			uc = "mdc_zbc8Y9f3cp8e";
		}
		
		this.application.setUC(uc);
				
			
		// Every resume ends by starting the menu and finishing this activity.
		this.startMenuActivity();
	}

	public void licenseDialog() {

		dialog = new Dialog(StartActivity.this);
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
		ch1.setChecked(false);
		ch2.setChecked(false);
		// Ids 1 and 2 let onCheckedChanged tell the two boxes apart.
		ch1.setOnCheckedChangeListener(this); ch1.setId(1);
		ch2.setOnCheckedChangeListener(this); ch2.setId(2);
		
		buttonAccept = (Button)licenseView.findViewById(R.id.licenseButtonAccept);
		Button buttonCancel = (Button)licenseView.findViewById(R.id.licenseButtonCancel);
		
		buttonAccept.setEnabled(false);
		
		WebView webView1 = (WebView) licenseView.findViewById(R.id.licenseWebView1);
		webView1.setVerticalScrollBarEnabled(true);
		webView1.loadData(html_one, "text/html", "utf-8");
		
		WebView webView2 = (WebView) licenseView.findViewById(R.id.licenseWebView2);
		webView2.setVerticalScrollBarEnabled(true);
		webView2.loadData(html_two, "text/html", "utf-8");
		
		dialog.addContentView(licenseView, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				StartActivity.this.finish();
			}
		});
		
		buttonAccept.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = settings.edit();
			    // commit() writes the flag synchronously before navigation continues.
			    editor.putBoolean(LICENSE_CONFIG_KEY, true);
			    editor.commit();
			    
			    // An empty area code leads to initLocationM; otherwise the menu starts at once.
			    if(application.getUC().equals("")) {
					initLocationM();
				} else {
			    	startMenuActivity();
			    }
			    dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		this.dialog.show();
		
		this.dialog.getWindow().setAttributes(lp);
		
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				boolean skipDefaultBackHandling = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (dialog != null) { 
						dialog.dismiss(); 
					}
					StartActivity.this.finish();
					skipDefaultBackHandling = true;
				}		
				return skipDefaultBackHandling;
			}});
	}
	
	private String readFile(BufferedReader reader) throws Exception {
		StringBuilder contents = new StringBuilder();
		
		String text = null;
		while ((text = reader.readLine()) != null) {
			contents.append(text);
		}
		return contents.toString();
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch(buttonView.getId()) {
			// For example, ticking box 1 only gives isCh1=true and isCh2=false, so accept stays
			// disabled; ticking box 2 as well enables it.
			case 1: this.isCh1 = isChecked; break;
			case 2: this.isCh2 = isChecked; break;
		}
		
		this.buttonAccept.setEnabled((isCh1)&&(isCh2));
		
	}

	
	@Override
	public void handleLoadOk() {
		Log.i(TAG,"Downloaded: "+tranzaktionCount);
		throw new UnsupportedOperationException("StartActivity does not prcess updates.");
	}

	@Override
	public void handleLoadFail() {
		Log.i(TAG+"-ERROR","On tranzaktion: "+tranzaktionCount);
		throw new UnsupportedOperationException("StartActivity does not prcess updates.");
	}

	@Override
	public void handleLoadNoResult() {
		Log.i(TAG,"NORES: "+tranzaktionCount);
		throw new UnsupportedOperationException("StartActivity does not prcess updates.");
		
	}

	@Override
	public Context getContext() {
		return this;
				
	}

	private void handleNext() {
		Log.d(TAG, "handleNext:"+tranzaktionCount);
		throw new UnsupportedOperationException("StartActivity does not prcess updates.");
		
	}
	
	/** Moves the progress dialog of the running sync; called from the download threads. */
	public static void updateProgressDialog(final int progress, final int max) {
		// The change is posted to the main looper, so download threads never touch the dialog
		// directly. The update is skipped when there is no dialog or it is not showing. setMax
		// runs first so the new progress is not clamped to the old maximum.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.setMax(max);
					progressDialog.setProgress(progress);
				}
			}
		});
	}

	private void startMenuActivity() {
		Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		// The date is looked up under the UC followed by "last_date_event_update", so UC "abc"
		// uses the key "abclast_date_event_update". It is "" if no date was ever saved.
		String url = this.makeCommandUrl("events", 
				this.settings.getString(this.application.getUC() + "last_date_event_update" , ""));
		intent.putExtra("url", url);

		ActManager.getInstance().findMajorAct();
		
		this.startActivity(intent);
		// Finishing removes this activity, so back from the menu does not return here.
		this.finish();
	}
}
