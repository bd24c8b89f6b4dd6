/*
 * Checks the game rules behind the play screen: where each variant lets a digit go, which memos it
 * offers and removes, when a board counts as won, what a win records, how undo history behaves,
 * and how saved progress is loaded. Most rule tests run through eachScenario, which uses
 * emptyBoard to clear level 0 of a pack, places the scenario's digit, and calls one Check on the
 * placed cell and then on each listed blocked and free cell. The same SCENARIOS table therefore
 * tests isValidPlacement, fillMemos and removeConflictingMemos against one another. Level progress
 * is read back through level and levelBox, and the counters through prefs.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dravador.sudoku.revolution.GameTypes.Pack;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The rules behind the play screen, on level 0 of each variant. */
public class GameRulesTest extends SudokuTestBase {

    static final Pack NORM = Pack.kPackNormalFree;

    /**
     * A digit placed on an empty board and the cells it blocks and leaves free, written "col row".
     * Jigsaw level 0: (2,1), (3,4) share a region, (0,0) is in another. Jigsaw-X level 0: (0,0) and
     * (3,2) share a region. Hyper windows span cols and rows 1-3 and 5-7.
     */
    static final Object[][] SCENARIOS = {
        {NORM, "00", 5, "80 08 22", "88 44"},
        {Pack.kPackX, "44", 4, "00 88 80 08", "27"},
        {Pack.kPackX, "00", 5, "88 44", "62"},
        {Pack.kPackX, "80", 7, "08 44", "22"},
        {Pack.kPackJigsawX, "00", 5, "88 44 32", "62"},
        {Pack.kPackJigsawFree, "21", 5, "34", "00"},
        {Pack.kPackHyper, "62", 5, "53", "43"},
        {Pack.kPackHyper, "43", 5, "47", "61"},
    };

    /** Also drops memos, which an earlier scenario on the same level may have saved. */
    MainGameActivity emptyBoard(Pack pack) {
        // Givens are wiped along with any saved digits, so a scenario sees only the digit it
        // places; scenarios on the same level would otherwise see one another's digits.
        MainGameActivity g = play(pack, 0);
        for (GameState[] row : g.cells) for (GameState cell : row) {
            cell.digit = 0;
            cell.noteCandidates.clear();
        }
        return g;
    }

    static Set<Integer> digits(Integer... d) {
        return new HashSet<>(Arrays.asList(d));
    }

    /** Runs check(game, col, row, digit, blocked) on every blocked and free cell of a scenario. */
    interface Check {
        void on(MainGameActivity g, int col, int row, int digit, boolean blocked, String what);
    }

    void eachScenario(boolean memosFirst, Check check) {
        for (Object[] s : SCENARIOS) {
            // The board is cleared again for each scenario, even when two of them share a pack and
            // level.
            MainGameActivity g = emptyBoard((Pack) s[0]);
            // When memosFirst is set the memos are filled before the digit goes in, so
            // removeConflictingMemos has candidates to take away.
            if (memosFirst) g.fillMemos();
            String p = (String) s[1];
            int digit = (Integer) s[2];
            // Cells are indexed [row][col] while p is written "col row". For "21", charAt(1) gives
            // row 1 and charAt(0) gives column 2.
            g.cells[p.charAt(1) - '0'][p.charAt(0) - '0'].digit = digit;
            check.on(g, p.charAt(0) - '0', p.charAt(1) - '0', digit, false, "placed");
            // k == 3 is the blocked list and k == 4 the free one. In the normal scenario, a 5 at
            // (0,0) blocks 80 (same row), 08 (same column) and 22 (same box), and leaves 88 and 44
            // free.
            for (int k = 3; k <= 4; k++) for (String cell : ((String) s[k]).split(" ")) {
                // The label names the pack, the digit, the placed cell and the checked cell, so a
                // failed assertion shows which rule broke.
                String what = s[0] + " " + digit + "@" + p + " vs " + cell;
                check.on(g, cell.charAt(0) - '0', cell.charAt(1) - '0', digit, k == 3, what);
            }
        }
    }

