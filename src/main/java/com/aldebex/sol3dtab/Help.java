/*
 * Shows the help text full screen; it can be closed with the close button or with Escape or
 * Delete.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

public class Help extends Activity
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

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		Common.currentActivity = this;

		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The title shares the click listener, but only the close button's id has a branch, so a
		// tap on the title does nothing.
		findViewById(R.id.tvHeTitle).setOnClickListener(clickListener);

		Common.instance.findSmallTextView(R.id.tvHelpText);

		Common.instance.setupButton(R.id.bHeClose, clickListener);
	}

	public final View.OnClickListener clickListener = v -> {
        if(v.getId() == R.id.bHeClose) {
            finish();
        }
    };

	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity=this;
	}

}
