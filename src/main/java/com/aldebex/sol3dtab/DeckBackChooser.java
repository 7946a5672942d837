/*
 * Lets the player pick a card back from a grid of image views or make a custom one. selectCard
 * maps each view id to a deck index in Common, and getSavedCardId maps the index back to a view
 * id. selectedId holds the chosen view, and a selection animation restarts itself from its end
 * listener on whichever view selectedId names, so the highlight follows the selection. Tapping the
 * custom tile opens Cropper with request code 100, and a successful result refreshes the small
 * custom preview and selects it. Tapping an already selected standard card closes the screen, and
 * settings are saved whenever the activity stops.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldebex.sol3dtab.cards.Images;

import unnamed.ErrorLogger;

/**
 * Handles Deck selection - including a custom selector and drawing 
 */
public class DeckBackChooser extends Activity {
    /**
     * Replaced in onCreate by the view that matches the saved deck; 0 means no card view is
     * selected.
     */
    public int selectedId = R.id.ivBcMix1;    
    /**
     * One animation instance is shared by every card view; only one view runs it at a time,
     * because each restart first clears all card animations.
     */
    public Animation selectAnimation;
    public TextView customLabel;
    /**
     * This is the clickable custom tile itself as well as its thumbnail.
     */
    public ImageView customPreview;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
            finish();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Stops the animation on all eighteen card views, including the custom tile, so that only the
     * view it is restarted on keeps moving.
     */
    public final void clearCardAnimations() {
        findViewById(R.id.ivBcBlue1).clearAnimation();
        findViewById(R.id.ivBcBlue2).clearAnimation();
        findViewById(R.id.ivBcBlue3).clearAnimation();
        findViewById(R.id.ivBcBlue4).clearAnimation();
        findViewById(R.id.ivBcRed1).clearAnimation();
        findViewById(R.id.ivBcRed2).clearAnimation();
        findViewById(R.id.ivBcRed3).clearAnimation();
        findViewById(R.id.ivBcRed4).clearAnimation();
        findViewById(R.id.ivBcMix1).clearAnimation();
        findViewById(R.id.ivBcMix2).clearAnimation();
        findViewById(R.id.ivBcMix3).clearAnimation();
        findViewById(R.id.ivBcMix4).clearAnimation();
        findViewById(R.id.ivBcMix5).clearAnimation();
        findViewById(R.id.ivBcMix6).clearAnimation();
        findViewById(R.id.ivBcMix7).clearAnimation();
        findViewById(R.id.ivBcMix8).clearAnimation();
        findViewById(R.id.ivBcMix9).clearAnimation();
        findViewById(R.id.ivBcCustom).clearAnimation();
    }

    // Set looks and enable for all card selections
    public void selectCard(int selectId) {
        // selectedId is updated even for an id that matches no branch below, in which case the
        // current deck stays unchanged.
        selectedId = selectId;
        if (selectId == R.id.ivBcBlue1) {
            Common.instance.setCurrentDeck(0);
        } else if (selectId == R.id.ivBcBlue2) {
            Common.instance.setCurrentDeck(1);
        } else if (selectId == R.id.ivBcBlue3) {
            Common.instance.setCurrentDeck(2);
        } else if (selectId == R.id.ivBcBlue4) {
            Common.instance.setCurrentDeck(3);
        } else if (selectId == R.id.ivBcRed1) {
            Common.instance.setCurrentDeck(4);
        } else if (selectId == R.id.ivBcRed2) {
            Common.instance.setCurrentDeck(5);
        } else if (selectId == R.id.ivBcRed3) {
            Common.instance.setCurrentDeck(6);
        } else if (selectId == R.id.ivBcRed4) {
            Common.instance.setCurrentDeck(7);
        } else if (selectId == R.id.ivBcMix1) {
            // The first mixed card maps to the SeaShellBackDeck constant and the custom tile to
            // CustomBackDeck; every other card uses a literal deck index.
            Common.instance.setCurrentDeck(Images.SeaShellBackDeck);
        } else if (selectId == R.id.ivBcMix2) {
            Common.instance.setCurrentDeck(9);
        } else if (selectId == R.id.ivBcMix3) {
            Common.instance.setCurrentDeck(10);
        } else if (selectId == R.id.ivBcMix4) {
            Common.instance.setCurrentDeck(11);
        } else if (selectId == R.id.ivBcMix5) {
            Common.instance.setCurrentDeck(12);
        } else if (selectId == R.id.ivBcMix6) {
            Common.instance.setCurrentDeck(13);
        } else if (selectId == R.id.ivBcMix7) {
            Common.instance.setCurrentDeck(14);
        } else if (selectId == R.id.ivBcMix8) {
            Common.instance.setCurrentDeck(15);
        } else if (selectId == R.id.ivBcMix9) {
            Common.instance.setCurrentDeck(16);
        } else if (selectId == R.id.ivBcCustom) {
            Common.instance.setCurrentDeck(Images.CustomBackDeck);
        }
    }

