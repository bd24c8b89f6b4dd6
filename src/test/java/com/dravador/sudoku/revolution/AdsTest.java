/*
 * Checks when the level lists and the main menu show the banner and use the interstitial counter
 * kept in shared preferences under COUNTER. Each test seeds the counter and the purchase flags,
 * opens a screen, then reads back the banner's visibility and the counter. A counter set back to 0
 * marks a screen that asked for the interstitial; an unchanged value marks one that did not.
 * Purchase flags are keys made of KEY_HAS_PURCHASED_PREFIX plus a pack's product id or
 * GameTypes.unlockAllKey.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dravador.sudoku.revolution.GameTypes.Pack;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class AdsTest extends SudokuTestBase {

    static final String COUNTER = "KEY_KEY_AD_COUNTER";

    /**
     * Returns the visibility of the first AdView among mainLayout's direct children, and fails the
     * test if the screen has none.
     */
    int bannerVisibility(Activity a) {
        ViewGroup layout = a.findViewById(R.id.mainLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) {
                return layout.getChildAt(i).getVisibility();
            }
        }
        throw new AssertionError("no banner in " + a);
    }

    @Test
    public void nonBuyerGetsBannerAndInterstitialAfterThreeWinsAndBackFinishes() {
        // Three wins is the threshold: on a free pack list the counter of 3 goes back to 0 while
        // the banner stays visible.
        putInt(COUNTER, 3);
        ChooseMoreLevelActivity list = open(ChooseMoreLevelActivity.class, Pack.kPackNormalFree);
        assertEquals(View.VISIBLE, bannerVisibility(list));
        assertEquals(0, prefs().getInt(COUNTER, -1));

        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void trialListAsksForTheInterstitialFromThreeWinsOnAndBackFinishes() {
        // At 2 the limited free list leaves the counter alone; only the second open, at 3, resets
        // it.
        putInt(COUNTER, 2);
        ChooseLevelActivity list = open(ChooseLevelActivity.class, Pack.kPackHyperFree);
        assertEquals(View.VISIBLE, bannerVisibility(list));
        assertEquals(2, prefs().getInt(COUNTER, -1));

        putInt(COUNTER, 3);
        list = open(ChooseLevelActivity.class, Pack.kPackHyperFree);
        assertEquals(0, prefs().getInt(COUNTER, -1));
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void buyingOnePackOrAllHidesBannersAndKeepsTheCounterOnBothLists() {
        putInt(COUNTER, 3);
        // A flag of 1 for one paid pack is enough to hide banners on both lists, even on packs
        // other than the one bought, and the counter stays at 3.
        putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(Pack.kPackHyper), 1);
        assertEquals(View.INVISIBLE, bannerVisibility(open(ChooseMoreLevelActivity.class, Pack.kPackNormalFree)));
        assertEquals(View.INVISIBLE, bannerVisibility(open(ChooseLevelActivity.class, Pack.kPackXFree)));
        assertEquals(3, prefs().getInt(COUNTER, -1));

        putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(Pack.kPackHyper), 0);
        // The hyper flag is cleared first, so the unlock-all flag alone must hide the banners.
        putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.unlockAllKey, 1);
        assertEquals(View.INVISIBLE, bannerVisibility(open(ChooseMoreLevelActivity.class, Pack.kPackNormalFree)));
        assertEquals(View.INVISIBLE, bannerVisibility(open(ChooseLevelActivity.class, Pack.kPackXFree)));
        assertEquals(3, prefs().getInt(COUNTER, -1));
    }

    @Test
    public void menuAsksForTheInterstitialOnlyForThoseWhoBoughtNothing() {
        putInt(COUNTER, 3);
        MainMenuActivity menu = start(MainMenuActivity.class);
        assertEquals(0, prefs().getInt(COUNTER, -1));
        menu.onBackPressed();
        assertTrue(menu.isFinishing());

        // A purchase known to billing, with no preference flag set, also stops the menu from
        // touching the counter.
        BillingClient.addPurchase(new Purchase(GameTypes.packProductId(Pack.kPackX), "t", Purchase.PurchaseState.PURCHASED));
        putInt(COUNTER, 3);
        start(MainMenuActivity.class);
        assertEquals(3, prefs().getInt(COUNTER, -1));
    }
}
