package com.dravador.sudoku.revolution;

/**
 * One row of a list: a pack on the main menu, or an action in the in-game menu. An icon of -1
 * means none.
 */
public class LevelItem {

	String title;
	int iconRes = -1;
	int action;
	int levelCount;
	int limit;
	boolean purchased;
	boolean free;
	boolean buyAll;
	String price;
}
