/*
 * Builds one app-wall ad row in code: an icon, a title over a description, and an install button,
 * laid out side by side inside a backgrounded inner layout. The constructor creates every child
 * view once through buildLayout, and setAdInfo later fills them from an AdInfo. setAdInfo does
 * nothing unless the layout was built, and building is skipped when the context is null. Colors,
 * the button background and string ids are read from SdkPreferences and ResourceIdLookup once, at
 * build time.
 */
package nativesdk.ad.appwall.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.util2.SdkPreferences;
import nativesdk.ad.common.util2.ResourceIdLookup;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;
import nativesdk.ad.common.util.AdUtils;

public class AdItemView extends LinearLayout {
    private LinearLayout rootLayout;
    private BasicLazyLoadImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button installButton;
    private AdInfo adInfo;

    private Context context;
    public AdItemView(Context context) {
        super(context);
        // With a null context no children are built and rootLayout stays null, so setAdInfo then
        // ignores every call.
        if (context == null) return;
        this.context = context;
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        rootLayout = new LinearLayout(context);
        // The inner row fills this view and is inset 5dp vertically and 8dp horizontally, so rows
        // stacked in a list show a gap between their backgrounds.
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlp.topMargin = AdUtils.dpToPx(context, 5f);
        rlp.bottomMargin = AdUtils.dpToPx(context, 5f);
        rlp.leftMargin = AdUtils.dpToPx(context, 8f);
        rlp.rightMargin = AdUtils.dpToPx(context, 8f);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 背景填充色
        rootLayout.setBackgroundResource(ResourceIdLookup.getDrawableId(context, "anative_ad_view", "nativesdk.ad.aw"));
        addView(rootLayout, rlp);

        //Icon layout
        iconView = new BasicLazyLoadImageView(context);
        // The icon is a fixed 60dp square with 10dp above, below and to its left; its width is
        // taken before the weighted columns share what is left.
        LayoutParams iconRl = new LayoutParams(AdUtils.dpToPx(context, 60f), AdUtils.dpToPx(context, 60f));
        iconRl.topMargin = AdUtils.dpToPx(context, 10f);
        iconRl.bottomMargin = AdUtils.dpToPx(context, 10f);
        iconRl.leftMargin = AdUtils.dpToPx(context, 10f);
        rootLayout.addView(iconView, iconRl);

        //title and description layout
        LinearLayout innerLayout = new LinearLayout(context);
        // Zero width plus weight 9 lets this column share the leftover width with the button
        // (weight 4): with 130px left over, the text column gets 90px and the button 40px.
        LayoutParams layoutRl = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutRl.weight = 9;
        layoutRl.setMargins(AdUtils.dpToPx(context, 10f), AdUtils.dpToPx(context, 10f), AdUtils.dpToPx(context, 10f), AdUtils.dpToPx(context, 10f));
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(innerLayout, layoutRl);
        //Title
        titleView = new TextView(context);
        LayoutParams titleRl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleRl.topMargin = 0;
        titleView.setTextSize(14f);
        titleView.setTextColor(SdkPreferences.getMarketStyle(this.context, "ad_title_text_color"));
        // The title is clipped to one line and the description to two, each ending in an ellipsis,
        // which keeps the row height bounded however long the ad text is.
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        innerLayout.addView(titleView, titleRl);
        //Description
        descriptionView = new TextView(context);
        LayoutParams descRl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descRl.topMargin = AdUtils.dpToPx(context, 5f);
        descriptionView.setTextColor(SdkPreferences.getMarketStyle(this.context, "ad_description_text_color"));
        descriptionView.setTextSize(11f);
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        innerLayout.addView(descriptionView, descRl);

        //btn
        installButton = new Button(context);
        LayoutParams btnLayoutParams = new LayoutParams(0,
                AdUtils.dpToPx(context, 40f));
        // The button uses the same zero-width weighting as the text column; it is 40dp tall and
        // sits vertically centered at the right end.
        btnLayoutParams.setMargins(AdUtils.dpToPx(context, 5f), 0, AdUtils.dpToPx(context, 15f), 0);
        btnLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        btnLayoutParams.weight = 4;
        // This is the default label until setAdInfo chooses between install and launch.
        installButton.setText(ResourceIdLookup.getStringId(context, "anative_install", "nativesdk.ad.common"));
        installButton.setMaxLines(1);
        installButton.setTextSize(12f);
        installButton.setTextColor(SdkPreferences.getMarketStyle(this.context, "install_text_color"));
        // The button neither takes focus nor consumes clicks, so touches fall through to the row
        // or its container.
        installButton.setFocusable(false);
        installButton.setClickable(false);
        // The style value is used directly as a drawable resource id.
        int btnBackground = SdkPreferences.getMarketStyle(this.context, "install_text_background_drawable");
        installButton.setBackgroundResource(btnBackground);
        rootLayout.addView(installButton, btnLayoutParams);
    }

    public void setAdInfo(AdInfo info) {
        if (rootLayout != null) {
            adInfo = info;
            iconView.loadUrl(adInfo.iconUrl);
            titleView.setText(info.title);
            descriptionView.setText(info.description);
            // An app already on the device gets a launch label instead of install; the check runs
            // on every bind, so a reused row is relabeled.
            if (AdUtils.isAppInstalled(context, adInfo.packageName)) {
                installButton.setText(ResourceIdLookup.getStringId(context, "anative_launch", "nativesdk.ad.common"));
            } else {
                installButton.setText(ResourceIdLookup.getStringId(context, "anative_install", "nativesdk.ad.common"));
            }
        }
    }
}
