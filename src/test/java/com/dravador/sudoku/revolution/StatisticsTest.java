/*
 * Checks the statistics table built from solved levels. row reads a row's solved count, average
 * time and best time by tag (4000 + row * 3 + column). The tests solve levels with chosen times so
 * that each expected cell can be worked out. Buttons from 3001 narrow the table to one type, and
 * 3000 returns to all types.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class StatisticsTest extends SudokuTestBase {

    static final int EASY = 0, MEDIUM = 1, HARD = 2, OVERALL = 3;

    /** The row's solved, average and best cells, joined by spaces. */
    String row(Activity a, int row) {
        StringBuilder s = new StringBuilder();
        for (int col = 0; col < 3; col++) {
            s.append(col > 0 ? " " : "").append(((TextView) tagged(a, 4000 + row * 3 + col)).getText());
        }
        return s.toString();
    }

    @Test
    public void showsSolvedAverageAndBestPerDifficultyOverallAndPerVariant() {
        solve("norm", 0, 100);
        solve("norm", 1, 101);
        solve("norm", 80, 300);
        solve("j", 2, 50);
        StatisticsActivity stats = start(StatisticsActivity.class);

        // Easy holds norm 0, norm 1 and j 2: 100 + 101 + 50 = 251 s over 3 is 83 s with the
        // fraction dropped, shown as 01:23, and the best is 50 s.
        assertEquals("3 01:23 00:50", row(stats, EASY));
        // An empty row shows dashes for both times.
        assertEquals("0 ------ ------", row(stats, MEDIUM));
        assertEquals("1 05:00 05:00", row(stats, HARD));
        // Overall, 551 s over 4 levels is 137 s, shown as 02:17.
        assertEquals("4 02:17 00:50", row(stats, OVERALL));

        tagged(stats, 3001).performClick();
        // Norm alone: 201 s over 2 is 100 s, shown as 01:40.
        assertEquals("2 01:40 01:40", row(stats, EASY));
        assertEquals("1 05:00 05:00", row(stats, HARD));
        assertEquals("3 02:46 01:40", row(stats, OVERALL));

        tagged(stats, 3000).performClick();
        assertEquals("4 02:17 00:50", row(stats, OVERALL));
    }

    @Test
    public void levelIdsSplitIntoDifficultiesAtTheBounds() {
        // Times fall as the id rises, so each row's best tells which ids it counted.
        for (int id : new int[] {29, 30, 69, 70, 99, 100, 101, 102, 103, 104}) {
            // The time is 200 - id, so id 29 takes 171 s and id 104 takes 96 s.
            solve("eo", id, 200 - id);
        }
        StatisticsActivity stats = start(StatisticsActivity.class);
        // easy 29, 100, 101; medium 30, 69, 102, 103; hard 70, 99, 104
        assertEquals("3 02:03 01:39", row(stats, EASY));
        // 170 + 131 + 98 + 97 = 496 s over 4 is 124 s, shown as 02:04.
        assertEquals("4 02:04 01:37", row(stats, MEDIUM));
        assertEquals("3 01:49 01:36", row(stats, HARD));
    }

    @Test
    public void eachVariantButtonShowsOnlyItsOwnTypeAndOverallSumsThemAll() {
        String[] order = {"norm", "j", "eo", "hyper", "x", "jx"};
        for (int t = 0; t < 6; t++) {
            for (int n = 0; n <= t; n++) {
                // Type t solves t + 1 hard levels from id 70, each in 60 * (t + 1) seconds.
                solve(order[t], 70 + n, 60 * (t + 1));
            }
        }
        StatisticsActivity stats = start(StatisticsActivity.class);
        // 1 + ... + 6 = 21 levels, and 60 * (1 + 4 + ... + 36) = 5460 s over 21 is 260 s, shown as
        // 04:20, with a best of 60 s.
        assertEquals("21 04:20 01:00", row(stats, HARD));
        for (int t = 0; t < 6; t++) {
            tagged(stats, 3001 + t).performClick();
            String time = String.format("%02d:00", t + 1);
            assertEquals(order[t], (t + 1) + " " + time + " " + time, row(stats, HARD));
            // Only hard levels are solved, so a type's overall row matches its hard row.
            assertEquals((t + 1) + " " + time + " " + time, row(stats, OVERALL));
        }
    }
}
