/*
 * Saves, loads, lists and deletes video-editor drafts, stored as Java-serialized DraftBoxEntity
 * objects in .xvid files under a workspace folder on external storage. A save is staged by filling
 * draftBoxEntity, directly or by merging project databases with setDraftBoxData, and then calling
 * saveDraftBoxData. saveDraftBoxData names the file and records lastSaveFullPath, so a later save
 * under a new name removes the previous file. Loading looks in the main folder and then a history
 * folder, and drops clips and audio whose media files no longer exist. Listing fills the shared
 * filePathList and fileNameList, which getdDraftBoxEntities and loadDate read, and
 * draftSerialToJson runs loadDate on a background thread to convert drafts and register them with
 * the application's DraftListManager.
 */
package org.dradelor.videoeditor.database;

import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.entity.FxFilterEntity;
import com.obsavel.videoeditor.image.ImageSizeUtil;
import com.obsavel.videoeditor.net.AppStartConfigLoader;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;
import com.obsavel.videoeditor.util.TimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import hl.productor.fxlib.FxConfig;
import org.dradelor.videoeditor.draft.DraftBean;
import org.dradelor.videoeditor.draft.DraftListManager;

public class DraftBoxHandler {
	/** 草稿文件扩展名 **/
	private static final String DRAFTBOX_FILE_EXT = ".xvid";
	/** 草稿箱文件夹名称 **/
	private static final String DRAFTBOX_DIR = "DraftBox";
	/** 草稿箱始终保存最后作品 **/	
	private final boolean DRAFTBOX_ALWAYS_SAVE_LAST_WORKS = true;	
	/** 草稿箱只保存一个作品 **/
	private final boolean DRAFTBOX_ONLY_SAVE_ONE_WORKS = false;
	/** 自动保存草稿名称 **/
	private final String AUTO_SAVE_DRAFT_NAME = "AutoDraft";
	/** 草稿箱保存单个作品草稿名称 **/
	private final String SOLE_SAVE_DRAFT_NAME = "SoleEditorWorks";
	/** 草稿箱数据结构类对象 **/
	private DraftBoxEntity draftBoxEntity = null;
	/** 草稿箱最后保存文件路径 **/
	private String lastSaveFullPath = null;
	/** 草稿箱指定文件名称 **/
	private String projectDraftName = null;
	/** 草稿箱所有文件路径 **/
	private ArrayList<String> filePathList = new ArrayList<String>();
	/** 草稿箱所有文件名 **/	
	private ArrayList<String> fileNameList = new ArrayList<String>();
	//记录是否已经开始解析序列化草稿
	private boolean isSerialToJson=false;
	
	
	public DraftBoxHandler() {
        init();		
	}
	
	/**
	 * 初始化操作
	 */
	private void init() {		
		// Clears the staged entity, the last saved path and the fixed name, so the next save
		// starts a new draft file; the file name lists are not reset here.
		draftBoxEntity = null;
		lastSaveFullPath = null;
		projectDraftName = null;		
	}
	
	/**
	 * 草稿箱保存开始
	 */
	public void setSaveDraftBoxBegin() {
		init();
	}
	
	/**
	 * 草稿箱保存结束
	 */
	public void setSaveDraftBoxEnd() {
		init();
	}
	/**
	 * 设置导出视频后的草稿箱保存
	 */
	public void deleteDraftBoxAfterExport() {
		// Only resets in-memory state through setSaveDraftBoxEnd; no draft file is deleted here.
		setSaveDraftBoxEnd();
	}	
	
	/**
	 * 设置草稿箱指定的名称
	 * @param projectDraftName
	 */
	public void setProjectDraftName(String projectDraftName) {
		this.projectDraftName = projectDraftName;
	}
	
	/**
	 * 获取草稿箱指定的名称
	 * @return
	 */
	public String getProjectDraftName() {
		return this.projectDraftName;
	}
	
	/**
	 * 设置草稿箱状态设置接口
	 * @param draftBoxEntity
	 */
	public void setDraftBoxEntity(DraftBoxEntity draftBoxEntity) {
		this.draftBoxEntity = draftBoxEntity;
	}
	
