/*
 * Presents the game's settings screen, optionally split into three tab pages, filling its controls
 * from the shared Common.instance and writing changes back to it. Checkboxes and radio buttons
 * write to Common.instance at once through the single clickListener. The difficulty, hint delay
 * and animation speed controls are only copied back in onPause, which then saves all settings; the
 * ad spinner is copied back both in its own listener and in onPause. onCreate snapshots the
 * scoring mode, draw mode and winnable setting so onPause can raise needsRefresh when any of them
 * changed. onResume re-syncs controls that other screens opened from here may have changed, and
 * restores the last tab from the static selectedTabId.
 */
package com.aldebex.sol3dtab;

import android.app.Activity;
import android.content.Intent;

import com.aldebex.sol3dtab.cards.Images;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.ErrorLogger;

/**
 * Implements ColorListener so the color picker dialog opened by the change-color button reports
 * its choice back through onColorPicked.
 */
@SuppressWarnings("ALL")
public class Options extends ComponentActivity implements ColorPickerDialog.ColorListener {

    /**
     * Must be created in the constructor, because ComponentActivity only accepts result
     * registrations before the activity reaches the STARTED state.
     */
    private final ActivityResultLauncher<Intent> pickImageLauncher;
    private SeekBar soundSeekBar;
    private SeekBar animSpeedSeekBar;
    private CheckBox timerCheckBox;
    private RadioButton normalScoreButton;
    private RadioButton vegasScoreButton;
    private RadioButton noneScoreButton;
    private RadioButton oneCardButton;
    private RadioButton threeCardsButton;
    private CheckBox soundCheckBox;
    private CheckBox gpsCheckBox;
    private RadioButton leftButton;
    private RadioButton rightButton;
    private CheckBox rotateCheckBox;
    private TextView sortOrderLabel;
    private Button changeColorButton;

    private Spinner hintDelaySpinner;
    private Spinner adSettingSpinner;
    private TextView difficultyLabel;
    private Spinner difficultySpinner;

    private LinearLayout page1Layout;
    private LinearLayout page2Layout;
    private LinearLayout page3Layout;
    private Button tabButton1;
    private Button tabButton2;
    private Button tabButton3;
    /**
     * Static so the chosen tab outlives this activity instance within the process; 0 means no tab
     * chosen yet, which onResume turns into the first tab.
     */
    private static int selectedTabId = 0;

    /**
     * Snapshot taken at the end of onCreate and compared in onPause to decide whether the running
     * game needs a refresh.
     */
    private int savedScoringMode = 0;
    private boolean savedCardMode = true;
    private boolean savedWinnable = true;
    /**
     * True when adSetting was not 2 at creation; decides whether the ad spinner is shown, gets a
     * listener, and whether onPause reads it or forces the setting to 2.
     */
    boolean adsEnabled = false;

