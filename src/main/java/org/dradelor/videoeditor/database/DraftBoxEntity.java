package org.dradelor.videoeditor.database;

import java.io.Serializable;

/** A saved draft (.xvid file, Java-serialized by DraftBoxHandler); times in ms since 1970. */
public class DraftBoxEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private long time;
	private long showtime;
	private String path;
	private MediaDatabase previewProjectDatabase;
	private ProjectDatabase addProjectDatabase;
	private SerializeEditData trimProjectDatabase;
	public boolean isNotMixFx;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getShowtime() {
		return showtime;
	}

	public void setShowtime(long showtime) {
		this.showtime = showtime;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public MediaDatabase getPreviewProjectDatabase() {
		return previewProjectDatabase;
	}

	public void setPreviewProjectDatabase(MediaDatabase previewProjectDatabase) {
		this.previewProjectDatabase = previewProjectDatabase;
	}

	public void setAddProjectDatabase(ProjectDatabase addProjectDatabase) {
		this.addProjectDatabase = addProjectDatabase;
	}

	public void setTrimProjectDatabase(SerializeEditData trimProjectDatabase) {
		this.trimProjectDatabase = trimProjectDatabase;
	}
}
