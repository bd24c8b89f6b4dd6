/*
 * Runs one sudoku puzzle screen. It loads the stored Level that matches the chosen mode and
 * number, parses its puzzle into a 9x9 grid of GameState cells, and builds the views in code. Each
 * view it needs again gets an integer tag so later methods can find it. Player input from the
 * number pad, cell buttons and menu flows into enterNumber, clearCell and the memo methods, which
 * change cells, refresh counts and conflict flags, and call saveState. saveState both persists the
 * board to the Level and pushes a snapshot that applyHistory replays for undo and redo. The views
 * must exist before any of these methods run.
 */
package com.dravador.sudoku.revolution;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravador.sudoku.revolution.GameTypes.GameType;
import com.dravador.sudoku.revolution.GameTypes.Pack;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MainGameActivity extends Activity {

	/**
	 * Tag bases keep each family of views apart: number buttons take 10 to 18, count labels 30 to
	 * 38, cell labels 200 to 280, cell buttons 300 to 380, memo labels 500 to 1228 and circles
	 * 2000 to 2080. A tag lookup therefore finds only one kind of view, and changing a base must
	 * keep these ranges disjoint.
	 */
	final int numberButtonBase = 10;
	final int countLabelBase = 30;
	final int cellTagBase = 200;
	final int cellButtonTagBase = 300;
	final int cellNumberTagBase =  500;
	final int imageTagBase = 2000;
	/**
	 * Fixed tags for single views, all above the largest tag computed from the bases.
	 */
	final int undoButtonTag = 20001;
	final int redoButtonTag = 20002;
	final int memoButtonTag = 20005;

	final int timerTextTag = 10007;
	final int menuListTag = 10008;
	final int menuOverlayTag = 10009;
	
	final int gridSize = 9;
	/**
	 * Grid geometry in pixels, set in onCreate. getCellView reads it to place memo labels created
	 * later, so it must stay in step with the cell layout.
	 */
	int gridLeft;
	int gridTop;
	int cellSize;
	int gap;
	float cellTextSize;
	int borderWidth;
	
	/**
	 * Seconds shown by the clock, restored from the level's p_time and capped by ClockTask.
	 */
	int elapsedSeconds;
	/**
	 * The selected cell, or -1 in both when nothing is selected yet; the move methods return early
	 * on a negative coordinate.
	 */
	int selectedCol;
	int selectedRow;
	Timer timer;
	/**
	 * paused stops clock ticks without cancelling the timer; solved makes the next tick cancel it.
	 */
	boolean paused;
	boolean solved;
	/**
	 * memoMode sends number buttons to memo toggling; memoEnabled is the menu switch that hides
	 * memos and disables the memo button.
	 */
	boolean memoMode;
	boolean memoEnabled;
	
	/**
	 * Both are indexed by digit 0 to 9. digitCounts[0] counts empty cells, so filling an empty
	 * cell moves one count from slot 0 to that digit.
	 */
	boolean[] digitEnabled;
	int[] digitCounts;
	ArrayList<LevelItem> menuItems;
	/**
	 * Indexed [row][column].
	 */
	GameState[][] cells;
	/**
	 * Each entry is saveState's 81-character digit string and 729-character memo string joined by
	 * a comma. historyIndex points at the entry matching the board on screen.
	 */
	Vector<String> history;
	int historyIndex;
	
	int levelId;
	Box<Level> levelBox;
	/**
	 * The stored level row. It holds the puzzle plus the saved game, time and completion state
	 * that saveState and checkWin write back through levelBox.
	 */
	Level level;
	GameType gameType;
	
	/**
	 * Option flags; the values set in onCreate are replaced in onResume by the stored options.
	 */
	boolean showTimer;
	boolean showConflicts;
	boolean autoRemoveMemos;
	boolean disableCompletedDigits;
	boolean showSameNumbers;
	
	LevelListAdapter menuAdapter;
	
	/**
	 * Builds the game in a fixed order: cells from the stored puzzle, any saved game on top, views
	 * that read the cells, digit counts, restart or time restore, then the menu. When no level
	 * matches, nothing is built and the layout stays empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_game);
		
		elapsedSeconds = 0;
		selectedCol = -1;
		selectedRow = -1;
		paused = false;
		memoEnabled = true;
		 
		cells = new GameState[gridSize][gridSize];
		history = new Vector<>();
		historyIndex = -1;
		
		Bundle extras = getIntent().getExtras();
		// levelId falls back to 0 when the intent carries no extras.
		levelId = extras !=null ? extras.getInt("levelId"):0;
		Pack selectedType = (Pack)getIntent().getSerializableExtra("pack");
		gameType = GameTypes.toGameMode(selectedType); 

		Log.d("DEBUG", "chosenLevelId = "+levelId);
		digitCounts = new int[10];
		digitEnabled = new boolean[10];
		for (int i=0; i<10; i++) { digitCounts[i] = 0; digitEnabled[i] = true; }
		
		showTimer = false;
		showConflicts = false;
		autoRemoveMemos = true;
		disableCompletedDigits = true;
		showSameNumbers = true;
		
		levelBox = ((App) getApplication()).getBoxStore().boxFor(Level.class);
		QueryBuilder<Level> builder = levelBox.query();
		String typeCode = GameTypes.modeCode(gameType);
		// The row is matched on both the mode code and the number, so the same number in two modes
		// gives two different levels.
		builder.equal(LevelEntityInfo.typeProperty, typeCode)
				.equal(LevelEntityInfo.levelIdProperty, levelId);
		Query<Level> query = builder.build();
		level = query.findFirst();
		if (level != null) {
			// The question holds comma-separated layers indexed by cell position, with the givens
			// first. For the four modes with solutions, two layers mean givens and solution, and
			// three mean givens, region map and solution. Even-odd keeps a parity mask second, and
			// any other mode leaves textData empty.
			String[] data = level.question.split(",");
			int size = data.length;
			String question = data[0];
			String textData = "";
			if (gameType == GameType.kTypeNorm || gameType == GameType.kTypeX || gameType == GameType.kTypeJigsaw || gameType == GameType.kTypeJigsawX) {
				int textIndex = (size == 2 ? 1:2);
				textData = data[textIndex];
			} else if (gameType == GameType.kTypeEvenOdd) {
				textData = data[1];
			}

			for (int r=0; r<gridSize; r++) {
				for (int c=0; c<gridSize; c++) {
					cells[r][c] = new GameState();
					GameState pg = cells[r][c];
					// the stored puzzle lists its rows from bottom to top
					int index = (gridSize-1-r) * gridSize + c;
					// 0 means empty
					pg.digit = (question.charAt(index) - '0');
					// Only cells that started empty are editable. enterNumber and clearCell ignore
					// all other cells, so given digits can't change.
					pg.editable = (pg.digit == 0);
					pg.unsolved = (pg.digit == 0);
					pg.paused = false;
					// Region ids run 1 to 9. For example, r = 4, c =
					// 7 gives 2 + 3 + 1 = 6. Colouring, validity and memo filling all rely on ids
					// in this range.
					if (size == 2 || gameType == GameType.kTypeHyper || gameType == GameType.kTypeEvenOdd) {
						// standard 3x3 box number
						pg.region = c / 3 + r - (r % 3) + 1;
					} else {
						// Jigsaw layouts read the region digit from the second layer, at the same
						// flipped index.
						pg.region = data[1].charAt(index) - '0';
					}
					if (gameType == GameType.kTypeNorm || gameType == GameType.kTypeX || gameType == GameType.kTypeJigsaw || gameType == GameType.kTypeJigsawX ) {
						pg.solution = (textData.charAt(index) - '0');
					} else if (gameType == GameType.kTypeEvenOdd) {
						// In even-odd mode a '1' in the mask marks a cell that needs an even digit.
						pg.needsEven = textData.charAt(index) == '1';
					}
					pg.noteCandidates = new HashSet<>();
				}
			}
			// A saved game replaces these digits and memos. Saved strings are in plain row-major
			// order, as saveState writes them, not the flipped order of the puzzle.
			loadSavedGame();
			
			android.view.Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth(); // deprecated
			int screenHeight = display.getHeight(); // deprecated

			RelativeLayout mainLayout = findViewById(R.id.mainLayout);

			Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/Arial Rounded Bold.ttf");

			TextView textView = new TextView(this);
			// In limited free packs, numbering starts at fullPackLimit, so levelId equal to
			// fullPackLimit shows as trial 1.
			String levelName = GameTypes.isLimitedFree(selectedType)
					? (getString(R.string.trial_level) + " " + Integer.toString(levelId + 1 - GameTypes.fullPackLimit))
					: Integer.toString(levelId + 1);
			textView.setText(GameTypes.modeName(gameType, this) + " - " + levelName);
			// Positions and sizes are fractions of a 768 by 1024 reference screen, multiplied
			// first so integer division loses less. On a 1080-pixel-wide screen the left margin is
			// 1080*450/768 = 632.
			RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth*310/768,screenHeight*25/480);
			textViewLayoutParams.leftMargin = screenWidth*450/768;
			textViewLayoutParams.topMargin = screenHeight*733/1024;
			textView.setLayoutParams(textViewLayoutParams);
	        textView.setGravity(Gravity.START);
			textView.setTypeface(font);
			textView.setTextColor(Color.BLACK);
			// Text is 0.4 of the label height: a 1920-pixel screen gives a height of 1920*25/480 =
			// 100 and a 40-pixel font.
			double ratio = textViewLayoutParams.height / 20.0 * 8.0;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)ratio);
			mainLayout.addView(textView);
			
			TextView timerTextbox = new TextView(this);
			timerTextbox.setTag(Integer.valueOf(timerTextTag));
			textViewLayoutParams = new RelativeLayout.LayoutParams(screenWidth*310/768,screenHeight*25/480);
			textViewLayoutParams.leftMargin = screenWidth*450/768;
			textViewLayoutParams.topMargin = screenHeight*780/1024;
			timerTextbox.setLayoutParams(textViewLayoutParams);
	        timerTextbox.setGravity(Gravity.START);
	        timerTextbox.setTextColor(Color.BLACK);
			ratio = textViewLayoutParams.height / 20.0 * 8.0;
			timerTextbox.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)ratio);
			mainLayout.addView(timerTextbox);
			timerTextbox.setVisibility(showTimer ? View.VISIBLE : View.INVISIBLE);

			// The first tick comes after one second, then one every second; the task touches state
			// only through runOnUiThread.
			timer = new Timer();
			timer.schedule(new ClockTask(), 1000, 1000);
			
			// Pad buttons are square and take the smaller of the two scalings so they fit both
			// ways. At 1080 by 1920, width gives 1080*35/320 = 118 and height gives 140, so
			// buttons are 118 pixels.
			int refWidth = 35;
	    	int refHeight = 35;
			int scaleFactorW = screenWidth*refWidth/320;
			int scaleFactorH = screenHeight*refHeight/480;
			int buttonW,buttonH;
			if (scaleFactorW < scaleFactorH) {
				buttonW = scaleFactorW;
				buttonH = scaleFactorW;
			} else {
				buttonW = scaleFactorH;
				buttonH = scaleFactorH;
			}
			Button undoButton = new Button(this);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonW,buttonH);
			buttonParams.leftMargin = screenWidth*325/768;
			buttonParams.topMargin = screenHeight*923/1024;
			undoButton.setLayoutParams(buttonParams);
			undoButton.setTag(Integer.valueOf(undoButtonTag));	
			undoButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_undo)}));
			undoButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v)
		        {
		        	undoMove();
		        }
		    });
			mainLayout.addView(undoButton);
			
			Button redoButton = new Button(this);
			buttonParams = new RelativeLayout.LayoutParams(buttonW,buttonH);
			buttonParams.leftMargin = screenWidth*419/768;
			buttonParams.topMargin = screenHeight*923/1024;
			redoButton.setLayoutParams(buttonParams);
			redoButton.setTag(Integer.valueOf(redoButtonTag));
			redoButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_redo)}));
			redoButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v)
		        {
		        	redoMove();
		        }
		    });
			mainLayout.addView(redoButton);
			
			
			Button memoButton = new Button(this);
			buttonParams = new RelativeLayout.LayoutParams(buttonW,buttonH);
			buttonParams.leftMargin = screenWidth*325/768;
			buttonParams.topMargin = screenHeight*733/1024;
			memoButton.setLayoutParams(buttonParams);
			memoButton.setTag(Integer.valueOf(memoButtonTag));
			memoButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_memo)}));
			memoButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v)
		        {
		        	memoOnClick(v);
		        }
		    });
			mainLayout.addView(memoButton);
			
			Button clearButton = new Button(this);
			buttonParams = new RelativeLayout.LayoutParams(buttonW,buttonH);
			buttonParams.leftMargin = screenWidth*325/768;
			buttonParams.topMargin = screenHeight*830/1024;
			clearButton.setLayoutParams(buttonParams);
			clearButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_clear)}));
			clearButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v)
		        {
		        	// Uses the current selection; clearCell ignores the call when nothing is
		        	// selected.
		        	clearCell(selectedCol, selectedRow);
		        }
		    });
			mainLayout.addView(clearButton);
			
			// The grid is square: 60 percent of the screen height, but no wider than the screen.
			// At 1080 by 1920, 1152 exceeds 1080, so gridWidth is 1080 and cellSize is 1080/9 - 1
			// = 119.
			int minSize = screenHeight*6/10;
			int gridWidth;
			gridWidth = (minSize >= screenWidth ? screenWidth : minSize);
			gap = 1;
			cellSize = gridWidth/gridSize - gap;
			System.out.println("gridWidth = "+cellSize+ ", screenWidth = "+screenWidth);

			// Any other mode, such as the jigsaw ones, gets a 2-pixel region border.
			if (gameType == GameType.kTypeX || gameType == GameType.kTypeNorm || gameType == GameType.kTypeEvenOdd || gameType == GameType.kTypeHyper) {
				borderWidth = 1;
			} else {
				borderWidth = 2;
			}
			
			// A black square sits behind the cells, and the 1-pixel gaps and border insets let it
			// show through as grid lines. gridTop centres the grid in the area above 733/1024 of
			// the height, where the pad starts.
			View gridFrame = new View(this);
			gridLeft = (screenWidth - gridWidth) / 2;
			gridTop = (screenHeight*733/1024-gridWidth) / 2;
			RelativeLayout.LayoutParams gridFrameParams = new RelativeLayout.LayoutParams(gridWidth+2,gridWidth+2);
			gridFrameParams.leftMargin = gridLeft - 2;
			gridFrameParams.topMargin = gridTop - 2;
			gridFrame.setLayoutParams(gridFrameParams);
			gridFrame.setBackgroundColor(Color.BLACK);
			mainLayout.addView(gridFrame);
			
			OnClickListener cellListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectGrid(v);
				}
			};
			
			// The number pad is a 3 by 3 block of buttons spaced 6 pixels apart, each with a count
			// label over its lower-right corner. For a 118-pixel button the label is 118*20/35 =
			// 67 pixels, inset by 118*17/35 = 57.
			int startLeft = screenWidth*41/768;
			int startTop = screenHeight*733/1024;
			int bWidth = buttonW;
			int bHeight = buttonH;
			int counterTextSize = bWidth * 20 / 35;
			int counterInset = bWidth * 17/35;

			for (int row=0; row<3; row++) {
				for (int no=0; no<3; no++) {
					int n = row * 3 + no + 1;
					Button button = new Button(this);
					buttonParams = new RelativeLayout.LayoutParams(bWidth,bHeight);
					int leftMargin = startLeft + no * (bWidth + 6);
					int topMargin = startTop + row * (bWidth + 6);
					buttonParams.leftMargin = leftMargin;
					buttonParams.topMargin = topMargin;
					button.setLayoutParams(buttonParams);
					// Tags 10 to 18 map back to digits in the click handler: tag 14 gives 14 - 10
					// + 1 = 5.
					button.setTag(Integer.valueOf(numberButtonBase+row*3+no));	
					button.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_number)}));
					button.setPadding(0, 0, 0, 0);
					button.setTypeface(font);
					ratio = buttonParams.height / 35.0 * 23.0;
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)ratio);
		            button.setText(""+n);
		            
					button.setOnClickListener(new OnClickListener() {
				        public void onClick(View v)
				        {
				        	int n = ((Integer)(v.getTag())) - numberButtonBase + 1;
				        	enterNumber(selectedCol, selectedRow, n);
				        }
				    });
					mainLayout.addView(button);
					
					TextView countLabel = new TextView(this);
					buttonParams = new RelativeLayout.LayoutParams(counterTextSize,counterTextSize);
					buttonParams.leftMargin = leftMargin + counterInset;
					buttonParams.topMargin = topMargin + counterInset;
					countLabel.setLayoutParams(buttonParams);
					countLabel.setTag(Integer.valueOf(countLabelBase+row*3+no));
					countLabel.setTextColor(Color.GRAY);
					countLabel.setGravity(Gravity.CENTER);
					ratio = buttonParams.height / 20.0 * 9.0;
					countLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)ratio);
					mainLayout.addView(countLabel);
					
					// Labels get a higher elevation than their buttons, so they draw on top on
					// Android 5.0 and above.
					if (Build.VERSION.SDK_INT >= 21) {
						button.setElevation(9);
						countLabel.setElevation(10);
					}
				}
			}

			// Records the starting board as history entry 0 without writing to storage, so undo
			// can return to it. loadSavedGame has already applied any saved game, so this entry is
			// that board.
			saveState(true);
			
	        int fillColour;
			Resources res = this.getResources();
			Typeface fontTypeFace = Typeface.createFromAsset(this.getAssets(), "fonts/proN-w4-new.ttf");
			// Memo text is three quarters of a third of a cell; the main digit is 23/42 of the
			// cell.
			cellTextSize = (float) (cellSize / 3.0 / 12.0 * 9.0);
			float fontSize = (float) (cellSize / 42.0 * 23.0);

			for (int r=0; r<gridSize; r++) {
				for (int c=0; c<gridSize; c++) {
					GameState pgc = cells[r][c];
					GameState left = (c == 0) ? null : cells[r][c-1];
					GameState right = (c == (gridSize - 1)) ? null : cells[r][c+1];
					GameState down = (r == (gridSize - 1)) ? null : cells[r+1][c];
					GameState up = (r == 0) ? null : cells[r-1][c];
					int id = pgc.region;
					// a thicker border is drawn wherever the neighbour belongs to another region
					boolean leftDiff = left == null || id != left.region;
					boolean rightDiff = right == null || id != right.region;
					boolean bottomDiff = down == null || id != down.region;
					boolean topDiff = up == null || id != up.region;
					

					// Each side that faces another region or the grid edge shrinks by borderWidth,
					// so more of the black frame shows there. With cellSize 119 and borderWidth 2,
					// a cell with region edges only on its left and top is 117 by 117 and shifted
					// 2 pixels right and down.
					int sizeX = cellSize - (leftDiff ? borderWidth : 0) - (rightDiff ? borderWidth : 0);
					int sizeY = cellSize - (bottomDiff ? borderWidth : 0) - (topDiff ? borderWidth : 0);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizeX, sizeY);
					int cellOffsetX = gridLeft + (cellSize + gap) * c + (leftDiff ? borderWidth : 0);
					int cellOffsetY = gridTop + (cellSize + gap) * r  + (topDiff ? borderWidth : 0);
					layoutParams.leftMargin = cellOffsetX;
					layoutParams.topMargin = cellOffsetY;
					
					Button gridButton = new Button(this);
					gridButton.setTag(Integer.valueOf(cellButtonTagBase+r*9+c));
					gridButton.setLayoutParams(layoutParams);
					
					// X modes mark both diagonals. Hyper colours the four inner windows, where
					// neither index is a multiple of 4, apart from the rest. Even-odd shows the
					// parity mask. Normal and off-diagonal X cells alternate two colours by region
					// parity, and any other mode gives each region 1 to 9 its own colour.
					if ((gameType == GameType.kTypeX || gameType == GameType.kTypeJigsawX ) && (r == c || ((gridSize-1)-c) == r)) {
						fillColour = res.getColor(R.color.grid_x);
					} else if (gameType == GameType.kTypeHyper) {
						if (c % 4 == 0 || r % 4 == 0) {
							fillColour = res.getColor(R.color.region2);
						} else {
							fillColour = res.getColor(R.color.region1);
						}
					} else if (gameType == GameType.kTypeEvenOdd) {
						if (pgc.needsEven) {
							fillColour = res.getColor(R.color.region5);
						} else {
							fillColour = res.getColor(R.color.region6);
						}
					} else {
						int region = 0;
						if (gameType == GameType.kTypeNorm || gameType == GameType.kTypeX) {
							region = pgc.region % 2;
						} else {
							region = pgc.region - 1;
						}
						final int colorArray[] = { R.color.region1, R.color.region2, R.color.region3, R.color.region4, 
								R.color.region5, R.color.region6, R.color.region7, R.color.region8, R.color.region9 };
	 					fillColour = res.getColor(colorArray[region]);
					}
					// Kept so highlightSelection can restore it after the yellow selection.
					pgc.fillColour = fillColour;
					gridButton.setBackgroundColor(fillColour);
					gridButton.setOnClickListener(cellListener);
					mainLayout.addView(gridButton);
					
					TextView label = new TextView(this);
					// The label spans the full cell, not the inset button, so digits stay centred
					// whatever the borders.
					label.setTag(Integer.valueOf(cellTagBase+r*9+c));
					layoutParams = new RelativeLayout.LayoutParams(cellSize,cellSize);
					layoutParams.leftMargin = gridLeft + (cellSize + gap) * c;
					layoutParams.topMargin = gridTop + (cellSize + gap) * r;
			        label.setTypeface(fontTypeFace,Typeface.BOLD);
					label.setLayoutParams(layoutParams);
					label.setGravity(Gravity.CENTER);
					// Given digits are black and player digits use normal_number, the same colours
					// refreshCellColor restores.
					label.setTextColor(pgc.editable ? res.getColor(R.color.normal_number) : Color.BLACK);
					label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
					label.setText(pgc.digit == 0 ? "" : Integer.toString(pgc.digit));
					mainLayout.addView(label);
					// Empty cells add to digitCounts[0].
					digitCounts[pgc.digit]++;
					
					// A circle overlay that highlightDigit shows on cells holding the selected
					// digit.
					ImageView image = new ImageView(this);
					image.setImageResource(R.drawable.circle);
					image.setVisibility(View.INVISIBLE);
					image.setTag(Integer.valueOf(imageTagBase+r*9+c));
					layoutParams = new RelativeLayout.LayoutParams(cellSize,cellSize);
					layoutParams.leftMargin = gridLeft + (cellSize + gap) * c;
					layoutParams.topMargin = gridTop + (cellSize + gap) * r;
					image.setLayoutParams(layoutParams);
					mainLayout.addView(image);
					// Only memos restored from a save get labels now; getCellView creates all
					// others on demand.
					for (int x=0; x < gridSize; x++) if (pgc.noteCandidates.contains(x+1)) {
						getCellView(x, c, r, true).setVisibility(View.VISIBLE);
					}
					if (Build.VERSION.SDK_INT >= 21) {
						gridButton.setElevation(9);
						label.setElevation(10);
						image.setElevation(12);
					}
				}
			}
			// Counts are shown only after all 81 cells have been tallied.
			for (int n=1; n<=gridSize; n++) {
				updateDigitCount(n);
			}
			
			// A finished level with no game in progress starts empty again, and restartGame then
			// stores nothing because level.p is false. Otherwise the clock resumes from the stored
			// time, which reaches storage only when a later levelBox.put saves the level.
			if (level.c && !level.p) {
				elapsedSeconds = 0;
				restartGame();
			} else {
				elapsedSeconds = level.p_time;
			}
			
			// Shows minutes and seconds, so 754 seconds reads Time: 12:34.
			timerTextbox.setText(String.format(Locale.US, "Time: %02d:%02d",(elapsedSeconds / 60),elapsedSeconds % 60));
			
			// One menu row per MenuAction in declaration order, so a list position equals the enum
			// ordinal that onMenuItemSelected and toggleMemo decode.
			menuItems = new ArrayList<>();
        	MenuAction[] actions = MenuAction.values();
        	for (int i=0; i < actions.length; i++) {
        		LevelItem item = new LevelItem();
        		item.action = i;
        		// Default icon for any action the switch does not set.
        		item.iconRes = R.drawable.btn_check;
        		switch (actions[i]) {
        		case kMenuHint: {
        			item.title = getString(R.string.menu_hint);
        			item.iconRes = R.drawable.btn_hint;
        			break;
        		}
        		case kMenuClearAllMemo: {
        			item.title = getString(R.string.menu_clear_all_memo);
        			item.iconRes = R.drawable.btn_clear_all_memo;
        			break;
        		}
        		case kMenuDisableMemo: {
        			item.title = getString(R.string.menu_disable_memo);
        			item.iconRes = R.drawable.btn_disable_memo_off;
        			break;
        		}
        		case kMenuRestart: {
        			item.title = getString(R.string.menu_restart);
        			item.iconRes = R.drawable.btn_restart;
        			break;
        		}
        		case kMenuOptions: {
        			item.title = getString(R.string.menu_options);
        			item.iconRes = R.drawable.btn_options_bw;
        			break;
        		}
        		case kMenuHelp: {
        			item.title = getString(R.string.menu_help);
        			item.iconRes = R.drawable.btn_help;
        			break;
        		}
        		case kMenuQuit: {
        			item.title = getString(R.string.menu_quit);
        			item.iconRes = R.drawable.btn_home;
        			break;
        		}
        		default:
        			item.title = "";
        		}
        		menuItems.add(item);
        	}
        	
		    HashMap<String, Integer> itemDimens = new HashMap<>();
		    int rowWidth = screenWidth * 80 / 100;
		    itemDimens.put("row_width", rowWidth);
		    itemDimens.put("row_height", screenHeight * 6 / 100);
        	menuAdapter = new LevelListAdapter(MainGameActivity.this, menuItems, itemDimens);
		    
		    ListView menuListView = new ListView(this);
			// The menu is 80 percent of the screen wide and 43 percent tall, centred horizontally
			// by the 10 percent left margin.
			RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(rowWidth,screenHeight * 43 / 100);
			menuParams.topMargin = screenHeight * 28 / 100;
			menuParams.leftMargin = screenWidth * 10 / 100;
			menuListView.setLayoutParams(menuParams);
			menuListView.setAdapter(menuAdapter);
			menuListView.setTag(Integer.valueOf(menuListTag));
			menuListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				onMenuItemSelected(position);
			}
			});
			menuListView.setBackgroundColor(Color.DKGRAY);
			menuListView.setVisibility(View.INVISIBLE);
			mainLayout.addView(menuListView);
			
			//overlay only for under menu
			View menuOverlay = new View(this);
			RelativeLayout.LayoutParams menuOverlayParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
			menuOverlayParams.leftMargin = 0;
			menuOverlayParams.topMargin = 0;
			menuOverlay.setTag(Integer.valueOf(menuOverlayTag));
			menuOverlay.setLayoutParams(menuOverlayParams);
			menuOverlay.setBackgroundColor(Color.parseColor("#80000000"));
			menuOverlay.setVisibility(View.INVISIBLE);
			// Clickable so taps on the dimmed area close the menu instead of reaching the cells
			// below.
			menuOverlay.setClickable(true);
			menuOverlay.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v)
		        {
		        	toggleMenu();
		        }
		    });
			mainLayout.addView(menuOverlay);
			
			
			Button menuButton = new Button(this);
			buttonParams = new RelativeLayout.LayoutParams(buttonW * 2,buttonH);
			buttonParams.leftMargin = screenWidth*525/768;
			buttonParams.topMargin = screenHeight*920/1024;
			menuButton.setLayoutParams(buttonParams);
			menuButton.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_menu)}));
			menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleMenu();
			}
			});
			mainLayout.addView(menuButton);
			

			//On Android 5.0 or above
	        if (Build.VERSION.SDK_INT >= 21) {
	            // Elevations 19 and 20 exceed every other view's, which is 12 at most, so the menu
	            // stays on top; older versions reorder the children instead.
	            menuOverlay.setElevation(19.0f);
	            menuListView.setElevation(20.0f);
	        } else {
	        	menuOverlay.bringToFront();
	        	menuListView.bringToFront();
		        mainLayout.requestLayout();
		        mainLayout.invalidate();
	        }

		}
	}
	
	/**
	 * Undo needs an earlier entry to move to, so the index must be 1 or more within the history.
	 * After a restart the single entry is index 0, so undo does nothing.
	 */
	private void undoMove() {
		if (history.size() < 2 || historyIndex <= 0 || historyIndex > (history.size() - 1) ) return;
		applyHistory(true);
	}
	
	/**
	 * Places digit i in a player cell, or in memo mode toggles that memo. Both paths end in
	 * saveState, so each change is one undo step. i comes from the pad (1 to 9) or from a cell's
	 * single memo.
	 */
	private void enterNumber(int col, int row, int i) {
		if (col < 0 || row < 0 || i < 0) return;
		GameState state = cells[row][col];
		if (!(state.editable)) return;
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		// Memos change only on empty cells; a filled cell ignores memo taps.
		if (memoMode) {
			if (state.digit == 0) {
				TextView num = getCellView(i - 1, col, row, true);
				if (state.noteCandidates.contains(i)) {
					state.noteCandidates.remove(Integer.valueOf(i));
					num.setVisibility(View.INVISIBLE);
				} else {
					state.noteCandidates.add(Integer.valueOf(i));
					num.setVisibility(View.VISIBLE);
				}
				saveState(false);
			}
		} else {
			TextView cell = mainLayout.findViewWithTag(cellTagBase + row * gridSize + col);
			cell.setText(""+i);
			cell.setVisibility(View.VISIBLE);
			int prev = state.digit;
			state.digit = i;
			// A placed digit wipes the cell's memos and hides any of their labels that were
			// already created.
			state.noteCandidates.clear();
			for (int x=0; x < gridSize; x++) {
				TextView num = getCellView(x, col, row, false);
				if (num != null) num.setVisibility(View.INVISIBLE);
			}
			// prev is 0 for an empty cell, which moves one count out of the empty slot. Entering
			// the same digit again leaves the counts unchanged.
			digitCounts[prev]--;
			digitCounts[i]++;
			updateDigitCount(prev);
			updateDigitCount(i);
			if (autoRemoveMemos){
				removeConflictingMemos(col,row);
			}
			
			// highlightSameDigit refreshes the unsolved flags that checkWin reads, so it must run
			// before checkWin.
			saveState(false);
			highlightDigit(state.digit,prev);
			highlightSameDigit(col,row,state.digit, prev);
			checkWin();
		}
	}
	
	/**
	 * Empties a player cell and its memos. unsolved is set because an empty cell blocks the win.
	 */
	private void clearCell(int col, int row) {
		// Ignores given cells and the no-selection case of -1.
		if (col < 0 || row < 0) return;
		GameState state = cells[row][col];
		if (!(state.editable)) return;
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		TextView cell = mainLayout.findViewWithTag(cellTagBase + row * gridSize + col);
		cell.setText("");
		int prev = state.digit;
		state.digit = 0;
		state.unsolved = true;
		state.noteCandidates.clear();
		for (int x=0; x < gridSize; x++) {
			TextView num = getCellView(x, col, row, false);
			if (num != null) num.setVisibility(View.INVISIBLE);
		}
		
		// Clearing a cell that is already empty still saves a history entry.
		saveState(false);

		if (prev != 0) {
			digitCounts[prev]--;
			updateDigitCount(prev);
			// The digit is enabled again once it no longer fills all nine cells.
			if (digitCounts[prev] == 8) digitEnabled[prev] = true;

			//scan for duplicates
			highlightDigit(0, prev);
			// Passing 0 as the new digit re-checks only the cells holding prev; with one copy
			// gone, their conflicts may clear.
			highlightSameDigit(col,row,0,prev);
		}
	}
	
	/**
	 * Redo needs an entry after the current one. saveState drops those entries on any new move, so
	 * redo works only straight after undo.
	 */
	private void redoMove() {
		if ((historyIndex+1) >= history.size()) return;
		applyHistory(false);
	}
	
	/**
	 * Moves historyIndex first, then rebuilds the cells, counts and views from that snapshot. prev
	 * is the selected cell's digit before the load, so highlightDigit can reset the memo colours
	 * for it.
	 */
	private void applyHistory(boolean undo /*false = redo*/) {
		if (undo) {
			historyIndex--;
		} else {
			historyIndex++;
		}
		int prev = 0;
		if (selectedCol >= 0 && selectedRow >= 0) prev = cells[selectedRow][selectedCol].digit;
		String state = history.elementAt(historyIndex);
		String[] layers = state.split(",");
		if (layers.length != 2) return;
		// loadBoard keeps the given digits and restores memos only for player cells; refreshBoard
		// then re-checks conflicts where cells changed.
		loadBoard(layers[0],layers[1]);
		recountDigits();
		refreshBoard();
		if (selectedCol >= 0 && selectedRow >= 0) highlightDigit(cells[selectedRow][selectedCol].digit, prev);
	}
	
	/**
	 * Empties every player cell and all memos, then makes the emptied board the only history entry,
	 * index 0 and the only undo target. A saved game is overwritten with it.
	 */
	public void restartGame() {
		// Clears the circles and memo colours of the selected digit first.
		if (selectedCol >= 0 && selectedRow >= 0) highlightDigit(0, cells[selectedRow][selectedCol].digit);
		for (int r = 0; r < gridSize; r++) {
			for (int c = 0; c < gridSize; c++) {
				GameState pgc = cells[r][c];
				// Given cells stay and are shown again in their own colour; player digits leave
				// the counts and the cell is emptied.
				if (pgc.editable && pgc.digit != 0) {
					digitCounts[pgc.digit]--;
					pgc.digit = 0;
					pgc.unsolved = true;
					setCellVisible(c, r, false);
				} else if (!pgc.editable) {
					setCellVisible(c, r, true);
				}
				// Labels are hidden before the set is cleared, because the set says which ones are
				// showing.
				for (Integer memo : pgc.noteCandidates) {
					getCellView(memo.intValue()-1, c, r, true).setVisibility(View.INVISIBLE);
				}
				pgc.noteCandidates.clear();
			}
		}
		int n;
		for (n=1; n<=gridSize; n++) {
			// With every player digit gone, only digits whose givens fill all nine cells stay
			// complete.
			if (digitCounts[n] < gridSize) digitEnabled[n] = true;
			updateDigitCount(n);
		}
		// Emptying the history before saveState makes the blank board entry 0.
		historyIndex = -1;
		history.removeAllElements();
		saveState(!level.p);
	}
	
	public void showRestartDialog() {
		// OK restarts; Cancel only closes the dialog.
		AlertDialog dialogBox = new AlertDialog.Builder(this).create();
    	dialogBox.setTitle(getString(R.string.Restart_qn));
        dialogBox.setMessage(getString(R.string.Restart_msg));

        dialogBox.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
					restartGame();
				}
			});
        dialogBox.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
					//do nothing
				}
			});
        dialogBox.show();
	}
	
	/**
	 * Serialises the board row by row: one digit per cell (0 for empty) and nine 0/1 memo flags
	 * per cell. Row 2, column 3 uses digit index 21 and memo indexes 189 to 197. When loaded is
	 * true it only records history; when false it also writes the level and the last-played
	 * preferences.
	 */
	public void saveState(boolean loaded) {
		StringBuilder builder = new StringBuilder();
		StringBuilder memos = new StringBuilder();

		for (int r=0; r<gridSize; r++) {
			for (int c=0; c<gridSize; c++) {
				GameState state = cells[r][c];
				builder.append(Integer.toString(state.digit));
				for (int x=0; x < gridSize; x++) memos.append(Integer.toString(state.noteCandidates.contains(x+1)? 1 : 0 ));
			}
		}

		if (!loaded) {
			String lpgString = GameTypes.modeCode(gameType);
			SharedPreferences lastPlayedGame = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
			SharedPreferences.Editor editor = lastPlayedGame.edit();

		    // The last played game is stored as the mode code and level number separated by ';'.
		    editor.putString("KEY_LAST_PLAYED_GAME", lpgString+";"+(levelId));  
		    editor.putInt("KEY_HAS_UNFINISHED_GAME",1); //1 = true 
		    editor.apply();
			// Setting p tells loadSavedGame and onCreate that a game is in progress.
			level.p = true;
			level.s_n = builder.toString();
			level.s_m = memos.toString();
			levelBox.put(level);
		}
		
		// A new snapshot drops any redo entries past the current index.
		while ((historyIndex+1) < history.size()) {
			history.removeElementAt(history.size()-1);
		}
		history.add(builder.toString()+","+memos.toString());
		historyIndex++;
		// The history holds at most 50 entries, and dropping the oldest shifts the index. With 50
		// entries at index 49, a new move gives 51 entries at index 50, then 50 entries at index
		// 49 again.
		while (history.size() > 50) { historyIndex--; history.removeElementAt(0); }
	}
	
	/**
	 * Finds or, when create is true, builds the memo label for digit n + 1 in a cell, placed on a
	 * 3 by 3 grid inside the cell. For n = 7 it sits in column 7 % 3 = 1 and row 7 / 3 = 2, the
	 * bottom middle. It returns null when the label doesn't exist and create is false, and the
	 * callers passing false check for that.
	 */
	public TextView getCellView(int n, int col, int row, boolean create) {
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		// one memo label per cell and digit
		int id = cellNumberTagBase + (row * gridSize + col)*gridSize + n;
		TextView myCell = (TextView)mainLayout.findViewWithTag(id);

		if (myCell == null && create) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cellSize/3,cellSize/3);
			layoutParams.leftMargin = gridLeft + (cellSize + gap) * col + n%3 * cellSize / 3;
			layoutParams.topMargin = gridTop + (cellSize + gap) * row + n/3 * cellSize / 3;
						
			myCell = new TextView(this);
			myCell.setTag(id);
			myCell.setText(""+(n+1));
			myCell.setTextColor(Color.DKGRAY);
			myCell.setGravity(Gravity.CENTER);
			myCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
			myCell.setLayoutParams(layoutParams);
			// New labels start hidden; each caller sets the visibility it needs.
			myCell.setVisibility(View.INVISIBLE);
			mainLayout.addView(myCell);
			if (Build.VERSION.SDK_INT >= 21) {
				myCell.setElevation(11.f);
	        }
		}
		return myCell;
	}
	
	/**
	 * Flips memo mode and swaps the button icon to match.
	 */
	public void memoOnClick (View v) {
		Button buttonMemo = (Button)(v);
		memoMode = !memoMode;
		
	    if (memoMode) {
			buttonMemo.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_memo_on)}));
	    } else {
			buttonMemo.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_memo)}));
	    }
	}
	
	/**
	 * Handles a cell tap, using the tag to find the cell: tag 347 gives e = 47, which is column 2,
	 * row 5. The cell turns yellow at once, even on a repeated tap.
	 */
	public void selectGrid(View v) {
		int e;
		Button buttonCell = (Button)(v);
		
		int id = (Integer) buttonCell.getTag();
		e = (id - cellButtonTagBase);
		int col = e%9;
		int row = e/9;
		buttonCell.setBackgroundColor(Color.YELLOW);
		
		GameState cell = cells[row][col];
		// tapping the selected cell again enters its only memo as the value
		if (col == selectedCol && row == selectedRow && memoEnabled) {
			if (cell.noteCandidates.size() == 1) {
				int n = -1;
				for (Integer memo : cell.noteCandidates) n = memo;
				if (n != -1) {
					// Memo mode is switched off just for this call so enterNumber places a digit,
					// then it is restored.
					boolean originalMemoMode = memoMode;
					memoMode = false;
					enterNumber(col, row, n);
					memoMode = originalMemoMode;
				}
			}
		} else {
			// These calls read the old selection, so the fields are updated only afterwards.
			highlightSelection(col,row,selectedCol,selectedRow);
			int prev = 0;
			if (selectedCol >= 0 && selectedRow >= 0) prev = cells[selectedRow][selectedCol].digit;
			highlightDigit(cell.digit, prev);
			selectedCol = col;
			selectedRow = row;
		}
	}
	
	/**
	 * x is the column and y the row.
	 */
	public boolean isValidAt(int x, int y /*0 to 8*/) { return isValidPlacement(x, y, cells[y][x].digit); }

	/**
	 * Returns true when digit could stand at column x, row y: 0 always passes, and the cell
	 * itself is skipped in every unit. Regions are matched by region id, so jigsaw shapes are
	 * handled like 3x3 boxes.
	 */
	public boolean isValidPlacement(int x, int y /* 0 to 8*/, int digit) {
		GameState cellState = cells[y][x];
		int cellId = cellState.region;
		if (digit == 0) return true;
		
		// The row and column checks skip the cell itself.
		for (int i=0; i<gridSize; i++) if (i != x && cells[y][i].digit == digit) return false;
		for (int i=0; i<gridSize; i++) if (i != y && cells[i][x].digit == digit) return false;
		
				// Check box
		for (int X=0; X<gridSize;X++) {
			for (int Y=0;Y<gridSize;Y++) {
				if (cells[Y][X].region == cellId && (X != x || Y != y) && cells[Y][X].digit == digit) return false;
			}
		}

						// Diagonals of the X variants
		if (gameType == GameType.kTypeX || gameType == GameType.kTypeJigsawX) {
			// Both diagonals meet at the centre. There backslash is true, so this loop scans only
			// the anti-diagonal, and the block below covers the main diagonal.
			if (x == y || x + y == (gridSize-1)) {
				boolean backslash = x+y == (gridSize-1);
				for (int I=0; I<gridSize; I++) {
					int j = backslash ? (gridSize-1-I) : I;
					if (x == j && y == I) continue;
					if (cells[I][j].digit == digit) return false;
				}
			}

			if (x == 4 && y == 4) {
				for (int I=0; I<gridSize; I++) {
					if (x == I) continue;
					if (cells[I][I].digit == digit) return false;
				}
			}
		} 

		// Hyper windows are the 3 by 3 blocks at columns and rows 1 to 3 and 5 to 7. For x = 6, y
		// = 2 the window starts at column 5, row 1.
		if (gameType == GameType.kTypeHyper && x % 4 != 0 && y % 4 != 0) {
			int X = 1 + 4*(x/4);
			int Y = 1 + 4*(y/4);
			for (int i = X; i <= X + 2; i++) for (int j = Y; j <= Y + 2; j++) {
				if (i == x && j == y) continue;
				if (cells[j][i].digit == digit) return false;
			}
		} 

		if (gameType == GameType.kTypeEvenOdd) {
			boolean even = (digit % 2 == 0);
			// An even-odd cell whose needsEven is true takes only even digits, and one whose
			// needsEven is false takes only odd digits.
			if (even ^ cellState.needsEven) return false;
		}
		return true;
	}
	
	/**
	 * Applies the stored game only when one is in progress and both strings are long enough;
	 * otherwise the board stays as parsed.
	 */
	public void loadSavedGame() {
		if (!level.p) return;
		String digits = level.s_n;
		String memos = level.s_m;
		if (digits.length() < 9 * 9 || memos.length() < 9 * 9 * 9) return;
		loadBoard(digits, memos);
	}
	
	/**
	 * Digits are read in row-major order and memo flags at row*81 + col*9 + n, matching saveState.
	 * Given cells get back the same digit and keep their memos. Non-zero cells keep their old
	 * unsolved flag until highlightSameDigit re-checks them.
	 */
	public void loadBoard(String digits, String memos) {
		for (int row=0; row<gridSize; row++) {
			for (int col=0; col<gridSize; col++) {
				GameState pgc = cells[row][col];
				pgc.digit = (digits.charAt(row*gridSize+col) - '0');
				// an emptied cell blocks the win again, as in clearCell
				if (pgc.digit == 0) pgc.unsolved = true;
				if (pgc.editable) {
					pgc.noteCandidates.clear();
					for (int n=0; n < gridSize; n++) {
						if (memos.charAt(row*9*9+col*9+n) == '1') pgc.noteCandidates.add(n+1);
					}
				}
			}
		}
	}

	/**
	 * Brings the player-cell views in line with cells after loadBoard. The digit currently shown
	 * serves as prev for highlightSameDigit, so where a cell changed, both its old and new digit
	 * are re-checked for conflicts.
	 */
	public void refreshBoard() {
		for (int row=0; row<gridSize; row++) {
			for (int col=0; col<gridSize; col++) {
				GameState pgc = cells[row][col];
				if (pgc.editable) {
					int value = pgc.digit;
					RelativeLayout mainLayout = findViewById(R.id.mainLayout);
					TextView cell = mainLayout.findViewWithTag(cellTagBase + row * gridSize + col);
					int shown = 0;
					try {
						// An empty cell shows either an empty string or an invisible 0 from an
						// earlier refresh, and both give 0.
						shown = Integer.parseInt(""+cell.getText());
					} catch (NumberFormatException e) {
						// an empty cell shows no number
					}
					cell.setVisibility(value == 0 ? View.INVISIBLE : View.VISIBLE);
					cell.setText(""+value);
					highlightSameDigit(col, row, value, shown);
					for (int x=0; x < gridSize; x++) {
						TextView num = getCellView(x, col, row, false);
						if (num != null) num.setVisibility(pgc.noteCandidates.contains(Integer.valueOf(x+1)) ? View.VISIBLE : View.INVISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Shows the menu and the dim overlay when they are hidden, otherwise hides them; both are
	 * raised to the front each time.
	 */
	public void toggleMenu() {
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		ListView menuListView = mainLayout.findViewWithTag(menuListTag);
		View menuOverlay = mainLayout.findViewWithTag(menuOverlayTag);
		boolean show = menuListView.getVisibility() == View.INVISIBLE;
		// the clock stands still while the menu is open
		paused = show;
		menuListView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		menuOverlay.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		menuOverlay.bringToFront();
		menuListView.bringToFront();
		mainLayout.requestLayout();
		mainLayout.invalidate();
	}

	/**
	 * Closes the menu first, which also restarts the clock, then runs the action for the row. The
	 * position indexes MenuAction directly, so the list must keep enum order.
	 */
	public void onMenuItemSelected(int position) {
		toggleMenu();
		MenuAction action = MenuAction.values()[position];
		 
		switch (action) {
		case kMenuHint: {
			showHintDialog();
			break;
		}
		case kMenuClearAllMemo: {
			clearAllMemos();
			break;
		}
		case kMenuDisableMemo: {
			toggleMemo();
			break;
		}
		case kMenuRestart: {
			showRestartDialog();
			break;
		}
		case kMenuOptions: {
			openOptions();
			break;
		}
		case kMenuHelp: {
			showHelp();
			break;
		}
		case kMenuQuit: {
			quitGame();
			break;
		}
		default:			
		}
    }
	
	/**
	 * When the options screen closes, onResume reloads the stored options and applies them to the
	 * board again.
	 */
	public void openOptions() {
		Intent i = new Intent(this, OptionsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(i);
	}
	
	public void showHelp() {
		Intent i = new Intent(this, HelpActivity.class);
		i.putExtra("type",gameType);
		startActivity(i);
		overridePendingTransition(0, 0);
	}

	/**
	 * saveState has stored each move as it was made, so quitting just closes the screen without an
	 * animation.
	 */
	public void quitGame() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Clearing all memos asks first, and only OK removes them and stores the board.
	 */
	public void clearAllMemos() {
		{
			// OK hides every memo label, empties all memo sets and saves one history entry, so the
			// whole clear can be undone in one step.
			AlertDialog dialogBox = new AlertDialog.Builder(this).create();
  	      dialogBox.setTitle(getString(R.string.Clear_all_memo_qn));
  	      dialogBox.setMessage(getString(R.string.Restart_msg));
  	
  	      dialogBox.setButton(getString(R.string.ok), new DialogInterface.OnClickListener(){
  				@Override
  				public void onClick(DialogInterface arg0, int arg1) {
  					for (int r = 0; r < gridSize; r++) {
  						for (int c = 0; c < gridSize; c++) {
  							GameState cell = cells[r][c];
  							if (cell.noteCandidates.size() > 0) {
  								for (Integer memo : cell.noteCandidates) {
  									getCellView(memo.intValue() - 1, c, r, true).setVisibility(View.INVISIBLE);
  								}
  								cell.noteCandidates.clear();
  							}
  						}
  					}
  					saveState(false);
  				}
  			});
      dialogBox.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
  				@Override
  				public void onClick(DialogInterface arg0, int arg1) {
  					
  				}
  			});
          dialogBox.show();
      }
	}
	
	/**
	 * Hiding memos keeps the memo sets and hides only their labels, so showing them again restores
	 * them. Memo mode is turned off, and the memo button stays disabled while memos are hidden.
	 */
	public void toggleMemo() {
		memoEnabled = !memoEnabled;
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		Button buttonMemo = (Button)(mainLayout.findViewWithTag(memoButtonTag));
		memoMode = false;
		buttonMemo.setBackgroundDrawable(new PressTintDrawable(new Drawable[]{getResources().getDrawable(R.drawable.btn_memo)}));
		buttonMemo.setEnabled(memoEnabled);
		int n;
		// Finds the disable-memo row by its ordinal and relabels it to match the new state.
		for (n=0; n<menuItems.size(); n++) {
			MenuAction action = MenuAction.values()[n];
			if (action == MenuAction.kMenuDisableMemo) {
				LevelItem item = menuItems.get(n);
				if (memoEnabled) item.title = getString(R.string.menu_disable_memo);
				else item.title = getString(R.string.menu_show_memo);
			}
		}

	    menuAdapter.notifyDataSetChanged();

		for (int col=0; col<gridSize; col++) {
			for (int row=0; row<gridSize; row++) {
				GameState pgc = cells[row][col];
				if (pgc.editable) for (Integer memo : pgc.noteCandidates) {
					getCellView(memo.intValue()-1, col, row, true).setVisibility(memoEnabled? View.VISIBLE:View.INVISIBLE);
				}
			}
		}
		
	}
	
	/**
	 * Writes each possible digit as a memo in every empty cell, replacing the memos already there.
	 * A first pass marks, for each region, row, column, diagonal and hyper window, which digits
	 * are still missing from it (true). A second pass allows a digit only if every unit the cell
	 * belongs to still misses it.
	 */
	public void fillMemos() {
		boolean[][] numbersPresent = new boolean[gridSize][gridSize];
		boolean[][] rowPresent = new boolean[gridSize][gridSize];
		boolean[][] columnPresent = new boolean[gridSize][gridSize];
		// xPresent[0] is the main diagonal and xPresent[1] the anti-diagonal; hyperPresent has one
		// row per window.
		boolean[][] xPresent = new boolean[2][gridSize];
		boolean[][] hyperPresent = new boolean[4][gridSize];
		
		for (int row=0; row < gridSize; row++) {
			for (int col=0; col < gridSize; col++) {
				numbersPresent[row][col] = true;
				rowPresent[row][col] = true;
				columnPresent[row][col] = true;
				if (row < 2) xPresent[row][col] = true;
				if (row < 4) hyperPresent[row][col] = true;
			}
		}
		
		for (int r = 0; r < gridSize; r++) {
			for (int c = 0; c < gridSize; c++) {
				GameState pgc = cells[r][c];
				int n = pgc.digit;
				if (n == 0) continue;
				int i = pgc.region - 1;
				numbersPresent[i][n-1] = false;
				rowPresent[r][n-1] = false;
				columnPresent[c][n-1] = false;
				if (gameType == GameType.kTypeX || gameType == GameType.kTypeJigsawX) {
					if (c == r) xPresent[0][n-1] = false;
					if ((c+r) == (gridSize-1)) xPresent[1][n-1] = false;
				}
				
				if (gameType == GameType.kTypeHyper && c % 4 != 0 && r % 4 != 0) {
					// The window index is (c / 4) + (r / 4) * 2, so c = 6, r = 2 gives 1 + 0 = 1,
					// the upper-right window.
					i = (c / 4) + (r / 4) * 2;
					hyperPresent[i][n-1] = false;
				}
			}
		}
		
		for (int r = 0; r < gridSize; r++) {
			for (int c = 0; c < gridSize; c++) {
				GameState pgc = cells[r][c];
				int id = pgc.region;
				if (pgc.digit != 0) continue;
				else {
					for (int n=1; n<=gridSize; n++) {
						boolean allowed = (numbersPresent[id - 1][n - 1] && rowPresent[r][n - 1] && columnPresent[c][n - 1]);
						if (gameType == GameType.kTypeX || gameType == GameType.kTypeJigsawX) {
							if (c == r) allowed = (allowed && xPresent[0][n - 1]);
							if ((c + r) == (gridSize-1)) allowed = (allowed && xPresent[1][n - 1]);
						} else if (gameType == GameType.kTypeHyper) {
							if (c % 4 != 0 && r % 4 != 0) {
								int i = (c / 4) + (r / 4) * 2;
								allowed = (allowed && hyperPresent[i][n - 1]);
							}
						} else if (gameType == GameType.kTypeEvenOdd) {
							boolean even = (n % 2 == 0);
							// Even-odd also requires the digit's parity to match needsEven.
							allowed = (allowed && even == pgc.needsEven);
						}
						setMemo(c, r, n, allowed);
					}
				}
			}
		}
		// A single saveState makes the whole fill one undo step.
		saveState(false);
	}
	
	/**
	 * Sets one memo's label visibility and its membership in the set; n outside 1 to 9 is ignored.
	 * The label is created if missing, even when it is being hidden.
	 */
	public void setMemo(int x /*column*/, int y/*row*/, int n/*number to set*/, boolean state) {
		if (n > 9 || n < 1) return;
		getCellView(n-1, x, y, true).setVisibility(state ? View.VISIBLE : View.INVISIBLE);
		GameState pgc = cells[y][x];
		if (state != (pgc.noteCandidates.contains(Integer.valueOf(n)))) {
			if (state) pgc.noteCandidates.add(n);
			else  pgc.noteCandidates.remove(Integer.valueOf(n));
		}
	}
	
	/**
	 * Restores the old cell's region colour from fillColour and paints the new one yellow; nothing
	 * changes when the same cell is passed twice.
	 */
	public void highlightSelection (int x, int y, int oldX, int oldY) {
		if (oldX == x && oldY == y) return;
		int ButtonId;
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		if (oldX >= 0 && oldY >= 0) {
			ButtonId =  cellButtonTagBase+oldY*gridSize+oldX;
			Button oldButton = (Button)mainLayout.findViewWithTag(ButtonId);
			oldButton.setBackgroundColor(cells[oldY][oldX].fillColour);
		}
		
		ButtonId =  cellButtonTagBase+y*gridSize+x;
		((Button)mainLayout.findViewWithTag(ButtonId)).setBackgroundColor(Color.YELLOW);	
	}
	
	/**
	 * Resets a cell's digit to its normal colour, black for given and normal_number for player
	 * cells, replacing any red conflict colour.
	 */
	public void refreshCellColor (int col, int row) {
		setCellColor(cells[row][col].editable ? getResources().getColor(R.color.normal_number) : Color.BLACK, col, row);
	}
	
	public void setCellVisible(int x, int y, boolean visible) {
		refreshCellColor(x, y);
		RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		TextView cell = mainLayout.findViewWithTag(cellTagBase + y * gridSize + x);
		cell.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Any result closes the game. Only the win dialog is started for a result, so a win ends this
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		finish();
	}

	/**
	 * Runs on the timer thread and posts each tick to the UI thread, where the fields and views
	 * are read. The count stops at 5999 seconds, which shows as 99:59. Each tick copies the time
	 * into level.p_time in memory only.
	 */
	class ClockTask extends TimerTask {
    	public void run() {
    		runOnUiThread(new Runnable() { 
                @Override
                public void run() {
                	if (paused) return;
                	if (solved) {
                		timer.cancel();
                		timer.purge();
                		return;
                	}
                	if (elapsedSeconds < 5999) elapsedSeconds++;
                	RelativeLayout mainLayout = findViewById(R.id.mainLayout);
                	TextView textView = (TextView)(mainLayout.findViewWithTag(timerTextTag));
					textView.setText(String.format(Locale.US, "Time: %02d:%02d",(elapsedSeconds / 60),elapsedSeconds % 60));
                  	level.p_time = elapsedSeconds;
                }
            });
    	}
    }      

    /**
     * Wins only when no cell is unsolved. Empty cells and conflicting digits both keep it set,
     * so every cell must be filled without conflict.
     */
    public void checkWin() {
    	// Relies on the unsolved flags that highlightSameDigit last computed for each digit.
    	for (int r=0; r < gridSize; r++) {
    		for (int c=0; c < gridSize; c++) {
				// Given digits start solved and are never edited, so only player cells
				// can hold up the win.
				if (cells[r][c].unsolved) return;
			}
    	}
    	
    	boolean rated = true;
    	SharedPreferences settings = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
	    SharedPreferences.Editor editor = settings.edit();
	      
	    // A win clears the unfinished-game flag and increments the stored counter under this key.
	    editor.putInt("KEY_HAS_UNFINISHED_GAME",0);
	    int temp = settings.getInt("KEY_KEY_AD_COUNTER", 0);			
		editor.putInt("KEY_KEY_AD_COUNTER",++temp);
		editor.apply();
		
    	boolean recordWasBeaten = false;
    	// A c_time of 0 means no best time yet; otherwise only a strictly faster time replaces it.
    	if (level.c_time == 0 || level.c_time > elapsedSeconds) {
    		recordWasBeaten = true;
    		level.c_time = elapsedSeconds;
    	}

		// The level becomes completed with no saved game, so onCreate starts it empty next time.
		level.c = true;
		level.p = false; //no savegame, start from beginning next game
		level.s_m = "";
		level.s_n = "";

		levelBox.put(level);
		// The next clock tick cancels the timer.
		solved = true;
		
		rated = (settings.getInt("KEY_HAS_RATED_OR_REJECTED_RATING", 0) == 1);
	  	
	  	// The rating counter counts wins only until the stored flag records that the player rated
	  	// or declined.
	  	if (!rated) {
	  		int value = settings.getInt("KEY_RATING_COUNTER", 0);
	  	  	value++;
	  	  	editor.putInt("KEY_RATING_COUNTER", value);
	  	  	editor.apply();
	  	}

	  	Intent winIntent = new Intent(this,WinDialogActivity.class);

	  	// The dialog receives the winning time as mm:ss together with the record flag.
	  	winIntent.putExtra("com.puzzlestudio.sudoku.revolution.MESSAGE", String.format(Locale.ENGLISH, "%02d:%02d",(elapsedSeconds/60), (elapsedSeconds % 60)));
	  	winIntent.putExtra("com.puzzlestudio.sudoku.revolution.IS_NEW_RECORD", recordWasBeaten);

	  	// Uses request code 1; onActivityResult closes this screen when the dialog returns.
	  	startActivityForResult(winIntent, 1); //finish will be called after this
    }

    /**
     * Re-checks conflicts after the cell at (x, y) changed from prev to n, and returns at once
     * when the digit didn't change. Every cell holding prev, given or not, gets its unsolved flag
     * recomputed, since losing one copy may clear a conflict. Then every player cell holding n is
     * recomputed and painted red if it conflicts while showConflicts is on.
     */
    public void highlightSameDigit(int x, int y, int n, int prev) {
    	if (n == prev) return;
    	if (prev > 0 && prev <= gridSize) {
			for (int col=0; col < gridSize; col++) {
				for (int row=0; row < gridSize; row++) {
					GameState pgc = cells[row][col];
					if (pgc.digit == prev) {
						// unsolved marks a conflicting digit
						pgc.unsolved = !isValidAt(col, row);
						if (!pgc.unsolved && showConflicts) refreshCellColor(col, row);
					}
				}
			}
			if (showConflicts) {
				// The changed cell itself is recoloured when its new content is valid.
				if (isValidAt(x, y)) refreshCellColor(x, y);
			}
    	}
    	if (n > 0 && n <= gridSize) {
    		for (int col=0; col < gridSize; col++) {
				for (int row=0; row < gridSize; row++) {
					GameState pgc = cells[row][col];
					if (pgc.digit == n && pgc.editable) {
						pgc.unsolved = !isValidAt(col, row);
						if (showConflicts && pgc.unsolved && pgc.editable) setCellColor(Color.RED, col, row);
						else refreshCellColor(col, row);
					}
				}
			}
    	}
    }
    
    /**
     * Rebuilds all ten counts from the cells, including empties in slot 0, and refreshes the nine
     * labels.
     */
    public void recountDigits() {
    	for (int i=0; i<=9; i++) digitCounts[i] = 0;
    	int n;
    	for (int col=0; col < gridSize; col++) {
			for (int row=0; row < gridSize; row++) {
				digitCounts[cells[row][col].digit]++;
			}
		}
    	for (n=1; n<=gridSize; n++) updateDigitCount(n);
    }
    	
    /**
     * A digit's count label and button sit at index number - 1 from their bases. A digit placed in
     * all nine cells is disabled only while disableCompletedDigits is on.
     */
    public void updateDigitCount(int number) {
    	if (number < 1 || number > 9) return;
    	RelativeLayout mainLayout = findViewById(R.id.mainLayout);

    	TextView digitLabel = (TextView)(mainLayout.findViewWithTag(countLabelBase + number-1));
		digitLabel.setText(""+digitCounts[number]);
		Button digitButton = (Button)(mainLayout.findViewWithTag(numberButtonBase + number-1));
		digitButton.setEnabled(!(digitCounts[number] == 9 && disableCompletedDigits));
    }
    
    public void setCellColor(int color, int x, int y) {
    	RelativeLayout mainLayout = findViewById(R.id.mainLayout);
		TextView cellTextView = (TextView) mainLayout.findViewWithTag(cellTagBase+y*gridSize+x);
		cellTextView.setTextColor(color);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();	
    	// The timer keeps running, but ticks return early while paused.
    	paused = true;
    }
    
    /**
     * Applies the stored options again, then re-checks every player digit for conflicts and
     * recolours the board, since the options may have changed while another screen was showing.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
    	SharedPreferences settings = getSharedPreferences("PREFERENCE_FILE_KEY", 0);
    	int i;
    	boolean n;
    	// Options are stored as ints under a prefix plus their index, and 1 means on. A missing
    	// key reads as off, which overrides the defaults set in onCreate. Indexes 0 to 4 map to
    	// the five flags; any other index is read but unused.
    	for (i=0; i<OptionsActivity.optionCount; i++) {
    		n = (settings.getInt("OPTION_KEY_PREFIX"+Integer.toString(i),0) == 1);
    		switch (i) {
    		case 0: showTimer = n; break;
    		case 1: showConflicts = n; break;
    		case 2: autoRemoveMemos = n; break;
    		case 3: disableCompletedDigits = n; break;
    		case 4: showSameNumbers = n; break;
    		default:
    		}
    	}
    	
    	RelativeLayout mainLayout = findViewById(R.id.mainLayout);
    	TextView timerTextbox = (TextView)mainLayout.findViewWithTag(timerTextTag);
    	timerTextbox.setVisibility(showTimer ? View.VISIBLE : View.INVISIBLE);

		if (selectedCol >= 0 && selectedRow >= 0) highlightDigit(cells[selectedRow][selectedCol].digit, 0);
		
		for (i=1; i<=gridSize; i++) updateDigitCount(i);
		
		for (int x=0; x < gridSize; x++) {
			for (int y=0; y < gridSize; y++) {
				GameState cell = cells[y][x];
				if (cell.digit != 0 && cell.editable) {
					// With prev 0 only the n branch runs, which recomputes unsolved for every
					// player cell holding this digit.
					highlightSameDigit(x, y, cell.digit, 0);
				}
			}
		}
		
		for (int x=0; x < gridSize; x++) {
			for (int y=0; y < gridSize; y++) {
				GameState cell = cells[y][x];
				if (!cell.editable || cell.digit == 0) continue;
				if (cell.unsolved && showConflicts) setCellColor(Color.RED, x, y);
				else refreshCellColor(x, y);
			}
		}
		
    	// Unpausing last keeps the clock from ticking while the board is re-coloured. An open menu
    	// keeps it paused.
    	paused = mainLayout.findViewWithTag(menuListTag).getVisibility() == View.VISIBLE;
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// the clock stops with the screen
    	if (timer != null) timer.cancel();
    }
    
    /**
     * Shows circles on the cells holding n, but only when showSameNumbers is on and n isn't 0, and
     * hides all others. Memo labels for prev go back to black and those for n take the same_number
     * colour; labels not yet created are skipped.
     */
    public void highlightDigit(int n, int prev) {
    	RelativeLayout mainLayout = findViewById(R.id.mainLayout);
    	for (int col=0; col < gridSize; col++) {
			for (int row=0; row < gridSize; row++) {
				ImageView imageView = (ImageView)mainLayout.findViewWithTag(imageTagBase+row*9+col);
				int digit = cells[row][col].digit;
				imageView.setVisibility( (digit == n && digit != 0 && showSameNumbers)? View.VISIBLE : View.INVISIBLE);
				if (prev > 0) {
					TextView num = getCellView(prev-1, col, row, false);
					if (num != null) {
						num.setTextColor(Color.BLACK);
					}
				}
				if (n > 0) {
					TextView num = getCellView(n-1, col, row, false);
					if (num != null) num.setTextColor(getResources().getColor(R.color.same_number));
				}
			}
		}
    }
    
	/**
	 * After a digit is placed at column x, row y, removes that digit from the memos of empty cells
	 * sharing its row, column or region, and by mode its diagonal or hyper window. Filled cells
	 * are skipped, including the one just placed.
	 */
	public void removeConflictingMemos(int x, int y) { //0 to 8
		GameState cell = cells[y][x];
		int cellValue = cell.digit;
		int cellId = cell.region;
            
        for (int i=0; i<gridSize; i++) { if (i!=x && cells[y][i].digit == 0) { setMemo(i, y, cellValue, false);} }
        for (int i=0; i<gridSize; i++) { if (i!=y && cells[i][x].digit == 0) { setMemo(x, i, cellValue, false);} }
        for (int xX=0; xX<gridSize;xX++) { for (int yY=0;yY<gridSize;yY++) {
				GameState posCell = cells[yY][xX];
				if(posCell.region == cellId && (xX != x || yY != y) && posCell.digit == 0) {
					setMemo(xX, yY, cellValue, false);
				}
			}
		}
					
		if (gameType == GameType.kTypeX || gameType == GameType.kTypeJigsawX) {
			if (x == y || x + y == (gridSize-1)) {
				boolean backslash = x+y == (gridSize-1);
				for (int i=0; i<gridSize; i++) {
					int j = backslash ? (gridSize-1-i):i;
					if (x == j && y == i) continue;
					if (cells[i][j].digit == 0) setMemo(j, i, cellValue, false);
				}
			}
			
			// The centre lies on both diagonals. The loop above covered the anti-diagonal, and
			// this one covers the main diagonal.
			if (x == 4 && y == 4) {
				for (int i=0; i<gridSize; i++) {
					if (x == i) continue;
					if (cells[i][i].digit == 0) setMemo(i, i, cellValue, false);
				}
			}
		}
		
		if (gameType == GameType.kTypeHyper && x % 4 != 0 && y % 4 != 0) {
			int cellX = 1 + 4*(x/4);
			int cellY = 1 + 4*(y/4);
			for (int X = cellX; X <= cellX + 2; X++) for (int Y = cellY; Y <= cellY + 2; Y++) {
				if (cells[Y][X].digit == 0) setMemo(X, Y, cellValue, false);
			}
		}
	}
	
	/**
	 * The hint offers only automatic memos: the positive button runs fillMemos.
	 */
	public void showHintDialog() {
    	{
    		AlertDialog dialogBox = new AlertDialog.Builder(this).create();
	      dialogBox.setTitle(R.string.menu_hint);
	      dialogBox.setMessage(getString(R.string.show_hint_qn));
	
	      dialogBox.setButton(getString(R.string.auto_memo), new DialogInterface.OnClickListener(){
	 				@Override
	 				public void onClick(DialogInterface arg0, int arg1) {
	 					fillMemos();
	 				}
	 			});
	      dialogBox.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener(){
	 				@Override
	 				public void onClick(DialogInterface arg0, int arg1) {
	 					
	 				}
	 			});
	         dialogBox.show();
	     }
	}

	/**
	 * Declaration order sets the menu order and the list positions that onMenuItemSelected and
	 * toggleMemo decode.
	 */
	enum MenuAction {
		kMenuHint,
		kMenuClearAllMemo,
		kMenuDisableMemo,
		kMenuRestart,
		kMenuOptions,
		kMenuHelp,
		kMenuQuit
	}

}
