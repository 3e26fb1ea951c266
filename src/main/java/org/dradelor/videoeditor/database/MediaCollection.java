package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/** The lists and output settings a MediaDatabase keeps for one project. */
public class MediaCollection implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<MediaClip> clipArray;
	public int clipTotalNum;
	public ArrayList<SoundEntity> soundList;
	public ArrayList<SoundEntity> voiceList;
	public ArrayList<TextEntity> textList;
	public ArrayList<FxStickerEntity> stickerList;
	public ArrayList<FxStickerEntity> drawStickerList;
	public ArrayList<FxStickerEntity> waterMarkStickerList;
	public ArrayList<FxStickerEntity> themeStickerList;
	public ArrayList<MultiBgMusicEntity> mulBgEntitiesList;

	public String tempDir;
	public String resultFilePath;
	public int display_width;
	public int display_height;
	public int outputVideoWidth;
	public int outputVideoHeight;

	public int backgroundMusicTrimorNot;
	public int backgroundMusicZeroFill;
	public String backgroundMusicTrimInputPath;
	public String backgroundMusicTrimOutputPath;
	public String tmpBackgroundMusicInputFilePath;
}
