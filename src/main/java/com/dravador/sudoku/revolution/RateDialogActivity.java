/*
 * Shows a three-button rating prompt built entirely in code and sized to part of the display. It
 * returns the user's choice to whoever started it as a result code: 1 for rate now, 0 for later
 * and 2 for reject. Each button sets its code with an empty Intent and finishes the activity,
 * leaving the caller's result handler to act on the choice.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RateDialogActivity extends Activity {
    /**
     * Button height in raw pixels, not scaled to the display like the widths and top margins.
     */
    private final int buttonHeight = 70;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is called at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Create the main layout and add widgets programmatically
        RelativeLayout mainLayout = new RelativeLayout(this);
        Display display = getWindowManager().getDefaultDisplay(); // deprecated
        // The dialog area is 90% of the display width and two thirds of its height; these w and h
        // values size both the content view and the buttons.
        int w = display.getWidth() * 9 / 10; // deprecated
        int h = display.getHeight() * 2 / 3; // deprecated
        RelativeLayout.LayoutParams lpForMainLayout = new RelativeLayout.LayoutParams(w, h);

        ImageView bgImageView = new ImageView(this);
        bgImageView.setImageResource(R.drawable.background);
        bgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bgImageView.setLayoutParams(layoutParams);
        mainLayout.addView(bgImageView);

        TextView tvTitle = new TextView(this);
        tvTitle.setText(getString(R.string.please_rate_title));

        RelativeLayout.LayoutParams lpForTitle = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        lpForTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpForTitle.topMargin = 20;

        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        tvTitle.setLayoutParams(lpForTitle);

        tvTitle.setTextSize(24);
        tvTitle.setTextColor(Color.BLACK);

        mainLayout.addView(tvTitle);

        Button buttonRateNow = new Button(this);
        RelativeLayout.LayoutParams lpForRateNow = new RelativeLayout.LayoutParams(
                w * 4 / 5, buttonHeight);
        lpForRateNow.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Buttons sit at 2/5, 3/5 and 4/5 of h. Example: with h = 800 the tops are 320, 480 and
        // 640, and the last 70-pixel button ends at 710.
        lpForRateNow.topMargin = h * 2 / 5;
        buttonRateNow.setLayoutParams(lpForRateNow);
        buttonRateNow.setText(getString(R.string.rate_now));
        buttonRateNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(1, i);
                finish();
            }
        });
        mainLayout.addView(buttonRateNow);

        Button buttonRateLater = new Button(this);
        RelativeLayout.LayoutParams lpForRateLater = new RelativeLayout.LayoutParams(
                w * 4 / 5, buttonHeight);
        lpForRateLater.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpForRateLater.topMargin = h * 3 / 5;
        buttonRateLater.setLayoutParams(lpForRateLater);
        buttonRateLater.setText(getString(R.string.rate_later));
        buttonRateLater.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                // 0 equals Activity.RESULT_CANCELED, the same code a back press returns, so the
                // caller cannot tell "later" apart from backing out.
                setResult(0, i);
                finish();
            }
        });
        mainLayout.addView(buttonRateLater);

        Button buttonRateReject = new Button(this);
        RelativeLayout.LayoutParams lpForRateReject = new RelativeLayout.LayoutParams(
                w * 4 / 5, buttonHeight);
        lpForRateReject.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lpForRateReject.topMargin = h * 4 / 5;
        buttonRateReject.setLayoutParams(lpForRateReject);
        buttonRateReject.setText(getString(R.string.rate_reject));
        buttonRateReject.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent();
                setResult(2, i);
                finish();
            }
        });
        mainLayout.addView(buttonRateReject);

        // The main layout params apply the reduced w by h size to the content view.
        this.setContentView(mainLayout, lpForMainLayout);
    }
}
