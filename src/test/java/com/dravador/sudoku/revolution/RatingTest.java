/*
 * Checks the rate prompt the main menu shows when KEY_RATING_COUNTER is 5. answerRateDialog starts
 * the menu, builds RateDialogActivity from the intent the menu sent and clicks the button with the
 * given text. It then hands the dialog's result back to the menu, so each test can read what the
 * menu did from preferences, the next intent or a toast.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RatingTest extends SudokuTestBase {

    /** Opens the menu after five wins, answers its rate dialog with the button showing this text. */
    MainMenuActivity answerRateDialog(String button) {
        putInt("KEY_RATING_COUNTER", 5);
        MainMenuActivity menu = start(MainMenuActivity.class);
        Intent dialogIntent = next(menu);
        assertEquals(RateDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());

        RateDialogActivity dialog = Robolectric.buildActivity(RateDialogActivity.class, dialogIntent).setup().get();
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        ((Button) found.get(0)).performClick();
        // The two activities are built separately, so the dialog's result is passed to the menu by
        // hand.
        shadowOf(menu).receiveResult(dialogIntent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return menu;
    }

    @Test
    public void afterFiveWinsTheRateDialogShowsAndRateNowOpensTheStoreLink() {
        MainMenuActivity menu = answerRateDialog("Rate now");
        Intent store = next(menu);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dravador.sudoku.revolution", store.getDataString());
        assertEquals(1, prefs().getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0));
    }

    @Test
    public void laterResetsTheCountNeverStopsAskingAndAMissingStoreIsSaid() {
        answerRateDialog("Later");
        // Later clears the counter and keeps the rated-or-rejected flag at 0.
        assertEquals(0, prefs().getInt("KEY_RATING_COUNTER", -1));
        assertEquals(0, prefs().getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0));

        answerRateDialog("No, thanks");
        assertEquals(1, prefs().getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0));
        // With the flag set, the menu starts no activity at all.
        assertNull(next(start(MainMenuActivity.class)));

        // Robolectric now fails any started intent that no activity resolves, so opening the
        // market link fails.
        shadowOf(app).checkActivities(true);
        // Clears the flag so that the dialog is shown again.
        putInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0);
        answerRateDialog("Rate now");
        assertEquals("Couldn't open the app store.", ShadowToast.getTextOfLatestToast());
    }
}