	/**
	 * 获取草稿箱状态设置接口
	 * @return
	 */
	public DraftBoxEntity getDraftBoxEntity() {
		return this.draftBoxEntity;
	}	
	
	/**
	 * 获得草稿箱文件夹的完整路径
	 * @return
	 */
	public static String getDraftBoxDirPath() {
		// A hidden workspace folder (leading dot) on external storage, ending with a separator so
		// file names can be appended directly.
		String draft_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1Gallery/workspace/" + DRAFTBOX_DIR + File.separator;
		return draft_path;
	}
	
	/**
	 * 获取草稿备份文件夹的完整路径
	 * @return
	 */
	public static String getDraftBoxDirPathBackup() {
		String draft_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1Gallery/workspace/DraftBoxBackup" + File.separator;
		return draft_path;
	}

	/**
	 * 获得草稿箱文件夹的完整路径,历史记录
	 * @return
	 */
	public static String getDraftBoxDirPathHist() {
		// Differs from getDraftBoxDirPath by lacking the leading dot, and unlike the other path
		// getters it also creates the folder.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/1Gallery/workspace/" + DRAFTBOX_DIR + File.separator;
		FileUtil.makeDirs(path);
		return path;
	}
	
	/**
	 * 设置草稿箱数据
	 * @param draftBoxEntity
	 */
	public void setDraftBoxData(DraftBoxEntity draftBoxEntity) {
		this.draftBoxEntity = draftBoxEntity;
	}
	
	/**
	 * 根据草稿箱文件的来源{Editor|Add|Trim}设置状态草稿由来源进行合并
	 * @param previewProjectDatabase
	 * @param addProjectDatabase
	 * @param trimProjectDatabase
	 * @param isNewFlow
	 */
	public void setDraftBoxData(MediaDatabase previewProjectDatabase, ProjectDatabase addProjectDatabase, 
			SerializeEditData trimProjectDatabase, boolean isNewFlow) {
		// Creates the entity on first use, so successive merges accumulate into the same object.
		if (draftBoxEntity == null) {
			draftBoxEntity = new DraftBoxEntity();
		}
		// The new flow replaces all three parts, storing nulls as given, and needs a non-null
		// previewProjectDatabase because its flags are set unconditionally. Otherwise only
		// non-null arguments replace the stored parts.
		if (isNewFlow) {
			previewProjectDatabase.isDraftNewOpgl = true;
			if (!previewProjectDatabase.isDraftMultEditor) {
				previewProjectDatabase.isDraftMultEditor = true;
			}
			draftBoxEntity.setPreviewProjectDatabase(previewProjectDatabase);
			draftBoxEntity.setAddProjectDatabase(addProjectDatabase);
			draftBoxEntity.setTrimProjectDatabase(trimProjectDatabase);
		} else {
			if (previewProjectDatabase != null) {
				if (!previewProjectDatabase.isDraftMultEditor) {
					previewProjectDatabase.isDraftMultEditor = true;
				}
				previewProjectDatabase.isDraftNewOpgl = true;			
				draftBoxEntity.setPreviewProjectDatabase(previewProjectDatabase);
			}
			if (addProjectDatabase != null) {
				draftBoxEntity.setAddProjectDatabase(addProjectDatabase);
			}
			if (trimProjectDatabase != null) {
				draftBoxEntity.setTrimProjectDatabase(trimProjectDatabase);
			}			
		}		
	}	
	
