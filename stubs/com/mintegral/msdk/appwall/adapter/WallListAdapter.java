// Stand-in for the Mintegral SDK's "You May Like" list adapter: one row per campaign from the offset on (icon, name, description, install button).
package com.mintegral.msdk.appwall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mintegral.msdk.core.common.image.ImageLoadListener;
import com.mintegral.msdk.core.common.image.ImageLoader;
import com.mintegral.msdk.core.entity.CampaignEx;
import com.mintegral.msdk.core.utils.CommonUtils;

import java.util.List;

public class WallListAdapter extends BaseAdapter {
    public interface OnItemClickListener {
        void onItemClick(int position, CampaignEx campaign);
    }

    private final Context context;
    private final List<CampaignEx> list;
    private final int offset;
    private int buttonBackground = android.R.drawable.btn_default;
    private OnItemClickListener listener;

    public WallListAdapter(Context context, List<CampaignEx> list, int offset) {
        this.context = context;
        this.list = list;
        this.offset = offset;
    }

    public void setButtonBackground(int resId) {
        buttonBackground = resId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return Math.max(0, list.size() - offset);
    }

    @Override
    public CampaignEx getItem(int position) {
        return list.get(offset + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CampaignEx campaign = getItem(position);
        int size = CommonUtils.dip2px(context, 48);
        LinearLayout row = new LinearLayout(context);
        final ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        ImageLoader.getInstance(context).load(campaign.getIconUrl(), new ImageLoadListener() {
            @Override
            public void onSuccess(Bitmap bitmap, String url) {
                icon.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String url, String message) {
            }
        });
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(context);
        name.setText(campaign.getAppName());
        texts.addView(name);
        TextView desc = new TextView(context);
        desc.setText(campaign.getAppDesc());
        texts.addView(desc);
        row.addView(texts, new LinearLayout.LayoutParams(0, -2, 1));
        TextView install = new TextView(context);
        install.setText("INSTALL");
        install.setBackgroundResource(buttonBackground);
        row.addView(install);
        row.setOnClickListener(v -> listener.onItemClick(position, campaign));
        return row;
    }
}
