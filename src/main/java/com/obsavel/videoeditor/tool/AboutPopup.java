package com.obsavel.videoeditor.tool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obsavel.flickmomentlite.R;

/**
 * 类描述：关于我们弹窗，点击任意处关闭
 */
public class AboutPopup extends PopupWindow {

	public AboutPopup(Activity activity) {
		super(activity);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.album_fragment_about, null);
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));
	}
}
