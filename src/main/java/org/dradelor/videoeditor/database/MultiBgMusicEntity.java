package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * One background-music range: musicTrimStartTime to musicTrimEndTime of musicPath plays from
 * atVideoStartTime to atVideoEndTime of the video (all ms). videoDuration is the length of the
 * video the ranges are composed for.
 */
public class MultiBgMusicEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public static int videoDuration;

	public String musicPath;
	public boolean musicFileIsACopy;
	public int atVideoStartTime;
	public int atVideoEndTime;
	public int musicTrimStartTime;
	public int musicTrimEndTime;
}
