package org.dradelor.videoeditor.draft;

import android.os.Environment;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The drafts of the album: each DraftBean is kept Java-serialized in its own file in the draft
 * directory, and the list holds them in the order read. Draft ids are positions in that list.
 */
public class DraftListManager {
	private static final String DRAFT_EXT = ".draft";
	private ArrayList<DraftBean> drafts;

	public String getDraftDir() {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.1Gallery/workspace/Drafts/";
		new File(dir).mkdirs();
		return dir;
	}

	public String buildDraftFileName(long time, String id) {
		return "draft_" + time + "_" + id + DRAFT_EXT;
	}

	/** The draft file kept for a source folder or video. */
	public String getDraftPath(String srcPath) {
		return getDraftDir() + "draft_" + UUID.nameUUIDFromBytes(srcPath.getBytes()) + DRAFT_EXT;
	}

	/** Reads every draft file of the draft directory. */
	public synchronized void refresh() {
		drafts = new ArrayList<DraftBean>();
		File[] files = new File(getDraftDir()).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().endsWith(DRAFT_EXT)) {
				DraftBean bean = read(file.getPath());
				if (bean != null) {
					drafts.add(bean);
				}
			}
		}
	}

	private ArrayList<DraftBean> list() {
		if (drafts == null) {
			refresh();
		}
		return drafts;
	}

	public synchronized int indexOf(String draftPath) {
		for (int i = 0; i < list().size(); i++) {
			if (list().get(i).filePath.equals(draftPath)) {
				return i;
			}
		}
		return -1;
	}

	public int getDraftIdByPath(String draftPath) {
		return indexOf(draftPath);
	}

	public int getDraftId(String srcPath) {
		return indexOf(getDraftPath(srcPath));
	}

	public synchronized DraftBean getDraft(int id) {
		if (id < 0 || id >= list().size()) {
			return null;
		}
		return list().get(id);
	}

	/** Writes the draft to its file (named from editorTime and draftId when it has none). */
	public synchronized boolean saveDraft(DraftBean bean) {
		if (bean.filePath == null) {
			bean.filePath = getDraftDir() + buildDraftFileName(bean.editorTime, String.valueOf(bean.draftId));
		}
		new File(bean.filePath).getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bean.filePath))) {
			out.writeObject(bean);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		put(bean);
		return true;
	}

	/** Saves a project into the draft with the same cover picture, else into a new draft. */
	public synchronized boolean saveDraft(MediaDatabase database) {
		ArrayList<MediaClip> clips = database.getClipArray();
		String cover = clips.get(clips.get(0).isAppendClip && clips.size() > 1 ? 1 : 0).path;
		DraftBean bean = null;
		for (DraftBean item : list()) {
			if (cover.equals(item.showPicPath)) {
				bean = item;
			}
		}
		if (bean == null) {
			bean = new DraftBean();
			bean.showPicPath = cover;
			bean.editorTime = System.currentTimeMillis();
		}
		bean.previewProjectDatabase = database;
		return updateDraft(bean);
	}

	public void addDraft(DraftBean bean) {
		saveDraft(bean);
	}

	public boolean updateDraft(DraftBean bean) {
		bean.showTime = System.currentTimeMillis();
		return saveDraft(bean);
	}

	/** Reads the draft again from its file; null when it cannot be read. */
	public synchronized DraftBean reloadDraft(DraftBean bean) {
		if (bean == null) {
			return null;
		}
		DraftBean loaded = read(bean.filePath);
		if (loaded != null) {
			put(loaded);
		}
		return loaded;
	}

	private void put(DraftBean bean) {
		int index = indexOf(bean.filePath);
		if (index >= 0) {
			list().set(index, bean);
		} else {
			list().add(bean);
		}
	}

	private static DraftBean read(String path) {
		try (ObjectInputStream in = newDraftInputStream(new FileInputStream(path))) {
			DraftBean bean = (DraftBean) in.readObject();
			bean.filePath = path;
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads a draft file, resolving only the classes that a draft may hold (isAllowedClass) and no proxy class. */
	public static ObjectInputStream newDraftInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!isAllowedClass(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in draft file");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in draft file");
			}
		};
	}

	/** Classes a draft file may hold: the app's own (org.dradelor.videoeditor, com.obsavel.videoeditor), java.util and plain java.lang types, and arrays of them. */
	private static boolean isAllowedClass(String name) {
		String type = name;
		if (type.startsWith("[")) {
			type = type.substring(type.lastIndexOf('[') + 1);
			if (type.length() == 1) {
				return true;
			}
			type = type.substring(1, type.length() - 1);
		}
		return type.startsWith("org.dradelor.videoeditor.") || type.startsWith("com.obsavel.videoeditor.")
				|| type.startsWith("java.util.")
				|| (type.startsWith("java.lang.") && type.indexOf('.', "java.lang.".length()) < 0);
	}
}
