/*
 * Plays sound clips in step with a video timeline counted in milliseconds. A bound client supplies
 * the clip list and keeps timeline current through setTimeline, seekAudio or setClipManager,
 * because nothing here advances it. startPlay schedules TimelineTask every 180 ms. Each tick finds
 * the clip covering the timeline, prepares a fresh MediaPlayer when that clip changes, releases
 * the player past a clip's end, rewinds looping clips, and calls syncAudioToVideo to reseek when
 * the audio drifts from the video position reported by MediaPin. seekAudio, startPlay, pausePlay,
 * stopPlay, initPlayer and the timer task all synchronize on the service instance.
 */
package com.obsavel.videoeditor.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.obsavel.videoeditor.TimelineDataManager;
import com.obsavel.videoeditor.entity.MediaClipEntity;
import com.obsavel.videoeditor.export.VolumeManager;
import com.obsavel.videoeditor.tool.Logger;

import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.dradelor.videoeditor.database.SoundEntity;

/**
 * 音频片段播放服务
 */
public class AudioClipService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	private final String tag = "AudioClipService";
	
	/**
	 * A daemon timer created by startPlay; it is null while playback is stopped.
	 */
	private Timer timer = null;
	
    /**
     * Each clip maps the timeline range [gVideoStartTime, gVideoEndTime) onto the source range
     * [start_time, end_time), all in milliseconds.
     */
    private ArrayList<SoundEntity> soundClips;
    
    /**
     * The clip whose source is loaded in mediaPlayer. stopMediaPlayer clears it.
     */
    private SoundEntity currentEntity;

    /**
     * The active task. A task that finds this field no longer points to it exits, so a cancelled
     * run that has already started does nothing.
     */
    private TimelineTask timelineTask = null;
    
    private MediaPlayer mediaPlayer;
    
    /**
     * Set only from outside through setTimeline, seekAudio, setClipManager or setSoundClips; ticks
     * read it but never move it.
     */
    private int timeline; // 时间轴
    
    /**
     * Serves both as the tick period and as the look-ahead used to detect a clip's end.
     */
    private final int timerInterval = 180; //180 timer每次激发更新的间隔

    /**
     * Set by initPlayer and cleared on error, on a started player, on stop or on an exception.
     * While it is set, ticks do not start another player.
     */
    private boolean initializing = false; // 是否正在初始化mediaplayer

    private TimelineDataManager clipManager = null;

    private String currentPath = null;

    private enum PlayMode { NORMAL, SEEK};
    
    /**
     * In SEEK mode a prepared player stays paused unless keepPlaying is true.
     */
    private PlayMode playMode = PlayMode.NORMAL;

    /**
     * startPlay sets this to true and seekAudio overwrites it with its argument. When it is false,
     * a playing player is paused on the next tick.
     */
    private boolean keepPlaying; // 是否保持播放状态
    
    /**
     * Lets in-process clients that bind to the service call its public methods directly.
     */
    public class LocalBinder extends Binder {
    	public AudioClipService getService() {
            return AudioClipService.this;
        }
    }      
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
            return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
       Logger.logInfo(tag, "onUnbind");
       // Unbinding stops the ticks but leaves the player in its current state.
       stopTimerTask();
       return super.onUnbind(intent);
    }
    
    @Override
    public void onCompletion(MediaPlayer player) {
        Logger.logInfo(tag, "AudioClipService.onCompletion entry player1:"+
                player);

    }
    
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.logInfo(tag, "AudioClipService.onError entry player:" + mediaPlayer
                    + " what:" + what + " extra:" + extra);
        // Clearing the flag lets a later tick try to initialise again. Returning false means
        // MediaPlayer then calls onCompletion, as its listener contract states.
        initializing = false;
        return false;
    }  
    
    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.logInfo(tag, "AudioClipService.onPrepared entry player1:" + mediaPlayer);
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying() == false) {
                Logger.logInfo(tag, "AudioClipService.onPrepared entry player2:"+mediaPlayer);
                if(currentEntity!=null) {
                    int clipLength = currentEntity.end_time - currentEntity.start_time;
                    // Example: start_time 2000 and end_time 7000 (length 5000), gVideoStartTime
                    // 10000 and timeline 23000 give 13000 % 5000 = 3000, so the player seeks to
                    // 5000. A length of 0 throws here, which the catch turns into a cleared flag.
                    int timeRelative = (timeline - currentEntity.gVideoStartTime) % clipLength;
                    mediaPlayer.seekTo(currentEntity.start_time + timeRelative);
                }
                
                // In SEEK mode without keepPlaying, the player is left prepared and paused at the
                // seek point.
                if (playMode == PlayMode.SEEK && !keepPlaying) {  // 不保持播放状态
                    return;
                }
                mediaPlayer.start();
                initializing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            initializing = false;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            Logger.logInfo(tag, "AudioClipService.onSeekComplete entry player:" + mediaPlayer
                    + " mp:" + mp + " pos:" + mp.getCurrentPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	/*
	 *Timer任务类，继承TimerTask
	 */
	private class TimelineTask extends TimerTask {
        @Override
        public void run() {
          synchronized (AudioClipService.this) {
            // A task replaced by startPlay or cleared by stopTimerTask stops here.
            if (timelineTask != this) {
                return;
            }
            Logger.logInfo(tag, "Timeline--->" + timeline);
            try {
            SoundEntity clip = findClipAt(timeline);
        	// Drift correction runs on every tick, before the play checks.
        	syncAudioToVideo();
        	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
        		if (keepPlaying == false) {
            		mediaPlayer.pause();
                }
        		
        		// Once the timeline is past the clip's end, the player is released. The next tick
        		// sees no player and prepares whichever clip then covers the timeline.
        		if (timeline > currentEntity.gVideoEndTime) {
            		stopMediaPlayer();
                    return;
                }
                int playPos = mediaPlayer.getCurrentPosition(); 
                int length = mediaPlayer.getDuration();
                int mEtime = currentEntity.end_time;
                int duration=currentEntity.end_time-currentEntity.start_time;
                int gDuration=currentEntity.gVideoEndTime-currentEntity.gVideoStartTime;
                // A timeline slot shorter than the source range ends playback early. Example:
                // start 1000 and end 9000 (8000 ms) in a 5000 ms slot give mEtime 6000.
                if(gDuration < duration) {
                	mEtime = currentEntity.start_time + gDuration;
                }
                Logger.logInfo(tag,"playPos:"+playPos+"---end_time:"+currentEntity.end_time +"|"+ mEtime+"---start_time:"+currentEntity.start_time+
                		"---length:"+length+"---axisDura:"+gDuration+"---clipDura:"+duration+
                		"---gStart:"+currentEntity.gVideoStartTime+"---gEnd:"+currentEntity.gVideoEndTime );
                
                // The clip counts as ended once the position is within one tick plus 10 ms of
                // mEtime, so the seek happens before the next tick would overrun. Example:
                // position 5810 against mEtime 6000 gives 5810 + 190 ≥ 6000.
                if(playPos + timerInterval + 10 >= mEtime 
                ){
                    Logger.logInfo(tag, "reach end_time" + currentEntity.end_time);
                    if(currentEntity.isLoop) {//控制是否需要循环播放
                    	// A looping clip rewinds to start_time when the file's duration is also
                    	// near, or when more than one source length of timeline has passed since
                    	// the clip's start.
                    	if(playPos + timerInterval + 10 >= currentEntity.duration) {
                    		mediaPlayer.seekTo(currentEntity.start_time);
                    	} else if ((timeline-(currentEntity.gVideoStartTime)) > duration){  
                    		Logger.logInfo(tag, "reach maxTimeline" + timeline);
                    		mediaPlayer.seekTo(currentEntity.start_time);
                        }
                    }                 
                    else {
                    	Logger.logInfo(tag, "不执行循环");
                    }
                    // Near the end nothing else happens on this tick, even if a different clip now
                    // covers the timeline.
                    return;
                }

                if (clip==null) {
                	return;
                }
                if (initializing) {
                	return;
                }
                // A different clip at the timeline replaces the player; NORMAL mode makes it start
                // as soon as it is prepared.
                if (clip != currentEntity) {
            		stopMediaPlayer();
    	            currentEntity = clip;
    	            initPlayer(currentEntity, PlayMode.NORMAL);
            	}
            	
        	} else {
        		// With no playing player, the covering clip is prepared unless a preparation is
        		// already under way.
        		if (clip==null) {
                	return;
                }
            	if (initializing) {
                	return;
                }
            	currentEntity = clip;
            	initPlayer(currentEntity, PlayMode.NORMAL);
        	}
            }catch(Exception e) {
            	e.printStackTrace();
            }
          }
        }
    }
	
    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Replaces the list and rewinds the timeline to 0; the current player and timer are left
     * running.
     */
    public void setSoundClips(ArrayList<SoundEntity> clips) {
    	synchronized(this) {
            this.soundClips = clips;
            timeline = 0;
            if (soundClips != null) {
            	Logger.logInfo(tag,"mSoundClips--->"+soundClips.size());
            	for (SoundEntity clip:soundClips) {
            		Logger.logInfo(tag,"mSoundClips--->"+clip.gVideoStartTime+"--"+clip.start_time+
            				"--"+clip.gVideoEndTime);
            	}
            }
    	}
    }

    /**
     * Not synchronized; the timer picks up the new value on its next tick.
     */
    public void setTimeline(int t) {
        timeline = t;
    }
    
    /*
	 *isKeepPlaying==true时，在当前播放拖动进度条不需要强制为暂停状态，否则，直接强制变为暂停状态
	 * 
	 */
	public boolean seekAudio(int time,boolean isKeepPlaying) { 
		synchronized(this) {
			Logger.logInfo(tag, "seekAudio");
			keepPlaying = isKeepPlaying;
			timeline = time;
			// Returns isKeepPlaying when a clip covers the time; otherwise it releases the player
			// and returns false.
			SoundEntity clip = findClipAt(this.timeline);
				   
			if (clip != null) {
				if (clip .equals(currentEntity)) {
					if (mediaPlayer != null) {
						int time1 = 0;
	 
						int clipLength = clip.end_time - clip.start_time;
						if(clipLength>0) {
							// A zero or negative source length skips the modulo and seeks to
							// start_time, which avoids division by zero.
							time1 = (timeline - clip.gVideoStartTime) % clipLength;
						}
	  
						try {
							if (!keepPlaying) {
								if (mediaPlayer.isPlaying()) {
									mediaPlayer.pause();
								}
							}
							mediaPlayer.seekTo(clip.start_time + time1);
						} catch(Exception e) {
							// If seeking throws, the player is released and nulled, and a later
							// tick prepares a new one.
							mediaPlayer.release();
		                    mediaPlayer = null;
		                    e.printStackTrace();
						}
	  
					}
				} else {
					currentEntity = clip;
					// A new clip is prepared in SEEK mode, so it only plays when keepPlaying is
					// true.
					initPlayer(currentEntity, PlayMode.SEEK);
				}
				return isKeepPlaying; 
			} else {
				stopMediaPlayer();
				return false;
			}
		}   
		}

	public SoundEntity findClipAt(int time) {
		if (soundClips == null) {
			return null;
		}
	    for (SoundEntity s:soundClips) {
           // Ranges are half-open and the first match in list order wins, so a time equal to one
           // clip's gVideoEndTime falls to the next clip.
           if (time >= s.gVideoStartTime && time < s.gVideoEndTime) {
                  return s;
            }
        }
        return null;
    }

    public void stopTimerTask() {
    	synchronized(this) {
            Logger.logInfo(tag, "stopTimerTask");
            initializing = false;
            
            if(timer != null) {
	            timer.purge();
	            timer.cancel();
	            timer = null;
            }
            
            if(timelineTask != null) {
	            timelineTask.cancel();
	            timelineTask = null;
            }
    	}
    }
    
    private void stopMediaPlayer() {
    	synchronized(this) {
            Logger.logInfo(tag,"stopMediaPlayer");
            initializing = false;
            // currentEntity is cleared only when a player exists.
            if (mediaPlayer != null) {
                currentEntity = null;
                try {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer = null;
            }
    	}
    }
    
    public void startPlay() {
    	synchronized(this) {
            Logger.logInfo(tag, "startPlay");
            if (soundClips != null) {         
            	// keepPlaying stops ticks from pausing the player, and stopTimerTask cancels any
            	// earlier schedule so that one schedule is active at a time.
            	keepPlaying = true;
            	stopTimerTask();  // 避免重复定时
                timer = new Timer(true);
                timelineTask = new TimelineTask();
                // The first tick runs at once, then every timerInterval ms on the timer's daemon
                // thread.
                timer.schedule(timelineTask, 0, timerInterval);
            }
    	}
    }
    /*
	 * 暂停播放
	 */
	public void pausePlay() {
		synchronized(this) {
            Logger.logInfo(tag, "pausePlay");
            // Ticks are stopped first so the timer cannot start a player again after the pause.
            stopTimerTask();
            if (mediaPlayer != null) {
                try {
                	if (mediaPlayer.isPlaying()) {
            	        mediaPlayer.pause();
            	    }
                } catch (IllegalStateException e) {
            	    e.printStackTrace();
            	}
            }
		}
    }
	
    public void stopPlay() {
    	synchronized(this) {
            Logger.logInfo(tag,"stopPlay");
            stopTimerTask();
            stopMediaPlayer();
    	}
    }

    @Override
    public void onDestroy() {
    	synchronized(this) {
            Logger.logInfo(tag, "onDestroy");
            stopPlay();
    	}
    }

    @Override      
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }
    
    private int initPlayer(SoundEntity clip, PlayMode mode) {
    	synchronized(this) {
	    	// A second call while a player is being prepared is ignored and returns 0.
	    	if (initializing) {
	    		return 0;
	    	}
	    	initializing = true;
	    	playMode = mode;
	    	Logger.logInfo(tag,"initPlayer");
	        try {
	            if (mediaPlayer != null) {
	                try {
	                    // An existing player is discarded and a new one is created, so the source
	                    // and listeners are set on a fresh instance.
	                    mediaPlayer.stop();
	                    mediaPlayer.release();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                mediaPlayer = null;
	            }
	            
	            mediaPlayer = new MediaPlayer();
               
	            mediaPlayer.reset();
                mediaPlayer.setDataSource(clip.path);
                currentPath = clip.path;
            // When VolumeManager does not take over with a gradual change, both channels are fixed
            // from musicset_video; for example, 30 gives 0.7.
            if (!VolumeManager.getInstance().startGradualVolume(mediaPlayer, clip, 1, 2)){
	            	mediaPlayer.setVolume(((100 - clip.musicset_video) / 100.0f), ((100 - clip.musicset_video) / 100.0f));
	            	Logger.logInfo(null, "AudioTest AudioCLipService setVolume volume1:" + (100 - clip.musicset_video) / 100.0f);
	            }
            	
                currentEntity = clip;
                mediaPlayer.setLooping(currentEntity.isLoop);
                //设置音频完成播放，进入compolete状态监听
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnSeekCompleteListener(this);

                // prepare() is synchronous and blocks the calling thread (the timer or a seekAudio
                // caller) while it holds the service monitor.
                mediaPlayer.prepare();
	        } catch (Exception e) {
	            e.printStackTrace();
	            initializing = false;
	            return 0;
	        }
	        return 1;
    	}
    	
    }
    
    /**
     * Clamps each channel to 0..1, so 1.4 becomes 1 and -0.2 becomes 0. It returns false when
     * there is no player or the call throws. Not synchronized.
     */
    public boolean setVolume(float left, float right) {
    	if (mediaPlayer != null) {
    		if (left < 0) {
                left = 0;
    		} else if (left > 1) {
                left = 1;
            }
    	
            if (right < 0) {
                right = 0;
    		} else if (right > 1) {
    			right = 1;
                }
    	
    		try {
    			Logger.logInfo(null, "AudioTest AudioCLipService setVolume volume2:" + left);
    			mediaPlayer.setVolume(left, right);
    			return true;
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return false;
	}

    /**
     * Turns on syncAudioToVideo; without a manager, drift correction is skipped.
     */
    public void setClipManager(TimelineDataManager clipManager, int time) {
        timeline = time;
        this.clipManager = clipManager;
    }
    private void syncAudioToVideo() {
        if (clipManager == null) {
            return;
        }
        // The timeline is converted to seconds for the video clip lookup, and the returned index
        // is used directly on the clip list.
        int clipIndex = Integer.valueOf(clipManager.getMediaClipIndexByTime(timeline/1000.0f));
        if (clipManager.getFxMediaDatabase().getClipList() == null) {
            return;
        }
        MediaClipEntity videoClip = (MediaClipEntity)clipManager.getFxMediaDatabase().getClipList().get(clipIndex);

        if (videoClip.type != MediaType.Video) {
            return;
        }
        try {
            if (mediaPlayer == null || mediaPlayer.isPlaying() != true) {
                return;
            }
            // Correction waits until MediaPin has reported video data at least five times.
            if (MediaPin.hasVideoDataTimes < 5) {
                return;
            }
            SoundEntity clip = findClipAt(timeline);
            // Only clips flagged isCamera are resynced. A null clip throws here, and the catch
            // below swallows the exception.
            if (clip.isCamera == false) {
                return;
            }
            // The video's timeline position is the renderer position minus the trim start plus the
            // clip's timeline start, with seconds turned into milliseconds. Example: 4000,
            // trimStartTime 1.5 and gVideoClipStartTime 10 give 12500.
            int videoCurrentPosition = MediaPin.getCurrentPosition() - (int)(videoClip.trimStartTime*1000) + (int)(videoClip.gVideoClipStartTime*1000);
            int audioClipLength = clip.end_time - clip.start_time;
            if (audioClipLength <= 0) {
                audioClipLength = clip.duration;
            }
            // Counts whole source loops already played, then places the audio on the timeline.
            // Example: gVideoStartTime 10000, length 5000 and video 22000 give 2 loops; a player
            // at start_time+1800 gives 10000+10000+1800 = 21800.
            int audioClipNum = (videoCurrentPosition - clip.gVideoStartTime) /audioClipLength;
            int audioCurrentPositionInTimeline = clip.gVideoStartTime + (audioClipNum*audioClipLength) + (mediaPlayer.getCurrentPosition() - clip.start_time);
            int intervalTime = videoCurrentPosition - audioCurrentPositionInTimeline;
            Logger.logInfo(null, "AudioClipService-11 gap:"+intervalTime+" videoTs:"+videoCurrentPosition+" audioTs:"+audioCurrentPositionInTimeline +" audioTrimDuration:"+audioClipLength + " audioClipsTime:"+audioClipNum*audioClipLength);
            Logger.logInfo(null, "AudioClipService-22 gap:"+(videoCurrentPosition - clip.gVideoStartTime) +" audioClipNum:"+(videoCurrentPosition - clip.gVideoStartTime)/audioClipLength);
            Logger.logInfo(null, "AudioClipService-33 gap:"+(mediaPlayer.getCurrentPosition() - clip.start_time) +" playPos:"+mediaPlayer.getCurrentPosition());
            Logger.logInfo(null, "AudioClipService-44 gap:("+clip.end_time+"-"+clip.start_time+")="+(clip.end_time-clip.start_time) +" audioDuration:"+clip.duration);
            // Makes the gap an absolute value.
            if (audioCurrentPositionInTimeline < videoCurrentPosition) {
                intervalTime = videoCurrentPosition - audioCurrentPositionInTimeline;
            } else {
                intervalTime = audioCurrentPositionInTimeline - videoCurrentPosition;
            }
            Logger.logInfo(null, "AudioClipService-55 interval:"+intervalTime);
            // Resyncs when the gap is at least 200 ms and the audio is past the start of its
            // current loop. With 21800 against 22000, seekAudio(22000, true) runs if clip.path is
            // the same reference as currentPath.
            if (intervalTime >= 200 && audioCurrentPositionInTimeline > clip.gVideoStartTime + audioClipNum*audioClipLength) {
                Logger.logInfo("MUSIC_VIDEO_DEBUG", "WOWO sync interval:"+intervalTime + ",audioTs:" + audioCurrentPositionInTimeline+",videoTs:" + videoCurrentPosition);
                Logger.logError("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :path:"+clip.path);
                Logger.logError("MUSIC_VIDEO_DEBUG", "WOWO sync the music? :mCurrentPath:"+currentPath);
                if (clip.path == currentPath) {
                    seekAudio(videoCurrentPosition, true);
                }
            }
        } catch (Exception e) {

        }
    }
}
