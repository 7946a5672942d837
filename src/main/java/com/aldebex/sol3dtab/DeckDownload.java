/*
 * Activity screen listing two downloadable card decks, "precious" and "space", together with the
 * current card face and back images. It lets the user select, download or delete a deck, or send a
 * suggestion email. onCreate wires nearly every view to one shared click listener and sets
 * _refreshControls, so the following onResume calls updateControls once. updateControls reads
 * Downloader.DeckInstalled and the current themes deck to set each deck's label and button text.
 * It then starts a one-shot highlight animation whose end listener restarts it on whichever deck
 * is selected at that moment. Tapping an uninstalled deck passes its name through
 * Downloader.DeckName, opens Downloader and re-arms the refresh flag, so this screen updates when
 * it resumes.
 */
package com.aldebex.sol3dtab;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldebex.sol3dtab.utils.Internet;

public class DeckDownload extends Activity {

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static DeckDownload self = null;
	/**
	 * Shown as the number before the dl_points text while the "precious" deck is not installed;
	 * with 0 the label reads "0 " followed by that string.
	 */
	private static final int PreciousPoints = 0;
	private static final int SpacePoints = 0;
	
	/**
	 * View id of the deck image to highlight, or 0 when the current themes deck is neither
	 * "precious" nor "space".
	 */
	private int mDownloadSelected = 0;

	private Animation mAnimHighlight;

	private TextView tvDdPreciousInfo;
	private ImageView ivDdBacking;
	private Button bDdPreciousAction;
	private TextView tvDdSpaceInfo;
	private Button bDdSpaceAction;

	private ImageView ivDdFacing;

