/*
 * Shows the About screen: a title with the app version, tappable text links that open web pages or
 * start an email, a difficulty button and a close button. A single click listener handles all of
 * these and switches on the view id. onCreate connects every view to that listener and registers
 * the activity in Common.currentActivity. onResume repeats that registration, so the shared
 * helpers in Common keep targeting this screen when it returns to the front. The Escape and Delete
 * keys close the screen the same way the close button does.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import com.aldebex.sol3dtab.solve.Solve;

import unnamed.Errors;

public class About extends Activity {

	/**
	 * Handle keypad input
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Escape and Delete are consumed here and close the screen; every other key goes on to the
		// default dispatch.
		if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
			this.finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Handle clicks on the links and buttons
	 */
	public final View.OnClickListener clickListener =  view -> {
        int id = view.getId();
        if (id == R.id.tvAboutText2) {
            Common.instance.browseTo(About.this.getText(R.string.url_playstore).toString());
        } else if (id == R.id.tvAboutText3) {
            Common.instance.browseTo(About.this.getText(R.string.url_publisher).toString());
        } else if (id == R.id.tvAboutText4) {
            Common.instance.browseTo(About.this.getText(R.string.url_privacy_policy).toString());
        } else if (id == R.id.ivAboutImage || id == R.id.tvAbEmail) {
            Common.instance.sendEmail(About.this.getText(R.string.email).toString(),
                    About.this.getText(R.string.About) + " " + About.this.getText(R.string.app_name) + "  ("
                            + Common.instance.version + ")", "");
        } else if (id == R.id.tvAbWebpage) {
            Common.instance.browseTo(About.this.getText(R.string.webpagelink).toString());
        } else if (id == R.id.bAboutDifficulty) {
            // The numeric difficulty is shown only when winnable games are on and a solver
            // instance exists. The dialog adds 50 to mDifficulty, so a value of 20 is reported as
            // 70. Otherwise a fixed explanatory message is shown instead.
            if (Common.instance.winnableGames && Solve.self != null) {
                Common.instance.showMessageDialog(
                        About.this.getText(R.string.about_difficulty).toString(),
                        About.this.getText(R.string.about_diff_diag1) + " "
                                + (Solve.self.mDifficulty + 50) + " "
                                + About.this.getText(R.string.about_diff_diag2));
            } else {
                Common.instance.showMessageDialog(
                        About.this.getText(R.string.about_difficulty).toString(),
                        About.this.getText(R.string.about_diff_diag3));
            }
        } else if (id == R.id.bAbClose) {
            About.this.finish();
        }
	};

	/**
	 * Called when the Activity is initially created
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		Common.currentActivity = this;

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set title text and version
		TextView textView = Common.instance.findMediumTextView(R.id.tvAbTitle);
		// Locale.US keeps the formatting independent of the device locale; the title reads the
		// About label, two spaces, then the version in parentheses.
		textView.setText(String.format(Locale.US, "%s  (%s)", getText(R.string.About), Common.instance.version));

		// Setup text fields:

		// Version number field
		textView = Common.instance.findSmallTextView(R.id.tvAboutText1);

		// Find playstore text field and setup
		textView = Common.instance.findSmallTextView(R.id.tvAboutText2);
		textView.setOnClickListener(clickListener);

		// Download text field and setup
		textView = Common.instance.findSmallTextView(R.id.tvAboutText3);
		textView.setOnClickListener(clickListener);

		// Privacy policy text field and setup
		textView = Common.instance.findSmallTextView(R.id.tvAboutText4);
		// The privacy link is made clickable and given a green glow only when Common.isEnglish()
		// holds; in other languages it is set to GONE, so it takes no space in the layout.
		if (Common.isEnglish()) {
			textView.setOnClickListener(clickListener);
			textView.setShadowLayer(4, 0, 0, Color.parseColor("#00FF00"));
			textView.setTextColor(Color.parseColor("#001F00"));
		} else {
			textView.setVisibility(View.GONE);
		}

		// Find image and setup
		ImageView imageView = findViewById(R.id.ivAboutImage);
		imageView.setOnClickListener(clickListener);

		// Handle e-mail me
		textView = Common.instance.findSmallTextView(R.id.tvAbEmail);
		textView.setOnClickListener(clickListener);

		// Handle webpage
		textView = Common.instance.findSmallTextView(R.id.tvAbWebpage);
		textView.setOnClickListener(clickListener);

		// Handle set difficulty button
		Common.instance.setupButton(R.id.bAboutDifficulty, clickListener);

		// Handle close button
		Common.instance.setupButton(R.id.bAbClose, clickListener);

		// Crashlytics test
		final TextView tvAbDebug = findViewById(R.id.tvAbDebug);
		// The debug label works as a two-step switch: it starts as R, the first long press shows
		// its text in a toast and flips it to T, and a long press while it reads T calls
		// Errors.fail.
		tvAbDebug.setText("R");
		tvAbDebug.setOnLongClickListener(v -> {
            Common.instance.showShortToast(tvAbDebug.getText());
            if (!"T".contentEquals(tvAbDebug.getText())) {
                tvAbDebug.setText("T");
                return true;
            } else {
                Errors.fail("Crashlytics Test");
            }
            // Reached only if Errors.fail returns; false leaves the long press unconsumed.
            return false;
        });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered again on every resume because other activities, such as the chooser and the
		// cropper, overwrite Common.currentActivity in their own onCreate.
		Common.currentActivity = this;
	}

}
