/*
 * Drives the buy screen for single paid packs: the title, description and price it shows, and how
 * it reacts to purchase updates and to a billing flow that is unavailable. A bought pack is seen
 * in two places, the preference flag KEY_HAS_PURCHASED_PREFIX plus the product id, and the
 * ChooseMoreLevelActivity it opens next. Each test opens the screen through openBuyScreen, feeds
 * results to onPurchasesUpdated or clicks the button, and then reads the preferences, the latest
 * dialog and the next started activity. dialogMessage returns null when no dialog has been shown,
 * which lets the tests assert that a failure stayed silent.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BuyPackTest extends SudokuTestBase {

    BuyPackActivity openBuyScreen(GameTypes.Pack pack) {
        Intent intent = new Intent(app, BuyPackActivity.class);
        // isBuyAll is sent as 0, so the screen sells the one pack in chosenPack rather than the
        // unlock-all bundle.
        intent.putExtra("isBuyAll", 0);
        intent.putExtra("chosenPack", pack);
        return start(BuyPackActivity.class, intent);
    }

    String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the text of the standard android.R.id.message view, where an AlertDialog keeps its
        // message.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void buyScreenShowsThePackAndItsPriceAndAPurchaseOpensThePack() {
        // The product is registered with its price before the screen opens, so the button can show
        // "$0.99" rather than a placeholder.
        BillingClient.addProduct(new SkuDetails("sudokux", "$0.99"));
        BuyPackActivity buy = openBuyScreen(GameTypes.Pack.kPackX);
        RelativeLayout main = buy.findViewById(R.id.mainLayout);
        assertEquals("Sudoku X", ((TextView) main.getChildAt(0)).getText().toString());
        // Child 2 is the description: the pack's 100 puzzles, from the full pack limit, plus the
        // no-ads line.
        assertEquals("- 100 Sudoku X puzzles\n- No ads", ((TextView) main.getChildAt(2)).getText().toString());
        Button buyButton = tagged(buy, buy.buyButtonTag);
        assertEquals("$0.99", buyButton.getText().toString());

        Purchase purchase = new Purchase("sudokux", "token", Purchase.PurchaseState.PURCHASED);
        BillingClient.addPurchase(purchase);
        // A PURCHASED update for this pack's product id must store the flag as 1, acknowledge the
        // purchase, start the pack's list with the same chosenPack and finish the buy screen.
        buy.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(purchase));

        assertEquals(1, prefs().getInt("KEY_HAS_PURCHASED_PREFIXsudokux", 0));
        assertTrue(purchase.isAcknowledged());
        Intent opened = next(buy);
        assertEquals(ChooseMoreLevelActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(GameTypes.Pack.kPackX, opened.getSerializableExtra("chosenPack"));
        assertTrue(buy.isFinishing());

        BuyPackActivity again = openBuyScreen(GameTypes.Pack.kPackX);
        // Opening the screen again for a pack already bought shows "Paid" on the button in place
        // of a price.
        assertEquals("Paid", ((Button) tagged(again, again.buyButtonTag)).getText().toString());
    }

    @Test
    public void theBillingFlowHereAnswersUnavailableAndSaysSo() {
        BillingClient.addProduct(new SkuDetails("sudokuhyper", "$0.99"));
        BuyPackActivity buy = openBuyScreen(GameTypes.Pack.kPackHyper);
        ((Button) tagged(buy, buy.buyButtonTag)).performClick();

        assertEquals("Error: The Play Store is not available here", dialogMessage());
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXsudokuhyper", 0));
        assertNull(next(buy));
    }

    @Test
    public void onlyAPurchasedUpdateForThisPackMarksItBought() {
        BuyPackActivity buy = openBuyScreen(GameTypes.Pack.kPackEvenOdd);
        // A canceled result brings no error dialog, because cancelling is the user's own choice.
        buy.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED, "canceled"), null);
        assertNull(dialogMessage());
        buy.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(
                new Purchase("sudokuhyper", "token", Purchase.PurchaseState.PURCHASED)));
        buy.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(
                new Purchase("sudokuevenodd", "token", 2)));

        assertFalse(buy.purchased);
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXsudokuevenodd", 0));
        assertEquals(0, prefs().getInt("KEY_HAS_PURCHASED_PREFIXsudokuhyper", 0));
        assertNull(next(buy));
    }
}
