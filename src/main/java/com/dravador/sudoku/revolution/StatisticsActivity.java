/*
 * Shows solve statistics by difficulty for several game types, in a screen built entirely in code.
 * onCreate builds the title, a back button, a horizontal row of seven type buttons with overall
 * first, and a 4-by-5 table. It then loads every Level of each type from ObjectBox and fills
 * count, average and best-time arrays indexed by type and difficulty. refreshStats copies either
 * one type's row or the combined totals into the table and derives the last row, and typeOnClick
 * switches the selected type and calls it again. Times are whole seconds, shown as mm:ss.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravador.sudoku.revolution.GameTypes.GameType;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.Locale;

public class StatisticsActivity extends Activity 
{
	/**
	 * Buttons are tagged 3000 plus their index and data cells 4000 plus row*3 plus column, so
	 * views are found by tag rather than by id.
	 */
	final int		scrollTag			= 2000;
	final int		buttonTagBase		= 3000;
	final int		cellTagBase			= 4000;
	
	int				typeCount;
	/**
	 * 0 selects the overall totals; a value n from 1 up picks row n-1 of the per-type arrays.
	 */
	int				selectedType;
	/**
	 * Indexed by type row, then by difficulty 0 to 2; best times use -1 for none.
	 */
	int[][]			solvedCounts;
	int[][]			bestTimes;		// in seconds
	int[][]			averageTimes;	// in seconds
	
	// combined over all game types:
	int[]			solvedTotals;
	int[]			bestTotals;
	int[]			averageTotals;
	
	public void closeActivity()
	{
		super.finish();
		// Zero animation ids, given right after finish, suppress the closing transition.
		overridePendingTransition(0, 0);
	}
	
	public void refreshStats()
	{	
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		// re-draw game type buttons
		for( int i = 0; i < typeCount; i++ )
		{
			Button button = (Button)mainLayout.findViewWithTag(buttonTagBase + i);
			// The selected button gets a translucent yellow background and every other button a
			// translucent grey.
			button.setBackgroundColor(((Integer) button.getTag()-buttonTagBase)==selectedType?Color.argb(120, 255, 255, 0):Color.argb(120, 100, 100, 100));	
		}
		
		// update the statistics
		int[] solvedCount 	= new int[4];
		int[] avgTime 		= new int[4];
		int[] bestTime 		= new int[4];
		
		solvedCount[3]		= 0;
		avgTime[3]			= 0;
		// -1 means no best time yet; only positive times can replace it below.
		bestTime[3]			= -1;
		
		if( selectedType > 0 )
		{
			for( int i = 0; i < 3; i++ )
			{
				solvedCount[i] 	= solvedCounts[selectedType-1][i];
				avgTime[i] 		= averageTimes[selectedType-1][i];
				bestTime[i] 	= bestTimes[selectedType-1][i];
				
				solvedCount[3]	+= solvedCount[i];
				// Averages are summed weighted by their counts and turned back into an average
				// after the loop. Example: counts 2, 1 and 0 with averages 100 and 40 give
				// (200+40)/3 = 80 seconds, shown as 01:20.
				avgTime[3] 		+= avgTime[i] * solvedCount[i];
				if( (bestTime[3] < 0 || bestTime[3] > bestTime[i]) && bestTime[i] > 0 )
					bestTime[3]	= bestTime[i];
			}
		}
		else // overall
		{			
			for( int i = 0; i < 3; i++ )
			{
				solvedCount[i] 	= solvedTotals[i];
				avgTime[i] 		= averageTotals[i];
				bestTime[i] 	= bestTotals[i];
				
				solvedCount[3]	+= solvedCount[i];
				avgTime[3] 		+= avgTime[i] * solvedCount[i];
				if( (bestTime[3] < 0 || bestTime[3] > bestTime[i]) && bestTime[i] > 0 )
					bestTime[3]	= bestTime[i];
			}
		}
		
		// Skipped when nothing is solved, which avoids dividing by zero; the table then shows
		// dashes.
		if( solvedCount[3] != 0 )
			avgTime[3]	/= solvedCount[3];
		
		for( int i = 0; i < 4; i++ )
		{
			// Tags follow the numbering from onCreate: table row i holds the solved count, average
			// and best at offsets 0, 1 and 2.
			TextView tvSolvedCount 	= (TextView)mainLayout.findViewWithTag(cellTagBase + i*3 + 0);
			TextView tvAvgTime		= (TextView)mainLayout.findViewWithTag(cellTagBase + i*3 + 1);
			TextView tvBestTime		= (TextView)mainLayout.findViewWithTag(cellTagBase + i*3 + 2);
			
			tvSolvedCount.setText("" + solvedCount[i]);
			if( solvedCount[i] != 0 )
			{
				// Example: 125 seconds becomes 02:05; Locale.US keeps ASCII digits.
				tvBestTime.setText(String.format(Locale.US, "%02d:%02d", bestTime[i]/60, bestTime[i]%60));
				tvAvgTime.setText(String.format(Locale.US, "%02d:%02d", avgTime[i]/60, avgTime[i]%60));
			}
			else
			{
				tvBestTime.setText("------");
				tvAvgTime.setText("------");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_statistics);
		
		Display display = getWindowManager().getDefaultDisplay();  
		int width = display.getWidth();  
		int height = display.getHeight();
		
		RelativeLayout mainLayout = (RelativeLayout)findViewById(R.id.mainLayout);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial Rounded Bold.ttf");
		
		TextView tvTitle = new TextView(this);
		tvTitle.setText(R.string.statistics);
		RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(width, height*7/100);
		lpTitle.setMargins(0, height*18/480, 0, 0);
		tvTitle.setLayoutParams(lpTitle);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTypeface(tf);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_title));	
		mainLayout.addView(tvTitle);
		
		Button button = new Button(this);
		RelativeLayout.LayoutParams lpButton = new RelativeLayout.LayoutParams(width*37/320, height*37/480);
		lpButton.leftMargin = width*7/320;
		lpButton.topMargin = height*8/480;
		button.setLayoutParams(lpButton);
		button.setBackgroundDrawable(new PressTintDrawable(new Drawable[] { getResources().getDrawable(R.drawable.btn_back) }));
		button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				closeActivity();
			}
		});
		mainLayout.addView(button);
		
		// Game type scroll
		HorizontalScrollView scrollLayout = new HorizontalScrollView(this);
		scrollLayout.setTag(scrollTag);
		RelativeLayout.LayoutParams lpScrollLayout = new RelativeLayout.LayoutParams(width*300/320, height*30/480);
		lpScrollLayout.leftMargin = width*10/320;
		lpScrollLayout.topMargin = height*70/480;
		scrollLayout.setLayoutParams(lpScrollLayout);
		
		LinearLayout console = new LinearLayout(this);
		LinearLayout.LayoutParams lpConsole = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		console.setLayoutParams(lpConsole);
		
		GameType[] arrayTypes = { GameType.kTypeNorm, GameType.kTypeJigsaw, GameType.kTypeEvenOdd, GameType.kTypeHyper, GameType.kTypeX, GameType.kTypeJigsawX };
		// Seven buttons: index 0 is overall, and each index i from 1 shows arrayTypes[i-1].
		typeCount = 7;
		
		// Text size is one third of the scroll height. On a 1920-pixel display that height is
		// 1920*30/480 = 120, so the text is 40 pixels.
		float textSize = (float)(lpScrollLayout.height/30.0*10.0);
		for( int i = 0; i < typeCount; i++ )
		{
			button = new Button(this);
			button.setTag(buttonTagBase + i);
			LinearLayout.LayoutParams lpButton2 = new LinearLayout.LayoutParams(width*90/320, lpScrollLayout.height);
			lpButton2.rightMargin	= width*5/320;
			button.setLayoutParams(lpButton2);
			if( i == 0 )
				button.setText(R.string.overall);
			else
				button.setText(GameTypes.modeName(arrayTypes[i-1], this));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			button.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					typeOnClick(v);
				}
			});
			console.addView(button);
		}
		scrollLayout.addView(console);
		mainLayout.addView(scrollLayout);
		
		// statistics table
		for( int y = 0; y < 5; y++ )
			for( int x = 0; x < 4; x++ )
			{
				TextView tv = new TextView(this);
				RelativeLayout.LayoutParams lpTextView = new RelativeLayout.LayoutParams(width*70/320, height*40/480);
				// Positions scale from a 320 by 480 layout grid, with columns 75 units apart and
				// rows 45 units apart.
				lpTextView.leftMargin = width*(12+x*75)/320;
				lpTextView.topMargin = height*(170+y*45)/480;
				tv.setLayoutParams(lpTextView);
				if( y == 0 )
					switch(x)
					{
						case 0 : tv.setText(R.string.type); break;
						case 1 : tv.setText(R.string.solved); break;
						case 2 : tv.setText(R.string.average); break;
						case 3 : tv.setText(R.string.best); break;
						default: tv.setText(R.string.type); break;
					}
				else
					if( x == 0 )
						switch(y)
						{
							case 1 : tv.setText(R.string.easy); break;
							case 2 : tv.setText(R.string.medium); break;
							case 3 : tv.setText(R.string.hard); break;
							case 4 : tv.setText(R.string.overall); break;
							default: tv.setText(R.string.easy); break;
						}
					else
						if( x == 1 )
							tv.setText("0");
						else
							tv.setText("----");
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_help_text));			
				tv.setTextColor((y==0&&x>0)?Color.parseColor("#FF78003D"):Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				tv.setBackgroundColor(Color.argb(50, 120, 120, 120));
				// Only data cells, rows 1 to 4 and columns 1 to 3, get tags. Row y, column x
				// becomes 4000 + (y-1)*3 + (x-1), so row 4, column 3 is 4011.
				if( y > 0 && x > 0 )
					tv.setTag(cellTagBase + (y-1)*3 + (x-1));
				mainLayout.addView(tv);
			}
		
		
		// STATISTICS
		solvedCounts = new int[20][3];
		bestTimes = new int[20][3];
		averageTimes = new int[20][3];
		
		solvedTotals = new int[3];
		bestTotals = new int[3];
		averageTotals = new int[3];
		
		// Every cell starts with a zero count and sum and a -1 best, so a type or difficulty with
		// no solved levels reads as empty.
		for( int i = 0; i < 20; i++ )
			for( int j = 0; j < 3; j++ )
			{
				solvedCounts[i][j] = 0;
				bestTimes[i][j] = -1;
				averageTimes[i][j] = 0;
			}
		for( int i = 0; i < 3; i++ )
		{
			solvedTotals[i] = 0;
			bestTotals[i] = -1;
			averageTotals[i] = 0;
		}
		
		BoxStore boxStore = ((App) getApplication()).getBoxStore();
		Box<Level> levelBox = boxStore.boxFor(Level.class);
		
		getSharedPreferences("PREFERENCE_FILE_KEY", MODE_PRIVATE);
		
		
		// Row i of the arrays matches button i+1.
		for( int i = 0; i < arrayTypes.length; i++ )
		{
			String type = GameTypes.modeCode(arrayTypes[i]);
			
			QueryBuilder<Level> query = levelBox.query();
			query.equal(LevelEntityInfo.typeProperty, type).order(LevelEntityInfo.levelIdProperty);
			// Each level's difficulty comes from its level_id. Only levels with c set add to the
			// count, the time sum and both best-time minima.
			for( Level level : query.build().find() )
			{
				int diff = difficultyIndex(level.level_id);
				if( level.c )
				{
					solvedCounts[i][diff]	+= 1;
					averageTimes[i][diff]	+= level.c_time;
					if( bestTimes[i][diff] < 0 || bestTimes[i][diff] > level.c_time )
						bestTimes[i][diff] = level.c_time;
					if( bestTotals[diff] < 0 || bestTotals[diff] > level.c_time )
						bestTotals[diff] = level.c_time;
				}
			}
			
			// Until here averageTimes holds a sum of times. That sum is added to the total sum for
			// the difficulty and then divided into an average for the type; rows with no solves
			// keep 0.
			for( int j = 0; j < 3; j++ )
			{
				solvedTotals[j]		+= solvedCounts[i][j];
				if( solvedCounts[i][j] > 0 )
				{
					averageTotals[j]	+= averageTimes[i][j];
					averageTimes[i][j]	/= solvedCounts[i][j];
				}
			}
		}
		
		// The summed totals become averages across all types, so each type is weighted by its
		// solved count.
		for( int j = 0; j < 3; j++ )
			if( solvedTotals[j] != 0 )
				averageTotals[j]	/= solvedTotals[j];
	
		// Starts on the overall view; refreshStats needs the buttons and table cells, which exist
		// by this point.
		selectedType = 0;
		refreshStats();
	}
	
	public void typeOnClick(View v)
	{
		int type = ((Integer) v.getTag()) - buttonTagBase;
		
		// Clicking the button that is already selected does nothing.
		if( type == selectedType )
			return;
		
		selectedType = type;
		
		refreshStats();
	}
	
	/**
	 * Maps a level id to difficulty 0, 1 or 2: ids below 30, 30 to 69 and 70 to 99 give 0, 1 and
	 * 2, then 100 to 101, 102 to 103 and 104 up repeat that order. Example: 45 gives 1, and 103
	 * gives 1.
	 */
	private int difficultyIndex(int level)
	{
		if( level < 30 ) return 0;
		if( level < 70 ) return 1;
		if( level < 100 ) return 2;
		if( level < 102 ) return 0;
		if( level < 104 ) return 1;
		return 2;
	}
}
