package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A text overlay of the project. startTime/endTime are seconds on the timeline, start_time/
 * end_time the milliseconds of old per-clip texts; offsets and sizes are in the coordinates of
 * the view given by textModifyView*.
 */
public class TextEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int TextId;
	public String id;
	public int sort;
	public String title;
	public float size;
	public int color;
	public String font_type;
	public float offset_x;
	public float offset_y;
	public float local_x;
	public float local_y;
	public float rotate;
	public float rotate_rest;
	public float rotate_init;
	public float rotate_degrees;
	public float scale_sx;
	public float scale_sy;
	public float[] matrix_value;
	public float[] points;
	public float change_x;
	public float change_y;
	public int[] border;
	public int mode;
	public boolean isRelText;
	public boolean isNotOpgl;

	public float startTime;
	public float endTime;
	public int start_time;
	public int end_time;
	public int gVideoStartTime;
	public int gVideoEndTime;
	public float from_x;
	public float end_x;

	public int text_width;
	public int text_height;
	public int cellWidth;
	public int cellHeight;
	public int bmp_w;
	public int bmp_h;
	public int savebmp_w;
	public int savebmp_h;
	public float saveoffset_x;
	public float saveoffset_y;
	public float freeTextSize;
	public String[] texts;
	public int tempH;
	public int hightLines;
	public String png_path;

	public int display_width;
	public int displaye_height;
	public int screen_width;
	public int screen_height;
	public int video_width;
	public int video_height;
	public float textModifyViewPosX;
	public float textModifyViewPosY;
	public float textModifyViewWidth;
	public float textModifyViewHeight;
	public float config_offset_x;
	public float config_offset_y;
	public float config_size;

	public ArrayList<FxMoveDragEntity> moveDragList = new ArrayList<FxMoveDragEntity>();
}