	/**
	 * Set in onCreate and promptToDownloadDeck and consumed by onResume, so updateControls runs
	 * after creation and after returning from the download screen, not on every resume.
	 */
	private boolean _refreshControls = false;


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deck_download);

		self = this;
		Common.currentActivity = this;

		// Landscape is locked only when Common.Gingerbread() returns true.
		if (Common.Gingerbread()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		getWindow().getAttributes().windowAnimations = R.style.Fade;

		Common.instance.findTextViewWithSize(R.id.tvDdDownloadDeck, 60);

		Common.instance.findMediumTextView(R.id.tvDdFacing)
			.setOnClickListener(mOnClick);
		
		ivDdFacing = findViewById(R.id.ivDdFacing);
		ivDdFacing
			.setOnClickListener(mOnClick);

		Common.instance.findMediumTextView(R.id.tvDdBacking)
			.setOnClickListener(mOnClick);
		
		ivDdBacking = findViewById(R.id.ivDdBacking);
		ivDdBacking
			.setOnClickListener(mOnClick);

		findViewById(R.id.ivDdReflectedProductions)
			.setOnClickListener(mOnClick);
		// On designs 320 or less high, the banner is hidden and the options scroll view loses its
		// padding to make room.
		if (Common.designHeight <= 320){
			findViewById(R.id.ivDdReflectedProductions).setVisibility(View.GONE);
			findViewById(R.id.svDdOptions).setPadding(0, 0, 0, 0);
		}

		Common.instance.setupButton(R.id.bDdClose, mOnClick);

		Common.instance.findMediumTextView(R.id.tvDdPrecious)
			.setOnClickListener(mOnClick);

		findViewById(R.id.ivDdPrecious)
			.setOnClickListener(mOnClick);
		
		tvDdPreciousInfo = Common.instance.findSmallTextView(R.id.tvDdPreciousInfo);
		tvDdPreciousInfo
			.setOnClickListener(mOnClick);

		bDdPreciousAction = Common.instance.setupButton(R.id.bDdPreciousAction, mOnClick);

		Common.instance.findMediumTextView(R.id.tvDdSpace)
			.setOnClickListener(mOnClick);

		findViewById(R.id.ivDdSpace)
			.setOnClickListener(mOnClick);

		tvDdSpaceInfo = Common.instance.findSmallTextView(R.id.tvDdSpaceInfo);;
		tvDdSpaceInfo
			.setOnClickListener(mOnClick);;

		bDdSpaceAction = Common.instance.setupButton(R.id.bDdSpaceAction, mOnClick);

		Common.instance.findMediumTextView(R.id.tvDdDevelop1)
			.setOnClickListener(mOnClick);

		findViewById(R.id.ivDdDevelop1)
			.setOnClickListener(mOnClick);

		Common.instance.findSmallTextView(R.id.tvDdDevelop1Info)
			.setOnClickListener(mOnClick);;

		Common.instance.setupButton(R.id.bDdDevelop1Action, mOnClick);

		Common.instance.findMediumTextView(R.id.tvDdDevelop2)
			.setOnClickListener(mOnClick);

		findViewById(R.id.ivDdDevelop2)
			.setOnClickListener(mOnClick);

		Common.instance.findSmallTextView(R.id.tvDdDevelop2Info)
			.setOnClickListener(mOnClick);;

		Common.instance.setupButton(R.id.bDdDevelop2Action, mOnClick);

		Common.instance.findMediumTextView(R.id.tvDdDevelop3)
			.setOnClickListener(mOnClick);

		findViewById(R.id.ivDdDevelop3)
			.setOnClickListener(mOnClick);

		Common.instance.findSmallTextView(R.id.tvDdDevelop3Info)
			.setOnClickListener(mOnClick);;

		Common.instance.setupButton(R.id.bDdDevelop3Action, mOnClick);

		mDownloadSelected = currentDownloadViewID();

		_refreshControls = true;

		mAnimHighlight = AnimationUtils.loadAnimation(this, R.anim.card_select);
		// With a repeat count of 0 each run plays once for 300 ms. Repetition comes from
		// onAnimationEnd, which restarts the animation on the deck selected at that moment, so the
		// highlight follows a change of selection.
		mAnimHighlight.setRepeatMode(Animation.RESTART);
		mAnimHighlight.setRepeatCount(0);
        mAnimHighlight.setDuration(300);
        mAnimHighlight.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing first ensures a deck that was just deselected stops pulsing before the
				// animation restarts elsewhere.
				clearAllAnims();
		        if (mDownloadSelected != 0){
		        	findViewById(mDownloadSelected).startAnimation(animation);
		        }
			}
		});

	}//---------------------------------------------------------------------


	@Override
	public void onResume(){
		super.onResume();
		Common.currentActivity = this;
		if (_refreshControls){
			// Cleared before updateControls, so later resumes skip the refresh until
			// promptToDownloadDeck arms it again.
			_refreshControls = false;
			updateControls();
		}
	}//---------------------------------------------------------------------

	
	private void clearAllAnims() {
		findViewById(R.id.ivDdPrecious).clearAnimation();
		findViewById(R.id.ivDdSpace).clearAnimation();
		findViewById(R.id.tvDdDevelop1).clearAnimation();
		findViewById(R.id.tvDdDevelop2).clearAnimation();
		findViewById(R.id.tvDdDevelop3).clearAnimation();
	}//---------------------------------------------------------------------


	/**
	 * Returns 0 for a null or unknown deck name; the two checks are exclusive, so their order does
	 * not matter.
	 */
	private int currentDownloadViewID() {
        int r = 0;
        if ("precious".equals(Common.instance.getCurrentThemesDeck())){
        	r = R.id.ivDdPrecious;
        }
        if ("space".equals(Common.instance.getCurrentThemesDeck())){
        	r = R.id.ivDdSpace;
        }
        return r;
	}//---------------------------------------------------------------------


	public void updateControls() {
		// Bitmap loading failures, including Errors such as OutOfMemoryError, are swallowed so the
		// image view keeps its previous picture.
		try{
			ivDdFacing.setImageBitmap(Common.instance.currentFaceBmp()); //face
		} catch (Exception e){
			//keep the current image
		} catch (Error e){
			//keep the current image
		}

		try{
			ivDdBacking.setImageBitmap(Common.instance.currentDeckBmpOption()); //back
		} catch (Exception e){
			//keep the current image
		} catch (Error e){
			//keep the current image
		}
		
		// An installed deck shows the Installed text and an Uninstall button; otherwise it shows
		// its points text and a Download button.
		if (Downloader.DeckInstalled("precious")){
			tvDdPreciousInfo.setText(R.string.dl_Installed);
			bDdPreciousAction.setText(R.string.dl_Uninstall);
		} else {
			tvDdPreciousInfo.setText("" + PreciousPoints + " " + getText(R.string.dl_points).toString());
			bDdPreciousAction.setText(R.string.dl_Download);			
		}

		if (Downloader.DeckInstalled("space")){
			tvDdSpaceInfo.setText(R.string.dl_Installed);
			bDdSpaceAction.setText(R.string.dl_Uninstall);
		} else {
			tvDdSpaceInfo.setText("" + SpacePoints + " " + getText(R.string.dl_points).toString());
			bDdSpaceAction.setText(R.string.dl_Download);			
		}

		// Clearing first stops any old highlight, then the animation restarts on the current
		// selection; with 0 nothing animates.
		clearAllAnims();
		mDownloadSelected = currentDownloadViewID();
        if (mDownloadSelected != 0){
        	findViewById(mDownloadSelected).startAnimation(mAnimHighlight);
        }

	}//---------------------------------------------------------------------


	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each deck's title, image, info text and action button all map to the same branch, so
			// any of them acts on that deck.
			int id = v.getId();
			if (id == R.id.bDdClose){
				finish();
			} else if (id == R.id.ivDdReflectedProductions){
				Internet.AnalyticsMyBanner("SamExample");
				Common.instance.browseTo(getText(R.string.reflectedproductions_webpage).toString());
			} else if (id == R.id.tvDdFacing || id == R.id.ivDdFacing){
				// finish is called before opening the chooser, so going back from the chooser does
				// not return to this screen.
				finish();
				Common.openActivity(DeckFaceChooser.class);
			} else if (id == R.id.tvDdBacking || id == R.id.ivDdBacking){
				finish();
				Common.openActivity(DeckBackChooser.class);
			} else if (id == R.id.bDdPreciousAction || id == R.id.tvDdPrecious || id == R.id.tvDdPreciousInfo || id == R.id.ivDdPrecious){
				// For an installed deck only the action button prompts deletion; tapping its
				// title, image or info selects it and refreshes the highlight at once.
				if (Downloader.DeckInstalled("precious")){
					if (id == R.id.bDdPreciousAction){
						Common.instance.promptToDeleteDeck("precious");
					} else {
						Common.instance.selectThemesDeck("precious");
						updateControls();
					}
				} else {
					//not installed
					promptToDownloadDeck("precious"); //which triggers refreshControls
				}
			} else if (id == R.id.bDdSpaceAction || id == R.id.tvDdSpace || id == R.id.tvDdSpaceInfo || id == R.id.ivDdSpace){
				if (Downloader.DeckInstalled("space")){
					if (id == R.id.bDdSpaceAction){
						Common.instance.promptToDeleteDeck("space");
					} else {
						Common.instance.selectThemesDeck("space"); 
						updateControls();
					}
				} else {
					//not installed
					promptToDownloadDeck("space"); //which triggers refreshControls
				}
			} else if (id == R.id.bDdDevelop1Action || id == R.id.tvDdDevelop1 || id == R.id.ivDdDevelop1 || id == R.id.tvDdDevelop1Info || 
					id == R.id.bDdDevelop2Action || id == R.id.tvDdDevelop2 || id == R.id.ivDdDevelop2 || id == R.id.tvDdDevelop2Info ||
					id == R.id.bDdDevelop3Action || id == R.id.tvDdDevelop3 || id == R.id.ivDdDevelop3 || id == R.id.tvDdDevelop3Info){
				// All three placeholder entries send the same email to the address in
				// R.string.email, with the subject built from the Download and Suggestions strings
				// plus a trailing space and an empty body.
				Common.instance.sendEmail(getText(R.string.email).toString(), getText(R.string.dl_Download).toString() + " " + getText(R.string.dl_Suggestions).toString() + " ", "");
			}
		}
	};//---------------------------------------------------------------------


	private void promptToDownloadDeck(String deckName) {
		// The deck name travels to the Downloader activity through this static field, so it must
		// be set before the activity is opened.
		Downloader.DeckName = deckName;
		_refreshControls = true;
		Common.openActivity(Downloader.class);
	}//---------------------------------------------------------------------

}//=====================================================================
