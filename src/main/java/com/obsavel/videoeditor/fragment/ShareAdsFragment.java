/*
 * Shows one native ad on a share screen, taken from the first of three ad sources whose singleton
 * reports a loaded ad: FaceBookNativeAdForShare, then BaiduNativeAdForShare, then BatMobiForShare.
 * onCreateView picks the layout with the same first check, and onViewCreated looks up the views
 * and builds image options in initViews before showAds binds the chosen ad. The Facebook path
 * inflates its own item layout into adContainer, while the other two paths fill the views found in
 * initViews. If the Baidu or BatMobi branch yields no ad, or no source is loaded, the fragment's
 * root view is set to GONE.
 */
package com.obsavel.videoeditor.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.e_2;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.mnt.Ad;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdUtil;
import com.obsavel.videoeditor.ads.BaiduNativeAdForShare;
import com.obsavel.videoeditor.ads.BatMobiForShare;
import com.obsavel.videoeditor.ads.FaceBookNativeAdForShare;
import com.obsavel.videoeditor.tool.Logger;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareAdsFragment extends Fragment {
    /**
     * Looked up in initViews. showFacebookAd adds its AdChoicesView to a different container, the
     * one found inside its own inflated item layout.
     */
    public LinearLayout adChoicesLayout;
    private Button installButton;
    private ImageView bigAdImage, appIcon;
    private TextView appDescription, appName;
    /**
     * Every ad branch registers this container with its ad. showFacebookAd also replaces all of
     * its children.
     */
    private RelativeLayout adContainer;//广告父容器
    /**
     * Both are built in initViews. placeholderOptions uses the exit_empty_photo drawable, and
     * showBatMobiAd loads both of its images with it.
     */
    private DisplayImageOptions displayOptions, placeholderOptions;

    public ShareAdsFragment() {
    }

    /**
     * Attaches an empty Bundle, so getArguments() returns a non-null value even though no
     * parameters are passed.
     */
    public static ShareAdsFragment newInstance() {
        Logger.logInfo("ADSShare", "ShareAdsFragment.newInstance is Called~");
        ShareAdsFragment fragment = new ShareAdsFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfo("ADSShare", "ShareAdsFragment.onCreate is Called~");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logInfo("ADSShare", "ShareAdsFragment.onViewCreateView is Called~");
        View view;
        // Makes the same first check as showAds, so the Facebook layout is inflated exactly when
        // showAds takes the Facebook branch, as long as the loaded state does not change between
        // the two calls.
        if (FaceBookNativeAdForShare.getInstace().isLoaded()) {
            view = inflater.inflate(R.layout.fragment_big_ads_facebook, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_big_ads, container, false);
        }
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logInfo("ADSShare", "ShareAdsFragment.onViewCreated is Called~");
        adContainer = view.findViewById(R.id.rl_ad_container);
        initViews(view);
        // showAds reads the view fields and placeholderOptions that initViews sets, so initViews
        // must be called first.
        showAds(view);


    }

    /**
     * 初始化View
     */
    private void initViews(View view) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        appIcon = view.findViewById(R.id.iv_app_icon);
        bigAdImage = view.findViewById(R.id.iv_big_ad);
        appDescription = view.findViewById(R.id.tv_app_description);
        // The title id comes from a library's R class instead of the app's own R. showFacebookAd
        // looks up the same id.
        appName = view.findViewById(com.mintegral.msdk.appwall.R.id.tv_app_name);
        adChoicesLayout = view.findViewById(R.id.ad_choices);


        // Sizes the big image to the full screen width and half that height. For example, a
        // 1080-pixel-wide screen gives 1080x540.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w_screen,w_screen/2);
        bigAdImage.setLayoutParams(lp);

        installButton = view.findViewById(R.id.btn_install);

        // Resets the view before each load, decodes as RGB_565 (2 bytes per pixel instead of 4),
        // and caches both on disk and in memory.
        displayOptions = displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();


        placeholderOptions = ImageOptionsUtil.getDisplayOptions(R.drawable.exit_empty_photo, true, true, true);

    }

    /**
     * 显示广告
     */
    private void showAds(View view) {
        // Only the first loaded source is used. If Facebook reports loaded but getNextNativeAd
        // returns null, nothing is bound and the view stays visible.
        if (FaceBookNativeAdForShare.getInstace().isLoaded()) {
            NativeAd nativeAd = FaceBookNativeAdForShare.getInstace().getNextNativeAd();

            Logger.logInfo("ADSShare", "ShareAdsFragment.showAds is called ~ nativeAd:" + nativeAd);
            if (nativeAd != null) {
                showFacebookAd(nativeAd, FaceBookNativeAdForShare.getInstace().mPalcementId);
            }

        } else if (BaiduNativeAdForShare.getInstance().isLoaded()) {
            e_2 tempNativeAd = BaiduNativeAdForShare.getInstance().getNativeAd();
            // Both the ad and its e() value must be non-null. e() also supplies the title text in
            // showBaiduAd.
            if (tempNativeAd != null && tempNativeAd.e() != null) {
                showBaiduAd(tempNativeAd);

            } else {
                view.setVisibility(View.GONE);
            }
        } else if (BatMobiForShare.getInstance().isLoaded()) {

            Ad temp = BatMobiForShare.getInstance().getNextNativeAd();

            if (temp != null) {
                showBatMobiAd(temp);
            } else {
                view.setVisibility(View.GONE);
            }

        } else {
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Inflates item_facebook_share into adContainer and fills title, body, call-to-action and icon
     * from the ad. MediaView renders the main creative, an AdChoicesView is added, and adContainer
     * is registered with the install button as the only clickable view.
     */
    private void showFacebookAd(com.facebook.ads.NativeAd nativeAd, String ID) {
        //先解除以前注册的Ad
        if (nativeAd != null)
            nativeAd.unregisterView();


        // Inflated with a null root, so the item root's layout_ attributes are not applied.
        // addView gives it adContainer's default layout params.
        View adContent = LayoutInflater.from(getActivity()).inflate(R.layout.item_facebook_share, null);
        adContainer.removeAllViews();
        adContainer.addView(adContent);

        ImageView mNativeIcon = adContent.findViewById(R.id.iv_app_icon);
        TextView mNativeTitle = adContent.findViewById(com.mintegral.msdk.appwall.R.id.tv_app_name);
        MediaView mNativeImage = adContent.findViewById(R.id.iv_big_ad);
        TextView mNativeDescription = adContent.findViewById(R.id.tv_app_description);
        Button mNativeBtn = adContent.findViewById(R.id.btn_install);


        mNativeTitle.setText(AdUtil.showAdNametitle(getActivity(), nativeAd.getAdTitle(), "facebook", ID));
        mNativeDescription.setText(nativeAd.getAdBody());
        mNativeBtn.setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), mNativeIcon);

        mNativeImage.setNativeAd(nativeAd);

        //广告选择
        LinearLayout mAdChoicesLayout = adContent.findViewById(R.id.ad_choices);
        AdChoicesView adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
        mAdChoicesLayout.addView(adChoicesView);

        List<View> clickableList = new ArrayList<View>();
        clickableList.add(mNativeBtn);
        nativeAd.registerViewForInteraction(adContainer, clickableList);

    }

    /**
     * Logs two analytics events, then fills the views found in initViews and finally hands
     * adContainer to temp.a. It loads images with its own local options rather than the field of
     * the same name.
     */
    private void showBaiduAd(e_2 temp) {

        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_FINISH_NATIVE_BAIDU_DISPLAY_SUCCESS");
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_SHARE_SHOW");

        DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();


        // TextUtils.isEmpty is true for both null and "", and either case shows the bundled
        // exit_empty_photo image instead of starting a load.
        if (TextUtils.isEmpty(temp.h())) {
            bigAdImage.setImageResource(R.drawable.exit_empty_photo);
        } else {
            VideoEditorApplication.getInstance().displayImage(temp.h(), bigAdImage, displayOptions);

        }


        VideoEditorApplication.getInstance().displayImage(temp.g(), appIcon, displayOptions);
        appName.setText(AdUtil.showAdNametitle(getActivity(), temp.e(), "baidu", "" + BaiduNativeAdForShare.getInstance().mBaiduID));
        appDescription.setText(temp.f());

        installButton.setText(temp.i());
        temp.a(adContainer);
    }


    private void showBatMobiAd(Ad temp) {
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_FINISH_NATIVE_BATMOBI_DISPLAY_SUCCESS");
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "ADS_SHARE_SHOW");


        VideoEditorApplication.getInstance().displayImage(temp.getIcon(), appIcon, placeholderOptions);

        // Uses the first 320x200 creative as the big image URL, so that list must hold at least
        // one entry for get(0).
        VideoEditorApplication.getInstance().displayImage((String) temp.getCreatives(Ad.AD_CREATIVE_SIZE_320X200).get(0), bigAdImage, placeholderOptions);


        appName.setText(AdUtil.showAdNametitle(getActivity(), temp.getName(), "BM", "" + BatMobiForShare.getInstance().mBatMobiID));
        appDescription.setText(temp.getDescription());


        // An app type of 2 labels the button "Install", and any other value gives "Check".
        installButton.setText(temp.getAppType() == 2 ? "Install" : "Check");

        BatMobiForShare.getInstance().mBatNativeAd.registerView(adContainer, temp);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the drawable only when it holds a bitmap that is not yet recycled. The bitmap
        // itself is not recycled here. The cast expects the drawable to be a BitmapDrawable or
        // null.
        if (bigAdImage != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) bigAdImage.getDrawable();
            if (bitmapDrawable != null) {
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bigAdImage.setImageDrawable(null);
                }
            }

        }

    }

}
