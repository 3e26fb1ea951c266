/*
 * Plays one audio file in a started service, limited to a window between a start time and an end
 * time in milliseconds. The first onStartCommand builds and prepares a MediaPlayer from the intent
 * extras. Each start after that resumes playback and schedules a 250 ms polling task on a daemon
 * Timer. The task shares the player, the times and the loop flag, and it seeks back or pauses near
 * the end time. Completion stops the service, and onDestroy releases everything.
 */
package com.obsavel.videoeditor.activity;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class AudioService extends Service implements OnCompletionListener {
	MediaPlayer mediaPlayer;
	private boolean loop = false;
	private Timer timer = null;
	private int startTime;

	private int endTime;
	private final int period = 250;
	private PlaybackTimerTask timerTask = null;

	private final IBinder binder = new ServiceBinder();
	/**
	 * Carries no methods, so a bound client gets only a handle and cannot call into the service.
	 */
	class ServiceBinder extends Binder {
    }

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	@Override
	public void onCompletion(MediaPlayer p) {
		// Stopping the service leads to onDestroy, which cancels the timer and releases the
		// player.
		this.stopSelf();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Return values are platform constants: 0 is START_STICKY_COMPATIBILITY and the 1 at the
		// end is START_STICKY.
		if(intent==null){
			Logger.logInfo("VIDEOEDIT", "AudioService onStartCommand intent is NULL");
			return 0;
		}
		// Extras are read only while no player exists, so a later start reuses the current player
		// and ignores any new path or times.
		if (mediaPlayer == null){
			Bundle bundle = intent.getExtras();
			if(bundle == null){
				Logger.logError("VIDEOEDIT", "AudioService onStartCommand Bundle is NULL");
				return 0;
			}
			String path = "";
			path = bundle.getString("path");
			
			// Missing keys give 0 for the times and false for looping.
			startTime = bundle.getInt("starttime");
			endTime = bundle.getInt("endtime");
			loop  = bundle.getBoolean("isLoop");
			mediaPlayer = new MediaPlayer();
			if (mediaPlayer == null)
				return 0;

			try {
				try {
					mediaPlayer.stop();
				} catch (IllegalStateException e) {
					// A new player is idle and has nothing to stop
				}
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();			
				mediaPlayer.setOnCompletionListener(AudioService.this);
				mediaPlayer.seekTo(startTime);
			} catch (Exception e) {
				e.printStackTrace();
				return 0;
			}
			if (timer == null) {
				// A daemon timer thread does not keep the process alive by itself.
				timer = new Timer(true);
			}
		}
		// A call while already playing changes nothing. Otherwise the old polling task is
		// cancelled before a new one is scheduled, so only one task polls.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.setLooping(loop);
			mediaPlayer.start();
			if (timer != null) {
				timer.purge();
			} else {
				timer = new Timer(true);
			}
			if (timerTask != null) {
				try {
					timerTask.cancel();
					timerTask = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			timerTask = new PlaybackTimerTask();			
			timer.schedule(timerTask, 0, period);
		}
		return 1;
	}

	@Override
	public void onDestroy() {
		Logger.logInfo("AUDIOSERVICE", "AudioService onDestroy entry");
		if (AudioService.this.mediaPlayer != null) {
			// The task is cancelled only inside this branch, together with its timer.
			if (timer != null) {
				timer.purge();
				timer.cancel();
				timer = null;
				if (timerTask != null) {
					timerTask.cancel();
				}
			}
			AudioService.this.mediaPlayer.stop();
			AudioService.this.mediaPlayer.release();
			AudioService.this.mediaPlayer = null;
		}
	}

	private class PlaybackTimerTask extends TimerTask {		
		@Override
		public void run() {
			Logger.logInfo("AUDIOSERVICE", "AudioService continue");
			// Exceptions are swallowed because an uncaught one would end the Timer thread and stop
			// all later checks.
			try {				
				if(AudioService.this.mediaPlayer == null)
					return;
				if (AudioService.this.mediaPlayer.isPlaying()) {
					Logger.logInfo("AUDIOSERVICE", "AudioService getDuration");
					// Example with endTime 5000: at position 4800, 4800 + 250 = 5050 reaches the
					// end, so the clip wraps or pauses up to one period early instead of running
					// past it.
					int time = AudioService.this.mediaPlayer
							.getCurrentPosition();
					Logger.logInfo("AudioService", "time:"+time+"  duration:"+mediaPlayer.getDuration());
					// Near the end of the clip: loop back to the start or pause
					if ((time + period)  >= endTime) {
						Logger.logInfo("AUDIOSERVICE", "reach end_time"+endTime+"seekto start_time"+startTime+" isLoop:"+loop);
						if(loop){
							AudioService.this.mediaPlayer.seekTo(startTime);
						}
						else{
							AudioService.this.mediaPlayer.pause();	
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}
}
