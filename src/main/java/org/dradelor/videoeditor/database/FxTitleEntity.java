/*
 * Carries the chosen theme's settings as mostly public fields, with filter, transition and
 * movement choices held in enums, and offers one lazily created shared instance.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

public class FxTitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public static FxTitleEntity uniqueInstance = null;
	public int index = -1;
	public String themeFilePath;
	public String[] picSequence;
	public String musicConfig;
	public float[] moveFactorSpeed;
	public String particle ="";
	public String particleVS = "";
	public String particleFS = "";
	public String particleConfigPath = "";
	public String moveFactorDirectionControl = "";
	public String moveFactorSpeedControl = "";
	/**
	 * Appended as text to themeFilePath by FxThemeEntity to name the picture folder.
	 */
	public int foldSize = 0;
    public int fxThemeId = -1;

    private Trans trans;
    
	public enum Filter {
		TONECURVE, LOOKUP, SIPHA, NONE
	}
	private Filter filter;
	public enum Trans {
		FADE, SHANBAI, SHANHEI, SLIDE, RANDOM, CIRCLE, ZOOM, CLOCK, NONE
	}
	public enum Move {
		RANDOM, RANDOM_NOT_SQUARE, ALLLEFT, NONE
	}
	private Move move;
	/**
	 * Resets only move; filter and trans keep their values.
	 */
	public void resetState(){
		move = Move.RANDOM;
	}
	
	public static FxTitleEntity getFxTitleEntityInstance() {
		// Creates the shared instance on first use under the class lock; later calls return the
		// same object unless code replaces the public field.
		if (uniqueInstance == null) {
			synchronized (FxTitleEntity.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new FxTitleEntity();
				}
			}
		}
		return uniqueInstance;
	}
	
	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Trans getTrans() {
		return trans;
	}

	public void setTrans(Trans trans) {
		this.trans = trans;
	}

	public Move getMove() {
		return move;
	}

	public void setMove(Move move) {
		this.move = move;
	}


}
