/*
 * Shows a level-selection screen for one puzzle pack: three difficulty rows (easy, medium, hard)
 * with two level buttons each, plus a progress icon and a solve-time label per level. onCreate
 * builds every view in code and tags them; onResume looks them up by tag and fills them from the
 * stored Level records of the pack's mode. Tapping a level opens MainGameActivity with the pack
 * and a level id. Users with no recorded purchase see a bottom banner, and an interstitial once
 * the ad counter read from preferences reaches 3.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.List;
import java.util.Locale;

public class ChooseLevelActivity extends Activity {

    /**
     * Separate tag ranges for progress icons (10000+index) and time labels (14000+index), so
     * findViewWithTag never matches a level button, whose tags run 0 to 5.
     */
    public static int processTagBase = 10000, timeTagBase = 14000;
    //-------------------
    // MARKER VARIABLES
    //-------------------
    GameTypes.Pack pack;
    /**
     * Mode derived from pack in onCreate; the title and the onResume query both use it, while the
     * top-right icon uses pack itself.
     */
    GameTypes.GameType packGroup;

    /**
     * Holds a loaded interstitial until it is shown. It is set to null on show and on load
     * failure, so each loaded ad is shown at most once.
     */
    private InterstitialAd interstitialAd;

    private AdView bannerAd;
    /**
     * Computed once in onCreate; onResume reuses it and never re-reads preferences.
     */
    boolean hasPurchased;

    /**
     * Passing 0 and 0 right after finish suppresses the exit transition, matching the no-animation
     * flag used when levels are launched.
     */
    public void finishWithoutAnimation() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    public void chooseLevel(View v) {
        // The button tag is the on-screen index 0 to 5, so index 2 with fullPackLimit of N opens
        // level id N+2. This matches the list offset used in onResume.
        int level = (int) v.getTag() + GameTypes.fullPackLimit;

        Intent intent = new Intent(ChooseLevelActivity.this, MainGameActivity.class);
        intent.putExtra("pack", pack);//hand over the pack for the gameplay parameter
        intent.putExtra("levelId", level);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    /**
     * Called from the load callback, so interstitialAd is normally set. It is null after the ad
     * has already been shown or after loading failed.
     */
    public void showInterstitialAd() {
        if ( interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("DEBUG", "cannot show ads in ChooseLevelActivity");
        }
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (!Chartboost.onBackPressed()) {
            // Chartboost.onBackPressed reports whether it consumed the key; the activity only
            // closes when it did not.
            super.onBackPressed();
            //let back be processed when ad is not covering it
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_level);

        // The purchase flags are ints where 1 means bought; a missing key reads as 0.
        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        this.hasPurchased = false;
        // Any single bought paid pack counts; free packs are skipped since they have no purchase
        // flag.
        for ( GameTypes.Pack allPack : GameTypes.Pack.values()) {
            if ( !GameTypes.isFreePack( allPack)) {
                if (prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(allPack), 0) == 1)
                    this.hasPurchased = true;
            }
        }
        if ( prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 0) == 1)
            this.hasPurchased = true;

        // All sizes below scale a 320 by 480 reference layout to the real display. For example, on
        // 1080 by 1920 pixels, 37*height/480 gives a 148 px tall title.
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        RelativeLayout mainLayout = findViewById(R.id.mainLayout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        // get the pack from previous intent
        Intent prevIntent = getIntent();
        // The previous screen must pass "chosenPack"; packGroup, the title and the icon are all
        // derived from it.
        pack = (GameTypes.Pack) prevIntent.getSerializableExtra("chosenPack");
        packGroup = GameTypes.toGameMode(pack);

        // display level pack
        TextView tv = new TextView(this);
        tv.setText(GameTypes.modeName(packGroup, this));
        RelativeLayout.LayoutParams lP = new RelativeLayout.LayoutParams(screenWidth, 37*screenHeight/480);
        lP.leftMargin = 0;
        lP.topMargin = 5*screenHeight/480;
        tv.setLayoutParams(lP);
        tv.setGravity(Gravity.CENTER);
        tv.setTypeface(tf);
        tv.setTextColor(Color.BLACK);
        // Text size is 22/33 of the box height: 148 px gives about 98.7 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lP.height / 33.0 * 22));
        mainLayout.addView(tv);

        // back button
        Button btn = new Button(this);
        // Back button: 37/320 of the width at 7/320 from the left. On 1080 px that is 124 px wide
        // and 23 px in.
        lP = new RelativeLayout.LayoutParams(37*screenWidth/320, 37*screenHeight/480);
        lP.leftMargin = 7*screenWidth/320;
        lP.topMargin = 8*screenHeight/480;
        btn.setLayoutParams(lP);

        Drawable layer1 = getResources().getDrawable(R.drawable.btn_back);

        // A fresh Drawable is wrapped on each use so every button gets its own pressed-state tint.
        btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { layer1 }));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutAnimation();
            }
        });

        mainLayout.addView(btn);

        // display the pack icon on the top right corner
        ImageView iV = new ImageView(this);
        lP = new RelativeLayout.LayoutParams(37*screenWidth/320, 37*screenHeight/480);
        // 276/320 places the icon's left edge so it ends 7/320 from the right edge, mirroring the
        // back button.
        lP.leftMargin = 276*screenWidth/320;
        lP.topMargin = 8*screenHeight/480;
        iV.setLayoutParams(lP);

        int packIconRes = GameTypes.packIconRes(pack);

        iV.setImageResource(packIconRes);
        iV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(iV);
        // display the level
        for ( int i = 0 ; i < 3 ; i++ ) {
            tv = new TextView(this);
            lP = new RelativeLayout.LayoutParams(screenWidth*30/100, screenHeight*15/480);
            lP.leftMargin = 5*screenHeight/100;
            // Rows are 100/480 of the height apart, starting at 72/480: on 1920 px the tops are
            // 288, 688 and 1088.
            lP.topMargin = (72 + 100 * i) * screenHeight / 480;
            tv.setLayoutParams(lP);
            tv.setGravity(Gravity.START);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lP.height / 15.0 * 12));

            int textCode = R.string.easy;
            int buttonRes = R.drawable.level_bgn_1;

            // i only runs 0 to 2; the defaults above already equal the easy values.
            if ( i == 0 ) {
                textCode = R.string.easy;
                buttonRes = R.drawable.level_bgn_1;
            }
            else if ( i == 1 ) {
                textCode = R.string.medium;
                buttonRes = R.drawable.level_bgn_2;
            }
            else if ( i == 2 ) {
                textCode = R.string.hard;
                buttonRes = R.drawable.level_bgn_3;
            }

            tv.setText(textCode);
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(Color.BLACK);
            mainLayout.addView(tv);

            // display the level options
            for ( int j = 0 ; j < 2 ; j++ ) {
                btn = new Button(this);
                btn.setText("" + (j + i * 2 + 1));
                // The label is 1-based (1 to 6) while the tag is 0-based (0 to 5); chooseLevel
                // relies on the tag.
                btn.setTag(j + i * 2);
                lP = new RelativeLayout.LayoutParams(screenWidth*15/100, 38* screenHeight/480);
                // The two columns start at 20% and 70% of the width, each 15% wide.
                lP.leftMargin = (20 + 50 * j ) *screenWidth/100;
                // Buttons sit 25/480 of the height below the difficulty label: for i=1 on 1920 px,
                // 688 + 100 = 788.
                lP.topMargin = (72 + i * 100 ) *screenHeight/480 + 25*screenHeight/480;

                btn.setLayoutParams(lP);
                btn.setTypeface(null, Typeface.BOLD);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lP.height / 28.0 * 12));

                layer1 = getResources().getDrawable(buttonRes);

                btn.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { layer1 }));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseLevel(v);
                    }
                });

                mainLayout.addView(btn);

                iV = new ImageView(this);
                // Square icon, limited by the smaller of the two scaled sizes: on 1080 by 1920,
                // min(162, 96) = 96 px.
                int processIconSize = Math.min(screenWidth*15/100, screenHeight*24/480);
                lP = new RelativeLayout.LayoutParams(processIconSize, processIconSize);
                // Offset 12% of the width from the button's left edge, so the icon overlaps the
                // button's right part.
                lP.leftMargin = (20+50*j+12)*screenWidth/100;
                // Raised 10/480 of the height above the button top, so it overlaps the button's
                // upper edge.
                lP.topMargin = (72 + i * 100 ) *screenHeight/480 + 25*screenHeight/480 - 10*screenHeight/480;
                iV.setLayoutParams(lP);

                // The same index as the button tag, which lets onResume pair the icon with Level
                // fullPackLimit + index.
                iV.setTag(processTagBase+j+i*2);

                iV.setImageResource(R.drawable.process_playing);
                // From API 21 views are drawn in elevation order, so the icon needs a higher
                // elevation than the button to be drawn above it.
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                    // keep the progress icon above the button
                    btn.setElevation(1f);
                    iV.setElevation(2f);
                }
                mainLayout.addView(iV);

                tv = new TextView(this);
                tv.setText("");
                lP = new RelativeLayout.LayoutParams(screenWidth*15/100, 25*screenHeight/480);
                lP.leftMargin = (20+50*j)*screenWidth/100;
                // The time label sits 63/480 of the height below the row top, just under the
                // 38/480-tall button.
                lP.topMargin = (72 + i * 100 ) *screenHeight/480 + 63*screenHeight/480;
                tv.setLayoutParams(lP);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (lP.height / 28.0 * 12));
                tv.setTextColor(Color.DKGRAY);
                tv.setTag(timeTagBase + j + i*2);
                mainLayout.addView(tv);
            }
        }

        // Create the adView
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        bannerAd.setAdSize(AdSize.SMART_BANNER);

        RelativeLayout.LayoutParams lpAd = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpAd.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mainLayout.addView( bannerAd, lpAd);

        // The banner stays in the layout when hidden, and no ad request is made for buyers.
        if ( hasPurchased) {
            bannerAd.setVisibility(View.INVISIBLE);
        }
        else {
            bannerAd.setVisibility(AdView.VISIBLE);

            // Load a bannerAd request.
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAd.loadAd( adRequest);
        }
    }

    /**
     * Releases the banner once the activity is gone; the null check covers destruction before
     * onCreate created the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null)
            bannerAd.destroy();
    }

    /**
     * Pauses banner activity while the screen is not in front; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerAd != null)
            bannerAd.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
            // Repeats the onCreate hiding, using the hasPurchased value from creation.
            if ( hasPurchased) {
                bannerAd.setVisibility(View.INVISIBLE);
            }
        }

        SharedPreferences prefs = getSharedPreferences(
                "PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        RelativeLayout mainLayout = findViewById(R.id.mainLayout);

        // get db from ObjectBoxDb
        BoxStore boxstore = ((App) getApplication()).getBoxStore();
        // Selects the Level records whose type equals the mode code, sorted by levelId, so list
        // positions follow level ids.
        QueryBuilder<Level> builder = boxstore.boxFor(Level.class).query();
        String packCodeName = GameTypes.modeCode(packGroup);
        builder.equal(LevelEntityInfo.typeProperty, packCodeName);
        builder.order(LevelEntityInfo.levelIdProperty);
        Query<Level> query = builder.build();

        List<Level> levels = query.find();
        // The query is closed right after find; the returned list stays usable.
        query.close();


        // update the view
        for ( int i = 0 ; i < 6 ; i++ ) {
            // Precondition: the result must hold at least fullPackLimit + 6 records, since
            // positions fullPackLimit to fullPackLimit+5 are read.
            Level level = levels.get( GameTypes.fullPackLimit + i);
            // Same tag ranges set in onCreate, so index i pairs the views of button i.
            ImageView iV = mainLayout.findViewWithTag(processTagBase+i);
            TextView tv = mainLayout.findViewWithTag(timeTagBase+i);
            // A completed level shows the win icon and its time, whatever p holds.
            if ( level.c ) {
                iV.setImageResource(R.drawable.process_win);
                iV.setVisibility(ImageView.VISIBLE);

                // c_time is in seconds: 125 gives "02:05". From 6000 seconds up the minutes
                // take three digits. Locale.ENGLISH keeps the digits Western whatever the device
                // locale is.
                String text = String.format(Locale.ENGLISH, "%02d:%02d",
                        level.c_time / 60, level.c_time % 60);
                tv.setText(text);
            }
            else {
                // For a level that is not completed, the playing icon shows only when p is
                // set; otherwise the icon is hidden and the time is cleared.
                if ( level.p ) {
                    iV.setImageResource(R.drawable.process_playing);
                    iV.setVisibility(ImageView.VISIBLE);
                }
                else {
                    iV.setVisibility(ImageView.INVISIBLE);
                }
                tv.setText("");
            }
        }

        // The counter is only read and reset here; a missing key counts as 0.
        int counter = prefs.getInt("KEY_KEY_AD_COUNTER", 0);

        // At 3 or more the counter is reset to 0 straight away, before the load result arrives, so
        // a failed load also uses up this turn.
        if ( counter >= 3 && !hasPurchased ) {
            InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The callback parameter shadows the field, hence the explicit
                            // outer-class reference.
                            ChooseLevelActivity.this.interstitialAd = interstitialAd;
                            Log.i("DEBUG", "onAdLoaded");
                            // The callback is attached before showing, so the show event can clear
                            // the field.
                            ChooseLevelActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Log.d("DEBUG", "The ad was dismissed.");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Log.d("DEBUG", "The ad failed to show.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    ChooseLevelActivity.this.interstitialAd = null;
                                    Log.d("DEBUG", "The ad was shown.");
                                }
                            });
                            // The ad is shown as soon as it loads, not on a later user action.
                            showInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error
                            Log.i("DEBUG", "onAdFailedToLoad: " + loadAdError.getMessage());
                            // This refers to the activity's field, since no parameter shadows it
                            // here.
                            interstitialAd = null;
                        }
                    });
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("KEY_KEY_AD_COUNTER", 0);
            edit.apply();
        }
    }

    /**
     * Only forwards to the superclass; ad and view updates happen in onResume.
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Only forwards to the superclass; the banner is paused in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
