package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** A voice-over recorded on one clip in old drafts; times in milliseconds. */
public class VoiceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String path;
	public int starttime;
	public int endtime;
}
