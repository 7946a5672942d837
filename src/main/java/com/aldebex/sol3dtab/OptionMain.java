/*
 * Edits the front screen options held in Common.instance: button visibility checkboxes, long click
 * actions, which side the deck is on, and button size and opacity seek bars. Checkbox and radio
 * clicks write their field at once and mark settings dirty. The two seek bars have no listeners
 * and are read only in onPause. The screen never saves settings itself; it only sets
 * settingsDirty.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;

public class OptionMain extends Activity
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

	/**
	 * Static one-shot flag: when it was set before this screen is created, the window goes full
	 * screen, and onCreate then resets it so later creations do not.
	 */
	public static boolean fullscreenOnCreate;

	public RadioButton leftRadio;
	public RadioButton rightRadio;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_main);
		Common.currentActivity = this;

		if (fullscreenOnCreate) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		fullscreenOnCreate = false;

		CheckBox cb = Common.instance.setupCheckBox(R.id.cbOmShowMenuButton, clickListener, Common.instance.showMenuButton);
		// if there's not a permanent menu key, hold the menu button to turn off or on
		ViewConfiguration config = ViewConfiguration.get(Common.instance);
		// With no hardware menu key the menu checkbox gets grey text and only a long press can
		// change it; a plain click keeps it checked.
		if (!config.hasPermanentMenuKey()) { // if there's not a permanent menu button, long tap to turn off
			cb.setLongClickable (true);
			cb.setTextColor (0xff4f4f4f);
			cb.setOnLongClickListener (longClickListener);
		}

		Common.instance.setupCheckBox(R.id.cbOmShowSoundButton, clickListener, Common.instance.showSoundButton);
		Common.instance.setupCheckBox(R.id.cbOmTimer, clickListener, Common.instance.timerEnabled);
		Common.instance.setupCheckBox(R.id.cbOmFrameScore, clickListener, Common.instance.frameScore);
		Common.instance.setupCheckBox(R.id.cbOmshowHintButton, clickListener, Common.instance.showHintButton);

		Common.instance.setupCheckBox(R.id.cbOmShowUndoButton, clickListener, Common.instance.showUndoButton);
		Common.instance.setupCheckBox(R.id.cbOmShowRedoButton, clickListener, Common.instance.showRedoButton);
		Common.instance.setupCheckBox(R.id.cbOmNewGameLongClickRight, clickListener, Common.instance.newGameLongClickRight);
		Common.instance.setupCheckBox(R.id.cbOmResetGameLongClickLeft, clickListener, Common.instance.resetGameLongClickLeft);

		leftRadio = Common.instance.setupRadioButton(R.id.rbOmLeft, clickListener, !Common.instance.deckOnRight);
		rightRadio = Common.instance.setupRadioButton(R.id.rbOmRight, clickListener, Common.instance.deckOnRight);

		buttonSizeBar = findViewById(R.id.sbOmButtonSize);
		// The starting values are kept so onPause marks settings dirty only when a bar was
		// actually moved.
		buttonSizeBar.setProgress(Common.instance.frontButtonsSize);
		initialButtonSize = Common.instance.frontButtonsSize;

		opaqueBar = findViewById(R.id.sbOmOpaque);
		opaqueBar.setProgress(Common.instance.frontAlpha);
		initialOpaque = Common.instance.frontAlpha;

		Common.instance.setupButton(R.id.bOmClose, clickListener);

		findViewById(R.id.rlOmOutside).setOnClickListener(clickListener);
		findViewById(R.id.rlOmInside).setOnClickListener(clickListener);
	}

	public SeekBar buttonSizeBar;
	public SeekBar opaqueBar;

	/**
	 * Flips the checkbox itself and returns true, so the long press is consumed and no plain click
	 * follows it.
	 */
	public final View.OnLongClickListener longClickListener = v -> {
        int viewId = v.getId();
        if (viewId == R.id.cbOmShowMenuButton) {
            CheckBox newCb = (CheckBox) v;
            newCb.setChecked(!newCb.isChecked());
            Common.instance.showMenuButton = newCb.isChecked();
            Common.instance.settingsDirty = true;
        }
        return (true);
    };
	public int initialButtonSize;
	public int initialOpaque;

	public final View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (viewId == R.id.cbOmShowMenuButton) {
				CheckBox newCb = (CheckBox) v;
				ViewConfiguration config = ViewConfiguration.get(Common.instance);
				// if there's not a permanent menu button, keep it on
				if (!config.hasPermanentMenuKey() && !newCb.isChecked()) {
					newCb.setChecked(true);
				}
				Common.instance.showMenuButton = newCb.isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmShowSoundButton) {
				Common.instance.showSoundButton = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmTimer) {
				Common.instance.timerEnabled = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmFrameScore) {
				Common.instance.frameScore = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmshowHintButton) {
				Common.instance.showHintButton = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;

			} else if (viewId == R.id.cbOmShowUndoButton) {
				Common.instance.showUndoButton = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmShowRedoButton) {
				Common.instance.showRedoButton = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmNewGameLongClickRight) {
				Common.instance.newGameLongClickRight = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.cbOmResetGameLongClickLeft) {
				Common.instance.resetGameLongClickLeft = ((CheckBox) v).isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.rbOmLeft) {
				// Each radio branch derives deckOnRight from the radio that was clicked, so both
				// branches agree on the same value.
				Common.instance.deckOnRight = !leftRadio.isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.rbOmRight) {
				Common.instance.deckOnRight = rightRadio.isChecked();
				Common.instance.settingsDirty = true;
			} else if (viewId == R.id.bOmClose || viewId == R.id.rlOmOutside) {
				finish();
			}
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		// Example: a size of 50 at creation and 60 now stores 60 and sets the dirty flag; an
		// unchanged bar stores its value without setting it.
		Common.instance.frontButtonsSize = buttonSizeBar.getProgress();
		if (Common.instance.frontButtonsSize != initialButtonSize) {
			Common.instance.settingsDirty = true;
		}
		Common.instance.frontAlpha = opaqueBar.getProgress();
		if (Common.instance.frontAlpha != initialOpaque) {
			Common.instance.settingsDirty = true;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
	}

}
