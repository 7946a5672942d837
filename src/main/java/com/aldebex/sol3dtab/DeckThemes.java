/*
 * Shows four downloadable card themes and the links to the face and back pickers. The stored theme
 * name is mapped to one image view id, which an 800 ms select animation pulses by restarting
 * itself at each end. Picking a theme stores its name, shows a short toast and closes the screen.
 * The first highlight waits until the first onResume after creation, through the animatePending
 * flag.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class DeckThemes extends Activity
{
	public Animation selectAnimation;
	public int selectedThemeId = 0;
	public boolean animatePending = false;

	public final void clearAnimations()
	{ // clear animations for everything
		findViewById(R.id.ivDdButterflies).clearAnimation();
		findViewById(R.id.ivDdFlowers).clearAnimation();
		findViewById(R.id.ivDdPrecious).clearAnimation();
		findViewById(R.id.ivDdSpace).clearAnimation();
	}

	/**
	 * Returns 0 when the stored name matches none of the four themes; a null name also gives 0,
	 * because the literal's equals returns false. Callers check for 0 before looking up a view.
	 */
	public final int themeIdForSetting() { // remap setting back to id
		int themeId = 0;

		if ("butterflies".equals(Common.instance.getCurrentThemesDeck())) {
			themeId=R.id.ivDdButterflies;
		}
		if ("flowers".equals(Common.instance.getCurrentThemesDeck())) {
			themeId=R.id.ivDdFlowers;
		}
		if ("precious".equals(Common.instance.getCurrentThemesDeck())) {
			themeId=R.id.ivDdPrecious;
		}
		if ("space".equals(Common.instance.getCurrentThemesDeck())) {
			themeId=R.id.ivDdSpace;
		}
		return themeId;
	}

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
	 * Clears every highlight, maps the current setting again, and starts the animation only when a
	 * theme view was found.
	 */
	public void refreshSelection () {
		clearAnimations();
		selectedThemeId = themeIdForSetting ();
		if (selectedThemeId != 0) {
			findViewById(selectedThemeId).startAnimation(selectAnimation);
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deck_themes);
		Common.currentActivity = this;

		if (Common.isLargeScreen()) {
			LinearLayout ll = findViewById(R.id.llDDinside);
			ViewGroup.LayoutParams lllp = ll.getLayoutParams();
			// Widens the inner layout by half of the amount the design width exceeds 1280; for
			// example, a design width of 1920 adds 320 to the width.
			lllp.width += (Common.designWidth - 1280) / 2;
			ll.setLayoutParams(lllp);
			ll.setPadding(Common.scaleForScreen(ll.getPaddingLeft()), Common.scaleForScreen(ll.getPaddingTop()),
				Common.scaleForScreen(ll.getPaddingRight()), Common.scaleForScreen(ll.getPaddingBottom()));
		}

		Common.instance.findSmallTextView(R.id.tvDdFacing).setOnClickListener(clickListener);
		findViewById(R.id.ivDdFacing).setOnClickListener(clickListener);
		Common.instance.findSmallTextView(R.id.tvDdBacking).setOnClickListener(clickListener);
		findViewById(R.id.ivDdBacking).setOnClickListener(clickListener);
		Common.instance.setupButton(R.id.bDdClose, clickListener);

		findViewById(R.id.tvDdButterflies).setOnClickListener(clickListener);
		findViewById(R.id.ivDdButterflies).setOnClickListener(clickListener);
		findViewById(R.id.tvDdFlowers).setOnClickListener(clickListener);
		findViewById(R.id.ivDdFlowers).setOnClickListener(clickListener);
		findViewById(R.id.tvDdPrecious).setOnClickListener(clickListener);
		findViewById(R.id.ivDdPrecious).setOnClickListener(clickListener);
		findViewById(R.id.tvDdSpace).setOnClickListener(clickListener);
		findViewById(R.id.ivDdSpace).setOnClickListener(clickListener);

		selectedThemeId = themeIdForSetting ();

		// force a delayed light up
		animatePending = true;

		// create animation once
		selectAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select);
		selectAnimation.setRepeatMode(Animation.RESTART);
		selectAnimation.setRepeatCount(0);
		// The animation must be created in onCreate before the first onResume, because
		// refreshSelection starts it.
		selectAnimation.setDuration(800);
		selectAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Unlike the face chooser, this handler does not clear other views first;
				// refreshSelection is the place that clears them.
				if (selectedThemeId != 0) {
					findViewById(selectedThemeId).startAnimation(animation);
				}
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
	}

	public final View.OnClickListener clickListener = v -> {
        int viewId = v.getId();
        if(viewId == R.id.bDdClose) {
            finish();
        } else if (viewId == R.id.tvDdFacing || viewId == R.id.ivDdFacing) {
            finish();
            Common.openActivity(DeckFaceChooser.class);
        } else if (viewId == R.id.tvDdBacking || viewId == R.id.ivDdBacking) {
            finish();
            Common.openActivity(DeckBackChooser.class);

        } else if (viewId == R.id.tvDdButterflies || viewId == R.id.ivDdButterflies) {
            // Each theme branch stores the name, shows that theme's toast and closes the screen,
            // so the highlight never has to move to a new theme here.
            Common.instance.selectThemesDeck("butterflies");
            Common.instance.showShortCustomToastResource(R.string.dl_Butterflies);
            finish();
        } else if (viewId == R.id.tvDdFlowers || viewId == R.id.ivDdFlowers) {
            Common.instance.selectThemesDeck("flowers");
            Common.instance.showShortCustomToastResource(R.string.dl_Flowers);
            finish();
        } else if (viewId == R.id.tvDdPrecious || viewId == R.id.ivDdPrecious) {
            Common.instance.selectThemesDeck("precious");
            Common.instance.showShortCustomToastResource(R.string.dl_Precious);
            finish();
        } else if (viewId == R.id.tvDdSpace || viewId == R.id.ivDdSpace) {
            Common.instance.selectThemesDeck("space");
            Common.instance.showShortCustomToastResource(R.string.dl_Space);
            finish();
        }
    };

	@Override
	public void onResume()
	{
		super.onResume();
		Common.currentActivity=this;
		if (animatePending) {
			animatePending = false;
			refreshSelection ();
		}

	}

	
}
