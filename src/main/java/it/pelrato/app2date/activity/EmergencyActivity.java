/*
 * Wires four buttons to the numbers in the emergency_numbers resource array and a fifth to the
 * area's info phone. Each button opens the dialer with the number filled in rather than placing
 * the call.
 */
package it.pelrato.app2date.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import it.pelrato.app2date.item.OperatorItem;
import it.pelrato.app2date.manager.AreaInfoManager;
import it.pelrato.skimobile.R;

/** Dials the public emergency numbers and the area's info phone. */
public class EmergencyActivity extends Activity {

	private static final int[] BUTTONS = { R.id.but_emg_1, R.id.but_emg_2, R.id.but_emg_3, R.id.but_emg_4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emergency);

		// The array must hold at least four entries, matched to BUTTONS by position; any further
		// entries are ignored.
		String[] numbers = getResources().getStringArray(R.array.emergency_numbers);
		for (int i = 0; i < BUTTONS.length; i++) {
			setDial(findViewById(BUTTONS[i]), numbers[i]);
		}

		OperatorItem areaInfo = AreaInfoManager.getAreaInfo(this);
		View infoButton = findViewById(R.id.but_emg_5);
		// getTel() turns an empty phone string into null, so an area without a number leaves the
		// fifth button disabled.
		if (areaInfo != null && areaInfo.getTel() != null) {
			setDial(infoButton, areaInfo.getTel());
		} else {
			infoButton.setEnabled(false);
		}
	}

	private void setDial(View button, final String number) {
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
			}
		});
	}

	public void backButtonPressed(View v) {
		finish();
	}
}
