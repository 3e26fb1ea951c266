package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** One key position of a text or sticker drag path: from startTime to endTime (s) at posX/posY. */
public class FxMoveDragEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public float startTime;
	public float endTime;
	public float posX;
	public float posY;
}
