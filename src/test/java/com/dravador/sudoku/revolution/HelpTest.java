/*
 * Walks the help screen's nine pages with its next (tag 101) and previous (tag 100) buttons. After
 * every click, assertPage checks that text view 103 shows the matching string and that only an
 * arrow with a page to go to is visible. The second test clicks each arrow while it is hidden at
 * its end and expects the page to stay put.
 */
package com.dravador.sudoku.revolution;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class HelpTest extends SudokuTestBase {

    /**
     * Indexed by page number 0 to 8, so assertPage with page 9 would throw instead of failing an
     * assertion.
     */
    static final int[] PAGES = {R.string.help01, R.string.help02, R.string.help03, R.string.help04,
            R.string.help05, R.string.help06, R.string.help07, R.string.help08, R.string.help09};

    void assertPage(HelpActivity help, int page) {
        assertEquals(help.getString(PAGES[page]), ((TextView) tagged(help, 103)).getText().toString());
        assertEquals(page > 0 ? View.VISIBLE : View.INVISIBLE, tagged(help, 100).getVisibility());
        assertEquals(page < 8 ? View.VISIBLE : View.INVISIBLE, tagged(help, 101).getVisibility());
    }

    @Test
    public void nextAndPrevWalkTheNinePagesInOrder() {
        HelpActivity help = start(HelpActivity.class);
        assertPage(help, 0);
        for (int page = 1; page < 9; page++) {
            tagged(help, 101).performClick();
            assertPage(help, page);
        }
        for (int page = 7; page >= 0; page--) {
            tagged(help, 100).performClick();
            assertPage(help, page);
        }
    }

    @Test
    public void aClickOnAHiddenButtonAtEitherEndKeepsThePage() {
        HelpActivity help = start(HelpActivity.class);
        tagged(help, 100).performClick();
        assertPage(help, 0);
        // Eight clicks reach page 8, and the ninth lands on the hidden next button.
        for (int i = 0; i < 9; i++) {
            tagged(help, 101).performClick();
        }
        assertPage(help, 8);
    }
}