    @Test
    public void isValidPlacementChecksEveryUnitOfItsVariant() {
        eachScenario(false, (g, col, row, digit, blocked, what) ->
                assertEquals(what, !blocked, g.isValidPlacement(col, row, digit)));
        // Even-odd has no scenario rows; on level 0 its parity comes from the marked cells, so a 2
        // fits (0,0) and a 3 fits (1,0), and the reverse fails.
        MainGameActivity eo = emptyBoard(Pack.kPackEvenOdd); // level 0: (0,0) even, (1,0) odd
        assertTrue(eo.isValidPlacement(0, 0, 2));
        assertFalse(eo.isValidPlacement(0, 0, 3));
        assertTrue(eo.isValidPlacement(1, 0, 3));
        assertFalse(eo.isValidPlacement(1, 0, 2));
    }

    @Test
    public void fillMemosOffersOnlyTheDigitsEachVariantAllows() {
        eachScenario(false, (g, col, row, digit, blocked, what) -> {
            if (what.equals("placed")) {
                g.fillMemos();
                // The placed cell already holds a digit, so it gets no memos at all.
                assertEquals(what, digits(), g.cells[row][col].noteCandidates);
            } else {
                // The placed digit must be offered exactly on the free cells, which shows that
                // fillMemos honours each variant's extra units.
                assertEquals(what, !blocked, g.cells[row][col].noteCandidates.contains(digit));
            }
        });
        MainGameActivity eo = emptyBoard(Pack.kPackEvenOdd);
        eo.fillMemos();
        assertEquals(digits(2, 4, 6, 8), eo.cells[0][0].noteCandidates);
        assertEquals(digits(1, 3, 5, 7, 9), eo.cells[0][1].noteCandidates);
    }

    @Test
    public void removeConflictingMemosTakesTheDigitFromEveryUnitItShares() {
        eachScenario(true, (g, col, row, digit, blocked, what) -> {
            if (what.equals("placed")) {
                g.removeConflictingMemos(col, row);
            } else {
                assertEquals(what, !blocked, g.cells[row][col].noteCandidates.contains(digit));
                // The memo view has to follow the data: getCellView with index digit - 1 is
                // visible only where the memo survived.
                assertEquals(what, !blocked, g.getCellView(digit - 1, col, row, false).getVisibility() == View.VISIBLE);
            }
        });
    }