	/**
	 * 保存entity对象至草稿箱(fileName 必须非0，不包含扩展名)，自动保存草稿，单个作品草稿的保存
	 * @param fileName      文件名
	 * @param fileNameFix   文件名是否上锁
	 * @param fileNameRaw   文件名是否包含扩展名
	 * @return
	 */
	public boolean saveDraftBoxData(String fileName, boolean fileNameFix, boolean fileNameRaw) {
		// The folder is created before naming so that the write below can open the file.
		String pathName = getDraftBoxDirPath();
		FileUtil.makeDirs(pathName);
	
		String fullName = "";
		long time = 0;
		// An explicit fileName is used as given. Otherwise projectDraftName is used and locked (no
		// timestamp), or AutoDraft with a timestamp, and the extension is always appended. For
		// example, with no names and a new entity the file becomes AutoDraft_ plus the formatted
		// current time plus .xvid.
		if (fileName != null && fileName.length() > 0) {
			fullName += fileName;
		} else {
			if (projectDraftName != null) {
				fullName += projectDraftName;
				fileNameFix = true;
			} else {
				fullName += AUTO_SAVE_DRAFT_NAME;
			}
			fileNameRaw = false;
		}
		
		//加上时间,1970年以前(时间无效默认传递0),1970年以后(开始创建时间，固定不变)
		if (!fileNameFix) {//非锁定名称需要加上时间戳
			// An unlocked name gets the entity's creation time, or the current time for a new
			// entity (time 0), so re-saving an existing draft reuses its name. draftBoxEntity must
			// be non-null here.
			if (draftBoxEntity.getTime() == 0) {
				time = TimeUtil.timestamp();
				fullName += "_" + TimeUtil.formatTime(time, false);
			} else {
				fullName += "_" + TimeUtil.formatTime(draftBoxEntity.getTime(), false);
				lastSaveFullPath = pathName + fullName;
			}
		}
		if (!fileNameRaw) {
			fullName += DRAFTBOX_FILE_EXT;
		}
		String fullPathName = pathName + fullName;
		// 1970年以前(时间无效默认传递0),1970年以后(开始创建时间，固定不变)
		if (draftBoxEntity != null && draftBoxEntity.getTime() == 0) {
			// The creation time is stored only while it is still 0, so it stays fixed across
			// saves; showtime is refreshed on every save. time is still 0 when a locked name
			// skipped the timestamp step.
			draftBoxEntity.setTime(time);
		}
		draftBoxEntity.setShowtime(TimeUtil.timestamp());
		draftBoxEntity.setPath(fullPathName);
		//进行草稿保存操作
		boolean ret = saveDraftBoxDataFullPath(fullPathName);
		// The first successful save records its path.
		if (ret) {
			if (lastSaveFullPath == null) {
				lastSaveFullPath = fullPathName;
			}
		}

		if (ret) {
			// After an unlocked save, a previous path that differs from the new one is deleted and
			// the new path is recorded.
			if (!fileNameFix) {
				if (lastSaveFullPath != null && !lastSaveFullPath.equalsIgnoreCase(fullPathName)) {
					deleteDraftBoxDataFullPath(lastSaveFullPath);
					lastSaveFullPath = fullPathName;
				}
			}
		}
		return ret;
	}
	
