/*
 * Builds one background audio track for a video timeline out of trimmed music files and stretches
 * of silence, running every trim and concatenation as a SerializeEditData job through
 * Tools.trimVideo. compositeBgMusic walks the placed music entries in list order. It fills each
 * gap before an entry and the tail after the last one with silence from commpositeMuteMusic, then
 * appends each piece to a running result with mergeTwoMusic. Silence is cut from, or chained
 * together from, one prepared mute file that the code treats as one minute long. Intermediate
 * results go to fixed file names in the app temp dir, registered in the static tmpFilePathMap so
 * deleteAllTmpFile can remove them afterwards.
 */
package org.dradelor.videoeditor.database;

import android.app.Activity;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MusicHandler {
	/**
	 * Log tag passed to Logger.logInfo.
	 */
	private static final String TAG="MusicHandler";
	
    /**
     * The path getters below and copied music files register their paths here, with key and value
     * the same path, so repeat calls add no duplicates. Being static, the map is shared by all
     * callers and outlives a single composition.
     */
    private static HashMap<String,String> tmpFilePathMap = new HashMap<String,String>();
	
	private MediaDatabase mediaDB = null;

    /**
     * 60000 ms; silence lengths are counted in whole copies of the mute file on the basis that it
     * is this long.
     */
    private static final int DEFAULT_MUTE_MUSIC_DURATION=1*60*1000;
    /**
     * Returns null when the mute file is absent rather than creating it. This path is not put into
     * tmpFilePathMap, so deleteAllTmpFile leaves the source silence in place.
     */
    public static String getMuteMusicFilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "test.aac";
    	
    	File tmpFile = new File(filePath);
    	if(! tmpFile.exists())
    	{
    		return null;
    	}
    	
    	return filePath;
    }
    
    /**
     * Registers the backup path for cleanup before checking it, then on first use copies the mute
     * file there; returns null if the copy fails, and later calls reuse the existing copy.
     */
    private static String getMuteMusicBakFilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "testbak.aac";
    	
    	File tmpFile = new File(filePath);
    	tmpFilePathMap.put(filePath, filePath);
    	
    	if(! tmpFile.exists())
    	{
    		String outFilePath = getMuteMusicFilePath();
    		if(FileUtil.copyFile(outFilePath, filePath))
    		{
    			return filePath;
    		}
    		else
    		{
    			return null;
    		}
    	}
    	
    	return filePath;
    }
    
    /**
     * Like the other path getters, this only builds and registers a fixed name; the file is
     * written by whichever job uses it, so a later job to the same path replaces the earlier
     * result.
     */
    private static String getMuteMusicOutPut1FilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "testoutput1.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    private static String getMuteMusicOutPut2FilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "testoutput2.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    public static String getCompositeMuteMusicFilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "compositeMute.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    public static String getCompositeBgMusicFilePath1()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "compositeBgMusic1.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    public static String getCompositeBgMusicFilePath2()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "compositeBgMusic2.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    public static String getTrimMusicFilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "trimMusic.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    public static String getTrimMuteMusicFilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "trimMuteMusic.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    public static String getMergeMusicFilePath()
    {
    	String filePath = VideoEditorApplication.getTempDirPath() + "mergeMusic.aac";
    	tmpFilePathMap.put(filePath, filePath);
    	
    	return filePath;
    }
    
    /**
     * Builds a job for Tools.trimVideo: type 0 cuts the first input into outPutPath, type 2
     * concatenates every input into outPutPath, and any other type returns an unfilled
     * SerializeEditData.
     */
    public static SerializeEditData getSerializeEditData(Activity activity,int edtiType, ArrayList<String> inputPathList,
    					String outPutPath, int startTime, int endTime)
    {
    	SerializeEditData editData = new SerializeEditData();

    	if(edtiType == 0)
    	{
    		editData.editType = 0;
    		
        	editData.inputFileTotalNum = 1;
        	editData.trimTotalNum= 1;
        	 
        	// A trim with both times zero yields null instead of a job.
        	if(startTime == 0 && endTime== 0)
        	{
        		return null;
        	}
        	
        	// The audio-only flag follows the media type of the output path, set to 1 only when
        	// Tools.getMediaType reports 1.
        	if(Tools.getMediaType(outPutPath) == 1)
        		editData.trimOnlyAudioOrNot = 1;
        	else
        		editData.trimOnlyAudioOrNot = 0;
        	
        	// Five slots with only slot 0 used; the duration is end minus start, so start 30000
        	// and end 45000 give 15000.
        	editData.trimStartTime = new int[]{0,0,0,0,0};
        	editData.trimStartTime[0] = startTime;
        	
        	 editData.trimDuration = new int[]{0,0,0,0,0};
        	 editData.trimDuration[0] = endTime-startTime;
        	 
        	 editData.inputFilePath = new ArrayList<String>();
        	 editData.inputFilePath.add(inputPathList.get(0));
        	 
        	 editData.trimFilePath = new ArrayList<String>();
        	 editData.trimFilePath.add(outPutPath);
    	}
    	else if(edtiType == 2)
    	{
    		editData.editType= 2;
    		
        	// Both counts start at zero and rise once per input, so two inputs give 2 for each.
        	editData.inputFileTotalNum=0;
        	editData.mergeTotalNum=0;
        	 
        	editData.inputFilePath = new ArrayList<String>();
        	for(String item: inputPathList)
        	{
        		editData.inputFilePath.add(item);
        		editData.inputFileTotalNum ++;
        		editData.mergeTotalNum ++;
        	}
        	 
        	editData.mergeOutputFilePath = new ArrayList<String>();
        	editData.mergeOutputFilePath.add(outPutPath);
        	
        	// One intermediate .ts name per input in the temp dir, numbered from 0: two inputs
        	// give input0.ts and input1.ts.
        	int i=0;
        	editData.mergeTmpFilePath = new ArrayList<String>();
        	for(String item: inputPathList)
        	{
        		String tmpFile = VideoEditorApplication.getTempDirPath() + "input" + i +".ts";
        		editData.mergeTmpFilePath.add(tmpFile);
        		i++;
        	}
    	}
    	
    	return editData;
    }
    
    /**
     * Returns outFile when the job result is 0 and null otherwise; the path is passed back
     * unchanged, without checking the file.
     */
    public static String trimMusic(Activity activity, String inFile, String outFile, int startTime, int endTime)
    {
    	String res = null;
    	
    	ArrayList<String> inputPathList = new ArrayList<String>();
    	inputPathList.add(inFile);
    	
    	SerializeEditData editData = getSerializeEditData(activity,0, inputPathList,
    					outFile, startTime, endTime);
    	
    	int ret = Tools.trimVideo(editData);
    	
    	if(ret != 0)
    	{
    		return null;
    	}
    	
    	res = outFile;
    	
    	return res;
    }
    
    /**
     * Output always goes to the shared trimMusic.aac path, so a later trim here or in
     * compositeBgMusic replaces this result.
     */
    public static String trimMusic(Activity activity, TrimEntity trimEntity)
    {
    	if(trimEntity == null)
    	{
    		return null;
    	}
    	Logger.logInfo(TAG, trimEntity.toString());
    	
    	String outFile = MusicHandler.getTrimMusicFilePath();
    	
    	return trimMusic(activity, trimEntity.path, outFile, trimEntity.trimStartTime, trimEntity.trimEndTime);
    }
    
    /**
     * Non-static inner class, so an instance needs an enclosing MusicHandler; its start and end
     * times go straight to trimMusic.
     */
    class TrimEntity
    {
    	public String path;
    	public int duration;
    	public int trimStartTime;
    	public int trimEndTime;
    }
    
    /**
     * Besides validating, this mutates the entity: when the music length differs from the slot
     * length, the music end moves so both match. Example: slot 6000–26000 (20000) with music
     * 30000–45000 (15000) sets musicTrimEndTime to 50000.
     */
    public static boolean checkDataValid(MultiBgMusicEntity multiBgMusicEntity)
    {
    	if(multiBgMusicEntity == null)
    	{
    		return false;
    	}
    	
    	// videoDuration is static on MultiBgMusicEntity and shared by all entities, so it must be
    	// set before composing.
    	if(MultiBgMusicEntity.videoDuration < 1)
    	{
    		return false;
    	}
    	
    	if(multiBgMusicEntity.musicPath == null)
    	{
    		return false;
    	}
    	
    	File tmpFile = new File(multiBgMusicEntity.musicPath);
    	if(! tmpFile.exists())
    	{
    		return false;
    	}
    	
    	int musicTrimLength = multiBgMusicEntity.musicTrimEndTime - multiBgMusicEntity.musicTrimStartTime;
    	int atVideoLength = multiBgMusicEntity.atVideoEndTime - multiBgMusicEntity.atVideoStartTime;
    	
    	if(musicTrimLength <=0 || atVideoLength <=0 )
    	{
    		return false;
    	}
    	
    	if(atVideoLength != musicTrimLength)
    	{
    		multiBgMusicEntity.musicTrimEndTime = multiBgMusicEntity.musicTrimStartTime + atVideoLength;
    	}
    	
    	return true;
    }
    
 
    /**
     * @param multiBgMusicEntities  assuming this list is ordered
     */
    public static String compositeBgMusic(Activity activity, ArrayList<MultiBgMusicEntity> multiBgMusicEntities)
    {
    	// Returns the final track path, or null on null arguments or any exception, because
    	// resFilePath is assigned only at the very end.
    	if(activity == null || multiBgMusicEntities == null)
    	{
    		return null;
    	}
    	
    	String resFilePath = null;
    	try
    	{
	    	// The running result alternates between these two files: each merge writes to
	    	// whichever of them does not hold the current result, so the merge output is a
	    	// different file from the running result it reads.
	    	String bgMusicFilePath1 = getCompositeBgMusicFilePath1();
	    	String bgMusicFilePath2 = getCompositeBgMusicFilePath2();
	    	String tempMusicFilePath = null;
	    	int videoDuration = MultiBgMusicEntity.videoDuration;
	    	// End of the last placed slot plus one; any span from here to the next slot start
	    	// becomes silence.
	    	int lastTime = 0;
	    	for(MultiBgMusicEntity multiBgMusicEntity: multiBgMusicEntities)
	    	{
	    		// An entity failing checkDataValid is skipped, so its slot becomes part of the
	    		// following gap.
	    		if(! checkDataValid(multiBgMusicEntity))
	    		{
	    			continue;
	    		}
	    		
	    		if(multiBgMusicEntity.atVideoStartTime > lastTime)
	    		{
	    			// Gap silence is trimmed to the exact gap. With the sample data, the first
	    			// slot starts at 6000 while lastTime is 0, so 6000 ms of silence goes to
	    			// trimMuteMusic.aac and becomes the first running result.
	    			String muteMusicFilePath = commpositeMuteMusic(activity, multiBgMusicEntity.atVideoStartTime- lastTime,true);
	    			if(tempMusicFilePath != null)
	    			{
	    				String outputMusicFilePath = bgMusicFilePath1;
	    				if(tempMusicFilePath.equals(bgMusicFilePath1))
	    				{
	    					outputMusicFilePath = bgMusicFilePath2;
	    				}
	    				
	    				tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath, muteMusicFilePath, outputMusicFilePath);
	    			}
	    			else
	    			{
	    				tempMusicFilePath = muteMusicFilePath;
	    			}
	    		}
	    		
	    		// Copied music files are registered so deleteAllTmpFile removes them together with
	    		// the temp files.
	    		if(multiBgMusicEntity.musicFileIsACopy)
	    		{
	    			tmpFilePathMap.put(multiBgMusicEntity.musicPath, multiBgMusicEntity.musicPath);
	    		}
	    		
	    		// The trimmed music goes to trimMusic.aac unless the running result is that file,
	    		// in which case compositeBgMusic2 is used instead.
	    		String outputMusicFilePath = getTrimMusicFilePath();
	    		if(outputMusicFilePath.equals(tempMusicFilePath))
	    		{
	    			outputMusicFilePath = bgMusicFilePath2;
	    		}
	    		int trimStart = multiBgMusicEntity.musicTrimStartTime;
	    		int trimEnd = multiBgMusicEntity.musicTrimEndTime;
	    		String trimmedMusicFilePath = trimMusic(activity, multiBgMusicEntity.musicPath, outputMusicFilePath, trimStart, trimEnd);
	    		
	    		if(tempMusicFilePath != null)
	    		{
	    			String outputMusicFilePath0 = bgMusicFilePath1;
	    			if(tempMusicFilePath.equals(bgMusicFilePath1))
	    			{
	    				outputMusicFilePath0 = bgMusicFilePath2;
	    			}
	    			
	    			tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath, trimmedMusicFilePath, outputMusicFilePath0);
	    		}
	    		else
	    		{
	    			tempMusicFilePath = trimmedMusicFilePath;
	    		}
	    		
	    		// A slot ending at 26000 sets 26001, so a next slot starting at 30000 gets a 3999
	    		// ms gap, and one starting at 26000 gets none.
	    		lastTime = multiBgMusicEntity.atVideoEndTime + 1;
	    	}
	    	
	    	// The tail is passed with needTrim false, so its silence is rounded up to whole
	    	// minutes: with videoDuration 200000 and lastTime 180001, the 19999 ms left becomes a
	    	// full one-minute mute file.
	    	if(lastTime < videoDuration)
	    	{
	    		String muteMusicFilePath = commpositeMuteMusic(activity, videoDuration - lastTime, false);
	    		if(tempMusicFilePath != null)
	    		{
	    			String outputMusicFilePath = bgMusicFilePath1;
	    			if(tempMusicFilePath.equals(bgMusicFilePath1))
	    			{
	    				outputMusicFilePath = bgMusicFilePath2;
	    			}
	    			
	    			tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath, muteMusicFilePath, outputMusicFilePath);
	    		}
	    		else
	    		{
	    			tempMusicFilePath = muteMusicFilePath;
	    		}
	    	}
	    	
	    	// One more mute file is appended in every case; when nothing was placed, the result is
	    	// just the mute file itself.
	    	String muteMusicFilePath1 = getMuteMusicFilePath();
	    	if(tempMusicFilePath != null)
	    	{
	    		String outputMusicFilePath = bgMusicFilePath1;
    			if(tempMusicFilePath.equals(bgMusicFilePath1))
    			{
    				outputMusicFilePath = bgMusicFilePath2;
    			}
    			
    			tempMusicFilePath = mergeTwoMusic(activity, tempMusicFilePath, muteMusicFilePath1, outputMusicFilePath);
	    		resFilePath = tempMusicFilePath;
	    	}
	    	else
	    	{
	    		resFilePath = muteMusicFilePath1;
	    	}
    	}
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
    	
    	return resFilePath;
    }

    
    /**
     * Deletes an existing output file first, then runs a merge job with MediaMergeType 1 over the
     * two inputs in order; returns the output path, or null on a null argument or a nonzero job
     * result.
     */
    public static String mergeTwoMusic(Activity activity, String musicFilePath1, String musicFilePath2,String outputMusicFilePath )
    {
    	if(activity == null || musicFilePath1 == null || musicFilePath2 == null || outputMusicFilePath == null)
    	{
    		return null;
    	}
    	
    	ArrayList<String> musicFileList = new ArrayList<String>();
    	musicFileList.clear();
    	
    	musicFileList.add(musicFilePath1);
    	musicFileList.add(musicFilePath2);
    	
    	File file = new File(outputMusicFilePath);
    	if(file.exists())
    	{
    		file.delete();
    	}
    	
    	SerializeEditData editData = getSerializeEditData(activity, 2, musicFileList, outputMusicFilePath, 0, 0);
    	editData.MediaMergeType = 1;
    	
    	int ret = Tools.trimVideo(editData);
    	if(ret != 0)
    	{
    		return null;
    	}
    	
    	return outputMusicFilePath;
    }
    
    /**
     * Chains recursiveNum copies of the mute file together; for values below 2 it returns the mute
     * file itself.
     */
    public static String compositeMuteMusic(Activity activity, int recursiveNum)
    {
    	if(activity == null) 
    		return null;
    	
    	if(recursiveNum < 2)
    	{
    		return getMuteMusicFilePath(); 
    	}
    	
    	String inputFile1 = getMuteMusicFilePath();
    	// The second input of every pass is the backup copy of the mute file.
    	String inputFile2 = getMuteMusicBakFilePath();
    	String outputFile1 = getMuteMusicOutPut1FilePath();
    	String outputFile2 = getMuteMusicOutPut2FilePath();
    	
    	// tmpInputFile starts empty, so the first pass writes testoutput1 and later passes
    	// alternate. For 3: pass one merges test and testbak into testoutput1, pass two merges
    	// testoutput1 and testbak into testoutput2, which is returned.
    	String tmpInputFile = "";
    	String tmpOutputFile = "";
    	ArrayList<String> tmpMusicFileList = new ArrayList<String>();
    	for(int i=0;i<recursiveNum-1;i++)
    	{
    		
	    	tmpMusicFileList.clear();
	    	tmpMusicFileList.add(inputFile1);
	    	tmpMusicFileList.add(inputFile2);	
    		
	    	if(tmpInputFile.equals(outputFile1))
	    	{
	    		tmpOutputFile = outputFile2;
	    	}
	    	else
	    	{
	    		tmpOutputFile = outputFile1;
	    	}
	    	
	    	// The target is deleted before each job, and a failing pass returns null at once.
	    	File file = new File(tmpOutputFile);
	    	if(file.exists())
	    	{
	    		file.delete();
	    	}
	    	
			SerializeEditData editData = getSerializeEditData(activity, 2, tmpMusicFileList, tmpOutputFile, 0, 0);
			int ret = Tools.trimVideo(editData);
			if(ret != 0)
			{
				return null;
			}
			
    		tmpInputFile = tmpOutputFile;
    		// each pass appends one more mute track to the previous result
    		inputFile1 = tmpOutputFile;
    	}
    	
    	return tmpInputFile;
    }
    
    /**
     * Returns silence of trimDuration ms: exact when needTrim is set, otherwise rounded up to
     * whole minutes of the mute file.
     */
    public static String commpositeMuteMusic(Activity activity, int trimDuration, boolean needTrim)
    {
    	if(activity == null)
    		return null;
    	
    	String filePath = null;
    	
    	if(DEFAULT_MUTE_MUSIC_DURATION >= trimDuration)
    	{
    		if(needTrim)
    		{
    			// Exactly one minute reuses the mute file untrimmed; a shorter span is cut from
    			// its start into trimMuteMusic.aac.
    			if(DEFAULT_MUTE_MUSIC_DURATION == trimDuration)
    			{
    				filePath = getMuteMusicFilePath();
    			}
    			else
    			{
	    			String trimOutPutFile = getTrimMuteMusicFilePath();
	    			filePath = trimMusic(activity, getMuteMusicFilePath(), trimOutPutFile, 0, trimDuration);
    			}
    		}
    		else
    		{
    			filePath = getMuteMusicFilePath();
    		}
    	}
    	else
    	{
    		// Example 150000: num is 2 and rest is 30000; without trimming, num becomes 3, giving
    		// three minutes.
    		int num = trimDuration/DEFAULT_MUTE_MUSIC_DURATION;
    		int rest = trimDuration%DEFAULT_MUTE_MUSIC_DURATION;
    		if(rest != 0 && !needTrim)
    		{
    			num++;
    		}
    		
    		filePath = compositeMuteMusic(activity, num);
    		
    		// With trimming, the first 30000 ms of the two-minute file is cut into
    		// trimMuteMusic.aac and merged after it into mergeMusic.aac, giving 150000; when rest
    		// is 0, the whole-minute file is returned as it is.
    		if(needTrim)
    		{
	    		String trimOutPutFile = getTrimMuteMusicFilePath();
	    		if(rest != 0)
	    		{
		    		trimOutPutFile = trimMusic(activity, filePath, trimOutPutFile, 0, rest);
		    		
			    	filePath = mergeTwoMusic(activity, filePath, trimOutPutFile, getMergeMusicFilePath());
    			}
    		}
    	}
    	
    	return filePath;
    }
    
    /**
     * Silence covering the clip duration, rounded up to whole minutes because no trim is
     * requested.
     */
    public static String compositeMuteMusic(Activity activity, MediaClip videoClip)
    {
    	if(videoClip == null)
    	{
    		return null;
    	}

    	return commpositeMuteMusic(activity, videoClip.duration, false);
    }
    
    /**
     * The map is not cleared afterwards, so the same paths stay registered and later calls try
     * them again.
     */
    public static void deleteAllTmpFile()
    {
    	if(tmpFilePathMap != null && tmpFilePathMap.size()>0)
    	{
    		for(Map.Entry<String, String> entry:tmpFilePathMap.entrySet())
    		{
    			String filePath = entry.getValue();
    			
    			if(filePath != null)
    			{
    				FileUtil.deleteFile(filePath);
    			}
    		}
    	}
    }
    
    /**
     * Sets the static videoDuration to 200000 for every entity and lists five slots that read
     * 1.mp3, 2.mp3 and 3.mp3 from the temp dir. Entries whose file is missing are skipped by
     * checkDataValid, and that check shortens the 66000–126000 slot's music from 0–66000 to
     * 0–60000.
     */
    public static ArrayList<MultiBgMusicEntity> getTestMultiBgMusicEntities()
    {
       	MultiBgMusicEntity.videoDuration = 200*1000;
    	
    	ArrayList<MultiBgMusicEntity> multiBgMusicEntities = new ArrayList<MultiBgMusicEntity>();
    	
    	MultiBgMusicEntity multiBgMusicEntity = new MultiBgMusicEntity();
    	multiBgMusicEntity.musicPath = VideoEditorApplication.getTempDirPath() + "1.mp3";
    	multiBgMusicEntity.atVideoStartTime = 6*1000;
    	multiBgMusicEntity.atVideoEndTime = 26*1000;
    	multiBgMusicEntity.musicTrimStartTime = 30*1000;
    	multiBgMusicEntity.musicTrimEndTime = 45*1000;
    	multiBgMusicEntities.add(multiBgMusicEntity);
    	
    	multiBgMusicEntity = new MultiBgMusicEntity();
    	multiBgMusicEntity.musicPath = VideoEditorApplication.getTempDirPath() + "2.mp3";
    	multiBgMusicEntity.atVideoStartTime = 30*1000;
    	multiBgMusicEntity.atVideoEndTime = 46*1000;
    	multiBgMusicEntity.musicTrimStartTime = 55*1000;
    	multiBgMusicEntity.musicTrimEndTime = 65*1000;
    	multiBgMusicEntities.add(multiBgMusicEntity);
    	
    	multiBgMusicEntity = new MultiBgMusicEntity();
    	multiBgMusicEntity.musicPath = VideoEditorApplication.getTempDirPath() + "1.mp3";
    	// This slot starts at 46000, below the lastTime of 46001 left by the previous slot, so no
    	// silence is inserted before it.
    	multiBgMusicEntity.atVideoStartTime = 46*1000;
    	multiBgMusicEntity.atVideoEndTime = 66*1000;
    	multiBgMusicEntity.musicTrimStartTime = 56*1000;
    	multiBgMusicEntity.musicTrimEndTime = 60*1000;
    	multiBgMusicEntities.add(multiBgMusicEntity);
    	
       	multiBgMusicEntity = new MultiBgMusicEntity();
    	multiBgMusicEntity.musicPath = VideoEditorApplication.getTempDirPath() + "3.mp3";
    	multiBgMusicEntity.atVideoStartTime = 66*1000;
    	multiBgMusicEntity.atVideoEndTime = 126*1000;
    	multiBgMusicEntity.musicTrimStartTime = 0*1000;
    	multiBgMusicEntity.musicTrimEndTime = 66*1000;
    	multiBgMusicEntities.add(multiBgMusicEntity);
    	
    	multiBgMusicEntity = new MultiBgMusicEntity();
    	multiBgMusicEntity.musicPath = VideoEditorApplication.getTempDirPath() + "2.mp3";
    	multiBgMusicEntity.atVideoStartTime = 150*1000;
    	multiBgMusicEntity.atVideoEndTime = 180*1000;
    	multiBgMusicEntity.musicTrimStartTime = 65*1000;
    	multiBgMusicEntity.musicTrimEndTime = 66*1000;
    	multiBgMusicEntities.add(multiBgMusicEntity);
    	
    	return multiBgMusicEntities;
    }
    
    /**
     * Composes the sample list above.
     */
    public static String testCompositeBgMusic(Activity activity)
    {
    	ArrayList<MultiBgMusicEntity> multiBgMusicEntities = getTestMultiBgMusicEntities();
    	return compositeBgMusic(activity, multiBgMusicEntities);
    }

    
	/**
	 * Implemented in native code; calling any of these before the native library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public static native String nativeVideoTranscodingAddBackGroundMusicAddSubtitleAddTrim(ProjectDatabase database);
	public static native void nativeAbortTranscoding();
	public static native void nativeGetTranscodingRunningInfo(int Info[]);
	public static native String nativePicConvertVideoAddMusicAddSubtitle(ProjectDatabase database);
	
	public static native int nativeVideoTrimSplitMerging(SerializeEditData editData);
}
