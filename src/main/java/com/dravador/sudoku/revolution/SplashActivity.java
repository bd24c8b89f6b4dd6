/*
 * Opens the main menu at launch and finishes at once, so pressing back from the menu does not
 * return to this screen.
 */
package com.dravador.sudoku.revolution;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = new Intent(this, MainMenuActivity.class);
        startActivity(i);
        finish();
    }
}
