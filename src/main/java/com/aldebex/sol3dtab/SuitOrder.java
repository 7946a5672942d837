package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ToggleButton;

/**
 * Suit order screen. The order and the sortBases toggle are saved when the screen stops.
 */
public class SuitOrder extends Activity
{
	@Override
	public boolean dispatchKeyEvent(KeyEvent evt) { // allow escape or delete to close the activity
		int keyCode = evt.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
			finish();
		} else {
			return(super.dispatchKeyEvent(evt));
		}
		return(true);
	}

	public SuitOrderView orderView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suitorder);
		Common.currentActivity = this;

		orderView = findViewById(R.id.sovSoSuitOrderView);

		Common.instance.findLargeTextView(R.id.tvSoTitle);
		Common.instance.setupToggleButton(R.id.cbSoSortBases, clickListener, Common.instance.sortBases);

		Common.instance.setupButton(R.id.bSoClose, clickListener);
	}

	public final View.OnClickListener clickListener = v -> {
        int viewId = v.getId();
        if (viewId == R.id.cbSoSortBases) { 
              Common.instance.sortBases = ((ToggleButton)v).isChecked();
        } else if (viewId == R.id.bSoClose) {
            finish();
        }
    };

	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity=this;

		// Reloads the suit order every time the screen becomes visible.
		orderView.resetSuits ();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// saveSuitOrder runs before saveSettings, so whatever it stores is included in the same
		// save. The sortBases toggle is saved here too, because its click marks nothing dirty.
		// The table places its foundations again on return.
		orderView.saveSuitOrder();
		Common.instance.settingsDirty = true;
		Common.instance.saveSettings();
		if (Front.instance != null) {
			Front.instance.pendingReload = true;
		}
	}

}
