/*
 * Shows a full-screen popup built from the pop_pictures_clumns_zoom layout, and closes it when its
 * content is tapped. The constructor inflates the content first. It then installs the content and
 * sets size, touch and focus. It binds the click listener last, because bindDismissListener needs
 * contentView to exist already.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obsavel.flickmomentlite.R;

public class PictureZoomPopup extends PopupWindow {
	
	private View contentView;
	private Context context;
	
	public PictureZoomPopup(Context context) {
		super(context);
		this.context = context;
		
		inflateContent();
		
		setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);  //设置允许触摸
        setOutsideTouchable(true);    //表示处于非焦点状态也可以处理
        setFocusable(true); //获取焦点   
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);
        // Gives the window a background drawable with no bitmap, so nothing is painted behind the
        // inflated layout.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap) null));
        bindDismissListener();
	}
	
	//填充内容
    private void inflateContent() {
    	LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(
                R.layout.pop_pictures_clumns_zoom, null);
    }
    
    //点击内容时关闭弹窗
    private void bindDismissListener() {
    	contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The isShowing check keeps a tap that arrives after the popup has closed from
				// calling dismiss a second time.
				if(isShowing()){
					dismiss();
				}
			}
		});
    }
}
