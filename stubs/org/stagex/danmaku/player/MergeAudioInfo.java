// Stand-in for the muxer library's audio-merge request, read by VideoMuxer.nativeAudioMerge.
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class MergeAudioInfo {
    public int FastExportModeIsEnabled;
    public int isOriginAudioMergeOrNot;
    public int soundedAudioClipTotalNum;
    public int totoalMergeAudioTime;
    public double originAudioVolume;
    public double volume;
    public String mergedAudioClipPath;
    public String oneMinueBlankAudioPath;
    public String tmpFileDir;
    public ArrayList<String> inputMediaClipPath;
    public ArrayList<String> startTime;
    public ArrayList<String> endTime;
    public ArrayList<String> audioClipDuration;
    public ArrayList<String> audioTrimOrNot;
    public ArrayList<String> trimStartTime;
    public ArrayList<String> trimEndTime;
    public ArrayList<String> InputMediaClipVol;
}
