/*
 * Checks the options screen against the option preferences and the level box. The five check boxes
 * (tags 3000 to 3004) mirror and store options, and the clear button resets all progress only
 * after the confirm dialog's positive button. The privacy-policy button sends a view intent.
 * withText finds a button by its string among the main layout's direct children, and
 * timerVisibility opens a fresh game to read the timer (tag 10007).
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dravador.sudoku.revolution.GameTypes.Pack;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsTest extends SudokuTestBase {

    View withText(Activity a, int textId) {
        ViewGroup layout = a.findViewById(R.id.mainLayout);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            // Only direct children are searched, the first match wins, and null comes back when
            // none matches.
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(a.getString(textId))) {
                return v;
            }
        }
        return null;
    }

    int timerVisibility() {
        // Each call starts a new game, so the result reflects the options stored at that moment.
        return tagged(play(Pack.kPackNormalFree, 0), 10007).getVisibility();
    }

    @Test
    public void optionsShowWhatIsStoredStoreEachTapAndApplyInTheGame() {
        int[] stored = {0, 1, 0, 1, 1};
        for (int i = 0; i < 5; i++) {
            putInt("OPTION_KEY_PREFIX" + i, stored[i]);
        }
        OptionsActivity options = start(OptionsActivity.class);
        for (int i = 0; i < 5; i++) {
            assertEquals(stored[i] == 1, ((CheckBox) tagged(options, 3000 + i)).isChecked());
        }
        // With option 0 stored as 0, the game hides the timer.
        assertEquals(View.INVISIBLE, timerVisibility());

        tagged(options, 3000).performClick();
        tagged(options, 3004).performClick();
        // Each click flips the stored value, so 0 becomes 1 and 1 becomes 0.
        assertEquals(1, prefs().getInt("OPTION_KEY_PREFIX0", -1));
        assertEquals(0, prefs().getInt("OPTION_KEY_PREFIX4", -1));
        assertEquals(View.VISIBLE, timerVisibility());
    }

    @Test
    public void clearAllResetsEveryLevelOnlyAfterConfirmation() {
        // One normal level and one trial-range even-odd level, each with every progress field set.
        for (Level l : new Level[] {level("norm", 5), level("eo", 103)}) {
            l.c = true;
            l.c_time = 100;
            l.p = true;
            l.p_time = 30;
            l.s_n = "123";
            l.s_m = "0101";
            levelBox().put(l);
        }
        // A completed-game counter for the normal type, which clearing must also reset to 0.
        putInt("normKEY_COMPLETED_GAME_COUNTER_SUFFIX", 4);
        OptionsActivity options = start(OptionsActivity.class);

        withText(options, R.string.clear).performClick();
        // The negative button cancels, and idle() lets any queued work run so that an unwanted
        // reset would show.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(level("eo", 103).c);
        assertEquals("123", level("norm", 5).s_n);

        withText(options, R.string.clear).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming leads to a further dialog being shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != ask);
        for (Level l : new Level[] {level("norm", 5), level("eo", 103)}) {
            assertEquals(false, l.c);
            assertEquals(false, l.p);
            assertEquals(0, l.c_time);
            assertEquals(0, l.p_time);
            assertEquals("", l.s_n);
            assertEquals("", l.s_m);
        }
        // Counts completed levels across the whole box, not just the two set here.
        assertEquals(0, levelBox().query().equal(LevelEntityInfo.completedProperty, true).build().count());
        assertEquals(0, prefs().getInt("normKEY_COMPLETED_GAME_COUNTER_SUFFIX", -1));
    }

    @Test
    public void privacyPolicyButtonOpensTheLinkInABrowser() {
        OptionsActivity options = start(OptionsActivity.class);
        withText(options, R.string.privacy_policy).performClick();
        Intent intent = next(options);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertNotNull(intent.getData());
    }
}
