package com.obsavel.videoeditor.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.dradelor.videoeditor.database.SoundEntity;

import java.util.ArrayList;

/** Plays the voice-over clips along the preview timeline; the same player as AudioClipService, run as a second service so voice and music play together. */
public class VoiceClipService extends AudioClipService {

    public class VoiceBinder extends Binder {
        public VoiceClipService getService() {
            return VoiceClipService.this;
        }
    }

    private final IBinder voiceBinder = new VoiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return voiceBinder;
    }

    public void setVoiceClips(ArrayList<SoundEntity> clips) {
        setSoundClips(clips);
    }
}
