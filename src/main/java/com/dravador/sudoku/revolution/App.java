/*
 * Opens the ObjectBox store when the process starts, then fills the Level box from the puzzle
 * asset files. A zero-delay Handler post does the filling. It copies each puzzle's saved progress
 * from SharedPreferences into the new Level rows, then sets dataLoaded and calls the registered
 * ReadyListener.
 */
package com.dravador.sudoku.revolution;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDex;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class App extends Application {

    public interface ReadyListener {
        public void onReady();
    }

    /**
     * Set to true only after populateLevelDatabase returns. A listener registered after that point
     * is never called, so callers should check this flag before waiting for onReady.
     */
    public boolean dataLoaded = false;
    private ReadyListener readyListener;

    private BoxStore boxStore;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public BoxStore getBoxStore() {

        return boxStore;
    }


    /**
     * Sizes the buffer from available(), reads once, and decodes with the platform default
     * charset. On IOException it prints the trace and returns an empty string.
     */
    public String readAssetText(String filename) {

        String st = "";
        AssetManager am = getAssets();
        try {
            InputStream is = am.open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            st = new String(buffer);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return st;
    }

    public void populateLevelDatabase() {

        Box<Level> levelBox = boxStore.boxFor(Level.class);

        SharedPreferences prefs = getSharedPreferences("PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

        long numPuzzles = levelBox.count();
        Log.d("DEBUG", "numPuzzles = " + numPuzzles);

        // If the stored rows already reach the total limit, the asset files are not read at all.
        if (numPuzzles < GameTypes.totalLimit()) {

            List<Level> levels = new ArrayList<>();

            for (GameTypes.GameType gt : GameTypes.GameType.values()) {

                String puzzleLines = readAssetText(GameTypes.puzzleFileName(gt));
                // Puzzles are separated by '|', and a puzzle's position in this array becomes its
                // levelId.
                String[] puzzles = puzzleLines.split("\\|");

                String type = GameTypes.modeCode(gt);

                // only add the puzzles of this type that are not stored yet
                QueryBuilder<Level> builder = levelBox.query();
                builder.equal(LevelEntityInfo.typeProperty, type);
                Query<Level> query = builder.build();
                int typeCount = (int)query.count();
                Log.d("DEBUG", "type count = " + typeCount);

                // Rows of a type are assumed to be the first typeCount puzzles of its file, so
                // only the remaining ones are appended. With 100 stored and 120 in the file,
                // indices 100..119 are added.
                for (int i = typeCount; i < puzzles.length; i++) {

                    String line = puzzles[i];

                    // Keys are the type code, then the index, then a fixed suffix. Missing keys
                    // give 0 or "", so a puzzle with no saved progress starts unplayed and
                    // unfinished.
                    int finishedInt = prefs.getInt(type + i + "KEY_GAME_FINISHED_SUFFIX", 0);
                    int playingInt = prefs.getInt(type + i + "KEY_GAME_PLAYING_SUFFIX", 0);
                    String boardRepr = prefs.getString(type + i + "KEY_BOARD_NORMAL_NUMBERS_SUFFIX", "");
                    String memoInfo = prefs.getString(type + i + "KEY_BOARD_MEMO_NUMBERS_SUFFIX", "");
                    int gameTime = prefs.getInt(type + i + "KEY_GAME_TIME_SUFFIX", 0);
                    int bestTime = prefs.getInt(type + i + "KEY_GAME_BEST_TIME_SUFFIX", 0);

                    Level level = new Level();
                    level.setQuestion(line);
                    level.setType(type);
                    level.setLevelId(i);
                    level.setPlaying(playingInt == 1);
                    level.setGameTime(gameTime);
                    level.setCompleted(finishedInt == 1);
                    level.setBestTime(bestTime);
                    level.setNormalNumbers(boardRepr);
                    level.setMemoNumbers(memoInfo);

                    levels.add(level);

                }

            }

            // All new rows of every type are written in one batch put.
            levelBox.put(levels);
            long newCount = levelBox.count();
            Log.d("DEBUG", "newCount = " + newCount);
        }

    }

    public void setReadyListener(ReadyListener listener) {

        this.readyListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The store must exist before the posted task calls populateLevelDatabase.
        boxStore = LevelModel.createModel().androidContext(this).build();

        Handler handler = new Handler();
        // A zero delay still queues the task on the main thread's looper, so it runs after
        // onCreate returns, and so does the listener callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                populateLevelDatabase();

                dataLoaded = true;
                if (readyListener != null) {
                    readyListener.onReady();
                }

            }
        }, 0);

        Log.d("DEBUG", "app onCreate...");
    }
}
