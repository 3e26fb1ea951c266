package org.dradelor.videoeditor.database;

/** Clip media types and editing limits. */
public class VideoEditData {
	public static final int VIDEO_TYPE = 0;
	public static final int IMAGE_TYPE = 1;
	/** the trim/split time tables passed to the native editor hold 5 entries */
	public static final int MAX_MERGE_VIDEO_NUM = 5;
}
