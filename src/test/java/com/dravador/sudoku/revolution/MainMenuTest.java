/*
 * Drives the main menu and its pack list against preferences, the level box and the products and
 * purchases registered with the test BillingClient. row renders a fresh list row and joins its
 * title, subtitle and price cells, so each expectation reads like the row on screen. The tests
 * cover first-launch defaults, where each row leads, how prices, Paid and solved counts are shown,
 * what a buy-all purchase changes, how a recycled row is reset and which dimension sizes the text.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainMenuTest extends SudokuTestBase {

    /** Title, subtitle and price of a pack row, as the list shows them. */
    static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so nothing carries over from an
        // earlier one.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewWithTag(100)).getText() + " | "
                + ((TextView) row.findViewWithTag(103)).getText() + " | "
                + ((TextView) row.findViewWithTag(106)).getText();
    }

    void assertOpens(Class<? extends Activity> screen, Activity from) {
        assertEquals(screen.getName(), next(from).getComponent().getClassName());
    }

    @Test
    public void menuSetsDefaultOptionsAndShowsTitleVersionPacksAndButtons() {
        // One solved normal level makes row 0 read 1 solved.
        solve("norm", 0, 60);
        MainMenuActivity menu = start(MainMenuActivity.class);

        // First start writes the launch flag, turns options 0 and 1 off and turns options 2 to 4
        // on. The -1 default fails the check if a key is missing.
        assertEquals(1, prefs().getInt("FIRST_LAUNCH_KEY", 0));
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 2 ? 0 : 1, prefs().getInt("OPTION_KEY_PREFIX" + i, -1));
        }
        RelativeLayout main = menu.findViewById(R.id.mainLayout);
        // Children 0 to 4 of the main layout are the title, the version and the options, help and
        // statistics buttons, in that order.
        assertEquals("Sudoku Revolution", ((TextView) main.getChildAt(0)).getText().toString());
        assertEquals("ver 1.0", ((TextView) main.getChildAt(1)).getText().toString());

        ListView list = tagged(menu, menu.listViewTag);
        // Ten pack rows, plus the Unlock all packs row at position 10.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Normal | 100 puzzles, 1 solved | ", row(list, 0));
        // Trial rows count 6 puzzles. No product is added to BillingClient in this test, so the
        // price cells are empty.
        assertEquals("Hyper Trial | 6 puzzles, 0 solved | ", row(list, 3));
        assertEquals("Unlock all packs |  | ", row(list, 10));

        main.getChildAt(2).performClick();
        assertOpens(OptionsActivity.class, menu);
        main.getChildAt(3).performClick();
        assertOpens(HelpActivity.class, menu);
        main.getChildAt(4).performClick();
        assertOpens(StatisticsActivity.class, menu);
    }

    @Test
    public void packRowsOpenTheirListOrTheBuyScreen() {
        BillingClient.addPurchase(new Purchase("sudokuevenodd", "token", Purchase.PurchaseState.PURCHASED));
        MainMenuActivity menu = start(MainMenuActivity.class);
        ListView list = tagged(menu, menu.listViewTag);
        // Rows 0, 1 and 6 open the 100-level list, rows 2 and 5 the trial list, and rows 7 and 10
        // the buy screen.
        int[] rows = {0, 1, 2, 5, 6, 7, 10};
        Class<?>[] screens = {ChooseMoreLevelActivity.class, ChooseMoreLevelActivity.class,
                ChooseLevelActivity.class, ChooseLevelActivity.class, ChooseMoreLevelActivity.class,
                BuyPackActivity.class, BuyPackActivity.class};
        for (int i = 0; i < rows.length; i++) {
            list.performItemClick(null, rows[i], rows[i]);
            Intent intent = next(menu);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Row 10 has no pack of its own, so only the other rows carry chosenPack.
            if (rows[i] < 10) {
                assertEquals(menu.packs[rows[i]], intent.getSerializableExtra("chosenPack"));
            }
            if (screens[i] == BuyPackActivity.class) {
                // Only the buy-all row passes isBuyAll as 1, and a single pack passes 0.
                assertEquals(rows[i] == 10 ? 1 : 0, intent.getIntExtra("isBuyAll", -1));
            }
        }
    }

    @Test
    public void freeRowsHideThePriceBoughtRowsSayPaidAndSolvedCountsStayInTheirPack() {
        BillingClient.addProduct(new SkuDetails("sudokux", "$0.99"));
        BillingClient.addProduct(new SkuDetails("sudokuhyper", "$1.99"));
        BillingClient.addProduct(new SkuDetails("unlockall", "$2.99"));
        BillingClient.addPurchase(new Purchase("sudokuhyper", "token", Purchase.PurchaseState.PURCHASED));
        // Ids 100 and 105 fall in the trial range and id 99 in the full pack, so the Sudoku X
        // Trial row counts 2 and the Sudoku X row counts 1.
        solve("x", 99, 60);
        solve("x", 100, 60);
        solve("x", 105, 60);
        MainMenuActivity menu = start(MainMenuActivity.class);
        ListView list = tagged(menu, menu.listViewTag);

        assertEquals("Sudoku X Trial | 6 puzzles, 2 solved | ", row(list, 4));
        // The bought hyper pack shows Paid in place of its $1.99 price, and the purchase is also
        // written to preferences.
        assertEquals("Hyper | 100 puzzles, 0 solved | Paid", row(list, 7));
        assertEquals("Sudoku X | 100 puzzles, 1 solved | $0.99", row(list, 8));
        assertEquals("Unlock all packs |  | $2.99", row(list, 10));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXsudokuhyper", 0));
    }

    @Test
    public void buyingAllPacksMarksEveryPaidPackAndHidesTheBuyAllRow() {
        idle();
        // The controller is kept so that the screen can be paused and resumed after the purchase.
        ActivityController<MainMenuActivity> screen = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = screen.get();
        Purchase all = new Purchase("unlockall", "token", Purchase.PurchaseState.PURCHASED);
        BillingClient.addPurchase(all);
        // Delivers the purchase as the billing listener would, and after pause and resume the list
        // reflects it.
        menu.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(all));
        screen.pause().resume();

        ListView list = tagged(menu, menu.listViewTag);
        // With everything bought, the Unlock all packs row is dropped, leaving ten rows.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Jigsaw X | 100 puzzles, 0 solved | Paid", row(list, 9));
        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXunlockall", 0));
        // The purchase has to be acknowledged as well as stored.
        assertEquals(true, all.isAcknowledged());
        list.performItemClick(null, 9, 9);
        assertOpens(ChooseMoreLevelActivity.class, menu);
    }

    @Test
    public void aRecycledPackRowDropsTheIconOfThePackItShowedBefore() {
        LevelItem withIcon = new LevelItem();
        withIcon.iconRes = R.drawable.sr_sub_x;
        LevelItem without = new LevelItem(); // no icon
        PackListAdapter adapter = new PackListAdapter(start(HelpActivity.class),
                new ArrayList<>(Arrays.asList(withIcon, without)), app.getResources());
        View row = adapter.getView(0, null, null);
        // Passing the first row back as convertView must reuse it instead of inflating a new one,
        // and the icon left from item 0 must be cleared.
        assertEquals(row, adapter.getView(1, row, null));
        assertNull(((ImageView) row.findViewWithTag(101)).getDrawable());
    }

    void assertSize(int dimen, View text) {
        // The 0.5 px tolerance absorbs rounding of the text size.
        assertEquals(app.getResources().getDimension(dimen), ((TextView) text).getTextSize(), 0.5f);
    }

    static View text(Activity a, int res) {
        return withText(a, a.getString(res)).get(0);
    }

    @Test
    public void textTakesItsSizeFromTheDimensionsOnceOnADenseScreen() {
        // On xhdpi, getDimension already returns scaled pixels. A size scaled by the density a
        // second time would be twice as large and would fail assertSize.
        RuntimeEnvironment.setQualifiers("xhdpi");
        MainMenuActivity menu = start(MainMenuActivity.class);
        ListView list = tagged(menu, menu.listViewTag);
        assertSize(R.dimen.font_level_icon, list.getAdapter().getView(0, null, list).findViewWithTag(100));
        MainGameActivity game = play(GameTypes.Pack.kPackNormalFree, 0);
        // The in-game menu row uses the same dimension as a pack row.
        assertSize(R.dimen.font_level_icon, game.menuAdapter.getView(0, null, null).findViewWithTag(100));
        StatisticsActivity stats = start(StatisticsActivity.class);
        assertSize(R.dimen.font_title, text(stats, R.string.statistics));
        assertSize(R.dimen.font_help_text, tagged(stats, 4000));
        assertSize(R.dimen.font_win_title, text(start(WinDialogActivity.class), R.string.congratulations));
        assertSize(R.dimen.font_title, text(start(HelpActivity.class), R.string.rules));
    }
}
