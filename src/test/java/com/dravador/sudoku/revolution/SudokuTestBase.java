package com.dravador.sudoku.revolution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;

import io.objectbox.Box;

import java.util.ArrayList;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as its host does and reaches into what it stores and shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class SudokuTestBase {

    App app = (App) RuntimeEnvironment.getApplication();

    @After
    public void closeApp() {
        BillingClient.reset();
        app.getBoxStore().close();
    }

    /** Runs what the app posted to its main thread, such as the first-start load. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("PREFERENCE_FILE_KEY", 0);
    }

    void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    Box<Level> levelBox() {
        idle();
        return app.getBoxStore().boxFor(Level.class);
    }

    Level level(String type, int levelId) {
        return levelBox().query().equal(LevelEntityInfo.typeProperty, type)
                .equal(LevelEntityInfo.levelIdProperty, levelId).build().findFirst();
    }

    <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        idle();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Opens a level list the way the main menu does. */
    <T extends Activity> T open(Class<T> list, GameTypes.Pack pack) {
        return start(list, new Intent(app, list).putExtra("chosenPack", pack));
    }

    /** Stores a level as solved in this many seconds. */
    void solve(String type, int levelId, int seconds) {
        Level level = level(type, levelId);
        level.c = true;
        level.c_time = seconds;
        levelBox().put(level);
    }

    <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(app, activityClass));
    }

    Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    <V extends View> V tagged(Activity activity, int tag) {
        return (V) activity.findViewById(R.id.mainLayout).findViewWithTag(tag);
    }

    MainGameActivity play(GameTypes.Pack pack, int levelId) {
        return playing(pack, levelId).get();
    }

    ActivityController<MainGameActivity> playing(GameTypes.Pack pack, int levelId) {
        Intent intent = new Intent(app, MainGameActivity.class);
        intent.putExtra("pack", pack);
        intent.putExtra("levelId", levelId);
        idle();
        return Robolectric.buildActivity(MainGameActivity.class, intent).setup();
    }

    /** Digit of cell (row r, col c) in a puzzle field, whose rows are stored bottom to top. */
    static int at(String field, int r, int c) {
        return field.charAt((8 - r) * 9 + c) - '0';
    }

    /** The views whose text holds this text. */
    static ArrayList<View> withText(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    void tap(Activity a, int tag) {
        ((View) tagged(a, tag)).performClick();
    }

    /** Taps the cell, then the digit button. */
    void enter(MainGameActivity g, int r, int c, int digit) {
        tap(g, 300 + r * 9 + c);
        tap(g, 10 + digit - 1);
    }

    /** The two buttons without a tag: clear (square) and the menu button (twice as wide). */
    Button untagged(MainGameActivity g, boolean wide) {
        ViewGroup main = g.findViewById(R.id.mainLayout);
        for (int i = 0; i < main.getChildCount(); i++) {
            View v = main.getChildAt(i);
            ViewGroup.LayoutParams p = v.getLayoutParams();
            if (v instanceof Button && v.getTag() == null && (p.width > p.height) == wide) return (Button) v;
        }
        throw new AssertionError("no such button");
    }
}
