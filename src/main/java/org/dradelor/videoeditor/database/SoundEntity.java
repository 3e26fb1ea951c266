package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A music or voice track of the project. start_time/end_time/duration are milliseconds in the
 * file, gVideoStartTime/gVideoEndTime milliseconds on the timeline; musicset_video is the
 * video's share (0-100) of the volume while the track plays.
 */
public class SoundEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String path;
	public String local_path;
	public int soundId;
	public int start_time;
	public int end_time;
	public int duration;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public boolean isLoop;
	public boolean isCamera;
	public boolean isTheme;
	public int musicset_video = 50;

	/**
	 * A track placed at gVideoStartTime on the timeline, playing start_time to end_time of the
	 * file at the given volume (0-100).
	 */
	public static SoundEntity createSoundEntity(String name, String path, int gVideoStartTime,
			int start_time, int end_time, int duration, boolean isLoop, int volume) {
		SoundEntity entity = new SoundEntity();
		entity.name = name;
		entity.path = path;
		entity.local_path = path;
		entity.start_time = start_time;
		entity.end_time = end_time;
		entity.duration = duration;
		entity.gVideoStartTime = gVideoStartTime;
		entity.gVideoEndTime = gVideoStartTime + end_time - start_time;
		entity.isLoop = isLoop;
		entity.musicset_video = 100 - volume;
		return entity;
	}
}
