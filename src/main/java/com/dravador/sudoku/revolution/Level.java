package com.dravador.sudoku.revolution;

import io.objectbox.annotation.Entity;

/**
 * Stored entity. LevelCursor reads these fields directly, so renaming one needs the matching
 * change there.
 */
@Entity
public class Level {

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

	/**
	 * Setters map descriptive names onto the short field names. LevelCursor writes c and p as 1 or
	 * 0.
	 */
	public void setCompleted(boolean completed) {
		this.c = completed;
	}

	public void setCompleteTime(int completeTime) {
		this.c_time = completeTime;
	}

	public void setLevelId(int levelId) {
		this.level_id = levelId;
	}

	public void setPerfect(boolean perfect) {
		this.p = perfect;
	}

	public void setPerfectTime(int perfectTime) {
		this.p_time = perfectTime;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setSolutionMessage(String solutionMessage) {
		this.s_m = solutionMessage;
	}

	public void setSolutionNote(String solutionNote) {
		this.s_n = solutionNote;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
