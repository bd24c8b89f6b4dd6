package com.dravador.sudoku.revolution;

import java.util.HashSet;

/**
 * Plain holder. Every field starts at zero, false or null until it is set.
 */
public class GameState
{
	int moveCount;	
	int errorCount;
	boolean solved;
	boolean finished;
	boolean notesMode;
	HashSet<Integer> noteCandidates;

	int elapsedSeconds;
	boolean paused;
	int hintCount;
}
