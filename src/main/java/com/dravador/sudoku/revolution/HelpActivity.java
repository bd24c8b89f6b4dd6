/*
 * Shows a paged help screen of nine text and image pairs, with all views built in code and placed
 * by scaling a 320 by 480 reference layout to the display. onCreate loads the texts and drawable
 * ids and adds the back button, title, image, text, next and previous views to mainLayout, giving
 * four of them tags. It then picks a start page from the optional "type" extra and calls showPage.
 * next and previous move pageIndex one step and call showPage, which finds the views by tag again
 * and refreshes the text, image and button visibility. texts and imageIds are indexed together, so
 * they must stay the same length.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HelpActivity extends Activity {
	
	/**
	 * Start page chosen from the game type extra; it stays 0 when the intent has no extras.
	 */
	int typeOffset = 0;
	/**
	 * Current page, kept within 0 to texts.length - 1 by next, previous and the start offsets,
	 * which all lie in 0 to 8.
	 */
	int pageIndex = 0;
	/**
	 * The tags are set as boxed Integers and findViewWithTag matches them with equals, so each
	 * value must be distinct for the right view to be found.
	 */
	final int prevButtonTag = 100;
	final int nextButtonTag = 101;
	final int imageTag = 102;
	final int textTag = 103;
	String[] texts;
	int[] imageIds;
	
	/**
	 * Finishes without the default closing animation; the transition override is applied right
	 * after finish.
	 */
	public void closeActivity() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Looks each view up by tag, so this only works after onCreate has added all four tagged
	 * views; before that the lookups return null. Hiding the buttons at either end also keeps next
	 * and previous from being tapped past the range.
	 */
	public void showPage() {
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		TextView textView = (TextView)mainLayout.findViewWithTag(textTag);
		textView.setText(texts[pageIndex]);
		ImageView imageView = (ImageView)mainLayout.findViewWithTag(imageTag);
		imageView.setImageResource(imageIds[pageIndex]);
		Button prevButton = (Button)mainLayout.findViewWithTag(prevButtonTag);
		if (pageIndex <= 0)
			prevButton.setVisibility(View.INVISIBLE);
		else
			prevButton.setVisibility(View.VISIBLE);
		Button nextButton = (Button)mainLayout.findViewWithTag(nextButtonTag);
		if (pageIndex < (texts.length - 1))
			nextButton.setVisibility(View.VISIBLE);
		else
			nextButton.setVisibility(View.INVISIBLE);
	}
	
	public void next(View view) {
		// Already on the last page, for example index 8 of 9, so nothing changes.
		if (pageIndex == (texts.length - 1))
			return;
		pageIndex++;
		showPage();
	}
	
	public void previous(View view) {
		if (pageIndex == 0)
			return;
		pageIndex--;
		showPage();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_help);
        
        texts = new String[9];
        texts[0] = getString(R.string.help01);
        texts[1] = getString(R.string.help02);
        texts[2] = getString(R.string.help03);
        texts[3] = getString(R.string.help04);
        texts[4] = getString(R.string.help05);
        texts[5] = getString(R.string.help06);
        texts[6] = getString(R.string.help07);
        texts[7] = getString(R.string.help08);
        texts[8] = getString(R.string.help09);
        
        imageIds = new int[9];
        imageIds[0] = R.drawable.finished_board;
        imageIds[1] = R.drawable.finished_board2;
        imageIds[2] = R.drawable.finished_board3;
        imageIds[3] = R.drawable.finished_board4;
        imageIds[4] = R.drawable.finished_board5;
        imageIds[5] = R.drawable.finished_board8;
        imageIds[6] = R.drawable.finished_board9;
        imageIds[7] = R.drawable.finished_board6;
        imageIds[8] = R.drawable.finished_board7;
        
        // getWidth and getHeight give the display size in pixels, and every layout value below
        // scales a 320 by 480 design by these.
        Display display = getWindowManager().getDefaultDisplay();
		int displayW = display.getWidth();
		int displayH = display.getHeight();
		
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		// back btn
		Button backBtn = new Button(this);
		// Multiplying before dividing keeps integer precision: on a 640 by 960 display the button
		// is 37 * 640 / 320 = 74 by 37 * 960 / 480 = 74 pixels.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(37 * displayW / 320, 37 * displayH / 480);
		params.leftMargin = 7 * displayW / 320;
		params.topMargin = 8 * displayH / 480;
		backBtn.setLayoutParams(params);
		backBtn.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_back)}));
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeActivity();
			}
		});
		mainLayout.addView(backBtn);
		
		// rules title
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
		TextView rulesTitle = new TextView(this);
		rulesTitle.setText(R.string.rules);
		params = new RelativeLayout.LayoutParams(displayW, 7 * displayH / 100);
		params.leftMargin = 0;
		params.topMargin = 18 * displayH / 480;
		rulesTitle.setLayoutParams(params);
		rulesTitle.setGravity(Gravity.CENTER);
		rulesTitle.setTypeface(tf);
		rulesTitle.setTextColor(Color.BLACK);
		// The text size comes from a dimension resource in pixels, so it does not follow the
		// display scaling used for positions.
		rulesTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_title));
		mainLayout.addView(rulesTitle);
		
		ImageView imageView = new ImageView(this);
		// This drawable is shown only until showPage, called at the end of onCreate, sets the
		// first help image.
		imageView.setImageResource(R.drawable.btn_back);
		params = new RelativeLayout.LayoutParams(displayW, 268 * displayH / 480);
		params.leftMargin = 0;
		params.topMargin = 66 * displayH / 480;
		imageView.setLayoutParams(params);
		imageView.setTag(imageTag);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mainLayout.addView(imageView);

		TextView textView = new TextView(this);
		textView.setText(texts[0]);
		params = new RelativeLayout.LayoutParams(280 * displayW / 320, 65 * displayH / 480);
		params.leftMargin = 20 * displayW / 320;
		params.topMargin = 339 * displayH / 480;
		textView.setLayoutParams(params);
		textView.setTag(textTag);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_help_text));
		mainLayout.addView(textView);
		
		// The smaller of the two scale factors keeps the arrow buttons square: on 720 by 1280, 50
		// * 720 / 320 = 112 and 50 * 1280 / 480 = 133, so both sides are 112.
		int btnSize =  Math.min(50 * displayW / 320, 50 * displayH / 480);
		Button nextButton = new Button(this);
		nextButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_next)}));
		params = new RelativeLayout.LayoutParams(btnSize, btnSize);
		params.leftMargin = 270 * displayW / 320;
		params.topMargin = 414 * displayH / 480;
		nextButton.setLayoutParams(params);
		nextButton.setTag(nextButtonTag);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next(v);
			}
		});
		mainLayout.addView(nextButton);
		
		Button prevButton = new Button(this);
		prevButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_prev)}));
		params = new RelativeLayout.LayoutParams(btnSize, btnSize);
		params.leftMargin = 24 * displayW / 320;
		params.topMargin = 414 * displayH / 480;
		prevButton.setLayoutParams(params);
		prevButton.setTag(prevButtonTag);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				previous(v);
			}
		});
		mainLayout.addView(prevButton);
		
		// get extras
		if (getIntent().getExtras() != null) {
			GameTypes.GameType type = (GameTypes.GameType) getIntent().getSerializableExtra("type");
			// Maps each game type to the first help page about it, so for kTypeJigsaw the help
			// opens at index 4; previous still reaches the earlier pages.
			switch (type) {
				case kTypeNorm: {
					typeOffset = 0;
					break;
				}
				case kTypeJigsaw: {
					typeOffset = 4;
					break;
				}
				case kTypeEvenOdd: {
					typeOffset = 5;
					break;
				}
				case kTypeHyper: {
					typeOffset = 6;
					break;
				}
				case kTypeX: {
					typeOffset = 7;
					break;
				}
				case kTypeJigsawX: {
					typeOffset = 8;
					break;
				}
				default: {
					typeOffset = 0;
					break;
				}
			}
		}
		
		// Has to come after all views are added, since showPage finds them by tag.
		pageIndex = typeOffset;
		showPage();
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
