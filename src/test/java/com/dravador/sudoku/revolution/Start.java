/*
 * Builds the splash screen, takes the intent it started and builds the main menu from that intent,
 * so the menu gets whatever extras the splash passes. It then prints the app name and one line per
 * pack row, made of the row's title, subtitle and price cells (tags 100, 103, 106).
 */
package com.dravador.sudoku.revolution;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app as its host does and prints what the main menu
 * shows. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, next).setup().get();
        ListView list = menu.findViewById(R.id.mainLayout).findViewWithTag(menu.listViewTag);
        System.out.println("== " + menu.getString(R.string.app_name));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder();
            for (int tag : new int[] {100, 103, 106}) {
                View v = row.findViewWithTag(tag);
                // Each cell is left-aligned in 28 columns, and trim drops the padding after the
                // last one.
                line.append(String.format("%-28s", ((TextView) v).getText()));
            }
            System.out.println(line.toString().trim());
        }
    }
}
