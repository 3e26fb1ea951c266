// Stand-in for the muxer library's split request: clips to split into audio (and trimmed media) files, read by VideoMuxer.nativeAVSplit.
package org.stagex.danmaku.player;

import java.util.ArrayList;

public class DemuxedAVInfo {
    public int mediaClipTotalNum;
    public int totoalMergeAudioTime;
    public String oneMinueBlankAudioPath;
    public String tmpFileDir;
    public ArrayList<String> inputMediaClipPath;
    public ArrayList<String> outputAudioClipPath;
    public ArrayList<String> outputTrimMediaClipPath;
    public ArrayList<String> mediaClipNeedTrim;
    public ArrayList<String> startTime;
    public ArrayList<String> endTime;
    public ArrayList<String> vidClipsRealTime;
    public ArrayList<String> vidClipsUnCutTime;
}
