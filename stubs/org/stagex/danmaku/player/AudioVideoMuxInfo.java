// Stand-in for the muxer library's audio/video mux request, read by VideoMuxer.nativeAudioVideoMux / PreMux / PostMux.
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class AudioVideoMuxInfo {
    public int videoEncodeType;
    public int trimStartTime;
    public int trimEndTime;
    public int TotoalMergeAudioTime;
    public int isVideoMuted;
    public int outputRotateOrNot;
    public int haveOriginAudioOrNot;
    public int haveBGMusicOrNot;
    public int haveBGVoiceOrNot;
    public int haveFXSoundOrNot;
    public double originalAudioVolume;
    public double bgMusicVolume;
    public double bgVoiceVolume;
    public double fxSoundVolume;
    public String tmpFileDir;
    public String videoClipPath;
    public String trimVideoClipPath;
    public String outputFilePath;
    public String originalAudioPath;
    public String bgMusicPath;
    public String bgVoicePath;
    public String fxSoundPath;
    // volume changes over time (VolumeManager.applyVolumes)
    public int EnableGradualVolume;
    public int GraduleVolumeDuration;
    public int HaveMultiVolumeAdjust;
    public int BMVolumeMultiAdjustNum;
    public int BVVolumeMultiAdjustNum;
    public int FXSoundVolumeMultiAdjustNum;
    public ArrayList<String> BGMusicMultiVolume;
    public ArrayList<String> OrignAudioMultiVolumeToBM;
    public ArrayList<String> BMTrimMultiStartTime;
    public ArrayList<String> BMTrimMultiEndTime;
    public ArrayList<String> BGVoiceMultiVolume;
    public ArrayList<String> OrignAudioMultiVolumeToBV;
    public ArrayList<String> BVTrimMultiStartTime;
    public ArrayList<String> BVTrimMultiEndTime;
    public ArrayList<String> FXSoundMultiVolume;
    public ArrayList<String> OrignAudioMultiVolumeToFX;
    public ArrayList<String> FXSoundTrimMultiStartTime;
    public ArrayList<String> FXSoundTrimMultiEndTime;
}
