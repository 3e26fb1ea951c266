package org.dradelor.videoeditor.draft;

import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.Serializable;

/** One draft of the draft list: the project plus what the list shows; times in ms since 1970. */
public class DraftBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public int draftId;
	public String filePath;
	public String showPicPath;
	public long editorTime;
	public long showTime;
	public int versionCode;
	public MediaDatabase previewProjectDatabase;

	public MediaDatabase getMediaDatabase() {
		return previewProjectDatabase;
	}
}
