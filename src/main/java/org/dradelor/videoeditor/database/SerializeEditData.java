package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A trim, split, merge or compress job for the native editor (Tools, MusicHandler): editType
 * selects the job, the int tables hold per-input times in ms and the lists the file paths.
 */
public class SerializeEditData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int editType;
	public int inputFileTotalNum;
	public ArrayList<String> inputFilePath;

	public int trimTotalNum;
	public int trimMode;
	public int trimOnlyAudioOrNot;
	public int[] trimStartTime;
	public int[] trimDuration;
	public ArrayList<String> trimFilePath;
	public ArrayList<String> trimTmpFilePath;
	public ArrayList<String> trimTsFilePath;
	public ArrayList<String> trimTmpInputListFilePath;

	public int splitTotalNum;
	public int[] splitStartTime;
	public int[] splitDuration;
	public ArrayList<String> splitOutputFilePath;

	public int mergeTotalNum;
	public int MediaMergeType;
	public ArrayList<String> mergeOutputFilePath;
	public ArrayList<String> mergeTmpFilePath;

	public int compressWidth;
	public int compressHeight;
}
