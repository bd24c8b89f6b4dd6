/*
 * Drives the play screen through its views, as a user would, on level 0 of each variant, and reads
 * the board back through tagged views. Tags are computed from a cell's position r * 9 + c: labels
 * from 200, cell backgrounds from 300, number circles from 2000, and memos from 500 with nine
 * slots per cell; digit buttons are at 10 + digit - 1 and digit counts at 30 + digit - 1. Moves go
 * through enter and tap, and menu commands through menu, which opens the list and clicks the row
 * at the MenuAction's ordinal. Results are checked on screen, in the stored Level, in the
 * preferences and in the next started activity.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravador.sudoku.revolution.GameTypes.GameType;
import com.dravador.sudoku.revolution.GameTypes.Pack;
import com.dravador.sudoku.revolution.MainGameActivity.MenuAction;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The play screen, started as the level lists start it. Normal level 0, rows top to bottom:
 * givens 050020076 403670029 027903000 ..., solution 859421376 413678529 627953481 ...
 */
public class GameTest extends SudokuTestBase {

    static final Pack NORM = Pack.kPackNormalFree;
    static final int UNDO = 20001, REDO = 20002, MEMO = 20005, MENU_LIST = 10008;

    String[] puzzle(String type) {
        return level(type, 0).question.split(",");
    }

    /** What the cell shows: its label's text while visible. */
    String shown(MainGameActivity g, int r, int c) {
        // A label keeps its text while hidden, so only a visible label counts as showing a digit.
        TextView label = tagged(g, 200 + r * 9 + c);
        return label.getVisibility() == View.VISIBLE ? label.getText().toString() : "";
    }

    boolean memoShown(MainGameActivity g, int r, int c, int digit) {
        // Slot (r * 9 + c) * 9 + digit - 1: the 9 memo at (0,2) is tag 500 + 2 * 9 + 8 = 526.
        View memo = tagged(g, 500 + (r * 9 + c) * 9 + digit - 1);
        return memo != null && memo.getVisibility() == View.VISIBLE;
    }

    /** Opens the menu with its button and picks a row of the list. */
    void menu(MainGameActivity g, MenuAction action) {
        untagged(g, true).performClick();
        ListView list = tagged(g, MENU_LIST);
        // The list rows follow MenuAction order, so the ordinal serves as both position and id.
        list.performItemClick(null, action.ordinal(), action.ordinal());
    }

    void confirm() {
        // Presses the positive button of the latest confirmation and then lets queued work run, so
        // its effects can be asserted right away.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static boolean hasText(Activity a, String text) {
        return !withText(a, text).isEmpty();
    }

