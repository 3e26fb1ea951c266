/*
 * Feeds a list of ads into list rows that show each ad's icon, its title and an install or launch
 * button, and reports a click on either the row or the button to the host fragment. getView
 * inflates or recycles a row and keeps its ViewHolder under a keyed tag, then bindView fills the
 * row and stores a click number in the row's plain tag. The style value is fixed at construction.
 * It picks both the sizes that ViewHolder applies once per inflated row and the offset of that
 * click number.
 */
package app.ads.appwall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import nativesdk.ad.common.util.AdUtils;
import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;
import nativesdk.ad.common.util2.ResourceIdLookup;
import nativesdk.ad.common.util2.SdkPreferences;

public class AdListAdapter extends BaseAdapter {
    private Context context;
    private BaseAppWallFragment host;
    private List<AdInfo> items;
    private int style;

    public AdListAdapter(Context context, BaseAppWallFragment host, List<AdInfo> items, int style) {
        this.context = context;
        this.host = host;
        this.items = items;
        this.style = style;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceIdLookup.getLayoutId(context, "anative_item_header_layout", "nativesdk.ad.aw"), null);
            holder = new ViewHolder(convertView);
            // The holder goes under a keyed tag, with the layout resource id as the key, because
            // bindView writes the click number into the plain tag of this same view.
            convertView.setTag(ResourceIdLookup.getLayoutId(context, "anative_item_header_layout", "nativesdk.ad.aw"), holder);
        } else {
            holder = (ViewHolder) convertView.getTag(ResourceIdLookup.getLayoutId(context, "anative_item_header_layout", "nativesdk.ad.aw"));
        }

        bindView(holder, position);
        return convertView;
    }

    private void bindView(ViewHolder holder, final int position) {
        final AdInfo ad = items.get(position);

        // A null entry binds nothing, so a recycled row keeps the previous ad's text, icon and
        // click handler.
        if (ad != null) {
            holder.icon.loadUrl(ad.iconUrl);
            holder.title.setText(ad.title);
            // The click number is one-based and shifted by 6 for style 1: position 2 gives 3 under
            // style 0 and 9 under style 1. Other styles leave whatever tag the view already had.
            if (style == 0) {
                holder.itemView.setTag(position + 1);
            } else if (style == 1) {
                holder.itemView.setTag(position + 1 + 6);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The source type comes from this package's own AdUtils, not the imported SDK
                    // class. It is combined with the host's ad count and the row's click number
                    // into the key passed with the click.
                    int source = app.ads.appwall.AdUtils.getAdSourceType(host);
                    host.handleAdClick(ad, AdUtils.buildPageKey(source, host.getAdCount(), (Integer)v.getTag()), "apx");

                }
            });

            // Ads whose package is already on the device get a launch label, and the rest get an
            // install label.
            if (AdUtils.isAppInstalled(context, ad.packageName)) {
                holder.installButton.setText(ResourceIdLookup.getStringId(context, "anative_launch", "nativesdk.ad.common"));
            } else {
                holder.installButton.setText(ResourceIdLookup.getStringId(context, "anative_install", "nativesdk.ad.common"));
            }
        }
    }

    public class ViewHolder {
        View itemView;
        BasicLazyLoadImageView icon;
        TextView title;
        Button installButton;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            this.icon = (BasicLazyLoadImageView) this.itemView.findViewById(ResourceIdLookup.getViewId(context, "anative_iv_icon", "nativesdk.ad.aw"));
            this.title = (TextView) this.itemView.findViewById(ResourceIdLookup.getViewId(context, "anative_tv_title", "nativesdk.ad.aw"));
            this.title.setTextColor(SdkPreferences.getMarketStyle(context, "ad_title_text_color"));
            this.installButton = (Button) this.itemView.findViewById(ResourceIdLookup.getViewId(context, "anative_btn_install", "nativesdk.ad.aw"));
            this.installButton.setTextColor(SdkPreferences.getMarketStyle(context, "install_text_color"));
            this.installButton.setText(ResourceIdLookup.getStringId(context, "anative_install", "nativesdk.ad.common"));
            this.installButton.setMaxLines(1);
            int installTextBg = SdkPreferences.getMarketStyle(context, "install_text_background_drawable");
            this.installButton.setBackgroundResource(installTextBg);
            // The button forwards its click to the row, so both run the same ad click handler with
            // the row's tag.
            this.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewHolder.this.itemView.performClick();
                }
            });
            // These layout params are edited in place right after inflation, before the row is
            // first laid out. Style 1 gives a 60dp icon and a 60x25dp button, style 0 gives an
            // 86dp icon and an 80x34dp button, and any other style keeps the XML sizes.
            ViewGroup.LayoutParams layoutParams = this.icon.getLayoutParams();
            ViewGroup.LayoutParams layoutParams2 = this.installButton.getLayoutParams();
            if (style == 1) {
                layoutParams.width = AdUtils.dpToPx(context, 60);
                layoutParams.height = AdUtils.dpToPx(context, 60);
                this.installButton.setTextSize(10);
                layoutParams2.width = AdUtils.dpToPx(context, 60);
                layoutParams2.height = AdUtils.dpToPx(context, 25);
            } else if (style == 0) {
                layoutParams.width = AdUtils.dpToPx(context, 86);
                layoutParams.height = AdUtils.dpToPx(context, 86);
                this.installButton.setTextSize(12);
                layoutParams2.width = AdUtils.dpToPx(context, 80);
                layoutParams2.height = AdUtils.dpToPx(context, 34);
            }
        }
    }
}
