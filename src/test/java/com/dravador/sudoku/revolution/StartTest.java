/*
 * Checks app start. The splash hands over to the main menu and finishes, and the menu's loading
 * bar (tag 305) stays up until the queued level fill has run. The fill copies old per-level
 * progress from preferences into the level box and adds no rows when run again.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends SudokuTestBase {

    @Test
    public void splashOpensMenuWhoseLoadingBarHidesOnceAllLevelsAreIn() {
        // Only create() is run, which is enough for the splash to send its intent.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Intent intent = next(splash);
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, intent).create().get();
        assertEquals(View.VISIBLE, tagged(menu, 305).getVisibility());
        // idle() runs the queued work, and the bar hides only after it.
        idle();
        assertEquals(View.INVISIBLE, tagged(menu, 305).getVisibility());
        // 624 levels in all, 100 of them normal and 106 even-odd.
        assertEquals(624, levelBox().count());
        assertEquals(100, levelBox().query().equal(LevelEntityInfo.typeProperty, "norm").build().count());
        assertEquals(106, levelBox().query().equal(LevelEntityInfo.typeProperty, "eo").build().count());
    }

    @Test
    public void firstStartCarriesOverOldProgressAndASecondStartAddsNothing() {
        // Old keys join the type code, the level id and a suffix, here for type x, level 3.
        putInt("x3KEY_GAME_FINISHED_SUFFIX", 1);
        putInt("x3KEY_GAME_BEST_TIME_SUFFIX", 95);
        putInt("x3KEY_GAME_PLAYING_SUFFIX", 1);
        putInt("x3KEY_GAME_TIME_SUFFIX", 40);
        prefs().edit().putString("x3KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "123")
                .putString("x3KEY_BOARD_MEMO_NUMBERS_SUFFIX", "0101").commit();
        // The keys are written before idle(), so the fill that idle() runs finds them.
        idle();

        Level carried = level("x", 3);
        assertTrue(carried.c);
        assertEquals(95, carried.c_time);
        assertTrue(carried.p);
        assertEquals(40, carried.p_time);
        assertEquals("123", carried.s_n);
        assertEquals("0101", carried.s_m);
        assertEquals(false, level("x", 4).c);

        // A second fill must find every level in place and leave the count at 624.
        app.populateLevelDatabase();
        assertEquals(624, levelBox().count());
    }
}
