/*
 * Persisted ObjectBox entity for one puzzle level; the setters write the short-named fields that
 * LevelCursor reads directly when storing, and there are no getters.
 */
package com.dravador.sudoku.revolution;

import io.objectbox.annotation.Entity;

@Entity
public class Level {

	/**
	 * Stays 0 until the first put, after which LevelCursor writes back the id the store assigned.
	 */
	long id;
	String question;
	boolean c;
	int c_time;
	boolean p;
	int p_time;
	String type;
	int level_id;
	String s_m;
	String s_n;

	public void setCompleted(boolean completed) {
		this.c = completed;
	}

	public void setBestTime(int bestTime) {
		this.c_time = bestTime;
	}

	public void setLevelId(int levelId) {
		this.level_id = levelId;
	}

	public void setPlaying(boolean playing) {
		this.p = playing;
	}

	public void setGameTime(int gameTime) {
		this.p_time = gameTime;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setMemoNumbers(String memoNumbers) {
		this.s_m = memoNumbers;
	}

	public void setNormalNumbers(String normalNumbers) {
		this.s_n = normalNumbers;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
