/*
 * Checks the two level-list screens against progress written straight into the level box. mark
 * writes a level's completed flag and time, icon and text read row views by tag, and assertStarts
 * checks the game intent a tap sends. The 100-level list is paged 25 levels at a time, with
 * difficulty titles, page dots and arrows. The trial list shows levels 100 to 105 on one screen.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravador.sudoku.revolution.GameTypes.Pack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LevelListTest extends SudokuTestBase {

    void mark(String type, int levelId, boolean completed, int time) {
        Level l = level(type, levelId);
        l.c = completed;
        l.c_time = time;
        // The playing flag is the inverse of the completed one, so each marked level is either won
        // or in progress.
        l.p = !completed;
        levelBox().put(l);
    }

    int icon(Activity a, int tag) {
        ImageView v = tagged(a, tag);
        // An invisible icon counts as 0, so an empty row can be told apart from one with a
        // drawable, and a visible one is identified by the resource id it was created from.
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    String text(Activity a, int tag) {
        return ((TextView) tagged(a, tag)).getText().toString();
    }

    void assertStarts(Activity a, Pack pack, int levelId) {
        Intent i = next(a);
        assertEquals(MainGameActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(pack, i.getSerializableExtra("pack"));
        // The -1 default makes a missing levelId extra fail against any real id.
        assertEquals(levelId, i.getIntExtra("levelId", -1));
    }

    @Test
    public void hundredLevelListPagesThroughProgressAndStartsTheTappedLevel() {
        mark("norm", 3, true, 125);
        mark("norm", 4, false, 0);
        mark("norm", 30, true, 61);
        ChooseMoreLevelActivity list = open(ChooseMoreLevelActivity.class, Pack.kPackNormalFree);

        // Tags on this screen: 16002 is the difficulty title, 12000 + row the level label, 10000 +
        // row the icon, 14000 + row the time, 16000 and 16001 the arrows, and 1000 + page the page
        // dots.
        assertEquals("Easy", text(list, 16002));
        assertEquals("1", text(list, 12000));
        assertEquals(R.drawable.process_win, icon(list, 10003));
        // Level 3 sits in row 3 of the first page, and its 125 seconds show as 02:05.
        assertEquals("02:05", text(list, 14003));
        assertEquals(R.drawable.process_playing, icon(list, 10004));
        assertEquals("", text(list, 14004));
        assertEquals(0, icon(list, 10000));
        assertEquals(View.INVISIBLE, tagged(list, 16000).getVisibility());
        assertEquals(R.drawable.page_on, icon(list, 1000));
        assertEquals(R.drawable.page_off, icon(list, 1001));

        tap(list, 16001);
        assertEquals("Medium", text(list, 16002));
        // Page 1 starts at id 25, labelled 26. Level 30 is row 5 there, and its 61 seconds show as
        // 01:01.
        assertEquals("26", text(list, 12000));
        assertEquals(R.drawable.process_win, icon(list, 10005));
        assertEquals("01:01", text(list, 14005));
        assertEquals(0, icon(list, 10003));
        assertEquals(R.drawable.page_off, icon(list, 1000));
        assertEquals(R.drawable.page_on, icon(list, 1001));
        assertEquals(View.VISIBLE, tagged(list, 16000).getVisibility());

        tap(list, 16001);
        assertEquals("Hard", text(list, 16002));
        tap(list, 16001);
        assertEquals("76", text(list, 12000));
        // The fourth page, starting at label 76, is the last, so the next arrow hides.
        assertEquals(View.INVISIBLE, tagged(list, 16001).getVisibility());
        tap(list, 16000);
        // After going back to page 2 (ids 50 to 74), row 7 is id 50 + 7 = 57.
        tap(list, 12007);
        assertStarts(list, Pack.kPackNormalFree, 57);
    }

    @Test
    public void onlyABoughtPaidPackReopensOnThePageOfTheLastStartedLevel() {
        // Marks Pack X as bought through the same preference key the menu writes after a purchase.
        putInt("KEY_HAS_PURCHASED_PREFIX" + GameTypes.packProductId(Pack.kPackX), 1);
        mark("x", 50, true, 30);
        ChooseMoreLevelActivity list = open(ChooseMoreLevelActivity.class, Pack.kPackX);
        tap(list, 16001);
        tap(list, 16001);
        // Two arrow taps reach page 2, whose row 1 is id 51.
        tap(list, 12001);
        assertStarts(list, Pack.kPackX, 51);

        list = open(ChooseMoreLevelActivity.class, Pack.kPackX);
        // Reopening lands on that page, where row 0 is level 50 with its 30-second time.
        assertEquals("Hard", text(list, 16002));
        assertEquals("51", text(list, 12000));
        assertEquals("00:30", text(list, 14000));

        ChooseMoreLevelActivity free = open(ChooseMoreLevelActivity.class, Pack.kPackJigsawFree);
        tap(free, 16001);
        // A level on page 1 of the free jigsaw pack is started here, yet a reopen still shows page
        // 0 and no last-page key is stored for that pack.
        tap(free, 12000);
        free = open(ChooseMoreLevelActivity.class, Pack.kPackJigsawFree);
        assertEquals("1", text(free, 12000));
        assertFalse(prefs().contains(GameTypes.packCode(Pack.kPackJigsawFree) + "KEY_LAST_PLAYED_PAGE"));
    }

    @Test
    public void trialListShowsSixLevelsFromHundredWithProgressAndStartsOne() {
        // Level 1 is complete but lies outside the trial range, so row 0 (id 100) must still show
        // no icon.
        mark("x", 1, true, 10);
        mark("x", 101, true, 61);
        mark("x", 102, false, 0);
        ChooseLevelActivity list = open(ChooseLevelActivity.class, Pack.kPackXFree);

        for (int i = 0; i < 6; i++) {
            // Trial tags 0 to 5 are the level buttons, labelled from 1 even though their ids are
            // 100 to 105.
            assertEquals("" + (i + 1), text(list, i));
        }
        List<String> texts = new ArrayList<>();
        ViewGroup layout = list.findViewById(R.id.mainLayout);
        // The difficulty headings have no tags, so they are found by scanning the main layout's
        // direct TextView children.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) layout.getChildAt(i)).getText().toString());
            }
        }
        assertTrue(texts.containsAll(List.of("Easy", "Medium", "Hard")));
        assertEquals(0, icon(list, 10000));
        assertEquals(R.drawable.process_win, icon(list, 10001));
        assertEquals("01:01", text(list, 14001));
        assertEquals(R.drawable.process_playing, icon(list, 10002));
        assertEquals("", text(list, 14002));

        tap(list, 5);
        // Button 5 is id 100 + 5.
        assertStarts(list, Pack.kPackXFree, 105);
    }
}
