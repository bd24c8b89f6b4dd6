/*
 * Shows a paged 5×5 grid of levels for the pack passed in the "chosenPack" extra, scaling every
 * view from a 320×480 design grid to the display. onCreate builds all views in code and gives each
 * one an integer tag, then calls refreshLevelGrid. refreshLevelGrid finds those views again by tag
 * and fills them from the ObjectBox Level rows of the pack's game mode for currentPage. The Prev
 * and Next buttons change currentPage and refresh the grid, and tapping a level opens
 * MainGameActivity. A banner ad is shown, and onResume may load an interstitial, unless a purchase
 * flag is stored in preferences.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.List;
import java.util.Locale;

public class ChooseMoreLevelActivity extends Activity {

/**
 * Each of the 25 slots gets its base plus its slot index 0–24, so slot 7 has a win icon, button
 * and time label tagged 10007, 12007 and 14007. The three ranges stay apart as long as a page has
 * fewer than 2000 slots.
 */
public static int winIconTagBase = 10000;
    public static int levelButtonTagBase = 12000;
    public static int levelTimeTagBase = 14000;
    /**
     * These single tags sit above all slot ranges. Page indicators use 1000 plus their index
     * instead (pageTagOffset).
     */
    public static int prevButtonTag = 16000;
    public static int nextButtonTag = 16001;
    public static int pageTitleTag = 16002;

    /**
     * These are in 480-unit design height and are set in onCreate from hasPurchased. A rowSpacing
     * of 70 gives a button height of 35 and a row offset and label height of 17 (integer division
     * drops the .5).
     */
    int rowSpacing;
    int levelButtonHeight;
    int rowOffset;
    int timeLabelHeight;
    GameTypes.Pack currentPack;
    GameTypes.GameType currentGameType;
    /**
     * True when any non-free pack's purchase flag or the unlock-all flag is stored as 1. It widens
     * the rows, moves the bottom controls lower and keeps ads off.
     */
    boolean hasPurchased;

    private com.google.android.gms.ads.AdView adView;
    private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;


    // Paging
    int pageCount;
    /**
     * Zero-based page number, restored per pack code in onCreate. Only startGame writes it back,
     * and only for non-free packs.
     */
    int currentPage;
    /**
     * Page indicator i is tagged i + 1000, well below the slot tag bases.
     */
    final int pageTagOffset = 1000;
    /**
     * Five rows of five buttons; row = slot / 5 and column = slot % 5.
     */
    final int levelsPerPage = 25;

    /**
     * Top edge of the grid, in 480-unit design height.
     */
    int topMargin = 50;


    /**
     * Overriding the transition with 0,0 after finish closes the activity with no exit animation.
     * Only the on-screen back button uses this; system back goes through onBackPressed.
     */
    public void closeWithoutTransition() {
        super.finish();
        overridePendingTransition(0,0);
    }

    /**
     * The bounds check keeps currentPage in 0..pageCount-1, so refreshLevelGrid never indexes past
     * the last page.
     */
    public void showNextPage() {
        if (currentPage < pageCount-1) {
            currentPage++;
            refreshLevelGrid();
        }
    }

    /**
     * level is a zero-based index across the whole pack, page × 25 + slot; for example, page 1
     * slot 3 gives 28, which the button shows as "29". The page is saved before launching, so
     * reopening this pack starts on the same page.
     */
    public void startGame(int level) {
        if (!GameTypes.isFreePack(currentPack)) {
            SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putInt(GameTypes.packCode(currentPack) + "KEY_LAST_PLAYED_PAGE", currentPage);
            prefEditor.apply();
        }

        Intent intent = new Intent(this, MainGameActivity.class);

        intent.putExtra("pack", currentPack);
        intent.putExtra("levelId", level);
        // FLAG_ACTIVITY_NO_ANIMATION suppresses the transition into the game screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    public void showPreviousPage() {
        if (currentPage > 0) {
            currentPage--;
            refreshLevelGrid();
        }
    }

    /**
     * Loads every Level whose type equals the pack's mode code, sorted by levelId, then picks
     * element page × 25 + slot for each slot. The list must hold at least (currentPage + 1) × 25
     * rows, or all.get throws. The tagged views must already exist; otherwise findViewWithTag
     * finds nothing and the first dereference fails.
     */
    public void refreshLevelGrid() {
        QueryBuilder qb = ((App)getApplication()).getBoxStore().boxFor(Level.class).query();

        String gameModeCode = GameTypes.modeCode(currentGameType);
        qb.equal(LevelEntityInfo.typeProperty, gameModeCode).order(LevelEntityInfo.levelIdProperty);
        Query<Level> query = qb.build();
        List<Level> all = query.find();
        // find has already produced the list, so the query is closed right away to release it.
        query.close();

        RelativeLayout layout =  (RelativeLayout)findViewById(R.id.mainLayout);

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        TextView pageTitle =  (TextView)layout.findViewWithTag(pageTitleTag);
        RelativeLayout.LayoutParams pageTitleLayoutParams = (RelativeLayout.LayoutParams) pageTitle.getLayoutParams();
        // The title is hidden on page 3. The switch sets text and position only for pages 0–2, so
        // any other page keeps whatever the view held before.
        pageTitle.setVisibility(currentPage==3 ? View.INVISIBLE : View.VISIBLE);

        Display display = getWindowManager().getDefaultDisplay();

        int h = display.getHeight();

        switch(currentPage) {
            case 0:
                pageTitle.setText(R.string.easy);
                // The left margin is scaled from the height. The top margin lines the title up
                // with row 0, 1 or 4; for example, page 2 with rowSpacing 62 gives h × (50 + 248)
                // / 480.
                pageTitleLayoutParams.leftMargin = h * 4/100;
                pageTitleLayoutParams.topMargin = h * topMargin/480;
                break;
            case 1:
                pageTitle.setText(R.string.medium);
                pageTitleLayoutParams.leftMargin = h * 4/100;
                pageTitleLayoutParams.topMargin = h * (topMargin + rowSpacing)/480;
                break;
            case 2:
                pageTitle.setText(R.string.hard);
                pageTitleLayoutParams.leftMargin = h * 4/100;
                pageTitleLayoutParams.topMargin = h * (topMargin + rowSpacing * 4)/480;
                break;
        }

        pageTitle.setLayoutParams(pageTitleLayoutParams);

        for (int i = 0; i < levelsPerPage; i++) {
            Button levelButton =  (Button)layout.findViewWithTag(levelButtonTagBase +i);

            int index = currentPage * levelsPerPage + i;

            levelButton.setText("" + (index + 1));

            // Indices 0–29 use level_bgn_1, 30–69 use level_bgn_2 and the rest use level_bgn_3.
            // For example, page 1 slot 6 is index 31, so it gets level_bgn_2. A new drawable is
            // set on each refresh because slots are reused across pages.
            int resId = (index < 30) ? R.drawable.level_bgn_1 :
                    (index < 70) ? R.drawable.level_bgn_2 : R.drawable.level_bgn_3;
            PressTintDrawable levelButtonD = new PressTintDrawable(new Drawable[] { getResources().getDrawable(resId) });
            levelButton.setBackgroundDrawable(levelButtonD);

            ImageView winIcon =  (ImageView)layout.findViewWithTag(winIconTagBase +i);
            TextView levelTime =  (TextView)layout.findViewWithTag(levelTimeTagBase +i);

            String s = "";

            // Indexing the query result directly ties slot positions to the levelId order of the
            // rows.
            Level level = all.get(index);

            // If level.c is set, the win icon is shown along with c_time as minutes:seconds; for
            // example, 125 becomes "02:05". Otherwise, if level.p is set, the playing icon is
            // shown. Otherwise the icon is hidden. s stays empty outside the first branch, which
            // clears any time left from the previous page.
            if (level.c) {
                winIcon.setImageResource(R.drawable.process_win);
                winIcon.setVisibility(View.VISIBLE);

                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. %02d pads
                // to two digits but does not cut longer values.
                s = String.format(Locale.ENGLISH, "%02d:%02d", level.c_time/60, level.c_time%60);
            }
            else if (level.p) {
                winIcon.setImageResource(R.drawable.process_playing);
                winIcon.setVisibility(View.VISIBLE);
            }
            else {
                winIcon.setVisibility(View.INVISIBLE);
            }

            levelTime.setText(s);
        }

        Button prevButton =  (Button)layout.findViewWithTag(prevButtonTag);
        Button nextButton =  (Button)layout.findViewWithTag(nextButtonTag);

        // Prev is hidden on the first page and Next on the last. With a single page, both are
        // hidden.
        prevButton.setVisibility(currentPage > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(currentPage < pageCount - 1 ? View.VISIBLE : View.INVISIBLE);

        // The indicators are created only when pageCount > 1, so this guard matches the one in
        // onCreate and avoids looking up tags that were never added.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                ImageView page = (ImageView)layout.findViewWithTag(i + pageTagOffset);
                page.setImageResource(i == currentPage ? R.drawable.page_on : R.drawable.page_off);
            }
        }
    }

    /**
     * Shows the loaded interstitial if there is one. interstitialAd is cleared when the ad is
     * shown or fails to load, so each loaded ad is shown at most once.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            Log.d("DEBUG", "cannot show ads in ChooseLevelActivity");
        }

    }



    @Override
    public void onBackPressed() {
        // Chartboost gets the back press first. Only when it returns false does the default
        // handling finish the activity, with the normal transition.
        if (! Chartboost.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_more_level);

        Intent intent = getIntent();
        currentPack = (GameTypes.Pack) intent.getSerializableExtra("chosenPack");

        currentGameType = GameTypes.toGameMode(currentPack);

        // Integer division drops any remainder; a limit of 100 gives 4 pages, and 110 also gives
        // 4, so the last 10 levels would get no slot.
        pageCount = GameTypes.packLimit(currentPack) / levelsPerPage;

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
        // The key is prefixed with the pack code, so each pack remembers its own page, and 0 is
        // the default.
        currentPage = prefs.getInt(GameTypes.packCode(currentPack) + "KEY_LAST_PLAYED_PAGE", 0);

        hasPurchased = false;

        // Any single paid pack marked purchased is enough; the loop does not stop early, so
        // scanning the remaining packs has no effect on the result.
        for (GameTypes.Pack pack:GameTypes.Pack.values()) {
            if (!GameTypes.isFreePack(pack) && prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(pack), 0) == 1) {
                hasPurchased = true;
            }
        }
        if (prefs.getInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 0) == 1) {
            hasPurchased = true;
        }

        // The other sizes derive from this value. Purchased gives 35/17/17 and not purchased gives
        // 31/15/15.
        rowSpacing = hasPurchased ? 70 : 62;
        levelButtonHeight = rowSpacing * 50/100;
        rowOffset = rowSpacing * 25/100;
        timeLabelHeight = rowSpacing * 25/100;

        Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        RelativeLayout layout =  (RelativeLayout)findViewById(R.id.mainLayout);

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");

        TextView title = new TextView(this);
        title.setText(GameTypes.packTitle(currentPack, this));
        // Sizes use the 320×480 design grid, scaled by w/320 and h/480. The title is 37 units
        // tall, with its text at 22/33 of that height.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h * 37/480);
        p.leftMargin = 0;
        p.topMargin = h * 5/480;
        title.setLayoutParams(p);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(tf);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(p.height / 33.0 * 22.0));

        layout.addView(title);

        Button backButton = new Button(this);
        RelativeLayout.LayoutParams backButtonLayoutParams = new RelativeLayout.LayoutParams(w * 37/320, h * 37/480);
        backButtonLayoutParams.leftMargin = w * 7/320;
        backButtonLayoutParams.topMargin = h * 5/480;
        backButton.setLayoutParams(backButtonLayoutParams);

        PressTintDrawable d = new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_back) });
        backButton.setBackgroundDrawable(d);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeWithoutTransition();
            }
        });
        layout.addView(backButton);

        if (pageCount > 1) {
            // The indicator is a square sized to the smaller scaled side, so it stays square on
            // any aspect ratio.
            int pageButtonSize = Math.min(w * 15/320, h * 15/480);
            // Spreads the indicators, 15 design units each, across 280 design units. With 4 pages
            // the gap is 15 + (280 - 60) / 3 = 88, so the left margins are 20, 108, 196 and 284
            // design units. The pageCount > 1 guard keeps the divisor non-zero.
            int pageGap = 15 + (280 - 15 * pageCount)/(pageCount-1);

            for (int i = 0; i < pageCount; i++) {
                ImageView pageButton = new ImageView(this);
                RelativeLayout.LayoutParams pageButtonLayoutParams = new RelativeLayout.LayoutParams(pageButtonSize, pageButtonSize);
                pageButtonLayoutParams.leftMargin = w * (20 + pageGap * i)/320;
                // Without a purchase, the indicator row sits 40 units higher, matching the shorter
                // rows.
                pageButtonLayoutParams.topMargin = h * (hasPurchased ? 400 : 360)/480;
                pageButton.setLayoutParams(pageButtonLayoutParams);

                pageButton.setTag(i + pageTagOffset);
                layout.addView(pageButton);

            }
        }

        for (int i = 0; i < levelsPerPage; i++) {
            int row = i/5;
            int col = i%5;

            // This label is only initial; refreshLevelGrid rewrites every slot's text.
            int number = currentPage * levelsPerPage + i + 1;

            Button levelButton = new Button(this);
            levelButton.setText("" + number);

            levelButton.setTag(levelButtonTagBase +i);
            // Buttons are 15% of the width, with columns 19% apart starting at 4%. For example,
            // row 2 column 3 with rowSpacing 70 sits at 61% of w and h × (50 + 17 + 140) / 480.
            RelativeLayout.LayoutParams levelButtonLayoutParams = new RelativeLayout.LayoutParams(w * 15/100, h * levelButtonHeight/480);
            levelButtonLayoutParams.leftMargin = w * (4 + col*19)/100;
            levelButtonLayoutParams.topMargin = h * (topMargin + rowOffset + rowSpacing * row)/480;
            levelButton.setLayoutParams(levelButtonLayoutParams);
            levelButton.setPadding(0, 0, 0, 0);

            levelButton.setTypeface(null, Typeface.BOLD);
            levelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(levelButtonLayoutParams.height / 28.0 * 12.0));

            PressTintDrawable levelButtonD = new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.level_bgn_1) });
            levelButton.setBackgroundDrawable(levelButtonD);
            levelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The slot is recovered from the tag, and currentPage is read at click time,
                    // so the same button starts a different level after paging.
                    int level = (Integer) view.getTag() - levelButtonTagBase;
                    startGame(currentPage * levelsPerPage + level);
                }
            });
            layout.addView(levelButton);

            ImageView winIcon = new ImageView(this);

            // The icon is at most 24 units and no wider than the button. It sits 10% right of the
            // button's left edge and 15 units above its top, overlapping the top-right corner.
            int winButtonSize = Math.min(levelButtonLayoutParams.width, h * 24/480);
            RelativeLayout.LayoutParams winIconLayoutParams = new RelativeLayout.LayoutParams(winButtonSize, winButtonSize);
            winIconLayoutParams.leftMargin = w * (14 + col*19)/100;
            winIconLayoutParams.topMargin = h * (topMargin-15 + rowOffset + rowSpacing * row)/480;
            winIcon.setLayoutParams(winIconLayoutParams);

            winIcon.setTag(winIconTagBase + i);

            winIcon.setImageResource(R.drawable.process_win);

            layout.addView(winIcon);

            TextView levelTime = new TextView(this);
            levelTime.setText("");
            RelativeLayout.LayoutParams levelTimeLayoutParams = new RelativeLayout.LayoutParams(w * 15/100, h * timeLabelHeight/480);
            levelTimeLayoutParams.leftMargin = w * (4 + col*19)/100;
            // The time label starts exactly where the button ends: button top + levelButtonHeight.
            levelTimeLayoutParams.topMargin = h * (topMargin + rowOffset + rowSpacing * row + levelButtonHeight)/480;
            levelTime.setLayoutParams(levelTimeLayoutParams);
            levelTime.setGravity(Gravity.CENTER);
            levelTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(levelTimeLayoutParams.height / 28.0 * 12.0));
            levelTime.setTextColor(Color.DKGRAY);

            levelTime.setTag(levelTimeTagBase +i);
            layout.addView(levelTime);

            // On API 21 and above, rising elevations keep the icon and time label drawn above the
            // button.
            if (Build.VERSION.SDK_INT >= 21) {
                levelButton.setElevation(9);
                winIcon.setElevation(10);
                levelTime.setElevation(11);
            }
        }

        TextView pageTitle = new TextView(this);
        // The title is rowOffset units tall, so it fits the gap above a row. refreshLevelGrid
        // replaces these margins for pages 0–2.
        RelativeLayout.LayoutParams pageTitleLayoutParams = new RelativeLayout.LayoutParams(w * 30/100, h * rowOffset/480);
        pageTitleLayoutParams.leftMargin = h * 4/100;
        pageTitleLayoutParams.topMargin = h * 15/100;
        pageTitle.setGravity(Gravity.START);
        pageTitle.setLayoutParams(pageTitleLayoutParams);

        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(pageTitleLayoutParams.height / 15.0 * 11.0));
        pageTitle.setTypeface(null, Typeface.BOLD);
        pageTitle.setTextColor(Color.BLACK);
        pageTitle.setTag(pageTitleTag);
        layout.addView(pageTitle);

        Button prevButton = new Button(this);
        RelativeLayout.LayoutParams prevButtonLayoutParams = new RelativeLayout.LayoutParams(w * 100/320, h * 30/480);
        prevButtonLayoutParams.leftMargin = w * 20/320;
        // Prev and Next share one row, 20 units below the indicators in both layouts.
        prevButtonLayoutParams.topMargin = h * (hasPurchased ? 420 : 380)/480;
        prevButton.setLayoutParams(prevButtonLayoutParams);

        prevButton.setTag(prevButtonTag);
        prevButton.setText("Prev");
        prevButton.setPadding(0, 0, 0, 0);
        prevButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(prevButtonLayoutParams.height / 30.0 * 14.0));

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showPreviousPage();
            }
        });

        PressTintDrawable prevButtonD = new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.level_bgn_5) });
        prevButton.setBackgroundDrawable(prevButtonD);
        layout.addView(prevButton);

        Button nextButton = new Button(this);
        RelativeLayout.LayoutParams nextButtonLayoutParams = new RelativeLayout.LayoutParams(w * 100/320, h * 30/480);
        nextButtonLayoutParams.leftMargin = w * 200/320;
        nextButtonLayoutParams.topMargin = h * (hasPurchased ? 420 : 380)/480;
        nextButton.setLayoutParams(nextButtonLayoutParams);

        nextButton.setText("Next");
        nextButton.setPadding(0, 0, 0, 0);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(nextButtonLayoutParams.height / 30.0 * 14.0));
        nextButton.setTag(nextButtonTag);
        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showNextPage();
            }
        });

        PressTintDrawable nextButtonD = new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.level_bgn_5) });
        nextButton.setBackgroundDrawable(nextButtonD);
        layout.addView(nextButton);

        ImageView modeImage = new ImageView(this);
        RelativeLayout.LayoutParams modeImageLayoutParams = new RelativeLayout.LayoutParams(w * 37/320, h * 37/480);
        modeImageLayoutParams.leftMargin = w * 276/320;
        modeImageLayoutParams.topMargin = h * 5/480;
        modeImage.setLayoutParams(modeImageLayoutParams);

        int modeIconResId = GameTypes.packIconRes(currentPack);
        modeImage.setImageResource(modeIconResId);
        modeImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(modeImage);

        // This call must come after every tagged view is added, since refreshLevelGrid looks them
        // up by tag.
        refreshLevelGrid();

        adView = new com.google.android.gms.ads.AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.SMART_BANNER);

        RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_BOTTOM pins the banner to the bottom of the layout, independent of the
        // design-grid margins.
        adsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(adView, adsParams);

        // With a purchase, the banner is hidden and no request is made.
        if (hasPurchased) {
            adView.setVisibility(View.INVISIBLE);
        } else {
            // Start loading the ad in the background.
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null guard covers onDestroy running when onCreate did not reach the banner's
        // creation.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here shows progress made in the game on return. On first launch it runs again
        // right after onCreate's own call.
        refreshLevelGrid();

        if (adView != null) {
            adView.resume();

            // Hiding the banner again keeps it off even after resume.
            if (hasPurchased) {
                adView.setVisibility(View.INVISIBLE);
            }
        }

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        int adCounter = prefs.getInt("KEY_KEY_AD_COUNTER", 0);

        // At 3 or more, without a purchase, an interstitial is requested. The counter is reset as
        // soon as the load starts, so a failed load is not retried until the counter reaches 3
        // again.
        if (adCounter >= 3 && !hasPurchased) {
            com.google.android.gms.ads.interstitial.InterstitialAd.load(
                    this,
                    "ca-app-pub-0000000000000000/0000000000",
                    new com.google.android.gms.ads.AdRequest.Builder().build(),
                    new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
                            // The ad is kept in the field and shown right away through
                            // showInterstitialAd.
                            interstitialAd = ad;
                            Log.i("DEBUG", "onAdLoaded");
                            interstitialAd.setFullScreenContentCallback(
                                new com.google.android.gms.ads.FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        Log.d("DEBUG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        Log.d("DEBUG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        interstitialAd = null;
                                        Log.d("DEBUG", "The ad was shown.");
                                    }

                                }
                            );
                            showInterstitialAd();
                        }

                        @Override
                        public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                            Log.i("DEBUG", "onAdFailedToLoad: " + loadAdError.getMessage());
                            // Clearing the field makes a later showInterstitialAd only log.
                            interstitialAd = null;
                        }
                    });

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("KEY_KEY_AD_COUNTER", 0);
            editor.apply();


        }

    }

    /**
     * onStart and onStop only pass through to the Activity defaults.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
