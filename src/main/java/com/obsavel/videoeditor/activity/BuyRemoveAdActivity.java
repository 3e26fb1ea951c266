/*
 * Screen for buying or restoring the in-app item that turns ads off. The price button and the
 * restore menu action both hand the work to IabManager with a Handler callback. On success each
 * path sets VideoEditorApplication.adsDisabled, relabels the button as purchased and publishes
 * event 19 on EventBus. A purchase result can also arrive through onActivityResult, which parses
 * the returned JSON. When the network or Google Play is unavailable, a shared connection-failure
 * dialog is shown instead.
 */
package com.obsavel.videoeditor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.obsavel.iab.IabManager;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.event.EventBus;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DialogUtils;
import com.obsavel.videoeditor.util.DeviceUtil;

import org.json.JSONObject;

public class BuyRemoveAdActivity extends BaseAppCompatActivity{

    private Toolbar toolbar;
    private TextView buyButton;
    private Dialog dialog;
    private ImageView removeAdImage;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Guards the one-time image sizing in onWindowFocusChanged.
     */
    private boolean layoutAdjusted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_remove_ad);
        context = this;
        setupViews();
    }

    private void setupViews(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting_purchase));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        removeAdImage = (ImageView)findViewById(R.id.iv_remove_ad);
        buyButton = (TextView)findViewById(R.id.tv_vip_buy);
        
        // Label priority: the purchased text if ads are already off, else the store price, else
        // the fixed US$1.99 while the price is still empty.
        if (VideoEditorApplication.adsDisabled) {
            buyButton.setText(getString(R.string.remove_ads_purchased));
        } else {
            if(IabManager.getInstance().skuPrice.equals("")) {
                buyButton.setText("US$1.99");
            } else {
                buyButton.setText(IabManager.getInstance().skuPrice);
            }
        }

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "PURCHASE_CLICK_PURCHASE");

                // Availability is checked before ownership, so an offline user who already owns
                // the item still sees the connection dialog.
                if (!DeviceUtil.isNetworkAvailable(context) || !VideoEditorApplication.isGooglePlayAvailable()) {
                    showInitiateWindow();
                    return;
                }
                if (VideoEditorApplication.adsDisabled) {
                    return;
                }
                IabManager.getInstance().launchPurchase(BuyRemoveAdActivity.this, new Handler() {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        Logger.logDebug("googleplay", msg.what + "");
                        boolean isPurcheased = false;
                        // Success is not read from msg.what; the item counts as bought only when
                        // the SKU that IabManager loads equals the item id.
                        isPurcheased = IabManager.getInstance().loadSku(BuyRemoveAdActivity.this, "gallery.remove.ads").equals("gallery.remove.ads");
                        if (isPurcheased) {
                            VideoEditorApplication.adsDisabled = true;
                            buyButton.setText(getString(R.string.remove_ads_purchased));
                            MobclickAgent.onEvent(context, "PURCHASE_RESTORE_SUCCESS");
                            ToastUtil.showToastGravity(context.getString(R.string.remove_ads_checking_succeed), Toast.LENGTH_LONG);
                            EventBus.getInstance().publish(19, null);
                        }
                        // Code 1001 opens the connection dialog whether or not the ownership check
                        // above passed.
                        if (msg.what == 1001) {
                            showInitiateWindow();
                        }
                    }
                }, "gallery.remove.ads");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_buy_remove_ad_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home goes through onBackPressed, which only finishes.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_recover_buy) {
            MobclickAgent.onEvent(context, "PURCHASE_CLICK_RESTORE");

            // Restore runs only when the store is reachable and ads are still on; if ads are
            // already off, the item shows nothing.
            if (DeviceUtil.isNetworkAvailable(context) && VideoEditorApplication.isGooglePlayAvailable()) {
                if (!VideoEditorApplication.adsDisabled) {
                    progressDialog = ProgressDialog.show(context, "",
                            getString(R.string.remove_ads_checking));
                    IabManager.getInstance().checkPurchasedItems(
                            new Handler() {
                                @Override
                                public void handleMessage(android.os.Message msg) {
                                    super.handleMessage(msg);
                                    // The progress dialog is dismissed first on every reply, so it
                                    // never outlives the check.
                                    if (progressDialog != null) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                    // 0 means restored, and the SKU is saved so that later loadSku
                                    // calls find it. 1 shows a failure toast, and any other code
                                    // is ignored.
                                    switch (msg.what) {
                                        case 0:
                                            MobclickAgent.onEvent(context, "PURCHASE_RESTORE_SUCCESS");
                                            buyButton.setText(getString(R.string.remove_ads_purchased));
                                            IabManager.getInstance().saveSku("gallery.remove.ads");
                                            VideoEditorApplication.adsDisabled = true;
                                            ToastUtil.showToastGravity(context.getString(R.string.remove_ads_checking_succeed), Toast.LENGTH_LONG);
                                            EventBus.getInstance().publish(19, null);
                                            break;
                                        case 1:
                                            ToastUtil.showToastGravity(context.getString(R.string.remove_ads_checking_failed), Toast.LENGTH_LONG);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                }
            } else {
                showInitiateWindow();
            }
        }
        // The restore item and any other unhandled item also reach the superclass; home has
        // already returned true.
        return super.onOptionsItemSelected(item);
    }

    private void showInitiateWindow() {
        MobclickAgent.onEvent(context, "PURCHASE_SHOW_INITIATE_WINDOW");
        // Built once and reused, so repeated failures show the same dialog instead of stacking new
        // ones.
        if (dialog == null) {
            dialog = DialogUtils.showGoogleConnFailDialog(context, true, null, null, null);
        }
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        BuyRemoveAdActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!layoutAdjusted) {
            // Size the image once and place it below the toolbar
            layoutAdjusted = true;
            // Toolbar height is known only after layout, which is why this waits for window focus.
            // The image becomes a square as wide as the screen, e.g. 1080 x 1080 on a
            // 1080-pixel-wide screen, pushed down by the toolbar height.
            int toolbarHeight = toolbar.getHeight();
            int imageSize = VideoEditorApplication.screenWidth;
            // New params carry no layout rules, so the top margin alone keeps the image clear of
            // the toolbar.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageSize);
            layoutParams.topMargin = toolbarHeight;
            removeAdImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is handled, and only with RESULT_OK; other result codes change
        // nothing.
        if (requestCode == 10001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data
                    .getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                try {
                    // The purchase data is JSON. A matching productId saves the SKU and takes the
                    // same success steps as a restore. A parse failure is caught, logged to
                    // analytics as a failed purchase and shown as a toast.
                    JSONObject jo = new JSONObject(purchaseData);
                    if (jo.getString("productId")
                            .equals("gallery.remove.ads")) {
                        Logger.logDebug("test", "========购买成功========");
                        buyButton.setText(getString(R.string.remove_ads_purchased));
                        IabManager.getInstance().saveSku("gallery.remove.ads");
                        VideoEditorApplication.adsDisabled = true;
                        MobclickAgent.onEvent(context, "PURCHASE_PURCHASE_SUCCESS");
                        EventBus.getInstance().publish(19, null);
                    } else {
                        Logger.logDebug("test", "========Failed to purchase========");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logDebug("test", "====e====Failed to purchase========");
                    MobclickAgent.onEvent(context, "PURCHASE_PURCHASE_FAIL");
                    ToastUtil.showToastGravity(context.getString(R.string.gp_purchase_fail_tips), Toast.LENGTH_LONG);
                }
            }
        }
    }
}