	/**
	 * 根据文件名称获取草稿箱对象
	 * @param fileName
	 * @param fileNameRaw
	 * @return
	 */
	public DraftBoxEntity getDraftBoxData(String fileName, boolean fileNameRaw) {
		String fullPathName = null;
		String fullName = "";
		
		// A null fileName falls back to projectDraftName, and with neither there is nothing to
		// load. fileNameRaw false means the extension is appended.
		if (fileName != null) {
			fullName += fileName;
		} else {
			if (projectDraftName != null) {
				fullName += projectDraftName;
			} else {
				return null;
			}
		}
		
		boolean isFileExist = true;
		String draftBoxDirPath = getDraftBoxDirPath();
		fullPathName = draftBoxDirPath + fullName;
		if (!fileNameRaw) {
			fullPathName += DRAFTBOX_FILE_EXT;
		}
		// Tries the main folder first and the history folder only when that read gives null.
		// fullPathName then names the last folder tried, and the deletion and backup below use it.
		DraftBoxEntity savePe = getDraftBoxDataFullPath(fullPathName);
		if(savePe==null){
		  draftBoxDirPath = getDraftBoxDirPathHist();
		  fullPathName = draftBoxDirPath + fullName;
		  if (!fileNameRaw) {
			fullPathName += DRAFTBOX_FILE_EXT;
		  }
		  savePe = getDraftBoxDataFullPath(fullPathName);
		}
	
		// A loaded entity is then copied to the backup folder, including one that has no preview
		// database.
		if (savePe != null) {
			MediaDatabase preview = savePe.getPreviewProjectDatabase();
			if (preview != null) {
				ArrayList<MediaClip> list = preview.getClipArray();
				ArrayList<MediaClip> tmpList = new ArrayList<MediaClip>();
				// Keeps the clips whose media file exists and sets each kept clip's index to its
				// original position; clips 0, 1, 2 with 1 missing keep indices 0 and 2. An empty
				// or missing clip list returns null without touching the file.
				if (list != null && list.size() > 0) {
					MediaClip clip = null;
					for (int i = 0; i < list.size(); i++) {
						clip = list.get(i);
						isFileExist = FileUtil.fileExists(clip.path);
						if (isFileExist) {
							clip.index = i;
							tmpList.add(clip);
						}
					}
				} else {
					return null;
				}
				SoundEntity se= null;
			    //清除背景音乐中不存在音乐文件			  
				if(preview.getSoundList()!=null){
					// Sound and voice lists are rebuilt with only the entries whose audio file
					// exists; these changes stay in memory and are not written back.
					ArrayList<SoundEntity> soundTmpList = new ArrayList<SoundEntity>();
					for(Iterator<SoundEntity> it= preview.getSoundList().iterator();it.hasNext();){
						se=it.next();
				        if(!FileUtil.fileExists(se.path)){
							// 音频路径文件不存在删除
						  continue;
						}
					    soundTmpList.add(se);	 
					}
					preview.setSoundList(soundTmpList);
				}
				//清除独立音乐中不存在音乐文件				
			    if(preview.getVoiceList()!=null){
				   ArrayList<SoundEntity> voiceTmpList = new ArrayList<SoundEntity>();
				   for(Iterator<SoundEntity> it= preview.getVoiceList().iterator();it.hasNext();){
					  se=it.next();
				      if(!FileUtil.fileExists(se.path)){
						  //音频路径文件不存在，删除
						  continue;
					  }
					  voiceTmpList.add(se);		
				   }
				   preview.setVoiceList(voiceTmpList);
			    }
				// If no clip's file remains, the draft file itself is deleted.
				if (tmpList.size() == 0) {
					FileUtil.deleteFile(fullPathName);
					return null;
				} else {
					preview.setClipArray(tmpList);	
					
				}
			}
			//进行草稿箱文件备份操作
			FileUtil.backupFile(fullPathName, getDraftBoxDirPathBackup());
		}
		return savePe;
	}
	
	/**
	 * 根据文件名称删除草稿箱
	 * @param fileName
	 * @param fileNameRaw
	 * @return
	 */
	public boolean deleteDraftBoxData(String fileName, boolean fileNameRaw) {
		String fullPathName = null;
		String fullName = "";
		// Works in the main folder only. A null name returns false, while a missing file counts as
		// success.
		if (fileName == null) {
			return false;
		}
		String pathName = getDraftBoxDirPath();
		fullName += fileName;
		if (!fileNameRaw) {
			fullName += DRAFTBOX_FILE_EXT;
		}
		fullPathName = pathName + fullName;
		return deleteDraftBoxDataFullPath(fullPathName);
	}
	
	/**
	 * 保存entity对象至草稿箱
	 * @param fullPathName   文件绝对路径名
	 * @return
	 */
	private boolean saveDraftBoxDataFullPath(String fullPathName){
		// Requires an entity staged through setDraftBoxEntity or setDraftBoxData.
		if (draftBoxEntity == null || fullPathName == null) {			
			return false;
		}
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		long beginStamp = System.currentTimeMillis();
		try {
			// Overwrites any existing file. Any exception, including one from an entity that
			// cannot be serialized, gives false.
			fos = new FileOutputStream(fullPathName, false);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(draftBoxEntity);
			fos.flush();
			oos.close();
			fos.close();
			Logger.logDebug("DraftBoxEntity", "saveDraftBoxDataFullPath: " + (System.currentTimeMillis() - beginStamp));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			FileUtil.closeQuietly(oos);
			FileUtil.closeQuietly(fos);
		}
	}
	
