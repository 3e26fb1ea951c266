/*
 * Shows image groups in an expandable list with pinned group headers, where each child row holds
 * up to three thumbnails. The adapter and the caller share selection state on the model objects.
 * ImageDetail.rank marks one image as selected (1) or not (0). ImageInfo.locked counts a group's
 * selected images, and ImageInfo.hidden is 1 when the whole group is selected. Taps on an image or
 * a group header change that state, call notifyDataSetChanged to redraw, and post a Message to the
 * handler. The message's what is 1 when an image becomes selected, 2 when it is deselected, and 3
 * when a whole group is toggled.
 */
package com.obsavel.album.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavel.album.common.AppConfig;
import com.obsavel.album.model.ImageDetail;
import com.obsavel.album.model.ImageInfo;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.DensityUtil;
import com.obsavel.videoeditor.view.PinnedHeaderExpandableListView;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ChooseImageExpandableAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {
    private List<ImageInfo> groups;
    public ImageOptions displayOptions;
    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private PinnedHeaderExpandableListView listView;
    private int columnCount = 3;
    private Drawable unchooseDrawable;
    private Drawable chooseDrawable;
    private RelativeLayout.LayoutParams leftLayoutParams;
    private RelativeLayout.LayoutParams centerLayoutParams;
    private RelativeLayout.LayoutParams rightLayoutParams;
    private int topOffset = 0;
    private int itemSize;

    /**
     * On ACTION_DOWN this listener adds the touch Y to the row's Y. A press whose result is not
     * below topOffset makes the cell non-clickable for that gesture, so itemClickListener does not
     * run. For example, a row at y -40 touched at 60 gives 20, and with topOffset 50 the tap is
     * ignored. It returns false so normal touch and click handling still proceeds.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The cell's tag holds its image index, and the row root is stored under the key
                // R.id.rl_item plus that index, as set in getChildView.
                View view = (View) v.getTag((Integer) v.getTag() + R.id.rl_item);
                float top = event.getY();
                if ((view.getY() + top) > topOffset) {
                    v.setClickable(true);
                } else {
                    v.setClickable(false);
                }
            }
            return false;
        }
    };

    /**
     * Flips one image's rank and moves the group's locked count up or down by one. It reads the
     * image and its group from the keyed tags that getChildView set on the cell.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = new Message();
            int position = (Integer) v.getTag();
            ImageInfo imageInfo = (ImageInfo) v.getTag(R.id.tv_title + position);
            ImageDetail imageDetail = (ImageDetail) v.getTag(R.id.iv_icon + position);
            if (imageDetail.rank == 0) {
                imageDetail.rank = 1;
                imageInfo.locked = imageInfo.locked + 1;
                message.what = 1;
            } else {
                imageDetail.rank = 0;
                imageInfo.locked = imageInfo.locked - 1;
                message.what = 2;
            }
            // The group flag follows the count: in a group of 5 with 4 selected, selecting the
            // fifth makes locked 5, so hidden becomes 1. Deselecting any image sets it back to 0.
            if (imageInfo.locked == imageInfo.pictureCount) {
                imageInfo.hidden = 1;
            } else {
                imageInfo.hidden = 0;
            }
            message.obj = imageDetail;
            handler.sendMessage(message);
            notifyDataSetChanged();
        }
    };

    /**
     * Header tap: selecting sets locked to pictureCount and deselecting sets it to 0.
     * updateChildrenSelect must run after hidden changes because it copies hidden onto every
     * image's rank.
     */
    private View.OnClickListener groupSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int groupPosition = (int) v.getTag();
            ImageInfo imageInfo = groups.get(groupPosition);
            if (imageInfo.hidden == 0) {
                imageInfo.hidden = 1;
                imageInfo.locked = imageInfo.pictureCount;
            } else {
                imageInfo.hidden = 0;
                imageInfo.locked = 0;
            }
            updateChildrenSelect(imageInfo);
            notifyDataSetChanged();
            Message message = new Message();
            message.what = 3;
            message.obj = imageInfo;
            handler.sendMessage(message);
        }
    };

    public ChooseImageExpandableAdapter(List<ImageInfo> groups, Context context, Handler handler, PinnedHeaderExpandableListView listView) {
        this.groups = groups;
        this.context = context;
        this.handler = handler;
        this.listView = listView;
        inflater = LayoutInflater.from(this.context);
        unchooseDrawable = context.getResources().getDrawable(R.drawable.btn_list_unchoose);
        unchooseDrawable.setBounds(0, 0, unchooseDrawable.getIntrinsicWidth(), unchooseDrawable.getIntrinsicHeight());
        chooseDrawable = context.getResources().getDrawable(R.drawable.btn_list_choose);
        chooseDrawable.setBounds(0, 0, chooseDrawable.getIntrinsicWidth(), chooseDrawable.getIntrinsicHeight());

        // Cell width is the screen width minus four 10dp gaps, split three ways. On a 1080px
        // screen at density 3, 10dp is 30px, so the width is (1080 - 120) / 3 = 320.
        int width = Math.round((VideoEditorApplication.screenWidth - DensityUtil.dip2px(context, 10.0F) * 4) / 3);
        // All three cells share that square size and are pinned left, center and right inside the
        // row.
        leftLayoutParams = new RelativeLayout.LayoutParams(width, width);
        leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        centerLayoutParams = new RelativeLayout.LayoutParams(width, width);
        centerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rightLayoutParams = new RelativeLayout.LayoutParams(width, width);
        rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Thumbnails are decoded at half of a third of the screen width less 2dp. At 1080px with
        // 2dp = 6px, itemSize is 358, so images load at 179x179 in RGB_565, with the same drawable
        // for loading and failure.
        itemSize = (AppConfig.screenWidth - org.xutils.common.util.DensityUtil.dip2px(2.0F)) / columnCount;
        displayOptions = new ImageOptions.Builder()
                .setSize(itemSize / 2, itemSize / 2)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setCrop(true)
                .setUseMemCache(true)
                .setConfig(Bitmap.Config.RGB_565).setLoadingDrawableId(R.drawable.default_back).setFailureDrawableId(R.drawable.default_back).build();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the group's image list directly with the given childPosition.
        return groups.get(groupPosition).images.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * A fresh view is inflated on every call and convertView is not reused. Row 0 uses the top
     * layout. Row n shows images 3n, 3n+1 and 3n+2.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View convertView2;
        if (childPosition == 0) {
            convertView2 = createTopChildView();
        } else {
            convertView2 = createChildView();
        }
        RelativeLayout rl_root = (RelativeLayout) convertView2.findViewById(R.id.rl_item);

        RelativeLayout rl_left = (RelativeLayout) convertView2.findViewById(R.id.rl_left_item);
        ImageView left_icon = (ImageView) convertView2.findViewById(R.id.iv_left_icon);
        ImageView left_select_icon = (ImageView) convertView2.findViewById(R.id.iv_left_select);

        RelativeLayout rl_center = (RelativeLayout) convertView2.findViewById(R.id.rl_center_item);
        ImageView center_icon = (ImageView) convertView2.findViewById(R.id.iv_center_icon);
        ImageView center_select_icon = (ImageView) convertView2.findViewById(R.id.iv_center_select);

        RelativeLayout rl_right = (RelativeLayout) convertView2.findViewById(R.id.rl_right_item);
        ImageView right_icon = (ImageView) convertView2.findViewById(R.id.iv_right_icon);
        ImageView right_select_icon = (ImageView) convertView2.findViewById(R.id.iv_right_select);

        rl_left.setLayoutParams(leftLayoutParams);
        rl_center.setLayoutParams(centerLayoutParams);
        rl_right.setLayoutParams(rightLayoutParams);

        ImageInfo imageInfo = groups.get(groupPosition);
        if (imageInfo != null) {
            int leftPosition = childPosition * 3;
            int centerPosition = leftPosition + 1;
            int rightPosition = leftPosition + 2;
            ImageDetail imageDetail = imageInfo.images.get(leftPosition);
            x.image().bind(left_icon, imageDetail.path, this.displayOptions);
            // The plain tag is the image index. Keyed tags use R.id constants plus that index,
            // which gives each cell distinct keys for its group, image and row root.
            rl_left.setTag(leftPosition);
            rl_left.setTag(R.id.tv_title + leftPosition, imageInfo);
            rl_left.setTag(R.id.iv_icon + leftPosition, imageDetail);
            rl_left.setTag(R.id.rl_item + leftPosition, rl_root);
            rl_left.setOnClickListener(itemClickListener);
            rl_left.setOnTouchListener(itemTouchListener);
            if (imageDetail.rank == 0) {
                left_select_icon.setImageResource(R.drawable.ic_unselected);
            } else {
                left_select_icon.setImageResource(R.drawable.ic_check);
            }

            // Later cells are hidden when their index is past the last picture. With pictureCount
            // 7, row 2 has left index 6 and center index 7 > 6, so the center and right cells are
            // GONE and only the left one shows.
            if (centerPosition > imageInfo.pictureCount - 1) {
                rl_center.setVisibility(View.GONE);
                rl_right.setVisibility(View.GONE);
            } else {
                rl_center.setVisibility(View.VISIBLE);
                imageDetail = imageInfo.images.get(centerPosition);
                x.image().bind(center_icon, imageDetail.path, this.displayOptions);
                rl_center.setTag(centerPosition);
                rl_center.setTag(R.id.tv_title + centerPosition, imageInfo);
                rl_center.setTag(R.id.iv_icon + centerPosition, imageDetail);
                rl_center.setTag(R.id.rl_item + centerPosition, rl_root);
                rl_center.setOnClickListener(itemClickListener);
                rl_center.setOnTouchListener(itemTouchListener);
                if (imageDetail.rank == 0) {
                    center_select_icon.setImageResource(R.drawable.ic_unselected);
                } else {
                    center_select_icon.setImageResource(R.drawable.ic_check);
                }

                // Reached only when the center cell exists. With pictureCount 8, row 2 shows
                // indexes 6 and 7 and hides the right cell at 8.
                if (rightPosition > imageInfo.pictureCount - 1) {
                    rl_right.setVisibility(View.GONE);
                } else {
                    rl_right.setVisibility(View.VISIBLE);
                    imageDetail = imageInfo.images.get(rightPosition);
                    x.image().bind(right_icon, imageDetail.path, this.displayOptions);
                    rl_right.setTag(rightPosition);
                    rl_right.setTag(R.id.tv_title + rightPosition, imageInfo);
                    rl_right.setTag(R.id.iv_icon + rightPosition, imageDetail);
                    rl_right.setTag(R.id.rl_item + rightPosition, rl_root);
                    rl_right.setOnClickListener(itemClickListener);
                    rl_right.setOnTouchListener(itemTouchListener);

                    if (imageDetail.rank == 0) {
                        right_select_icon.setImageResource(R.drawable.ic_unselected);
                    } else {
                        right_select_icon.setImageResource(R.drawable.ic_check);
                    }
                }
            }
        }
        return convertView2;
    }

    /**
     * Sets every image's rank to the group's hidden value, which makes per-image state match a
     * whole-group select or clear.
     */
    private void updateChildrenSelect(ImageInfo imageInfo) {
        for (ImageDetail imageDetail : imageInfo.images) {
            if (imageInfo.hidden == 1) {
                imageDetail.rank = 1;
            } else {
                imageDetail.rank = 0;
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows are the picture count divided by three, rounded up: 7 gives 3, 6 gives 2 and 0
        // gives 0.
        int count = groups.get(groupPosition).pictureCount;
        if (count % 3 == 0) {
            return count / 3;
        }
        return (count / 3) + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group views, unlike child views, reuse convertView.
        if (convertView == null) {
            convertView = createGroupView();
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.groupIcon);
        TextView textView = (TextView) convertView.findViewById(R.id.groupto);
        TextView select = (TextView) convertView.findViewById(R.id.tv_select);
        // The arrow points up while the group is expanded and down while it is collapsed.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.btn_list_up);
        } else {
            imageView.setImageResource(R.drawable.btn_list_down);
        }
        ImageInfo imageInfo = groups.get(groupPosition);
        if (imageInfo != null) {
            textView.setText(imageInfo.displayName);
            if (imageInfo.hidden == 0) {
                select.setCompoundDrawables(null, null, unchooseDrawable, null);
            } else {
                select.setCompoundDrawables(null, null, chooseDrawable, null);
            }
            // When any image is selected, the label shows the selection text followed by the
            // count, in the main color. Otherwise it shows the total picture count in gray.
            if (imageInfo.locked > 0) {
                select.setTextColor(context.getResources().getColor(R.color.main_color));
                select.setText(context.getResources().getString(R.string.image_compress_select_text) + imageInfo.locked);
            } else {
                select.setTextColor(context.getResources().getColor(R.color.gray_light_4));
                select.setText("" + imageInfo.pictureCount);
            }
            // The group position is stored as the tag so groupSelectClickListener can find the
            // group.
            select.setTag(groupPosition);
            select.setOnClickListener(groupSelectClickListener);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View createTopChildView() {
        View view = inflater.inflate(R.layout.item_choose_image_child_top, null);
        return view;
    }

    private View createChildView() {
        View view = inflater.inflate(R.layout.item_choose_image_child, null);
        return view;
    }

    private View createGroupView() {
        View view = inflater.inflate(R.layout.item_choose_image_group, null);
        return view;
    }

    /**
     * The pinned header view reads these values. The last row of a group returns 2 so the next
     * group's header can push this one up. The header row of a collapsed group (childPosition -1)
     * returns 0. A negative group position also returns 0.
     */
    @Override
    public int getPinnedHeaderType(int groupPosition, int childPosition) {
        // 2: pushed up, 1: visible, 0: gone
        if (groupPosition >= 0) {
            if (childPosition == this.getChildrenCount(groupPosition) - 1) {
                return 2;
            } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 0;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int groupPosition, int childPosition, int alpha) {
        ImageInfo groupData = groups.get(groupPosition);
        TextView textView = (TextView) header.findViewById(R.id.groupto);
        textView.setText(groupData.displayName);

        ImageView imageView = (ImageView) header.findViewById(R.id.groupIcon);
        if (this.getPinnedHeaderState(groupPosition) == 0) {
            imageView.setImageResource(R.drawable.btn_list_down);
        } else {
            imageView.setImageResource(R.drawable.btn_list_up);
        }

        TextView select = (TextView) header.findViewById(R.id.tv_select);
        if (groupData.hidden == 0) {
            select.setCompoundDrawables(null, null, unchooseDrawable, null);
        } else {
            select.setCompoundDrawables(null, null, chooseDrawable, null);
        }
        if (groupData.locked > 0) {
            select.setTextColor(context.getResources().getColor(R.color.main_color));
            select.setText(context.getResources().getString(R.string.image_compress_select_text) + groupData.locked);
        } else {
            select.setTextColor(context.getResources().getColor(R.color.gray_light_4));
            select.setText("" + groupData.pictureCount);
        }
    }

    /**
     * Pinned-header state per group position, written by the list view through
     * setPinnedHeaderState. Groups never written read as 0.
     */
    private SparseIntArray checkedStates = new SparseIntArray();

    @Override
    public void setPinnedHeaderState(int groupPosition, int state) {
        checkedStates.put(groupPosition, state);
    }

    @Override
    public int getPinnedHeaderState(int groupPosition) {
        if (checkedStates.indexOfKey(groupPosition) >= 0) {
            return checkedStates.get(groupPosition);
        }
        return 0;
    }

    /**
     * Runs the same flip, child update, redraw and what-3 message as a tap on the header label,
     * but is called by position through the pinned-header interface.
     */
    @Override
    public void toggleGroupSelect(int groupPosition) {
        ImageInfo imageInfo = groups.get(groupPosition);
        if (imageInfo.hidden == 0) {
            imageInfo.hidden = 1;
            imageInfo.locked = imageInfo.pictureCount;
        } else {
            imageInfo.hidden = 0;
            imageInfo.locked = 0;
        }
        updateChildrenSelect(imageInfo);
        notifyDataSetChanged();
        Message message = new Message();
        message.what = 3;
        message.obj = imageInfo;
        handler.sendMessage(message);
    }

    /**
     * Sets the threshold used by itemTouchListener. It is 0 until set.
     */
    public void setTopOffset(int offset) {
        topOffset = offset;
    }

    //全选
    public void selectAll(boolean isSelect) {
        // Only groups whose flag differs from the target are rewritten. When selecting, a group
        // with 3 of 10 chosen becomes 10 of 10 with every rank set to 1. No handler message is
        // sent here, unlike the per-group toggles.
        for (ImageInfo imageInfo : groups) {
            if (isSelect) {
                if (imageInfo.hidden == 0) {
                    imageInfo.hidden = 1;
                    imageInfo.locked = imageInfo.pictureCount;
                    updateChildrenSelect(imageInfo);
                }
            } else {
                if (imageInfo.hidden == 1) {
                    imageInfo.hidden = 0;
                    imageInfo.locked = 0;
                    updateChildrenSelect(imageInfo);
                }
            }
        }
        notifyDataSetChanged();
    }
}
