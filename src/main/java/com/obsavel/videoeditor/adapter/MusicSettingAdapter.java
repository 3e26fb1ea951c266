/*
 * Shows a list of materials by name, each with a remove button that opens a confirmation dialog.
 * On confirm, the entry is dropped from the list at once. A background thread then removes the
 * download record and the state map entry, publishes a removal event, and deletes the music file
 * and its history record. getView can also hide or slide items using the drag fields declared at
 * the end of the class.
 */
package com.obsavel.videoeditor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.loader.ThumbnailLoader;
import com.obsavel.videoeditor.database.MusicHistoryDao;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToolMarker;
import com.obsavel.videoeditor.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Holds the material last bound in getView; showRemoveDialog fills it only when it is still
	 * null.
	 */
	private Material currentMaterial = null;
	private Context context;
	/**
	 * Removes the music history record by file path after the file itself is deleted.
	 */
	private MusicHistoryDao fileManager;

	/**
	 * Adapter item click listener
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The position comes from the tag that getView sets on the remove layout.
			int index = (Integer) v.getTag();
			// Only one dialog at a time: a new one opens only if none was created yet or the last
			// one is no longer showing.
			if (dialog == null || dialog.isShowing() == false) {
				showRemoveDialog(index);
			}
		}
	};
	/**
	 * Holds the latest dialog returned by DialogUtils so the click listener can test whether it is
	 * showing.
	 */
	private Dialog dialog = null;

	public ThumbnailLoader thumbnailLoader;

	private List<Material> materialList;

	public MusicSettingAdapter(Context context, List<Material> materialList) {
		inflater = LayoutInflater.from(context);
		thumbnailLoader = new ThumbnailLoader(context);
		this.materialList = materialList;
		this.context = context;
		fileManager = new MusicHistoryDao(context);
	}

	/**
	 * The list is held by reference, so confirmed removals also shrink the caller's list.
	 */
	public void setMaterialList(List<Material> newList) {
		this.materialList = newList;
		this.notifyDataSetChanged();
	}

	/**
	 * materials list
	 */
	private List<Material> materials = new ArrayList<Material>();

	/**
	 * A null list counts as empty.
	 */
	public int getCount() {
		if (null != materialList) {
			return materialList.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int index) {
		return getMaterial(index);
	}

	public long getItemId(int index) {
		return index;
	}

	public Material getMaterial(int index) {
		// No bounds check here; an out-of-range index throws from List.get.
		return materialList.get(index);
	}

	private boolean enabled = true;

	/**
	 * Holds the views of one list item
	 */
	private class ViewHolder {

		RelativeLayout removeLayout;
		TextView nameText;
	}

	/**
	 * get specified view
	 */
	public View getView(final int index, View convertView, ViewGroup parent) {
		// A fresh view and holder are inflated on every call and convertView is not reused, so
		// nothing carries over between positions.
		ViewHolder viewHolder = new ViewHolder();
		View view = inflater.inflate(R.layout.adapter_music_setting_item, null);
		viewHolder.removeLayout = (RelativeLayout) view
				.findViewById(R.id.rl_remove_emoji_setting_item);
		viewHolder.nameText = (TextView) view.findViewById(R.id.tv_material_name);

		if (animate) {
			Logger.logInfo("MusicSettingAdapter", "position == " + index);
			Logger.logInfo("MusicSettingAdapter", "holdPosition == " + holdPosition);
			// With dragging false, the item at holdPosition keeps its space but shows nothing,
			// which leaves a visible gap.
			if (index == holdPosition && !dragging) {
				// hide the item
				viewHolder.removeLayout.setVisibility(View.INVISIBLE);
				viewHolder.nameText.setVisibility(View.INVISIBLE);
			}

			// automatic sorting by sliding animation
			if (moveDirection != -1) {
				// moving backward
				if (moveDirection == 1) {
					if (index > holdPosition) {
						view.startAnimation(createSlideAnimation(0, -slideOffset));
					}
				}
				// moving forward
				else if (moveDirection == 0) {
					if (index < holdPosition) {
						view.startAnimation(createSlideAnimation(0, slideOffset));
					}
				}
			}
		}

		// set the material name and the remove button
		if (null != materialList && materialList.size() > index) {
			currentMaterial = materialList.get(index);
			viewHolder.nameText.setText(currentMaterial.getMaterial_name());

			viewHolder.removeLayout.setTag(index);
			viewHolder.removeLayout.setOnClickListener(itemClickListener);
		}
		return view;
	}

	/**
	 * The message is chosen by material type: types 4, 7, 5 and 1 each pick their own string, and
	 * any other type leaves the message empty.
	 */
	private void showRemoveDialog(final int index) {
		if (null != materialList && index < materialList.size()) {
			if (currentMaterial == null) {
				currentMaterial = materialList.get(index);
			}

			String removeDesctiption = "";
			switch (materialList.get(index).getMaterial_type()) {
				case 4: {
					removeDesctiption = context.getString(
							R.string.setting_remove_audio);
					break;
				}
				case 7: {
					removeDesctiption = context.getString(
							R.string.setting_remove_music);
					break;
				}
				case 5: {
					removeDesctiption = context.getString(
							R.string.theme_remove_confirm);
					break;
				}
				case 1: {
					removeDesctiption = context.getString(
							R.string.emoji_setting_remove_confirm);
					break;
				}

			}

			// The listener passed here does the removal when DialogUtils invokes it.
			dialog = DialogUtils.showTipsDialog(
					context,
					context.getString(R.string.editor_exit_title),
					removeDesctiption,
					true,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The material and its id are read before the list entry is removed
							// below, because the background thread may run after that removal.
							Material material = getMaterial(index);
							final int id = material.getId();

                            // Database and file work runs on a new thread. Any exception is
                            // printed and ends the rest of the steps, so the file or history
                            // record can remain.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        VideoEditorApplication.getInstance().getDownloadTaskManager().database.deleteDownload(id);
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(id));
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove(Integer.valueOf(id));

                                        // notify listeners of the removal
                                        if (material.getMaterial_type() == 3) {
                                            // Type 3 materials publish event 7 and all others
                                            // publish event 2, each with the removed position.
                                            EventBus.getInstance().publish(7, Integer.valueOf(index));
                                        } else {
                                            EventBus.getInstance().publish(2, Integer.valueOf(index));
                                        }

                                        String musicPath = material.getMusicPath();

                                        //----------------delete the music file----------------------
										File musicFile = new File(musicPath);
                                        // The file is deleted only if it exists, and the history
                                        // record is removed by the same path either way.
                                        if (musicFile.exists()) {
                                            musicFile.delete();
                                        }
										//----------------delete the music record------------------
										fileManager.deleteMusicByPath(musicPath);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            ).start();

							// The list entry is removed on the calling thread, with a range check,
							// and the refresh follows at once.
							if(index > -1&& index < materialList.size()) {
								materialList.remove(index);
							}
							MusicSettingAdapter.this.notifyDataSetChanged();
						}
					});
		}
	}

	/**
	 * create animation of translating
	 * 
	 * @param toX
	 *            X offset of ending point
	 * @param toY
	 *            Y offset of ending point
	 * @return
	 */
	public Animation createSlideAnimation(int toX, int toY) {
		// Moves from the view's own position by absolute pixel offsets.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toX,
				Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, toY);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		// Fill-after keeps the view at its end offset once the 100 ms run is over.
		animation.setFillAfter(true);
		animation.setDuration(100);
		// This replaces the interpolator set above, so the slide accelerates without decelerating.
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	/**
	 * Pixel distance getView slides neighbouring items while an item is held.
	 */
	private int slideOffset;

	// The direction of the mobile item is initialized as unmoved forward:0 inverse::1
	private int moveDirection = -1;
	// Whether it is currently only in animation, then true
	private boolean animate = true;
	// Record previous position for each slide
	private int lastPosition = -1;
	// Record the position of the item that is being dragged
	private int holdPosition = -1;
	// Whether to drag an item
	private boolean dragging = false;
	/**
	 * An empty ToolMarker implementation exposed as a public field.
	 */
	public ToolMarker callback = new ToolMarker() {

	};

}
