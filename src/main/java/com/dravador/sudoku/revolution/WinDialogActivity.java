/*
 * Shows a result dialog after a puzzle is won: a congratulations title, a solved-in label beside
 * the message text from the starting intent, an optional new-record label and a back button. The
 * layout is built in code, with every size taken as a fraction of a box 90% of the display width
 * and a third of its height. The back button returns RESULT_OK with next_level set to false and
 * closes the activity.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WinDialogActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    // Must run before any content is set, which setContentView does at the end of onCreate.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    Intent intent 			= getIntent();
	    // A missing extra gives a null message, shown as empty text, and false for the record
	    // flag.
	    String message 			= intent.getStringExtra("com.puzzlestudio.sudoku.revolution.MESSAGE");
	    boolean isNewRecord 	= intent.getBooleanExtra("com.puzzlestudio.sudoku.revolution.IS_NEW_RECORD", false);
	    
	    RelativeLayout mainLayout = new RelativeLayout(this);
	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
	    
	    Display display = getWindowManager().getDefaultDisplay(); 
	    int width 	= display.getWidth() * 9 / 10;
	    // Example: a 1080 by 1920 display gives a 972 by 640 box, and every margin below is taken
	    // from it.
	    int height 	= display.getHeight() / 3;
	    
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
	    
	    ImageView patternImage = new ImageView(this);
	    patternImage.setImageResource(R.drawable.background);
	    patternImage.setScaleType(ImageView.ScaleType.FIT_XY);
	    // Fills the whole root as a stretched background, and sits behind the other views because
	    // it is added first.
	    patternImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	    mainLayout.addView(patternImage);
	    
	    TextView tvCongratulations = new TextView(this);
	    tvCongratulations.setText(getString(R.string.congratulations));
	    RelativeLayout.LayoutParams lpCongratulations = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpCongratulations.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    lpCongratulations.topMargin = height*10/100;
	    tvCongratulations.setLayoutParams(lpCongratulations);
	    tvCongratulations.setTypeface(tf);
	    tvCongratulations.setTextColor(Color.rgb(255, 69, 0));
	    tvCongratulations.setShadowLayer(0.01f, 2, 2, Color.LTGRAY);
	    tvCongratulations.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_win_title));	
	    mainLayout.addView(tvCongratulations);
	    
	    TextView tvSolvedinL = new TextView(this);
	    tvSolvedinL.setText(getString(R.string.solved_in));
	    RelativeLayout.LayoutParams lpTime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpTime.leftMargin = width/10;
	    lpTime.topMargin = height*40/100;
	    tvSolvedinL.setLayoutParams(lpTime);
	    tvSolvedinL.setTextColor(Color.BLACK);
	    tvSolvedinL.setGravity(Gravity.END);
	    tvSolvedinL.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_option_item_large));
	    mainLayout.addView(tvSolvedinL);
	    
	    TextView tvSolvedinR = new TextView(this);
	    tvSolvedinR.setText(message);
	    RelativeLayout.LayoutParams lpSolvedinR = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    lpSolvedinR.leftMargin = width*7/10;
	    // Uses the label's top margin so the time sits on the same line, at 70% across instead of
	    // 10%.
	    lpSolvedinR.topMargin = lpTime.topMargin;
	    tvSolvedinR.setLayoutParams(lpSolvedinR);
	    tvSolvedinR.setTextColor(Color.BLACK);
	    tvSolvedinR.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_option_item_large));
	    mainLayout.addView(tvSolvedinR);
	    
	    if( isNewRecord )
	    {
	    	TextView tvNewRecord = new TextView(this);
	    	tvNewRecord.setText(getString(R.string.new_record));
	    	RelativeLayout.LayoutParams lpNewRecord = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lpNewRecord.leftMargin = width*13/20;
	    	// Placed at 25% of the height, between the title at 10% and the time line at 40%; in a
	    	// 640-pixel box that is 160 pixels.
	    	lpNewRecord.topMargin = height*25/100;
	    	tvNewRecord.setLayoutParams(lpNewRecord);
	    	tvNewRecord.setTextColor(Color.rgb(238, 26, 26));
	    	tvNewRecord.setTypeface(null, Typeface.BOLD);
	    	tvNewRecord.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_diff));
	    	mainLayout.addView(tvNewRecord);
	    }
	    
	    View.OnClickListener onClickFinish = new View.OnClickListener()
	    {
	    	@Override
	    	public void onClick(View v)
	    	{
	    		Intent data = new Intent();
				// The caller gets RESULT_OK with next_level false; no path in this activity asks
				// for the next level.
				data.putExtra("next_level", false);
				setResult(RESULT_OK, data);
	    		finish();
	    	}
	    };
	    
	    Button btnBack = new Button(this);
	    // A quarter of the box wide and a fifth high, starting at 65% of its height; with a height
	    // of 640 it spans 416 to 544 pixels.
	    RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(width/4, height/5);
	    lpBtnBack.topMargin = height*65/100;
	    lpBtnBack.leftMargin = width*15/100;
	    btnBack.setLayoutParams(lpBtnBack);
	    btnBack.setText(getString(R.string.back));
	    btnBack.setOnClickListener(onClickFinish);
	    btnBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_diff));	
	    mainLayout.addView(btnBack);
	    
	    // Passing params sizes the root to the box rather than the full window.
	    setContentView(mainLayout, params);
	}
}
