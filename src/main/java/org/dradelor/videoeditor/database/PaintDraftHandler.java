/*
 * Saves and reloads paint drafts, each stored as a Java-serialized PaintDraftEntity in a ".xvid"
 * file under a directory on external storage. A save fills the handler's current entity and writes
 * it. Loading reads a file through an object stream that accepts only PaintDraftEntity and
 * java.lang classes. It then checks that the draft file, thumbnail, foreground and background
 * pictures all exist, and deletes what remains of any incomplete draft instead of returning it.
 * Listing works on cached name lists, so getPaintDraftAllFilesName(true) must run before
 * getPaintDraftEntities sees current files.
 */
package org.dradelor.videoeditor.database;

import android.os.Environment;

import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class PaintDraftHandler{
	private static final String PAINTDRAFT_DIR = "PaintDraftBox";
	private static final String PAINTDRAFTCONSTRUCT_DIR = "PaintDraftConstruct";
	/**
	 * A draft file name is this prefix, the timestamp and PAINTDRAFT_FILE_EXT, so timestamp "42"
	 * gives draft42.xvid.
	 */
	private static final String PAINTDRAFT_FILE_PRE = "draft";
	private static final String PAINTDRAFT_FG_PRE = "fg";
	private static final String PAINTDRAFT_BG_PRE = "bg";
	private static final String PAINTDRAFT_THUMBNAIL_PRE = "thumbnail";
	private static final String PAINTDRAFT_FILE_EXT = ".xvid";
	private static final String PAINTWORKS_FILE = "";
	
	private final boolean PAINTDRAFT_ONLY_SAVE_ONE_WORKS = false;
	/**
	 * Filled by savePaintDraftData and reused by later saves until init clears it.
	 */
	private PaintDraftEntity paintDraftEntity = null;
	private String lastSaveFullPath = null;
	private String projectDraftName = null;
	
	/**
	 * Filled by getPaintDraftAllFilesInfo; only fileNameList is filtered down to draft files, so
	 * after filtering its indexes no longer match filePathList.
	 */
	private ArrayList<String> filePathList = new ArrayList<String>();
	private ArrayList<String> fileNameList = new ArrayList<String>();
	
	
	public PaintDraftHandler() {
		init();
	}
	
	/**
	 * Clears the current entity and names, so the next save starts a new entity.
	 */
	private void init()
	{
		paintDraftEntity = null;
		lastSaveFullPath = null;
		projectDraftName = null;
	}
	
	public void setSavePaintDraftEnd()
	{
		init();
	}
	
	public String getProjectDraftName() {
		return projectDraftName;
	}
	public void setProjectDraftName(String projectDraftName) {
		this.projectDraftName = projectDraftName;
	}
	
	public PaintDraftEntity getPaintDraftEntity() {
		return paintDraftEntity;
	}
	public void setPaintDraftEntity(PaintDraftEntity paintDraftEntity) {
		this.paintDraftEntity = paintDraftEntity;
	}

	/**
	 * Creates the directory on every call; the trailing separator lets a file name be appended
	 * directly.
	 */
	public static String getPaintDraftDirPath()
	{
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.1Gallery/workspace/"+PAINTDRAFT_DIR + File.separator;
		FileUtil.makeDirs(dir);
		
		return dir;
	}
	
	public static String getPaintDraftConstructDirPath()
	{
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/.1Gallery/workspace/"+PAINTDRAFT_DIR + File.separator+ PAINTDRAFTCONSTRUCT_DIR + File.separator;
		FileUtil.makeDirs(dir);
		
		return dir;
	}
	
	/**
	 * Returns true when there is nothing to delete (null path or no file), otherwise the result of
	 * File.delete.
	 */
	public boolean deletePaintDraftFullPath(String fullPath)
	{
		if(fullPath == null)
		{
			return true;
		}
		
		File file = new File(fullPath);
		if(file.exists())
		{
			return file.delete();
		}
		else
		{
			return true;
		}
	}
	
	private void getPaintDraftAllFilesInfo()
	{
		this.filePathList.clear();
		this.fileNameList.clear();
		
		String dir = PaintDraftHandler.getPaintDraftDirPath();
		boolean folder = true;
		
		FileUtil.collectFileInfo(this.filePathList, this.fileNameList, dir, folder);
	}
	
	/**
	 * Removal goes through the iterator so the list can shrink during the walk without
	 * ConcurrentModificationException; names without the ".xvid" ending are dropped in place.
	 */
	private void filterPaintDraftFile(ArrayList<String> fileList)
	{
		if(fileList != null && fileList.size() > 0)
		{
			Iterator<String> iter = fileList.iterator();
			while(iter.hasNext())
			{
				String item = iter.next();
				if(! item.endsWith(PAINTDRAFT_FILE_EXT))
				{
					iter.remove();
				}
			}
		}
	}
	
	/**
	 * Without update, the list from the previous scan is filtered again and returned; the caller
	 * gets the handler's own list, so a later scan changes it.
	 */
	public ArrayList<String> getPaintDraftAllFilesName(boolean update)
	{
		if(update)
		{
			this.getPaintDraftAllFilesInfo();
		}
		
		this.filterPaintDraftFile(this.fileNameList);
		
		return this.fileNameList;
	}
	
	/**
	 * Names from the cached list already carry the extension, hence folder true; loading can
	 * delete the files of incomplete drafts as a side effect.
	 */
	public ArrayList<PaintDraftEntity> getPaintDraftEntities()
	{
		ArrayList<PaintDraftEntity> PaintDraftEntities = new ArrayList<PaintDraftEntity>();
		
		for(String item: this.fileNameList)
		{
			PaintDraftEntity paintDraftEntity = getPaintDraftData(item,true);
			if(paintDraftEntity != null)
			{
				PaintDraftEntities.add(paintDraftEntity);
			}
		}
		
		return PaintDraftEntities;
	}

	
	/**
	 * timestamp must parse as a decimal long, or Long.parseLong throws NumberFormatException out
	 * of this method.
	 */
	public boolean savePaintDraftData(String timestamp, int backgroundColor, 
			String backgroundPicturePath, String froegroundPciturePath, String backThumbnailPciturePath)
	{
		String paintDraftDirPath = PaintDraftHandler.getPaintDraftDirPath();
		String fileName = PAINTDRAFT_FILE_PRE + timestamp;
		String fileFullName = fileName + PAINTDRAFT_FILE_EXT;
		String fullFilePath = paintDraftDirPath + fileFullName;
		
		Logger.logInfo(null,backgroundColor+"");
		
		if(paintDraftEntity==null)
		{
			paintDraftEntity = new PaintDraftEntity();
		}
		// An existing entity is overwritten field by field rather than replaced.
		paintDraftEntity.setTime(Long.parseLong(timestamp));
		paintDraftEntity.setBackgroundColor(backgroundColor);
		paintDraftEntity.setBackgroundPicturePath(backgroundPicturePath);
		paintDraftEntity.setFroegroundPciturePath(froegroundPciturePath);
		paintDraftEntity.setThumbnailPciturePath(backThumbnailPciturePath);
		paintDraftEntity.setPaintDraftPath(fullFilePath);
		
		return savePaintDraftDataFullPath(fullFilePath);
	}
	
	public PaintDraftEntity getPaintDraftData(String fileName,boolean folder)
	{
		PaintDraftEntity paintDraftEntity = null;
		
		String paintDraftDirPath = PaintDraftHandler.getPaintDraftDirPath();
		String fullPath = paintDraftDirPath + fileName;
		// With folder false the extension is appended, so "draft42" reads draft42.xvid.
		if( !folder)
		{
			fullPath+=PAINTDRAFT_FILE_EXT;
		}
		
		paintDraftEntity = getPaintDraftDataFullPath(fullPath);

		if( paintDraftEntity != null)
		{
			long time = paintDraftEntity.getTime();
			int backgroundColor = paintDraftEntity.getBackgroundColor();
			String paintDraftFullPath = paintDraftEntity.getPaintDraftPath();
			String backgroundPicturePath = paintDraftEntity.getBackgroundPicturePath();
			String foregroundPicturePath = paintDraftEntity.getFroegroundPciturePath();
			String thumbnailPicturePath = paintDraftEntity.getThumbnailPciturePath();
			
			// Checks run in order: the draft path stored inside the entity, then thumbnail,
			// foreground and background. The first missing file causes the other files of that
			// draft to be deleted and null returned; a background of "transparent" needs no file.
			if(!FileUtil.fileExists(paintDraftFullPath))
			{
				if(FileUtil.fileExists(foregroundPicturePath))
				{
					FileUtil.deleteFile(foregroundPicturePath);
				}
				if(!backgroundPicturePath.equals("transparent") && FileUtil.fileExists(backgroundPicturePath))
				{
					FileUtil.deleteFile(backgroundPicturePath);
				}
				if(FileUtil.fileExists(thumbnailPicturePath))
				{
					FileUtil.deleteFile(thumbnailPicturePath);
				}
				return null;
			}
			else
			{
				if(!FileUtil.fileExists(thumbnailPicturePath))
				{
					if(FileUtil.fileExists(paintDraftFullPath))
					{
						FileUtil.deleteFile(paintDraftFullPath);
					}
					if(FileUtil.fileExists(foregroundPicturePath))
					{
						FileUtil.deleteFile(foregroundPicturePath);
					}
					if(!backgroundPicturePath.equals("transparent") && FileUtil.fileExists(backgroundPicturePath))
					{
						FileUtil.deleteFile(backgroundPicturePath);
					}
					return null;
				}
				else
				{
					if(!FileUtil.fileExists(foregroundPicturePath))
					{
						if(FileUtil.fileExists(paintDraftFullPath))
						{
							FileUtil.deleteFile(paintDraftFullPath);
						}
						if(!backgroundPicturePath.equals("transparent") && FileUtil.fileExists(backgroundPicturePath))
						{
							FileUtil.deleteFile(backgroundPicturePath);
						}
						if(FileUtil.fileExists(thumbnailPicturePath))
						{
							FileUtil.deleteFile(thumbnailPicturePath);
						}
						return null;
					}
					else
					{
						if(!FileUtil.fileExists(backgroundPicturePath) && !backgroundPicturePath.equals("transparent"))
						{
							if(FileUtil.fileExists(paintDraftFullPath))
							{
								FileUtil.deleteFile(paintDraftFullPath);
							}
							if(FileUtil.fileExists(foregroundPicturePath))
							{
								FileUtil.deleteFile(foregroundPicturePath);
							}
							if(FileUtil.fileExists(thumbnailPicturePath))
							{
								FileUtil.deleteFile(thumbnailPicturePath);
							}
							return null;
						}
					}
				}
			}
		}
		
		return paintDraftEntity;
	}
	
	/**
	 * Overwrites the file (append false) with the current entity; returns false when there is no
	 * entity, the path is null, or writing throws.
	 */
	public boolean savePaintDraftDataFullPath(String fullPath)
	{
		if(paintDraftEntity!=null && fullPath != null)
		{
			FileOutputStream fos = null;
			try 
			{
				fos = new FileOutputStream(fullPath, false);
				ObjectOutputStream os = new ObjectOutputStream(fos);
				
				os.writeObject(paintDraftEntity);
				
				fos.flush();
				
				os.close();
				fos.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
				return false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
			finally
			{
				if(fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Null for a null path, a missing file, or a failed read, because paintDraftEntity is assigned
	 * only once readObject and the cast both succeed.
	 */
	private PaintDraftEntity getPaintDraftDataFullPath(String fullpath)
	{
		PaintDraftEntity paintDraftEntity = null;
		if(fullpath == null)
		{
			return null;
		}
		
		File file = new File(fullpath);
		if(!file.exists())
		{
			return null;
		}
		
		FileInputStream fis = null;
		try 
		{
			 fis = new FileInputStream(fullpath);

	         ObjectInputStream is = newPaintDraftInputStream(fis);

	         paintDraftEntity = (PaintDraftEntity) is.readObject();

	         is.close();
	         fis.close();

		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			// errors are swallowed silently; whatever was read so far is returned
		}
		finally
		{
			if(fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return paintDraftEntity;
	}
	
	/**
	 * Only PaintDraftEntity and java.lang classes resolve; any other class named in the stream
	 * throws InvalidClassException, which the reader prints and turns into null.
	 */
	private static ObjectInputStream newPaintDraftInputStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String name = desc.getName();
				// A PaintDraftEntity field whose type lies outside java.lang would therefore fail
				// to load until that type is accepted here.
				if(!name.equals(PaintDraftEntity.class.getName()) && !name.startsWith("java.lang."))
				{
					throw new InvalidClassException(name, "unexpected class in paint draft");
				}
				return super.resolveClass(desc);
			}
		};
	}
	
	public void deletePaintDraft() 
	{
		
	}
	
}