    @Test
    public void playShowsTheGivensTakesDigitsAndCountsAndCirclesThemAsTheOptionsSay() {
        // Turns on options 0, 1, 3 and 4, which this test reads as the conflict colouring, digit
        // counts and circling of the chosen digit.
        for (int option : new int[] {0, 1, 3, 4}) putInt("OPTION_KEY_PREFIX" + option, 1);
        String[] q = puzzle("norm");
        MainGameActivity g = play(NORM, 0);
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
            assertEquals(at(q[0], r, c) == 0 ? "" : "" + at(q[0], r, c), shown(g, r, c));
        }
        assertEquals(View.VISIBLE, ((View) tagged(g, 10007)).getVisibility());
        // Three 8s are given on level 0, so the 8 count starts at 3 and reaches 9 once every 8 is
        // placed.
        assertEquals("3", ((TextView) tagged(g, 30 + 8 - 1)).getText().toString());
        enter(g, 0, 0, 7); // row 0 holds a 7: a conflict, in red
        assertEquals(Color.RED, ((TextView) tagged(g, 200)).getCurrentTextColor());

        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
            if (at(q[0], r, c) == 0 && at(q[1], r, c) == 8) enter(g, r, c, 8);
        }
        assertEquals("8", shown(g, 0, 0));
        assertEquals(app.getColor(R.color.normal_number), ((TextView) tagged(g, 200)).getCurrentTextColor());
        assertEquals("9", ((TextView) tagged(g, 30 + 8 - 1)).getText().toString());
        // With all nine 8s on the board the 8 button is disabled; the 7 button stays enabled.
        assertFalse(((View) tagged(g, 10 + 8 - 1)).isEnabled());
        assertTrue(((View) tagged(g, 10 + 7 - 1)).isEnabled());
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
            View circle = tagged(g, 2000 + r * 9 + c);
            // After the last 8 is entered, circles show on exactly the cells whose solution is 8,
            // givens included.
            assertEquals(at(q[1], r, c) == 8, circle.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void eachVariantColoursItsBoardAsItsRulesSay() {
        int[] regionColours = {R.color.region1, R.color.region2, R.color.region3, R.color.region4,
                R.color.region5, R.color.region6, R.color.region7, R.color.region8, R.color.region9};
        for (Pack pack : new Pack[] {NORM, Pack.kPackX, Pack.kPackJigsawFree, Pack.kPackJigsawX,
                Pack.kPackHyper, Pack.kPackEvenOdd}) {
            GameType type = GameTypes.toGameMode(pack);
            String[] q = puzzle(GameTypes.modeCode(type));
            MainGameActivity g = play(pack, 0);
            for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
                int colour;
                // X and jigsaw-X colour both diagonals, r == c and r + c == 8, over every other
                // rule.
                if ((type == GameType.kTypeX || type == GameType.kTypeJigsawX) && (r == c || r + c == 8)) {
                    colour = R.color.grid_x;
                } else if (type == GameType.kTypeHyper) {
                    // Rows and columns 0, 4 and 8 lie outside the hyper windows: (4,2) is region2
                    // while (2,6) is region1.
                    colour = r % 4 == 0 || c % 4 == 0 ? R.color.region2 : R.color.region1;
                } else if (type == GameType.kTypeEvenOdd) {
                    // In even-odd, q[1] marks the cells, with 1 coloured region5 and all others
                    // region6.
                    colour = at(q[1], r, c) == 1 ? R.color.region5 : R.color.region6;
                } else if (q.length == 3) {
                    colour = regionColours[at(q[1], r, c) - 1];
                } else { // standard boxes alternate, starting with region2 at the top left
                    // Box index r / 3 * 3 + c / 3: (4,4) is box 4, even, so region2, and (0,3) is
                    // box 1, region1.
                    colour = (r / 3 * 3 + c / 3) % 2 == 0 ? R.color.region2 : R.color.region1;
                }
                View cell = tagged(g, 300 + r * 9 + c);
                assertEquals(pack + " " + r + "," + c, app.getColor(colour),
                        ((ColorDrawable) cell.getBackground()).getColor());
            }
        }
    }

    @Test
    public void memoModeAutoRemovalOnlyMemoHintClearAllAndHide() {
        // Option 2 is the automatic memo removal that takes the 8 out of row 0 below.
        putInt("OPTION_KEY_PREFIX2", 1);
        MainGameActivity g = play(NORM, 0);
        tap(g, MEMO); // memo 8 at (0,2), memos 8 and 3 at (0,0)
        enter(g, 0, 2, 8);
        enter(g, 0, 0, 8);
        tap(g, 10 + 3 - 1);
        tap(g, 10 + 3 - 1); // toggles the 3 off again
        assertTrue(memoShown(g, 0, 0, 8));
        assertFalse(memoShown(g, 0, 0, 3));
        assertTrue(memoShown(g, 0, 2, 8));
        assertEquals("", shown(g, 0, 0));

        tap(g, MEMO);
        // Tapping the selected cell again turns its single memo into its digit.
        tap(g, 300); // the selected cell again: its only memo becomes its digit
        assertEquals("8", shown(g, 0, 0));
        assertFalse(memoShown(g, 0, 2, 8)); // removed from the same row

        menu(g, MenuAction.kMenuHint);
        confirm(); // what row, column and box leave: 9 at (0,2), 1 and 4 at (0,3)
        assertEquals(new HashSet<>(Arrays.asList(9)), g.cells[0][2].noteCandidates);
        assertEquals(new HashSet<>(Arrays.asList(1, 4)), g.cells[0][3].noteCandidates);
        assertTrue(memoShown(g, 0, 3, 1));

        menu(g, MenuAction.kMenuDisableMemo);
        assertFalse(memoShown(g, 0, 3, 1));
        // Hidden memos also disable the memo button, and the menu row switches to the show title
        // until memos are turned on again.
        assertFalse(((View) tagged(g, MEMO)).isEnabled());
        assertEquals(g.getString(R.string.menu_show_memo), g.menuItems.get(MenuAction.kMenuDisableMemo.ordinal()).title);
        menu(g, MenuAction.kMenuDisableMemo);
        assertTrue(memoShown(g, 0, 3, 1));
        assertEquals(g.getString(R.string.menu_disable_memo), g.menuItems.get(MenuAction.kMenuDisableMemo.ordinal()).title);

        menu(g, MenuAction.kMenuClearAllMemo);
        confirm();
        assertFalse(memoShown(g, 0, 3, 1));
        assertTrue(g.cells[0][3].noteCandidates.isEmpty());
    }

    @Test
    public void undoRedoClearACellAndRestart() {
        MainGameActivity g = play(NORM, 0);
        enter(g, 0, 0, 8);
        enter(g, 0, 2, 9);
        tap(g, UNDO);
        // Undo takes back only the last move; the earlier 8 stays.
        assertEquals("", shown(g, 0, 2));
        assertEquals("8", shown(g, 0, 0));
        tap(g, REDO);
        assertEquals("9", shown(g, 0, 2));

        // The clear button is the untagged view reached with false; it acts on the selected cell,
        // which is (0,2) after the redo.
        untagged(g, false).performClick(); // clear, with (0,2) selected
        assertEquals("", shown(g, 0, 2));
        assertEquals(0, g.cells[0][2].digit);
        tap(g, UNDO);
        // A clear is itself a move that undo can take back.
        assertEquals("9", shown(g, 0, 2));

        menu(g, MenuAction.kMenuRestart);
        confirm();
        assertEquals("", shown(g, 0, 0));
        assertEquals("", shown(g, 0, 2));
        assertEquals("5", shown(g, 0, 1));
        // A restart leaves nothing to redo, so the tap changes nothing.
        tap(g, REDO); // the moves before the restart are gone
        assertEquals("", shown(g, 0, 0));

        enter(g, 0, 0, 8);
        g = play(NORM, 0); // resumes the 8
        menu(g, MenuAction.kMenuRestart);
        confirm();
        // Reopening shows the restart was stored rather than only drawn.
        assertEquals("", shown(play(NORM, 0), 0, 0)); // the restart is stored
        enter(g, 0, 2, 9);
        // Undo history begins at the restart, so the resumed 8 never comes back.
        tap(g, UNDO); // back to the restarted board, not the resumed one
        assertEquals("", shown(g, 0, 0));
    }

    @Test
    public void everyMoveIsStoredReopeningRestoresItAndAFinishedLevelStartsAfresh() {
        MainGameActivity g = play(NORM, 0);
        g.elapsedSeconds = 74;
        g.new ClockTask().run(); // one tick: 75
        enter(g, 0, 0, 8);
        tap(g, MEMO);
        enter(g, 0, 2, 9);
        Level saved = level("norm", 0);
        assertTrue(saved.p);
        // s_n begins with cell (0,0), which now holds the 8.
        assertEquals('8', saved.s_n.charAt(0)); // saved row by row from the top
        // Index 2 * 9 + 9 - 1 = 26 is the 9 memo slot of cell (0,2) in s_m.
        assertEquals('1', saved.s_m.charAt(2 * 9 + 9 - 1));
        assertEquals(75, saved.p_time);

        MainGameActivity again = play(NORM, 0);
        assertEquals("8", shown(again, 0, 0));
        assertTrue(memoShown(again, 0, 2, 9));
        assertEquals(75, again.elapsedSeconds, 1); // a clock tick may land while it starts

        // Marking the level finished and not in progress makes the next open ignore the saved
        // digits, memos and time.
        saved.c = true;
        saved.p = false;
        levelBox().put(saved);
        MainGameActivity fresh = play(NORM, 0);
        assertEquals("", shown(fresh, 0, 0));
        assertFalse(memoShown(fresh, 0, 2, 9));
        assertEquals(0, fresh.elapsedSeconds, 1);
    }

    @Test
    public void solvingRecordsTheWinCountsItAndShowsTheWinDialog() {
        String[] q = puzzle("norm");
        MainGameActivity g = play(NORM, 0);
        g.elapsedSeconds = 83;
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
            // Filling only the empty givens from the solution finishes the board and so triggers
            // the win.
            if (at(q[0], r, c) == 0) enter(g, r, c, at(q[1], r, c));
        }
        Level won = level("norm", 0);
        assertTrue(won.c);
        assertFalse(won.p);
        assertEquals(83, won.c_time);
        // One win raises both the ad counter and the rating counter to 1.
        assertEquals(1, prefs().getInt("KEY_KEY_AD_COUNTER", 0));
        assertEquals(1, prefs().getInt("KEY_RATING_COUNTER", 0));

        Intent win = next(g);
        assertEquals(WinDialogActivity.class.getName(), win.getComponent().getClassName());
        WinDialogActivity dialog = Robolectric.buildActivity(WinDialogActivity.class, win).setup().get();
        // 83 seconds is shown as 01:23, and with no earlier best it is flagged as a new record.
        assertTrue(hasText(dialog, "01:23"));
        assertTrue(hasText(dialog, dialog.getString(R.string.new_record)));
        // The dialog's result finishes the game screen.
        shadowOf(g).receiveResult(win, Activity.RESULT_OK, new Intent());
        assertTrue(g.isFinishing());

        ChooseMoreLevelActivity list = open(ChooseMoreLevelActivity.class, NORM);
        // The pack list shows the best time on the first level's time label.
        assertEquals("01:23", ((TextView) tagged(list, ChooseMoreLevelActivity.levelTimeTagBase)).getText().toString());
    }

    @Test
    public void menuPausesTheClockOpensOptionsAndHelpAtTheVariantsPageAndQuits() {
        ActivityController<MainGameActivity> screen = playing(Pack.kPackX, 0);
        MainGameActivity g = screen.get();
        View list = tagged(g, MENU_LIST);
        untagged(g, true).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        int time = g.elapsedSeconds;
        g.new ClockTask().run();
        // Pausing and resuming the screen must not restart the clock while the menu is open.
        screen.pause().resume(); // the menu is still open
        g.new ClockTask().run();
        assertEquals(time, g.elapsedSeconds);
        untagged(g, true).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        g.new ClockTask().run();
        // Closing the menu starts the clock again, so the next tick counts.
        assertEquals(time + 1, g.elapsedSeconds);

        menu(g, MenuAction.kMenuOptions);
        assertEquals(OptionsActivity.class.getName(), next(g).getComponent().getClassName());
        menu(g, MenuAction.kMenuHelp);
        Intent help = next(g);
        // Help opens on the page for the game's own variant, passed in the type extra.
        assertEquals(GameType.kTypeX, help.getSerializableExtra("type"));
        HelpActivity page = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        assertEquals(page.getString(R.string.help08), ((TextView) tagged(page, 103)).getText().toString());
        assertFalse(g.isFinishing());
        menu(g, MenuAction.kMenuQuit);
        assertTrue(g.isFinishing());
        screen.destroy(); // the clock is stopped with the screen
        // Destroying the screen stops its timer, so scheduling another tick on it is expected to
        // throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> g.timer.schedule(g.new ClockTask(), 1000));
    }
}
