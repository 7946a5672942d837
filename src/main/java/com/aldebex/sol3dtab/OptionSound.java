/*
 * Edits sound settings in Common.instance: a master sound checkbox, a volume seek bar and one
 * checkbox for each sound event. Checkbox clicks write their field at once. Volume changes from
 * the bar or from the hardware volume keys are clamped to 0 to 100 and kept in step with the bar.
 * The bzzzt sound plays when a drag ends or a volume key is released.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

public class OptionSound extends Activity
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
	 * One-shot full screen flag, consumed and reset in onCreate in the same way as in OptionMain.
	 */
	public static boolean fullscreenOnCreate;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options_sound);
		Common.currentActivity = this;

		if(fullscreenOnCreate) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		fullscreenOnCreate = false;

		Common.instance.setupCheckBox(R.id.cbOsSound, clickListener, Common.instance.soundEnabled);

		volumeBar = findViewById(R.id.sbOsVolume);
		// The progress is set before the listener is attached, so this first setProgress does not
		// pass through volumeChangeListener.
		volumeBar.setProgress(Common.instance.volume);
		volumeBar.setOnSeekBarChangeListener (volumeChangeListener);

		applyVolume();

		Common.instance.setupCheckBox(R.id.cbOsDeal, clickListener, Common.instance.playDealEnabled);
		Common.instance.setupCheckBox(R.id.cbOsTurnCard, clickListener, Common.instance.playTurnCardEnabled);
		Common.instance.setupCheckBox(R.id.cbOsWin, clickListener, Common.instance.playWinEnabled);
		Common.instance.setupCheckBox(R.id.cbOsShuffle, clickListener, Common.instance.playShuffleEnabled);
		Common.instance.setupCheckBox(R.id.cbOsBzzzt, clickListener, Common.instance.playBzzztEnabled);
		Common.instance.setupCheckBox(R.id.cbOsBase, clickListener, Common.instance.playBaseEnabled);
		Common.instance.setupCheckBox(R.id.cbOsFlipCard, clickListener, Common.instance.playFlipCardEnabled);

		Common.instance.setupButton(R.id.bOsClose, clickListener);

		findViewById(R.id.rlOsOutside).setOnClickListener(clickListener);
		findViewById(R.id.rlOsInside).setOnClickListener(clickListener);
	}

	/**
	 * Unlike OptionMain, these branches write their field and set no dirty flag.
	 */
	public final View.OnClickListener clickListener = v -> {
        int viewId = v.getId();
        if (viewId == R.id.cbOsSound) { 
            Common.instance.soundEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsDeal) { 
            Common.instance.playDealEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsTurnCard) { 
            Common.instance.playTurnCardEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsWin) { 
            Common.instance.playWinEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsShuffle) { 
            Common.instance.playShuffleEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsBzzzt) { 
            Common.instance.playBzzztEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsBase) { 
            Common.instance.playBaseEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.cbOsFlipCard) {
            Common.instance.playFlipCardEnabled = ((CheckBox) v).isChecked();
        } else if (viewId == R.id.bOsClose || viewId == R.id.rlOsOutside) {
            finish();
        }
    };

	public SeekBar volumeBar;

	public final void applyVolume() {
	}

	public final SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Clamps the new value into 0 to 100 before it is stored for good.
            Common.instance.volume = progress;
            if (Common.instance.volume < 0) {
                Common.instance.volume = 0;
            }
            if (Common.instance.volume > 100) {
                Common.instance.volume = 100;
            }
            applyVolume();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Plays once, when the drag ends, rather than on each progress step.
            Common.instance.playSound(Common.SOUND_BZZZT);
        }
    };

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Each press steps the volume by 1 and clamps it; for example, 100 plus one press gives
		// 101, which is set back to 100. Returning true consumes the key, so the volume keys
		// change this setting and skip their default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				Common.instance.volume++;
				if (Common.instance.volume > 100) {
					Common.instance.volume = 100;
				}
				volumeBar.setProgress(Common.instance.volume);
				applyVolume();
				return(true);
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				Common.instance.volume--;
				if (Common.instance.volume < 0) {
					Common.instance.volume = 0;
				}
				volumeBar.setProgress(Common.instance.volume);
				// setProgress also triggers onProgressChanged, which stores the same clamped value
				// again.
				applyVolume();
				return(true);
		}
		return(super.onKeyDown(keyCode, event));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Plays the bzzzt sound once, when a volume key is released, and consumes the release as
		// well.
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				Common.instance.playSound(Common.SOUND_BZZZT);
				return(true);
		}
		return(super.onKeyUp(keyCode, event));
	}

		@Override
		public void onPause()
		{
			super.onPause();
		}

		@Override
		public void onResume()
		{
			super.onResume();
			Common.currentActivity = this;
		}

}
