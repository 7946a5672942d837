/*
 * Lets the user pick a card face style from four image views, or leave for the theme or card back
 * pickers. The clicked view's id goes into faceId, and its matching value is written at once into
 * the shared Common.instance face setting. A single 300 ms select animation restarts itself at
 * each end on whichever view faceId names, so the highlight follows the latest click. On pause the
 * face setting is compared with the value read in onCreate, and only a change saves settings and
 * asks the front screen to reload.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aldebex.sol3dtab.cards.Images;

import unnamed.ErrorLogger;

public class DeckFaceChooser extends Activity
{
	/**
	 * Holds a layout view id, not a face setting value; onCreate fills it from faceIdForSetting
	 * before onResume passes it to findViewById.
	 */
	public int faceId = 0;
	public Animation selectAnimation;

	/**
	 * Stops the highlight on all five image views, so that after a restart only the view named by
	 * faceId pulses.
	 */
	public final void clearAnimations()
	{ // clear animations for everything
		findViewById(R.id.ivFcThemes).clearAnimation();
		findViewById(R.id.ivFcFaceHD).clearAnimation();
		findViewById(R.id.ivFcFaceBig).clearAnimation();
		findViewById(R.id.ivFcFaceDark).clearAnimation();
		findViewById(R.id.ivFcFaceOrig).clearAnimation();
	}

	/**
	 * Escape or Delete finishes the activity and returns true to consume the key; every other key
	 * goes through normal dispatch.
	 */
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
	 * Example: a stored setting of 4 gives the dark face view, and DownloadFace gives the themes
	 * image. Any value not listed falls back to the HD view, so the result is always an id that is
	 * in this layout.
	 */
	public final int faceIdForSetting() { // remap setting back to id
		switch (Common.instance.getCurrentFace()) {
			case Images.HDFace: return(R.id.ivFcFaceHD);
			case Images.BigFace: return(R.id.ivFcFaceBig);
			case Images.OrigFace: return(R.id.ivFcFaceOrig);
			case Images.DownloadFace: return(R.id.ivFcThemes);
			case 4: return(R.id.ivFcFaceDark);
		}
		return(R.id.ivFcFaceHD);
	}

	/**
	 * Ids other than the four face views still change faceId but leave the face setting untouched.
	 */
	public final void selectFace(int faceId) {
		this.faceId = faceId;
		if (faceId == R.id.ivFcFaceHD) {
			Common.instance.setCurrentFace(Images.HDFace);
		} else if (faceId == R.id.ivFcFaceBig) {
			Common.instance.setCurrentFace(Images.BigFace);
		} else if (faceId == R.id.ivFcFaceDark) {
			// The dark face is stored as the plain value 4, the same number faceIdForSetting maps
			// back to the dark view.
			Common.instance.setCurrentFace(4);
		} else if (faceId == R.id.ivFcFaceOrig) {
			Common.instance.setCurrentFace(Images.OrigFace);
		}
	}

	public int lastFaceSetting = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deck_face_chooser);
		Common.currentActivity = this;

		faceId = faceIdForSetting ();

		findViewById(R.id.ivFcThemes).setOnClickListener(clickListener);
		findViewById(R.id.tvFcThemes).setOnClickListener(clickListener);
	    findViewById(R.id.ivFcChangeBack).setOnClickListener(clickListener);
     	findViewById(R.id.tvFcChangeBack).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFaceHD).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFaceBig).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFaceDark).setOnClickListener(clickListener);
		findViewById(R.id.ivFcFaceOrig).setOnClickListener(clickListener);

		Common.instance.setupButton(R.id.bFcClose, clickListener);

		// create animation once
		selectAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select);
		selectAnimation.setRepeatMode(Animation.RESTART);
		// With no repeats the animation plays once, and its end listener restarts it on the
		// current faceId view, which makes the highlight loop and lets it move when faceId
		// changes.
		selectAnimation.setRepeatCount(0);
		selectAnimation.setDuration(300);
		selectAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Clearing first stops the previously highlighted face once the selection has
				// moved.
				clearAnimations();
				findViewById(faceId).startAnimation(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationStart(Animation animation)
			{

			}
		});

		// Snapshot that onPause compares against to decide whether anything needs saving.
		lastFaceSetting = Common.instance.getCurrentFace ();
	}

	public final View.OnClickListener clickListener = v -> {
        int viewId = v.getId();
        if (viewId == R.id.bFcClose) {
            finish();
        } else if (viewId == R.id.tvFcThemes || viewId == R.id.ivFcThemes) {
            finish();
            Common.openActivity(DeckThemes.class);
        } else if (viewId == R.id.tvFcChangeBack || viewId == R.id.ivFcChangeBack) {
            finish();
            Common.openActivity(DeckBackChooser.class);
        } else if ((viewId == R.id.ivFcFaceHD) || (viewId == R.id.ivFcFaceBig) || (viewId == R.id.ivFcFaceDark) || (viewId == R.id.ivFcFaceOrig)) {
            selectFace(v.getId());
        }
    };

	@Override
	public void onPause()
	{
		super.onPause();
		try {
			clearAnimations();
			// sync face if it's changed
			if (lastFaceSetting != Common.instance.getCurrentFace ()) { // setting changed
				Common.instance.settingsDirty = true;
				Common.instance.saveSettings ();
				if (Front.instance != null) {
					Front.instance.pendingReload = true;
				}
				// Taking a fresh snapshot means a later pause with no new change does not save
				// again.
				lastFaceSetting = Common.instance.getCurrentFace ();
			}
		} catch (Exception | Error error) { ErrorLogger.logException (error); }
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity = this;
		// onPause cleared every animation, so the highlight has to be started again here.
		clearAnimations();
		findViewById(faceId).startAnimation(selectAnimation);
	}
}
