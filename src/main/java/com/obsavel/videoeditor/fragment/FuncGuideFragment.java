/*
 * Shows one page of a swipe-style guide: a full-screen image picked by page index, plus a start
 * button that finishes the host activity and is visible only on the last page. The static
 * getGuideCount fills the shared image arrays and must run before onCreateView, because until then
 * they are null and the length check there would throw. The button background is decoded from a
 * drawable, scaled to the screen width relative to 720 pixels, kept in the background field for
 * reuse, and recycled in onDestroy and onDetach.
 */
package com.obsavel.videoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.DeviceUtil;
import com.obsavel.videoeditor.util.FileUtil;

/**
 * 引导页fragment
 */
public class FuncGuideFragment extends Fragment {

    private final String TAG = "FuncGuideFragment";
    private int pageIndex;
    private static int defaultGuideImage;
    private static int[] zhGuideImages;
    private static int[] guideImages;

    private int zhStartImage = R.drawable.func_guide_start_new_fm;
    private int startImage = R.drawable.func_guide_start_new_fm;
    private boolean hideButtonText = true;   //设置“开始”按钮的字为空

    /**
     * Rebuilds the static arrays on every call and returns the page count: zh-CN in any letter
     * case counts zhGuideImages, and anything else, including null, counts guideImages. Both
     * arrays hold three entries, so the result is 3 either way.
     */
    public static int getGuideCount(String lan, Context context) {
        defaultGuideImage = R.drawable.guide_en_new_1_fm_new;
        zhGuideImages = new int[]{R.drawable.guide_en_new_1_fm_new, R.drawable.guide_en_new_2_fm_new, R.drawable.guide_en_new_3_fm_new};
        guideImages = new int[]{R.drawable.guide_en_new_1_fm_new, R.drawable.guide_en_new_2_fm_new, R.drawable.guide_en_new_3_fm_new};
        int count = guideImages.length;
        if (lan != null && lan.equalsIgnoreCase("zh-CN")) {
            count = zhGuideImages.length;
        }
        return count;
    }

    /**
     * The page index is stored in the arguments bundle under "page", and onAttach reads it back
     * from there.
     */
    public static FuncGuideFragment newInstance(int page) {
        FuncGuideFragment fragment = new FuncGuideFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG, "onAttach");
        // Falls back to the first page when the fragment was created without arguments.
        pageIndex = 0;
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("page");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_func_guide, null);
        ImageView image = (ImageView) root.findViewById(R.id.func_image);
        Button startBtn = (Button) root.findViewById(R.id.func_guide_start);
        startBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        String configLanguage = DeviceUtil.getLocale(getActivity());
        int[] guidArray = guideImages;
        int btn = startImage;
        // Here zh-TW also selects the Chinese set, while getGuideCount matches only zh-CN; both
        // sets currently hold the same drawables.
        if ("zh-CN".equals(configLanguage) || "zh-TW".equals(configLanguage)) {
            guidArray = zhGuideImages;
            btn = zhStartImage;
        }
        // A scaled bitmap left from an earlier onCreateView on this instance is reused instead of
        // decoding the resource again.
        if (btn != 0 && background != null) {
            startBtn.setBackgroundDrawable(FileUtil.bitmapToDrawable(getResources(), background));
            if (hideButtonText) {
                startBtn.setText("");
            }
        } else if (btn != 0) {
            Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), btn);
            if (mBitmap != null) {// 按屏幕宽度相对720缩放
                int w = mBitmap.getWidth();
                int h = mBitmap.getHeight();
                int disWidth = VideoEditorApplication.screenWidth;
                // A screen width of 0 or less falls back to the unscaled resource.
                if (disWidth > 0) {
                    // Both sides scale by the same factor, screenWidth/720, with integer
                    // truncation; a 300x100 bitmap on a 1080-wide screen becomes 450x150.
                    int newWidth = disWidth * w / 720;
                    int newHeight = disWidth * h / 720;
                    background = Bitmap.createScaledBitmap(mBitmap, newWidth,
                            newHeight, true);
                    Drawable drawable = FileUtil.bitmapToDrawable(getResources(), background);
                    startBtn.setBackgroundDrawable(drawable);
                } else {
                    startBtn.setBackgroundResource(btn);
                }

                // createScaledBitmap may return the source itself when the size is unchanged
                // (screen width 720), so the decoded bitmap is recycled only when it is not the
                // one now in use.
                if (background != mBitmap && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            } else {
                startBtn.setBackgroundResource(btn);
            }
            if (hideButtonText) {
                startBtn.setText("");
            }
        }
        // INVISIBLE keeps the button's layout space on the earlier pages.
        if (pageIndex == guidArray.length - 1) {
            startBtn.setVisibility(View.VISIBLE);
        } else {
            startBtn.setVisibility(View.INVISIBLE);
        }
        // pageIndex must lie within the chosen array, or this indexing throws.
        image.setBackgroundResource(guidArray[pageIndex]);

        return root;
    }

    Bitmap background = null;

    @Override
    public void onDestroy() {
        // Recycling and nulling here makes the identical check in onDetach do nothing when both
        // run.
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
            background = null;
        }
        super.onDetach();
    }
}