    /** Fills every empty cell of normal level 0 with its solution but (0,0); returns the last one filled. */
    int[] fillAllButFirst(MainGameActivity g, String[] q) {
        int[] last = null;
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) {
            // r + c > 0 skips (0,0), and only empty givens are filled, so the board is one cell
            // short of solved.
            if (at(q[0], r, c) == 0 && r + c > 0) {
                enter(g, r, c, at(q[1], r, c));
                last = new int[] {r, c, at(q[1], r, c)};
            }
        }
        return last;
    }

    @Test
    public void anEmptyOrAConflictingCellBlocksTheWinAlsoAfterAClearOrAnUndo() {
        String[] q = level("norm", 0).question.split(",");
        MainGameActivity g = play(NORM, 0);
        fillAllButFirst(g, q);
        assertNull(next(g)); // (0,0) is empty
        // 7 is not the solution for (0,0), so the full board still conflicts and must not win.
        enter(g, 0, 0, 7); // row 0 and column 0 hold a 7
        assertNull(next(g));
        assertFalse(level("norm", 0).c);
        // The clear button is the untagged view reached with false; after it, the correct 8
        // completes the win.
        untagged(g, false).performClick(); // clear (0,0)
        enter(g, 0, 0, 8);
        assertEquals(WinDialogActivity.class.getName(), next(g).getComponent().getClassName());

        // The level just won has to reopen as a fresh board, not as a finished one.
        g = play(NORM, 0); // the won level starts afresh
        int[] last = fillAllButFirst(g, q);
        enter(g, 0, 0, 7);
        tap(g, 20001); // (0,0) empty again
        // The second undo takes back the last cell that fillAllButFirst filled, so entering 8 at
        // (0,0) leaves one cell empty and still no win.
        tap(g, 20001); // the last cell filled is empty again
        enter(g, 0, 0, 8);
        assertNull(next(g));
        enter(g, last[0], last[1], last[2]);
        assertEquals(WinDialogActivity.class.getName(), next(g).getComponent().getClassName());
    }

    @Test
    public void aWinIsARecordOnlyWhenFirstOrFasterAndRatedPlayersAreNotCounted() {
        MainGameActivity g = play(NORM, 0);
        for (GameState[] row : g.cells) for (GameState cell : row) cell.unsolved = false; // all filled, no conflict
        // With 83 seconds: a best time of 0 means none yet, so it is a record; 83 < 100 is a
        // record and replaces 100; 83 > 60 is not, and 60 is kept.
        int[][] cases = {{0, 1}, {100, 1}, {60, 0}}; // best time before, record?
        for (int[] c : cases) {
            g.level.c_time = c[0];
            g.elapsedSeconds = 83;
            g.checkWin();
            // Each checkWin starts the win dialog, and the IS_NEW_RECORD extra carries the
            // verdict.
            assertEquals(c[1] == 1, next(g).getBooleanExtra("com.puzzlestudio.sudoku.revolution.IS_NEW_RECORD", false));
            assertEquals(c[1] == 1 ? 83 : c[0], level("norm", 0).c_time);
        }
        putInt("KEY_HAS_RATED_OR_REJECTED_RATING", 1);
        g.checkWin();
        // All four wins raise the ad counter to 4, but the rating counter stops at 3 once the
        // rated flag is set.
        assertEquals(4, prefs().getInt("KEY_KEY_AD_COUNTER", 0));
        assertEquals(3, prefs().getInt("KEY_RATING_COUNTER", 0));
    }

    @Test
    public void undoStopsAtTheStartANewMoveDropsRedoAndHistoryKeepsFifty() {
        MainGameActivity g = play(NORM, 0);
        enter(g, 0, 0, 8);
        tap(g, 20001);
        tap(g, 20001); // nothing before the start
        assertEquals(0, g.cells[0][0].digit);
        // 20002 is redo: after undoing back to the start, it restores the 8.
        tap(g, 20002);
        assertEquals(8, g.cells[0][0].digit);
        enter(g, 0, 2, 9);
        tap(g, 20001);
        enter(g, 0, 3, 4); // drops the undone 9
        tap(g, 20002);
        tap(g, 20001); // so this goes back to the 8 alone
        assertEquals(8, g.cells[0][0].digit);
        assertEquals(0, g.cells[0][2].digit);
        assertEquals(0, g.cells[0][3].digit);

        // 60 moves at (0,3) pass the fifty-entry limit on history. Move k taps 10 + k % 9, so the
        // 11th move (k = 10) taps 11 and enters 2.
        for (int k = 0; k < 60; k++) tap(g, 10 + k % 9); // digits 1 to 9 in turn at (0,3)
        // More undos than history holds must stop at the oldest kept entry rather than fail.
        for (int k = 0; k < 60; k++) tap(g, 20001);
        assertEquals(2, g.cells[0][3].digit); // the oldest kept entry is the 11th of those moves
    }

    @Test
    public void savedStringsTooShortToHoldABoardAreIgnored() {
        String[] q = level("norm", 0).question.split(",");
        StringBuilder board = new StringBuilder();
        // This board is complete (81 digits, with 8 at (0,0)); the saves below are each one with a
        // part too short to load.
        for (int r = 0; r < 9; r++) for (int c = 0; c < 9; c++) board.append(r + c == 0 ? 8 : at(q[0], r, c));
        // The first save is too short in its digits and the second in its memos; either way the
        // level starts from its givens, so (0,0) is empty and the given 5 stays at (0,1).
        for (String[] save : new String[][] {{"123", "0101"}, {board.toString(), "0"}}) {
            Level saved = level("norm", 0);
            saved.p = true;
            saved.s_n = save[0];
            saved.s_m = save[1];
            levelBox().put(saved);
            MainGameActivity g = play(NORM, 0);
            assertEquals(0, g.cells[0][0].digit);
            assertEquals(5, g.cells[0][1].digit);
        }
    }

    @Test
    public void aFinishedLevelPlayedAgainResumesLikeAnyOtherAndKeepsItsRecord() {
        Level won = level("norm", 0);
        won.c = true;
        won.c_time = 200;
        levelBox().put(won);
        MainGameActivity g = play(NORM, 0);
        g.elapsedSeconds = 41;
        // One clock tick takes 41 seconds to 42, and the next move stores that time.
        g.new ClockTask().run(); // 42
        enter(g, 0, 0, 8);
        Level replay = level("norm", 0);
        assertTrue(replay.c);
        assertTrue(replay.p);
        // Playing a finished level marks it in progress while keeping c and the best time of 200.
        assertEquals(200, replay.c_time);

        MainGameActivity again = play(NORM, 0);
        assertEquals(8, again.cells[0][0].digit);
        assertEquals(42, again.elapsedSeconds, 1); // a clock tick may land while it starts
    }
}
