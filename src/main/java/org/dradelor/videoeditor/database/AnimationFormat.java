package org.dradelor.videoeditor.database;

public enum AnimationFormat {
	ANIMATION_NONE
}
