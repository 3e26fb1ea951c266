package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker, doodle, watermark or theme sticker of the project. startTime/endTime are seconds,
 * gVideoStartTime/gVideoEndTime milliseconds; positions and sizes are in the coordinates of the
 * view given by stickerModifyView*.
 */
public class FxStickerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int sort;
	public String path;
	public int resId;
	public String resName;
	public String themeName;
	public float startTime;
	public float endTime;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public float stickerPosX;
	public float stickerPosY;
	public float stickerWidth;
	public float stickerHeight;
	public float stickerRotation;
	public float stickerInitWidth;
	public float stickerInitHeight;
	public float stickerInitRotation;
	public float stickerModifyViewPosX;
	public float stickerModifyViewPosY;
	public float stickerModifyViewWidth;
	public float stickerModifyViewHeight;
	public float configStickerPosX;
	public float configStickerPosY;
	public float configStickerWidth;
	public float configStickerHeight;
	public int[] border;
	public float change_x;
	public float change_y;
	public float[] matrix_value;
	public float rotate_init;
	public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
