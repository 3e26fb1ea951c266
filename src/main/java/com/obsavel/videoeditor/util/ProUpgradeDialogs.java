/*
 * Shows two tip dialogs through DialogUtils.showTipsDialog: one offers the pro purchase, the other
 * asks the user to update the app from a store. Each records an analytics event when its confirm
 * button is clicked. After showing, each relabels the confirm button and recolors the cancel
 * button by looking them up in the returned dialog, so the dialog layout must contain bt_dialog_ok
 * and bt_dialog_cancel.
 */
package com.obsavel.videoeditor.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import hl.productor.fxlib.FxConfig;

public class ProUpgradeDialogs {
    public static void showBuyProDialog(final Context context)
	{
		String tips = context.getString(R.string.buy_pro_tip_content_new);
        // The GPU-rendering paragraph goes between the base tip and the watermark paragraph, and
        // only while GPU rendering is enabled.
        if(FxConfig.enableGpuRender) {
            tips += context.getString(R.string.buy_pro_tip_content_new_2);
        }
        tips += context.getString(R.string.buy_pro_tip_content_new_water);
		Dialog dialog = DialogUtils.showTipsDialog(context,
                context.getString(R.string.setting_pay),
                tips, true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_PRO_BUY");
                // The purchase screen receives a fixed tracking parameter string that is already
                // URL-encoded.
                VideoEditorApplication.openProPurchase(context, "utm_source%3Dvideoshow%2520main%2520Sticker%2520Shop%26utm_medium%3Dbanner%26utm_term%3Dvideoshowapp%2520sticker%2520shop%26utm_content%3Dvideoshowapp%2520for%2520videoshow%2520main%2520Sticker%2520Shop%26utm_campaign%3Dvideoshowapp%2520sticker%2520shop");
            }
        });

		Button ok_button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
		ok_button.setText(R.string.setting_purchase);

		Button cancel_button = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
		cancel_button.setTextColor(context.getResources().getColor(
                R.color.bt_dialog_cancel_color));
	}

    public static void showUpdateDialog(final Context context) {
        Dialog dialog = DialogUtils.showTipsDialog(context,
                context.getString(R.string.material_updtae_state),
                context.getString(R.string.app_update_to_use_the_theme),
                true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(context, "MATERIALACTIVITY_CLICK_UPDATE_APP");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // For the zh-CN language a market URI with this package name is used. Otherwise
                // the store app's asset browser is targeted directly with googlePlayUrl when that
                // store is available, with the market URI as the fallback.
                if (VideoEditorApplication.language.equals("zh-CN")) {
                    intent.setData(Uri.parse("market://details?id="
                            + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                } else {
                    if (VideoEditorApplication.isGooglePlayAvailable()) {
                        intent.setClassName("com.android.vending",
                                "com.android.vending.AssetBrowserActivity");
                        intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                    } else {
                        intent.setData(Uri.parse("market://details?id="
                                + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
                    }
                }
                // If no installed activity can handle the intent, the explicit component is
                // dropped and googlePlayUrl is opened as a plain view intent, so any handler for
                // that URL can take it.
                if (intent.resolveActivity(context.getPackageManager()) == null) {
                    intent.setComponent(null);
                    intent.setData(Uri.parse(VideoEditorApplication.googlePlayUrl));
                }
                context.startActivity(intent);
            }
        });
        Button ok_button = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok_button.setText(R.string.material_updtae_state);

        Button cancel_button = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        cancel_button.setTextColor(context.getResources().getColor(
                R.color.bt_dialog_cancel_color));

    }
}