    public final int getSavedCardId() {
        // Inverse of selectCard. A deck index with no matching case leaves 0, which the rest of
        // the class treats as nothing selected, so no animation starts.
        int cardId = 0;
        switch (Common.instance.getCurrentDeck()) {
            case 0:
                cardId = R.id.ivBcBlue1;
                break;
            case 1:
                cardId = R.id.ivBcBlue2;
                break;
            case 2:
                cardId = R.id.ivBcBlue3;
                break;
            case 3:
                cardId = R.id.ivBcBlue4;
                break;
            case 4:
                cardId = R.id.ivBcRed1;
                break;
            case 5:
                cardId = R.id.ivBcRed2;
                break;
            case 6:
                cardId = R.id.ivBcRed3;
                break;
            case 7:
                cardId = R.id.ivBcRed4;
                break;
            case Images.SeaShellBackDeck:
                cardId = R.id.ivBcMix1;
                break;
            case 9:
                cardId = R.id.ivBcMix2;
                break;
            case 10:
                cardId = R.id.ivBcMix3;
                break;
            case 11:
                cardId = R.id.ivBcMix4;
                break;
            case 12:
                cardId = R.id.ivBcMix5;
                break;
            case 13:
                cardId = R.id.ivBcMix6;
                break;
            case 14:
                cardId = R.id.ivBcMix7;
                break;
            case 15:
                cardId = R.id.ivBcMix8;
                break;
            case 16:
                cardId = R.id.ivBcMix9;
                break;
            case Images.CustomBackDeck:
                cardId = R.id.ivBcCustom;
                break;
        }
        return cardId;
    }