	/**
	 * 根据绝对路径，获取草稿箱数据对象
	 * @param fullPathName
	 * @return
	 */
	public DraftBoxEntity getDraftBoxDataFullPath(String fullPathName){
		DraftBoxEntity savePe = null;
		File pathFile = null;
		if (fullPathName == null) {
			return null;
		}
		// Returns null for a null path, a missing file, or any read or cast failure, so callers
		// cannot tell these cases apart.
		pathFile = new File(fullPathName);
		if (!pathFile.exists())
			return null;
		
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			long beginStamp = System.currentTimeMillis();
			fis = new FileInputStream(fullPathName);
			ois = DraftListManager.newDraftInputStream(fis);
			savePe = (DraftBoxEntity) ois.readObject();
			ois.close();
			fis.close();
			Logger.logDebug("DraftBoxEntity", fullPathName);
			Logger.logDebug("DraftBoxEntity", "getDraftBoxDataFullPath: " + (System.currentTimeMillis() - beginStamp));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtil.closeQuietly(ois);
			FileUtil.closeQuietly(fis);
		}
		return savePe;
	}
	
	/**
	 * 根绝绝对路径，删除草稿文件
	 * @param fullPathName
	 * @return
	 */
	public boolean deleteDraftBoxDataFullPath(String fullPathName) {
		// A null path or a missing file counts as already deleted and returns true; false comes
		// only when an existing file cannot be removed.
		if (fullPathName == null) {
			return true;
		}
		File pathFile = new File(fullPathName);
		if (pathFile.exists())
			return pathFile.delete();
		else return true;
	}
	
	/**
	 * 全部文件名称
	 */
	private void getDraftBoxAllFilesInfo() {
		String draftBoxDirPath = null;
		//初始化
		filePathList.clear();
		// Both lists are cleared before the scan, so repeated calls do not duplicate entries.
		fileNameList.clear();
		draftBoxDirPath = getDraftBoxDirPath();
		FileUtil.collectFileInfo(filePathList, fileNameList, draftBoxDirPath, true);
	}

	private void getDraftBoxAllFilesInfoHist() {
		String draftBoxDirPath = null;
		// Appends the history folder's entries without clearing, adding to whatever the
		// main-folder scan collected.
		draftBoxDirPath = getDraftBoxDirPathHist();
		FileUtil.collectFileInfo(filePathList, fileNameList, draftBoxDirPath, true);
	}	
	
	/**
	 * 过滤草稿箱文件扩展类型
	 * @param fileNameLst
	 */
	private void filterDraftBoxFile(ArrayList<String> fileNameLst) {
		// Removes in place every name not ending in .xvid (case-sensitive). filePathList is not
		// filtered, so the two lists can differ afterwards.
		if (fileNameLst != null && fileNameLst.size() > 0) {
			Iterator<String> keyIter = fileNameLst.iterator();
			String keyVal = null;
			while(keyIter.hasNext()){
				keyVal = keyIter.next();
	            if(!keyVal.endsWith(DRAFTBOX_FILE_EXT)){
	                keyIter.remove();
	            }	 			
			}
		}
	}
	
	/**
	 * 获得草稿箱文件名字列表
	 * @param bl
	 * @return
	 */
	public ArrayList<String> getDraftBoxAllFilesName(boolean bl) {
		// With bl false, the names already collected are filtered and returned without a rescan.
		// The returned list is the handler's own field, so later scans change it.
		if (bl) {
			getDraftBoxAllFilesInfo();			
		}
		filterDraftBoxFile(fileNameList);
		return fileNameList;
	}
	
	/**
	 * 填充草稿数据
	 * @return
	 */
	public ArrayList<DraftBoxEntity> getdDraftBoxEntities() {
		ArrayList<DraftBoxEntity> draftBoxEntities = new ArrayList<DraftBoxEntity>();
		
		// Reads fileNameList as filled by the last scan. Those names already carry the extension,
		// hence fileNameRaw true. Drafts that fail to load or keep no clips are skipped.
		for (String fileName : fileNameList) {
			DraftBoxEntity entity = this.getDraftBoxData(fileName, true);
			if (entity != null) {
			    draftBoxEntities.add(entity);				
			}
		}
		return draftBoxEntities;
	}

	public void draftSerialToJson() {
		// The flag is set before the thread starts and is never cleared here, so the conversion
		// runs at most once per handler instance.
		if (isSerialToJson)
			return;
			
		isSerialToJson=true;
		new Thread(new Runnable() {
				@Override
				public void run() {
					// The manager is refreshed before any drafts are added; if the draft folder
					// does not exist, nothing more is done.
					VideoEditorApplication.getInstance().getDraftListManager().refresh();
					if(!new File(DraftBoxHandler.getDraftBoxDirPath()).exists())
						return;
					
					loadDate(new AppStartConfigLoader.ResultCallback() {
                                
								@Override
								public void onSuccess(Object obj) {
								
									List<DraftBoxEntity> list=(List<DraftBoxEntity>)obj;
									if(list!=null){ 
										DraftListManager manager=VideoEditorApplication.getInstance().getDraftListManager();
										int size=list.size();
										int startTime;
										MediaDatabase mMediaDataBase;
										MediaClip mediaClip;
										DraftBoxEntity drart;
									  for(int i =0 ; i  <size;i++)
									  {
									    // Only entries whose position is below
									    // FxConfig.defaultQuality are processed.
									    if(i<FxConfig.defaultQuality){
										 drart = list.get(i);
										  mMediaDataBase=drart.getPreviewProjectDatabase();
										  mMediaDataBase.isComplete=false;
										  mMediaDataBase.isDraft=true;
										try {
										  ArrayList<MediaClip> list1=mMediaDataBase.getClipArray();
										  if(list1!=null){
                                            int tSize=list1.size();
											FxTransEntityNew transNew=new FxTransEntityNew();
											// startTime is the global start, in ms, of the current
											// clip. Each clip's duration is added after that clip,
											// plus the transition duration of image clips past
											// index 0 that have a transition. Clips of 3000 and
											// 2000 ms without transitions get offsets 0 and 3000.
											startTime=0;
									      for(int j =0;j<tSize;j++){
										   mediaClip=list1.get(j);	
										   if(mediaClip.index>0){
										   if(mediaClip.mediaType==VideoEditData.IMAGE_TYPE&&mediaClip.fxTransEntityNew.transId>0){
										   startTime+=(int)(mediaClip.fxTransEntityNew.duration*1000); 
										   }}
										   // Drafts not marked isDraftNewOpgl get measured size
										   // and rotation for image clips, one fresh transition
										   // object shared by every clip of this draft, and their
										   // texts flagged isNotOpgl.
										   if(!mMediaDataBase.isDraftNewOpgl){
											 if(mediaClip.mediaType==1)
												{
													int[] wh = ImageSizeUtil.getImageSize(mediaClip.path);
													// get image prev w h
														mediaClip.video_w_real = wh[0];
														mediaClip.video_h_real = wh[1];
														mediaClip.video_rotate = wh[2];
												} 
											  mediaClip.fxTransEntityNew=transNew;
										   
										    if(mediaClip.getTextList()!=null){
											  for(TextEntity temp:mediaClip.getTextList()){
												temp.isNotOpgl=true;
											}
										   }
										  }
                                         if(mediaClip.fxFilterEntity==null){
												mediaClip.fxFilterEntity=new FxFilterEntity();
											}

											// In drafts not marked multi-editor, clip-level texts,
											// stickers and voices move into the project-level
											// lists with times shifted by startTime, and the
											// clip's own lists are then set to null. Items shorter
											// than 0.5 s are dropped.
											if(!mMediaDataBase.isDraftMultEditor){
                                              if(mediaClip.textList!=null){
                                               ArrayList<TextEntity> texts=mediaClip.getTextList();
											    for(TextEntity tempText:texts){
												  Logger.logDebug("ShotsFragment","TextEntity start_time: "+tempText.start_time+" | end_time: "+tempText.end_time);
													 if(tempText.end_time-tempText.start_time<500){
														//过滤时间小于0.5秒的字幕
														continue;
													 }
													 // For example, start_time 1000 and end_time 3000 at
													 // clip offset 5000 give startTime 6.0 s, endTime
													 // 7.999 s, and global times 6000 to 7999 ms; the end
													 // is pulled back by 1 ms.
													 tempText.startTime=(tempText.start_time+startTime)/1000f;		
													tempText.endTime=(tempText.end_time+startTime)/1000f-0.001f;
													// 片段上的字幕结束时间偏移1毫秒
													tempText.gVideoStartTime=(int)(tempText.startTime *1000);
													tempText.gVideoEndTime=(int)(tempText.endTime*1000);
													tempText.config_offset_x=tempText.offset_x;
													tempText.config_offset_y=tempText.offset_y;
													tempText.config_size=tempText.size;
												mMediaDataBase.getTextList().add(tempText);
											   }
												 mediaClip.textList=null;
											 }
											  if(mediaClip.stickerList!=null){
                                               ArrayList<FxStickerEntity> sticker=mediaClip.getStickerList();
											   for(FxStickerEntity tempSticker:sticker){
												  Logger.logInfo("ShotsFragment","FxStickerEntity start_time: "+tempSticker.startTime+" | end_time: "+tempSticker.endTime);
												  
												   if(tempSticker.endTime-tempSticker.startTime<0.5f){
													    //过滤时间小于0.5秒的贴纸
														continue;
													 }
												// Sticker times are in seconds, so the ms offset is
												// divided by 1000; the same 1 ms pull-back applies
												// to the end.
												tempSticker.startTime+=startTime/1000f;
												tempSticker.endTime=tempSticker.endTime+startTime/1000f-0.001f;
											    tempSticker.gVideoStartTime=(int)(tempSticker.startTime*1000);
												tempSticker.gVideoEndTime=(int)(tempSticker.endTime*1000);
												tempSticker.configStickerPosX=tempSticker.stickerPosX;
												tempSticker.configStickerPosY=tempSticker.stickerPosY;
												tempSticker.configStickerWidth=tempSticker.stickerWidth;
												tempSticker.configStickerHeight=tempSticker.stickerHeight;
											    mMediaDataBase.getStickerList().add(tempSticker);
											}
												 mediaClip.stickerList=null;
											}
                                               if(mediaClip.voiceList!=null){
												if(mMediaDataBase.getVoiceList()==null){
													 mMediaDataBase.setVoiceList(new ArrayList<SoundEntity>());
												}
											 ArrayList<VoiceEntity> voiceEntity=mediaClip.getVoiceList();
											 for(VoiceEntity tempVoice:voiceEntity){
												 Logger.logDebug("ShotsFragment","VoiceEntity starttime: "+tempVoice.starttime+" | endtime: "+tempVoice.endtime);
												// Voices with a missing file or lasting under 500 ms
												// are skipped. endtime is reduced by 1 ms, and the
												// volume passed on is f_voice scaled by 100.
												if(!FileUtil.fileExists(tempVoice.path)){
													// 不存在，过滤
													continue;
												}
												if(tempVoice.endtime-tempVoice.starttime<500){
													//过滤音频时间小于0.5秒的音频
													continue;
												}
												tempVoice.endtime-=1;
												SoundEntity mSoundEntity = SoundEntity.createSoundEntity("",
												  tempVoice.path,tempVoice.starttime+startTime,
													tempVoice.starttime+startTime,
													tempVoice.endtime+ startTime,
													tempVoice.endtime, true, (int)(mediaClip.f_voice * 100));
												 mSoundEntity.gVideoStartTime=tempVoice.starttime+startTime;
												 mSoundEntity.gVideoEndTime=tempVoice.endtime+startTime;
												 mMediaDataBase.addVoiceEntity(mSoundEntity);
											}
                                             mediaClip.voiceList=null;
											}
											}
                                           startTime += mediaClip.getClipDuration();
									}
									     // A single background sound with no global end and at
									     // least 500 ms of length is set to start at 0. It ends at
									     // the total length (startTime) if it loops, or at its own
									     // length otherwise, and is then marked looping.
									     if(!mMediaDataBase.isDraftMultEditor){
										   if(mMediaDataBase.getSoundList()!=null&&mMediaDataBase.getSoundList().size()==1){
											  SoundEntity mSoundEntity=mMediaDataBase.getSoundList().get(0);
											  if(mSoundEntity.gVideoEndTime==0&&mSoundEntity.end_time-mSoundEntity.start_time>=500){
												Logger.logInfo("ShotsFragment","SoundEntity start_time: "+mSoundEntity.start_time+" | end_time: "+mSoundEntity.end_time);
                                                  
												  mSoundEntity.gVideoStartTime=0;
												  if(mSoundEntity.isLoop){
													mSoundEntity.gVideoEndTime=startTime;
												  }else{
												   mSoundEntity.gVideoEndTime=mSoundEntity.end_time-mSoundEntity.start_time;
												  }
											    mSoundEntity.end_time=mSoundEntity.end_time;
                                                 mSoundEntity.start_time=mSoundEntity.start_time;
												 mSoundEntity.isLoop=true;
											  }
										   }
										 }
								      }
										} catch (Exception e) {
											e.printStackTrace();
											// A draft whose conversion throws is skipped and never
											// added to the manager.
											continue;
										}
										
										DraftBean  bean=new DraftBean();
										// The first clip's media path serves as the list
										// thumbnail; both times come from the stored entity.
										bean.showPicPath=mMediaDataBase.getClipArray().get(0).path;
										bean.editorTime=drart.getTime();
										bean.showTime=drart.getShowtime();
										bean.previewProjectDatabase=mMediaDataBase;
										manager.addDraft(bean);
									   } 
									}
										
						    	}
								}

								@Override
								public void onFailed(String error) {
                                Logger.logError("ShotsFragment",error);
										
								}
							});
				}
			}).start();
		
		
	
	}

	/**
	 * Rescans the main folder, then walks the names from last to first. Each one is loaded through
	 * the application's shared handler by setting its projectDraftName, which stays set to the
	 * last name afterwards. Drafts with a preview database, a creation time above 0 and isComplete
	 * false are kept. The callback runs on the calling thread, and any exception reports ERROR to
	 * onFailed instead.
	 */
	public void loadDate(final AppStartConfigLoader.ResultCallback resultCallback ) {
		
		try{
			List<DraftBoxEntity> draftBoxEntitys=new ArrayList<>();
		DraftBoxHandler draftBoxHandler = VideoEditorApplication
                    .getInstance().getDraftBoxHandler();
	    List<String> allFileList = getDraftBoxAllFilesName(true);
		if (allFileList != null && allFileList.size() > 0) {
					for(int i=allFileList.size()-1;i>=0;--i){
					draftBoxHandler
						.setProjectDraftName(FileUtil.getNameWithoutExtension(allFileList.get(i)));
					DraftBoxEntity draftTmpEntity = draftBoxHandler
						.getDraftBoxData(null, false);
					if (draftTmpEntity != null
						&& draftTmpEntity.getPreviewProjectDatabase() != null
						&& draftTmpEntity.getTime() > 0) {
                       MediaDatabase mMediaDataBase = draftTmpEntity
							.getPreviewProjectDatabase();
							if(!mMediaDataBase.isComplete){
					// Each clip gets a new transition object that copies index and transId from
					// its old one, or keeps defaults when there is none. isNotMixFx then stops a
					// second conversion of this in-memory entity, and the entity is kept even if
					// the conversion throws.
					if (!draftTmpEntity.isNotMixFx
												&& mMediaDataBase.isDraftNewOpgl) {
												 try {	
												 Logger.logInfo("ShotsFragment","draftBoxEntity.isNotMixFx:"+draftTmpEntity.isNotMixFx);
											     ArrayList<MediaClip> clipList=mMediaDataBase.getClipArray();
												if(clipList!=null){
												 for(int j=0,n=clipList.size();j<n;++j){
													  MediaClip mediaClip=clipList.get(j);
													   FxTransEntityNew transNew=new FxTransEntityNew();
												    if(mediaClip.fxTransEntity!=null){
												    transNew.index=mediaClip.fxTransEntity.index;
													transNew.transId=mediaClip.fxTransEntity.transId;
												    }
												  mediaClip.fxTransEntityNew=transNew;}
												}
											   draftTmpEntity.isNotMixFx=true;
												}catch (Exception e) {
													e.printStackTrace();
												}
												}
											draftBoxEntitys.add(draftTmpEntity);
						 }
					}
					}}
					resultCallback.onSuccess(draftBoxEntitys);
			} catch (Exception e1) {
				e1.printStackTrace();
				resultCallback.onFailed("ERROR");
	        }
	}

	/**
	 * The same extension is used when naming, loading and filtering draft files.
	 */
	public static String getDraftBoxExt() {
	    return DRAFTBOX_FILE_EXT;
	}

}
