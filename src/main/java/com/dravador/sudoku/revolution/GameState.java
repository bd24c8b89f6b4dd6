/*
 * Plain mutable data holder with package-private fields and no methods or behaviour of its own.
 */
package com.dravador.sudoku.revolution;

import java.util.HashSet;

public class GameState
{
	int fillColour;	
	int digit;
	boolean unsolved;
	boolean editable;
	boolean needsEven;
	HashSet<Integer> noteCandidates;

	int region;
	boolean paused;
	int solution;
}
