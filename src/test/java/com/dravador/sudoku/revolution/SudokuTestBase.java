package com.dravador.sudoku.revolution;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;

import io.objectbox.Box;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