    public final View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.bBcClose) {
                DeckBackChooser.this.finish();
            } else {
				if (id == R.id.ivBcCustom) {
					// With no custom image saved yet, or when the custom tile is already selected,
					// a tap opens Cropper to make a new one; otherwise the tap only selects the
					// saved custom back.
					if (!Images.mCustomImagePresent || selectedId == R.id.ivBcCustom) {
						Intent myIntent = new Intent(getApplicationContext(), Cropper.class);
						DeckBackChooser.this.startActivityForResult(myIntent, 100);
					} else {
						selectCard(R.id.ivBcCustom);
					}
				} else {
					int oldSelectId = selectedId;
					selectCard(id);
					// When nothing was selected before, the animation is not running on any view,
					// so it must be started here; otherwise the end listener moves it to the new
					// selection at the end of its current cycle.
					if (oldSelectId == 0 && selectedId != 0) {
						findViewById(selectedId).startAnimation(selectAnimation);
					}
					// Tapping the same standard card twice closes the chooser, so the second tap
					// acts as confirmation.
					if (oldSelectId == selectedId && selectedId != R.id.ivBcCustom) {
						finish();
					}
				}
            }
        }
    };

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cropper sets RESULT_OK only after the framed back has been saved, so a cancelled or
        // failed crop leaves the preview and the selection unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            updateCustomPreview();
            selectCard(R.id.ivBcCustom);
        }
	}

	public void updateCustomPreview() {
		try {
			if (Images.mCustomImagePresent) {
				// Takes the left 182 by 256 pixels of the 256 by 256 back, the part Cropper fills
				// with the image and its frame, and shrinks it to a 35 by 47 thumbnail. Any
				// failure, such as a null entry in DeckBacks, is only logged.
				Bitmap tBitmap = Bitmap.createBitmap(Images.DeckBacks[Images.CustomBackDeck],
                        0, 0, 182, 256);
				tBitmap = Bitmap.createScaledBitmap(tBitmap, 35, 47, true);
				customPreview.setImageBitmap(tBitmap);
			}
		} catch (Exception | Error e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * Set until the first focus change has fitted the custom label
	 */
	public boolean firstFocus = true;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only the first focus change fits the label, because the preview has no measured width
		// before layout; every later focus change returns at once.
		if (!firstFocus) {
			return;
		}
		firstFocus = false;
        int width = customPreview.getWidth();
        customLabel.setText(R.string.dc_pick_custom_image);
        fitTextToWidth(customLabel, width);
	}

	/**
	 * Finds by binary search a text size at which the widest line fits the given pixel width. A
	 * width of 0 leaves the size untouched.
	 */
	public final void fitTextToWidth(TextView textView, int width) {
		if (width == 0) {
			return;
		}
		try {
			Paint mPaint = new Paint();
			Rect mBounds = new Rect();
			mPaint.setTypeface(textView.getTypeface());
			float minSize = 6f;
			float maxSize = textView.getTextSize();
			float threshold = 0.25f; // How close we have to be
			String mText = textView.getText().toString();
			// Lines are split on LF or CRLF, and only the line that is widest at full size is
			// measured during the search.
			String[] tArray = mText.split("\\r?\\n");
			String mString = "";
			int maxWidth = 0;
			int tWidth;

			mPaint.setTextSize(maxSize);

			for (String string : tArray) {
				mPaint.getTextBounds(string, 0, string.length(), mBounds);
				tWidth = mBounds.width();
				if (tWidth > maxWidth) {
					maxWidth = tWidth;
					mString = string;
				}
			}

			// Each pass halves the gap between the 6 px floor and the upper bound until it is at
			// most 0.25 px. Starting from 24 px the gap goes 18, 9, 4.5, 2.25, 1.125, 0.5625,
			// 0.28125, 0.140625, which is seven passes. minSize always ends as a size that fits or
			// as the floor, so 6 px is used even when the text is still too wide at that size.
			while ((maxSize - minSize) > threshold) {
				float testSize = (maxSize + minSize) / 2;
				mPaint.setTextSize(testSize);
				mPaint.getTextBounds(mString, 0, mString.length(), mBounds);
				if (mPaint.measureText(mString) == width) {
					minSize = testSize;
					break;
				} else if (mPaint.measureText(mString) > width) {
					maxSize = testSize;
				} else {
					minSize = testSize;
				}
			}
			// The size is set in pixels, the same unit getTextSize returned, so no density scaling
			// is applied again.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, minSize);
		} catch (Exception | Error e) {
			ErrorLogger.logException(e);
		}
	}	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deck_back_chooser);
        Common.currentActivity = this;

        // This must run before onResume, which starts the animation on this view.
        selectedId = getSavedCardId();

        // Install custom image stuff
		customLabel = findViewById(R.id.tvBcCustom);
		customPreview = findViewById(R.id.ivBcCustom);
		customPreview.setOnClickListener(cardClickListener);

        // Install card click handler
		findViewById(R.id.ivBcBlue1).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcBlue2).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcBlue3).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcBlue4).setOnClickListener(cardClickListener);

		findViewById(R.id.ivBcRed1).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcRed2).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcRed3).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcRed4).setOnClickListener(cardClickListener);

		findViewById(R.id.ivBcMix1).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix2).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix3).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix4).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix5).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix6).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix7).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix8).setOnClickListener(cardClickListener);
		findViewById(R.id.ivBcMix9).setOnClickListener(cardClickListener);

        // Set up buttons
        Common.instance.setupButton(R.id.bBcClose, cardClickListener);

        // Build the selection animation
        selectAnimation = AnimationUtils.loadAnimation(this, R.anim.card_select);
        // A repeat count of 0 runs the animation once; the end listener below restarts it, which
        // also lets it move to a newly selected card.
        selectAnimation.setRepeatMode(Animation.RESTART);
        selectAnimation.setRepeatCount(0);
        selectAnimation.setDuration(300);
        
        // Handle animation
        selectAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                clearCardAnimations();
                // The null check covers a selectedId that names no view in this layout.
                if (selectedId != 0 && findViewById(selectedId) != null) {
                    findViewById(selectedId).startAnimation(animation);
                }
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

	@Override
	public void onResume() {
		super.onResume();		
		Common.currentActivity = this;
		clearCardAnimations();
		// Skips a saved deck with no matching card, for which getSavedCardId returned 0.
		if (selectedId != 0) {
			findViewById(selectedId).startAnimation(selectAnimation);
		}
		// Refreshed on every resume so that a custom back made since the last visit appears.
		updateCustomPreview();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Called on every stop, whether the chooser was left by a second card tap, the close
		// button or a key.
		Common.instance.saveSettings();
	}

    @Override
	public void onPause() {
        super.onPause();
		// Animations are stopped while the activity is paused; onResume starts the one on the
		// selected card again.
		clearCardAnimations();
	}
}
