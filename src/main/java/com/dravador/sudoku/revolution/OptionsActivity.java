/*
 * Builds the options screen in code, with sizes scaled from the display, and stores each checkbox
 * option as a 0 or 1 int in a private shared-preferences file. It also offers a two-step reset of
 * all game progress. onCreate lays out the views and attaches their listeners, and only then reads
 * the saved values back into the checkboxes. Each later toggle goes through checkboxOnClick, which
 * maps the view tag to an option index and writes that index's key. The clear-all button opens a
 * confirmation dialog whose OK button runs clearAllProgress, which blanks every stored Level,
 * zeroes the per-mode counters and then shows a notice.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.objectbox.Box;

import java.util.List;

public class OptionsActivity extends Activity {

    /**
     * Number of option checkboxes built and restored in onCreate; the label switch covers only
     * indices 0 to 4, so a larger value produces checkboxes with no text.
     */
    public static int optionCount = 5;
    /**
     * Offset added to an option index to form the checkbox tag, so tags run from 3000 to 3004 for
     * the five options and are mapped back to 0 to 4 in checkboxOnClick and in the restore loop.
     */
    final int checkboxTagBase = 3000;

    /**
     * Passing 0, 0 to overridePendingTransition right after finish suppresses the exit animation;
     * the back button uses this instead of plain finish.
     */
    public void finishWithoutAnimation() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Resets progress without asking; the confirmation happens in btnClearAllOnClick. The dialog
     * shown at the end only reports that the reset is done, after the edits have already been
     * made.
     */
    public void clearAllProgress() {

        // Modes whose codes build the per-mode completed-game counter keys that are zeroed below.
        GameTypes.GameType gameTypes[] = new GameTypes.GameType[] {
                GameTypes.GameType.kTypeNorm,
                GameTypes.GameType.kTypeJigsaw,
                GameTypes.GameType.kTypeEvenOdd,
                GameTypes.GameType.kTypeHyper,
                GameTypes.GameType.kTypeX,
                GameTypes.GameType.kTypeJigsawX
        };

        SharedPreferences settings = getSharedPreferences(
                "PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Loads every Level row from the app's ObjectBox store, blanks its fields in memory and
        // writes the whole list back in one put, so rows are updated rather than removed.
        Box<Level> levelBox = ((App) getApplication()).getBoxStore()
                .boxFor(Level.class);
        List<Level> levels = levelBox
                .query().build().find();
        for (Level l : levels) {
            l.c = false;
            l.p = false;
            l.s_m = "";
            l.s_n = "";
            l.p_time = 0;
            l.c_time = 0;
        }
        levelBox.put(levels);

        for (int i = 0; i < gameTypes.length; i++) {
            // Each counter key is the mode code followed by the suffix text, giving one zeroed
            // counter per listed mode; the unfinished-game flag is a single shared key set to 0.
            editor.putInt(GameTypes.modeCode(gameTypes[i]) + "KEY_COMPLETED_GAME_COUNTER_SUFFIX", 0);
            editor.putInt("KEY_HAS_UNFINISHED_GAME", 0);
        }
        // apply writes the preference changes asynchronously, so the dialog below can appear
        // before they reach disk.
        editor.apply();

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.Alert));
        alertDialog.setMessage(getString(R.string.clear_all_confirm));
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        alertDialog.show();
    }

    public void btnClearAllOnClick(View view) {

        // OK runs clearAllProgress; Cancel leaves all data untouched.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.clear_all_qn));
        alertDialog.setMessage(getString(R.string.clear_all_msg));
        alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                clearAllProgress();
            }
        });
        alertDialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        alertDialog.show();
    }

    public void openPrivacyPolicy() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://publisher.example/privacy-policy/"));
        startActivity(browserIntent);
    }

    /**
     * Called from each checkbox's change listener, so it runs on any state change, not only on
     * clicks. Example: the third checkbox has tag 3002, so index is 2, and its state is stored
     * under the prefix plus "2" as 1 when checked or 0 otherwise.
     */
    public void checkboxOnClick(View view) {

        CheckBox cb = (CheckBox) view;
        int index = ((Integer) cb.getTag()) - checkboxTagBase;

        SharedPreferences settings = getSharedPreferences(
                "PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("OPTION_KEY_PREFIX" + Integer.toString(index), cb.isChecked() ? 1 : 0);
        editor.apply();
    }

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        Display display = getWindowManager().getDefaultDisplay();
        // Sizes and positions below are fractions of these full-display pixel values, mostly
        // written against a 320 by 480 grid, so the layout stretches with the screen.
        int w = display.getWidth(); // deprecated
        int h = display.getHeight(); // deprecated

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

        // Load font
        Typeface typeface = Typeface.createFromAsset(getAssets(),
                "fonts/Arial Rounded Bold.ttf");

        // Create title
        TextView title = new TextView(this);
        title.setText(R.string.options);
        RelativeLayout.LayoutParams lpForTitle = new RelativeLayout.LayoutParams(
                w, h * 7 / 100);
        lpForTitle.leftMargin = 0;
        lpForTitle.topMargin = h * 18 / 480;
        title.setLayoutParams(lpForTitle);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(typeface);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.font_title));
        mainLayout.addView(title);

        Button buttonBack = new Button(this);
        RelativeLayout.LayoutParams lpForBack = new RelativeLayout.LayoutParams(
                w * 37 / 320, h * 37 / 480);
        lpForBack.leftMargin = w * 7 / 320;
        lpForBack.topMargin = h * 8 / 480;
        buttonBack.setLayoutParams(lpForBack);
        // The back image is wrapped in PressTintDrawable and set as the button background in place
        // of the default button look.
        Drawable d[] = {getResources().getDrawable(R.drawable.btn_back)};
        PressTintDrawable backgroundDrawable = new PressTintDrawable(d);
        buttonBack.setBackgroundDrawable(backgroundDrawable);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithoutAnimation();
            }
        });
        mainLayout.addView(buttonBack);

        Button buttonViewPrivacyPolicy = new Button(this);
        RelativeLayout.LayoutParams lpForButton = new RelativeLayout.LayoutParams(
                w * 70 / 100, h * 25 / 480);
        lpForButton.leftMargin = w * 15 / 100;
        lpForButton.topMargin = h * 445 / 480;
        buttonViewPrivacyPolicy.setLayoutParams(lpForButton);
        buttonViewPrivacyPolicy.setIncludeFontPadding(false);
        buttonViewPrivacyPolicy.setPadding(0, 0, 0, 0);
        buttonViewPrivacyPolicy.setText(R.string.privacy_policy);
        // The font size works out to h * 30 / 480 / 42 * 14, which equals h / 48; on a
        // 960-pixel-tall display that is 20 px.
        float normalHeight = (float) h * 30.f / 480.f;
        float fraction = 42.f;
        float fontSize = normalHeight / fraction * 14.f;
        buttonViewPrivacyPolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        Drawable bg[] = {getResources().getDrawable(R.drawable.level_bgn_2)};
        PressTintDrawable privacyButtonBackground = new PressTintDrawable(bg);
        buttonViewPrivacyPolicy.setBackgroundDrawable(privacyButtonBackground);
        buttonViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        mainLayout.addView(buttonViewPrivacyPolicy);

        for (int i = 0; i < optionCount; i++) {
            CheckBox cb = new CheckBox(this);
            RelativeLayout.LayoutParams lpForCheckbox = new RelativeLayout.LayoutParams(
                    w * 280 / 320, h * 40 / 480);
            lpForCheckbox.leftMargin = w * 20 / 320;
            // Each option takes 65 units of the 480 grid: the checkbox top is at 50 + 65i and its
            // description sits 40 units lower at 90 + 65i, matching the 40-unit row height. For h
            // = 960 and i = 2, the checkbox top is 180 * 960 / 480 = 360 px.
            lpForCheckbox.topMargin = (65 * i + 50) * h / 480;
            cb.setLayoutParams(lpForCheckbox);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_option_item_large));
            // The tag lets checkboxOnClick and the restore loop recover the option index without
            // holding references to the views.
            cb.setTag(i + checkboxTagBase);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    checkboxOnClick(buttonView);
                }
            });

            TextView tv = new TextView(this);
            RelativeLayout.LayoutParams lp2ForCheckbox = new RelativeLayout.LayoutParams(
                    w * 280 / 320, h * 40 / 480);
            lp2ForCheckbox.leftMargin = w * 20 / 320;
            lp2ForCheckbox.topMargin = (65 * i + 90) * h / 480;
            tv.setLayoutParams(lp2ForCheckbox);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.font_option_item_small));
            mainLayout.addView(tv);

            switch (i) {
                case 0:
                    cb.setText(R.string.option_show_timer);
                    tv.setText(R.string.option_show_timer_d);
                    break;
                case 1:
                    cb.setText(R.string.option_highlight_wrong);
                    tv.setText(R.string.option_highlight_wrong_d);
                    break;
                case 2:
                    cb.setText(R.string.option_auto_update_memo);
                    tv.setText(R.string.option_auto_update_memo_d);
                    break;
                case 3:
                    cb.setText(R.string.option_auto_disable_number);
                    tv.setText(R.string.option_auto_disable_number_d);
                    break;
                case 4:
                    cb.setText(R.string.option_highlight_current);
                    tv.setText(R.string.option_highlight_current_d);
                    break;
            }
            mainLayout.addView(cb);
        }

        TextView itemClearAll = new TextView(this);
        RelativeLayout.LayoutParams lpForClearAllText = new RelativeLayout.LayoutParams(
                w * 280 / 320, h * 30 / 480);
        lpForClearAllText.leftMargin = w * 20 / 320;
        lpForClearAllText.topMargin = h * 385 / 480;
        itemClearAll.setLayoutParams(lpForClearAllText);
        itemClearAll.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.font_option_item_large));
        itemClearAll.setText(R.string.option_clear_all);
        mainLayout.addView(itemClearAll);

        Button buttonClearAll = new Button(this);
        RelativeLayout.LayoutParams lpForClearAllButton = new RelativeLayout.LayoutParams(
                w * 60 / 320, h * 30 / 480);
        // The button starts at x 230 and is 60 wide, so it ends at 290 of 320. That lies inside
        // the 20 to 300 span of the label row it shares.
        lpForClearAllButton.leftMargin = w * 230 / 320;
        lpForClearAllButton.topMargin = h * 385 / 480;
        buttonClearAll.setLayoutParams(lpForClearAllButton);
        buttonClearAll.setText(R.string.clear);
        buttonClearAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                btnClearAllOnClick(view);
            }
        });
        mainLayout.addView(buttonClearAll);

        // Restoring runs after the listeners are attached, so each saved 1 fires checkboxOnClick
        // and writes the same value back; a missing key reads as 0 and leaves the box unchecked.
        SharedPreferences settings = getSharedPreferences(
                "PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        for (int i = 0; i < optionCount; i++) {
            long value = settings.getInt(
                    "OPTION_KEY_PREFIX" + Integer.toString(i), 0);
            CheckBox cb = ((CheckBox) mainLayout.findViewWithTag(i + checkboxTagBase));
            cb.setChecked(value == 1);
        }
    }

    /**
     * Called when the options become visible.
     */
    public void onStart() {
        super.onStart();
    }

    /**
     * Called when the activity is no longer visible.
     */
    public void onStop() {
        super.onStop();
    }
}