    public Options() {
        // Only a RESULT_OK carrying a non-null Intent with a non-null URI changes anything; a
        // cancelled pick leaves the settings and background as they were.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            ErrorLogger.log("Options", "onActivityResult() Start");
            try {
                if(result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if(data != null) {
                        Uri imageUri = data.getData();
                        if(imageUri != null) {
                            Common.instance.customImage = imageUri.toString();
                            Common.instance.settingsDirty = true;
                            // Saved at once so the new image is persisted without waiting for the
                            // next onPause.
                            Common.instance.saveSettings();
                            applyBackgroundChange();
                        }
                    }
                }
            } catch (Exception | Error ex) {
                ErrorLogger.logError("onActivityResult()", ex);
            }
            ErrorLogger.log("Options", "onActivityResult() Finish");
        });
    }

    /**
     * Ignores fromUser, so programmatic setProgress calls from onKeyDown and onResume also land
     * here; they write back the value that was just set, so no harm is done.
     */
    final private SeekBar.OnSeekBarChangeListener soundSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
            Common.instance.volume = progress;
            // Clamps to 0..100 regardless of the range the layout gives the SeekBar.
            if(Common.instance.volume < 0) Common.instance.volume = 0;
            if(Common.instance.volume > 100) Common.instance.volume = 100;
            updateSoundLabel();
        }

        @Override
        public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
            // Playing the sample only when the finger lifts gives one sound per drag instead of
            // one per progress step.
            Common.instance.playSound(Common.SOUND_BZZZT);
        }
    };

    /**
     * With sortBases off, shows the unsorted text; otherwise builds the prefix followed by four
     * resource strings chosen through baseOrder, with indices 0 and 1 drawn black and 2 and 3 red.
     * Example: baseOrder {2,0,3,1} gives options_D red, options_S black, options_H red, options_C
     * black.
     */
    private void updateSortOrderLabel() {
        if(!Common.instance.sortBases) {
            sortOrderLabel.setText(R.string.options_UnSort_Order);
        } else {
            int[] tr = { R.string.options_S, R.string.options_C, R.string.options_D, R.string.options_H };
            SpannableStringBuilder ssb = new SpannableStringBuilder();

            SpannableString text = new SpannableString(getText(R.string.options_Sort_Order) + " ");
            ssb.append(text);

            for(int i=0;i<4;i++) {
                // Each baseOrder entry must lie in 0..3, or indexing tr throws.
                text = new SpannableString(getText(tr[Common.instance.baseOrder[i]]));
                int color = Color.BLACK;
                if(Common.instance.baseOrder[i] > 1) color = Color.RED;
                text.setSpan( new ForegroundColorSpan(color), 0, text.length(), 0);
                ssb.append(text);
            }
            // SPANNABLE keeps the ForegroundColorSpans attached when the label shows the text.
            sortOrderLabel.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

     final private View.OnClickListener tabClickListener = Options.this::onTabClick;

    /**
     * Accepts null so callers need not check whether a button exists; a checked button gets the
     * highlight colour, an unchecked one white.
     */
    public void updateRadioColor(RadioButton r) {
        if(r == null) return;

        r.setTextColor(Color.parseColor(r.isChecked() ? "#33b5e5" : "#ffffff"));
    }

    /**
     * Records the clicked view's id (0 if it is not a Button) in the static selectedTabId, then
     * gives only the tab identical to v the pressed background, white text and a visible page; the
     * other tabs turn grey and their pages GONE. A view that is none of the three tabs hides all
     * pages.
     */
    private void onTabClick(View v) {
        // Layouts without tab buttons leave tabButton1 null, and then the page layouts were never
        // looked up, so nothing is touched.
        if(tabButton1 == null) return;
        if(v == null) return;

        selectedTabId = 0;
        if(v instanceof Button) selectedTabId = v.getId();

        tabButton1.setBackgroundResource(tabButton1 == v ? R.drawable.options_tab_pressed : R.drawable.options_tab_unpressed);
        tabButton2.setBackgroundResource(tabButton2 == v ? R.drawable.options_tab_pressed : R.drawable.options_tab_unpressed);
        tabButton3.setBackgroundResource(tabButton3 == v ? R.drawable.options_tab_pressed : R.drawable.options_tab_unpressed);

        tabButton1.setTextColor(tabButton1 == v ? Color.WHITE : 0xff7f7f7f);
        tabButton2.setTextColor(tabButton2 == v ? Color.WHITE : 0xff7f7f7f);
        tabButton3.setTextColor(tabButton3 == v ? Color.WHITE : 0xff7f7f7f);

        page1Layout.setVisibility(tabButton1 == v ? View.VISIBLE : View.GONE);
        page2Layout.setVisibility(tabButton2 == v ? View.VISIBLE : View.GONE);
        page3Layout.setVisibility(tabButton3 == v ? View.VISIBLE : View.GONE);

    }

    /**
     * One listener dispatches on the view id; every branch writes straight into Common.instance or
     * opens another screen, and onPause later saves whatever was written.
     */
    final private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.bOpGetPro) {

                // With showConsentOption set, this button re-opens the consent flow in Front and
                // closes the screen; otherwise it opens the store page from a string resource.
                if(Common.showConsentOption) {
                    Front.instance.initConsent(true);
                    finish();
                } else {
                    Common.instance.browseTo(getText(R.string.url_pro_playstore).toString());
                }

            } else if(id == R.id.rbOpNormalScore) {
                // The isChecked guard ignores clicks that leave the button unchecked; all three
                // are recoloured because checking one unchecks the others. Modes: normal 1, vegas
                // 2, none 0.
                if(normalScoreButton.isChecked()) {
                    Common.instance.keepScore = 1;
                    updateRadioColor(normalScoreButton);
                    updateRadioColor(vegasScoreButton);
                    updateRadioColor(noneScoreButton);
                }
            } else if(id == R.id.rbOpVegasScore) {
                if(vegasScoreButton.isChecked()) {
                    Common.instance.keepScore = 2;
                    updateRadioColor(normalScoreButton);
                    updateRadioColor(vegasScoreButton);
                    updateRadioColor(noneScoreButton);
                }
            } else if(id == R.id.rbOpNoneScore) {
                if(noneScoreButton.isChecked()) {
                    Common.instance.keepScore = 0;
                    updateRadioColor(normalScoreButton);
                    updateRadioColor(vegasScoreButton);
                    updateRadioColor(noneScoreButton);
                }
            } else if(id == R.id.rbOp1Card) {
                // Each handler derives drawThreeCards from its own button, so a click on either
                // one gives the same result as long as exactly one is checked.
                Common.instance.drawThreeCards = !oneCardButton.isChecked();
                updateRadioColor(oneCardButton);
                updateRadioColor(threeCardsButton);
            } else if(id == R.id.rbOp3Cards) {
                Common.instance.drawThreeCards = threeCardsButton.isChecked();
                updateRadioColor(oneCardButton);
                updateRadioColor(threeCardsButton);
            } else if(id == R.id.bOpMainButtons) {
                Common.openActivity(OptionMain.class);
            } else if(id == R.id.cbOpAutoPlay) {
                Common.instance.autoPlay = ((CheckBox)v).isChecked();
            } else if(id == R.id.cbOpSingleClick) {
                Common.instance.singleClick = ((CheckBox)v).isChecked();
            } else if(id == R.id.cbOpShowWinningAnim) {
                Common.instance.showWinningAnim = ((CheckBox)v).isChecked();
                // Set to true whichever way the box was toggled.
                Common.instance.showExplodeMessage = true;
            } else if(id == R.id.cbOpTimer) {
                Common.instance.timerEnabled = ((CheckBox)v).isChecked();
            } else if(id == R.id.cbOpSound) {
                Common.instance.soundEnabled = soundCheckBox.isChecked();
            } else if(id == R.id.bOpIndivSounds) {
                // Marked dirty before opening the sound screen, whose changes are saved along with
                // the rest.
                Common.instance.settingsDirty = true;
                Common.openActivity(OptionSound.class);
            } else if(id == R.id.cbOpWinnable) {
                Common.instance.winnableGames = ((CheckBox)v).isChecked();
                // Refreshing enables or disables the difficulty label and spinner to match the new
                // winnable setting.
                refreshDifficultySpinner();
            } else if(id == R.id.tvOpDifficulty) {
                // Clicking the text label opens the spinner's dropdown as if the spinner itself
                // had been clicked.
                difficultySpinner.performClick();
            } else if(id == R.id.cbOpShowHint) {
                Common.instance.showHint = ((CheckBox)v).isChecked();
                refreshHintDelaySpinner();
            } else if(id == R.id.cbOpMotionBlur) {
                Common.instance.motionBlur = ((CheckBox)v).isChecked();

            } else if(id == R.id.cbOpShadows) {
                Common.instance.drawShadows = ((CheckBox)v).isChecked();

            } else if(id == R.id.cbOpHighlightSelected) {
                Common.instance.highlightSelected = ((CheckBox)v).isChecked();
            } else if(id == R.id.cbOpStraightenCards) {
                Common.instance.straightenCards = ((CheckBox)v).isChecked();
            } else if(id == R.id.cbOpGPS) {
                // Clicks are ignored when unlicensed; onCreate also hides the box and forces the
                // value to false in that case.
                if(Common.isLicensed()) {
                    Common.instance.useGooglePlayStore = ((CheckBox) v).isChecked();
                }

            } else if(id == R.id.rbOpLeft) {
                // As with the draw mode, each handler derives deckOnRight from its own button so
                // either click gives the same value.
                Common.instance.deckOnRight = !leftButton.isChecked();
                updateRadioColor(leftButton);
                updateRadioColor(rightButton);
            } else if(id == R.id.rbOpRight) {
                Common.instance.deckOnRight = rightButton.isChecked();
                updateRadioColor(leftButton);
                updateRadioColor(rightButton);
            } else if(id == R.id.tvOpSortOrder) {
                Common.openActivity(SuitOrder.class);
            } else if(id == R.id.ivOpThemes || id == R.id.tvOpThemes) {
                Common.openActivity(DeckThemes.class);
            } else if(id == R.id.ivOpBacking || id == R.id.tvOpBacking) {
                Common.openActivity(DeckBackChooser.class);
            } else if(id == R.id.ivOpFacing || id == R.id.tvOpFacing) {
                Common.openActivity(DeckFaceChooser.class);
            } else if(id == R.id.bOpChangeColor) {
                // The dialog starts from the current colour and brightness and answers through
                // onColorPicked.
                new ColorPickerDialog(Options.this, Options.this, Common.instance.backgroundColor, Common.instance.backgroundBrightness).show();

            } else if(id == R.id.bOpChangeTexture) {
                Common.openActivity(Texture.class);
            } else if(id == R.id.ivOpCustomImage || id == R.id.tvOpCustomImage) {
                pickCustomImage2();
            } else if(id == R.id.cbOpRotate) {
                // Only the flag is stored; the background is not reloaded here.
                Common.instance.customImageRotate = rotateCheckBox.isChecked();
            } else if(id == R.id.bOpClose) {
                finish();
            }
        }
    };

    /**
     * Locale.US keeps the number in ASCII digits and %% prints a literal percent sign; with volume
     * 40 the text is the label followed by "(40%) ".
     */
    private void updateSoundLabel() {
        soundCheckBox.setText(String.format(Locale.US,"%s(%d%%) ", getText(R.string.options_Sound), Common.instance.volume));
    }


    /**
     * An empty customImage reloads the selected background; anything else, including null since
     * "".equals(null) is false, tries the custom image. If that load reports failure or throws,
     * backgroundTexture goes back to 1 and the selected background is reloaded, with the retry in
     * its own try so a second failure is only logged. On a successful custom load only
     * backgroundTexture is changed here.
     */
    void applyBackgroundChange() {
        try {
            if("".equals(Common.instance.customImage)) {
                Images.LoadSelectedBackground();
                Front.instance.renderer.ReloadBackground();
                return;
            }

            if(!Images.LoadCustomBackground()) {
                ErrorLogger.log("Options", "doBackgroundChange() background load fail");
                // fall back to the plain background
                Common.instance.backgroundTexture = 1;
                Images.LoadSelectedBackground();
                Front.instance.renderer.ReloadBackground();
            } else {
                // custom image background
                Common.instance.backgroundTexture = 12;
            }

        } catch (Exception | Error e) {
            ErrorLogger.logError("doBackgroundChange() 1", e);
            try {
                Common.instance.backgroundTexture = 1;
                Images.LoadSelectedBackground();
                Front.instance.renderer.ReloadBackground();
            } catch (Exception | Error e2) {
                ErrorLogger.logError("doBackgroundChange() 2", e2);
            }
        }
    }

    // Maps the hint delay spinner position to seconds
    private int getHintDelaySeconds() {
        int pos = hintDelaySpinner.getSelectedItemPosition();
        switch (pos) {
            case 0: return 0;
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 5;
            case 5: return 10;
            case 6: return 15;
            case 7: return 20;
            default: return 5;
        }
    }

    /**
     * The picked image comes back through pickImageLauncher's callback in the constructor; a
     * failure to launch, such as no app handling ACTION_PICK, is logged and the setting stays
     * unchanged.
     */
    private void pickCustomImage2() {
        try {
            ErrorLogger.log("pickCustomImage() 1");
            Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            ErrorLogger.log("pickCustomImage() 2");
            pickImageLauncher.launch(i);
        } catch (Exception | Error ex) {
            ErrorLogger.logError("Options", "pickCostomImage()", ex);
        }
    }

    /**
     * Setting the same adapter again makes the spinner rebuild its views; setAdapter moves the
     * selection back to the first item, so the saved position is put back afterwards.
     */
    private void refreshAdSpinner() {
        int adSelection = adSettingSpinner.getSelectedItemPosition();
        adSettingSpinner.setAdapter(adSettingSpinner.getAdapter());
        adSettingSpinner.setSelection(adSelection);
    }

    /**
     * Enables or disables the label and spinner to match winnableGames, then re-sets the same
     * adapter so its item views are rebuilt, restoring the position that setAdapter resets.
     */
    private void refreshDifficultySpinner() {
        int difficultySelection = difficultySpinner.getSelectedItemPosition();
        difficultyLabel.setEnabled(Common.instance.winnableGames);
        difficultySpinner.setEnabled(Common.instance.winnableGames);
        difficultySpinner.setAdapter(difficultySpinner.getAdapter());
        difficultySpinner.setSelection(difficultySelection);
    }

    /**
     * Same pattern as refreshDifficultySpinner, driven by showHint.
     */
    private void refreshHintDelaySpinner() {
        final int sel = hintDelaySpinner.getSelectedItemPosition();
        hintDelaySpinner.setEnabled(Common.instance.showHint);
        hintDelaySpinner.setAdapter(hintDelaySpinner.getAdapter());
        hintDelaySpinner.setSelection(sel);
    }

    // Maps the stored hint delay in seconds to a spinner position
    private void selectHintDelayIndex() {
        int index;
        switch (Common.instance.hintAfterSeconds) {
            case 0:  index = 0; break;
            case 1:  index = 1; break;
            case 2:  index = 2; break;
            case 3:  index = 3; break;
            case 5:  index = 4; break;
            case 10: index = 5; break;
            case 15: index = 6; break;
            case 20: index = 7; break;
            default: index = 4; break;
        }
        hintDelaySpinner.setSelection(index);
    }

    @Override
    public void onColorPicked(int color, int brightness) {
        Common.instance.backgroundColor = color;
        Common.instance.backgroundBrightness = brightness;
        changeColorButton.setBackgroundColor(color);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);
        Common.currentActivity = this;

        try {
            // Wrapped so that a failure to apply these window flags is logged and the screen still
            // opens.
            getWindow().getDecorView().setSystemUiVisibility(7942);
        } catch (Exception | Error ex) {
            ErrorLogger.logError("Options Immersion", ex);
        }

        // Tab setup happens only when the layout has a first tab; if a later lookup fails, for
        // example a missing second tab causing a NullPointerException, forceLargeScreen is set
        // instead of crashing.
        tabButton1 = findViewById(R.id.ivTab1);
        if(tabButton1 != null) {
            try {
                page1Layout = findViewById(R.id.ll1);
                page2Layout = findViewById(R.id.ll2);
                page3Layout = findViewById(R.id.ll3);

                tabButton1.setOnClickListener(tabClickListener);
                tabButton2 = findViewById(R.id.ivTab2);
                tabButton2.setOnClickListener(tabClickListener);
                tabButton3 = findViewById(R.id.ivTab3);
                tabButton3.setOnClickListener(tabClickListener);
            } catch (Exception | Error ignored) {
                Common.forceLargeScreen = true;
            }
        }


        Common.instance.findSmallTextView(R.id.tvOpScoring);

        // Each radio button starts checked from keepScore, so exactly one of the three is checked
        // only when keepScore is 0, 1 or 2.
        normalScoreButton = Common.instance.setupRadioButton(R.id.rbOpNormalScore, clickListener, Common.instance.keepScore == 1);
        vegasScoreButton = Common.instance.setupRadioButton(R.id.rbOpVegasScore, clickListener, Common.instance.keepScore == 2);
        noneScoreButton = Common.instance.setupRadioButton(R.id.rbOpNoneScore, clickListener, Common.instance.keepScore == 0);
        timerCheckBox = Common.instance.setupCheckBox(R.id.cbOpTimer, clickListener, Common.instance.timerEnabled);

        Common.instance.findSmallTextView(R.id.tvOpDealCount);
        soundSeekBar = findViewById(R.id.sbOsSound);
        soundSeekBar.setOnSeekBarChangeListener(soundSeekListener);

        oneCardButton = Common.instance.setupRadioButton(R.id.rbOp1Card, clickListener, !Common.instance.drawThreeCards);
        threeCardsButton = Common.instance.setupRadioButton(R.id.rbOp3Cards, clickListener, Common.instance.drawThreeCards);

        soundCheckBox = Common.instance.setupCheckBox(R.id.cbOpSound, clickListener, Common.instance.soundEnabled);
        findViewById(R.id.bOpIndivSounds).setOnClickListener(clickListener);

        Common.instance.setupCheckBox(R.id.cbOpWinnable, clickListener, Common.instance.winnableGames);

        difficultyLabel = findViewById(R.id.tvOpDifficulty);
        difficultyLabel.setOnClickListener(clickListener);
        difficultySpinner = findViewById(R.id.spOpDifficulty);

        SpinnerArrayAdapter dataAdapter;
        // The difficulty spinner position is used directly as Common.instance.difficulty, and
        // onPause writes the position back the same way.
        dataAdapter = new SpinnerArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.options_difficulties));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.lightText = true;
        difficultySpinner.setAdapter(dataAdapter);
        difficultySpinner.setSelection(Common.instance.difficulty);

        // Runs after setSelection so the refresh keeps that selection while applying the winnable
        // enabled state.
        refreshDifficultySpinner();

        Common.instance.setupCheckBox(R.id.cbOpShowHint, clickListener, Common.instance.showHint);

        hintDelaySpinner = findViewById(R.id.spOpHintDelay);
        dataAdapter = new SpinnerArrayAdapter(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.options_hintDelay));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dataAdapter.wrapText = true;
        hintDelaySpinner.setAdapter(dataAdapter);
        // The mapped position is selected before the refresh so the refresh preserves it while
        // applying the showHint enabled state.
        selectHintDelayIndex();

        refreshHintDelaySpinner();

        Common.instance.setupButton(R.id.bOpMainButtons, clickListener);

        Button proButtonOp = Common.instance.setupButton(R.id.bOpGetPro, clickListener);
        // With showConsentOption, the pro button becomes a consent button, matching its branch in
        // clickListener.
        if(Common.showConsentOption) proButtonOp.setText(R.string.options_Show_Consent);

        adSettingSpinner = findViewById(R.id.spOpAdSetting);

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and add would
        // throw; the extra consent entry becomes position 2 when the resource array has two items,
        // which the item listener handles.
        List<String> options = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.options_adOptions)));

        if (Common.showConsentOption) {
            options.add(getText(R.string.options_Show_Consent).toString());
        }

        ArrayAdapter<CharSequence> adapter = new SpinnerArrayAdapter(this, android.R.layout.simple_spinner_item, options.toArray(new String[0]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adSettingSpinner.setAdapter(adapter);
        adSettingSpinner.setSelection(Common.instance.adSetting);

        refreshAdSpinner();

        // When ads are enabled and settings are not hidden, the spinner and its label show and the
        // pro button is hidden; with ads off the pro button shows instead; hideAdSettings hides
        // all three.
        adsEnabled = (Common.instance.adSetting != 2);
        adSettingSpinner.setVisibility((adsEnabled && !Common.hideAdSettings) ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvOpAds).setVisibility((adsEnabled && !Common.hideAdSettings) ? View.VISIBLE : View.GONE);
        proButtonOp.setVisibility((!adsEnabled && !Common.hideAdSettings) ? View.VISIBLE : View.GONE);

        animSpeedSeekBar = findViewById(R.id.sbOpAnimSpeed);
        // Read back into animationSpeed only in onPause.
        animSpeedSeekBar.setProgress(Common.instance.animationSpeed);

        findViewById(R.id.ivOpBacking).setOnClickListener(clickListener);
        findViewById(R.id.tvOpBacking).setOnClickListener(clickListener);
        findViewById(R.id.ivOpFacing).setOnClickListener(clickListener);
        findViewById(R.id.tvOpFacing).setOnClickListener(clickListener);
        findViewById(R.id.ivOpThemes).setOnClickListener(clickListener);
        findViewById(R.id.tvOpThemes).setOnClickListener(clickListener);


        changeColorButton = Common.instance.setupButton(R.id.bOpChangeColor, clickListener);
        Common.instance.setupButton(R.id.bOpChangeTexture, clickListener);
        // Paints the colour button with the current background colour without changing any
        // setting.
        onColorPicked(Common.instance.backgroundColor, Common.instance.backgroundBrightness);

        findViewById(R.id.ivOpCustomImage).setOnClickListener(clickListener);
        findViewById(R.id.tvOpCustomImage).setOnClickListener(clickListener);

        rotateCheckBox = Common.instance.setupCheckBox(R.id.cbOpRotate, clickListener, Common.instance.customImageRotate);

        Common.instance.findSmallTextView(R.id.tvOpDealPosition);
        leftButton = Common.instance.setupRadioButton(R.id.rbOpLeft, clickListener, !Common.instance.deckOnRight);
        rightButton = Common.instance.setupRadioButton(R.id.rbOpRight, clickListener, Common.instance.deckOnRight);

        sortOrderLabel = Common.instance.findMediumTextView(R.id.tvOpSortOrder);
        sortOrderLabel.setOnClickListener(clickListener);
        updateSortOrderLabel();

        Common.instance.setupCheckBox(R.id.cbOpAutoPlay, clickListener, Common.instance.autoPlay);
        Common.instance.setupCheckBox(R.id.cbOpSingleClick, clickListener, Common.instance.singleClick);

        Common.instance.setupCheckBox(R.id.cbOpShowWinningAnim, clickListener, Common.instance.showWinningAnim);
        Common.instance.setupCheckBox(R.id.cbOpMotionBlur, clickListener, Common.instance.motionBlur);
        Common.instance.setupCheckBox(R.id.cbOpShadows, clickListener, Common.instance.drawShadows);
        Common.instance.setupCheckBox(R.id.cbOpHighlightSelected, clickListener, Common.instance.highlightSelected);
        Common.instance.setupCheckBox(R.id.cbOpStraightenCards, clickListener, Common.instance.straightenCards);

        // Forcing useGooglePlayStore to false before the checkbox is set up makes it start
        // unchecked; INVISIBLE hides the box but keeps its space in the layout.
        if(!Common.isLicensed()) {
            findViewById(R.id.cbOpGPS).setVisibility(View.INVISIBLE);
            Common.instance.useGooglePlayStore = false;
        }

        gpsCheckBox = Common.instance.setupCheckBox(R.id.cbOpGPS, clickListener, Common.instance.useGooglePlayStore);

        TextView label;
        label = findViewById(R.id.tvOpTableLook);
        label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        label = findViewById(R.id.tvOpCardLook);
        label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        Common.instance.setupButton(R.id.bOpClose, clickListener);

        // Cleared here so that needsRefresh set by onPause reflects only changes made since this
        // screen opened.
        savedScoringMode = Common.instance.keepScore;
        savedCardMode = Common.instance.drawThreeCards;
        savedWinnable = Common.instance.winnableGames;
        Common.instance.needsRefresh = false;

        // Positions 0 and 1 are stored as the ad setting at once; position 2, when
        // showConsentOption adds that entry, opens the consent flow and closes the screen without
        // storing anything.
        if(adsEnabled) {
            adSettingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(position < 2) Common.instance.adSetting = position;
                    if(Common.showConsentOption && position == 2) {
                        Front.instance.initConsent(true);
                        finish();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_DEL) {
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Common.instance.volume += 1;
            if(Common.instance.volume > 100) Common.instance.volume = 100;
            soundSeekBar.setProgress(Common.instance.volume);
            updateSoundLabel();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Common.instance.volume -= 1;
            if(Common.instance.volume < 0) Common.instance.volume = 0;
            soundSeekBar.setProgress(Common.instance.volume);
            updateSoundLabel();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Common.instance.playSound(Common.SOUND_BZZZT);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            Common.instance.playSound(Common.SOUND_BZZZT);
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

        if(savedScoringMode != Common.instance.keepScore)
            Common.instance.needsRefresh = true;

        if(Common.instance.keepScore > 0 && savedCardMode != Common.instance.drawThreeCards)
            Common.instance.needsRefresh = true;

        if(savedWinnable != Common.instance.winnableGames) {
            Common.instance.skipWinnableQuestion = false;
            Common.instance.needsRefresh = true;
        }

        // Spinner position becomes the stored difficulty unchanged.
        int difficultySelection = difficultySpinner.getSelectedItemPosition();
        if(Common.instance.difficulty != difficultySelection) {
            Common.instance.difficulty = difficultySelection;
        }

        // Hint delay
        Common.instance.hintAfterSeconds = getHintDelaySeconds();

        // With ads enabled only positions 0 and 1 are stored, so the consent entry at position 2
        // leaves the previous setting in place.
        if(adsEnabled) {
            int adSetting = adSettingSpinner.getSelectedItemPosition();
            if(adSetting < 2) Common.instance.adSetting = adSetting;
        } else {
            Common.instance.adSetting = 2; // ads off
        }

        ErrorLogger.log("Common.self.adSetting:" + Common.instance.adSetting);


        Common.instance.animationSpeed = animSpeedSeekBar.getProgress();

        Common.instance.settingsDirty = true;
        Common.instance.saveSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        Common.currentActivity = this;

        if(selectedTabId == 0) selectedTabId = R.id.ivTab1;
        onTabClick(findViewById(selectedTabId));

        timerCheckBox.setChecked(Common.instance.timerEnabled);

        soundCheckBox.setChecked(Common.instance.soundEnabled);
        updateSortOrderLabel();

        soundSeekBar.setProgress(Common.instance.volume);
        updateSoundLabel();

        gpsCheckBox.setChecked(Common.instance.useGooglePlayStore);

        leftButton.setChecked(!Common.instance.deckOnRight);
        rightButton.setChecked(Common.instance.deckOnRight);

        // Recoloured after the setChecked calls above so the colours match the restored checked
        // states.
        updateRadioColor(normalScoreButton);
        updateRadioColor(vegasScoreButton);
        updateRadioColor(noneScoreButton);

        updateRadioColor(oneCardButton);
        updateRadioColor(threeCardsButton);

        updateRadioColor(leftButton);
        updateRadioColor(rightButton);
    }

}
