/*
 * Builds a full-screen popup from the dialog_vertical_button_tips_rate_us layout, with an
 * underlined OK text button and a cancel button. Each button first dismisses the popup and then
 * passes the click on to the caller's listener. Either listener may be null, in which case the
 * click only closes the popup. inflateContent must run before setContentView, because it is what
 * assigns contentView.
 */
package com.obsavel.videoeditor.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;

/** 
 * 类描述：评价应用对话框
 */
public class RateUsDialog extends PopupWindow {
	
	private View contentView;
	private Context context;
	
	public RateUsDialog(Context context, final View.OnClickListener okListener,
                        View.OnClickListener cancelListener) {
		super(context);
		this.context = context;
		
		inflateContent(okListener,cancelListener);
		
		setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setTouchable(true);  //设置允许触摸
        setFocusable(true); //获取焦点   
        getContentView().setFocusableInTouchMode(true);
        getContentView().setFocusable(true);
        setClippingEnabled(false);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(),(Bitmap) null));
	}
	
	//填充内容
    private void inflateContent(final View.OnClickListener okListener,
                                final View.OnClickListener cancelListener) {
    	LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(
                R.layout.dialog_vertical_button_tips_rate_us, null);
        
		// Underlines the OK label by setting the underline flag on the TextPaint that belongs to
		// that TextView.
		TextView downVideo = (TextView) contentView.findViewById(R.id.bt_dialog_ok);
		//下划线
		TextPaint tp = downVideo.getPaint();
		tp.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		downVideo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Because dismiss runs before okListener, the listener runs with this popup
					// already closed and can open another window without this one on top.
					dismiss();
					if(okListener != null){
						okListener.onClick(v);
					}
				}
			});
		
        TextView cancel = (TextView) contentView.findViewById(R.id.bt_dialog_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel path follows the same order: close first, then notify, and only when
				// a listener was supplied.
				dismiss();
				if(cancelListener != null){
					cancelListener.onClick(v);
				}
			}
		});
    }
    
}
