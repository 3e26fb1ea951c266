/*
 * Factory methods build this dialog on the progress wheel layout, centred, with FLAG_DIM_BEHIND
 * set but a dim amount of 0, so content behind it stays undimmed. Each factory stores the new
 * dialog in the static current field, replacing any earlier one, and returns it; the caller shows
 * and dismisses it.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.obsavel.flickmomentlite.R;

public class WheelProgressDialog extends Dialog {

	private Context context = null;

	/**
	 * Holds only the most recently created dialog; every factory call overwrites it, and nothing
	 * here clears it.
	 */
	private static WheelProgressDialog current = null;

	public WheelProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 创建加载
	 */
	public static WheelProgressDialog createProgress(Context context) {
		current = new WheelProgressDialog(context,
				R.style.CustomProgressDialog);
		current.setContentView(R.layout.view_custom_progress_wheel);
		WindowManager.LayoutParams lp = current.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.CENTER;
		current.getWindow().setAttributes(lp);
		current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return current;
	}

	/**
	 * 创建蓝色加载
	 */
	public static WheelProgressDialog createBlueProgress(Context context) {
		current = new WheelProgressDialog(context,
				R.style.CustomProgressDialog);
		current.setContentView(R.layout.view_custom_progress_wheel);
		// The layout holds two wheels; this variant hides progress_wheel and shows
		// progress_wheel_blue.
		current.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
		current.findViewById(R.id.progress_wheel_blue).setVisibility(
				View.VISIBLE);
		WindowManager.LayoutParams lp = current.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.CENTER;
		current.getWindow().setAttributes(lp);
		current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		return current;
	}

	/**
	 * 创建不可取消的蓝色加载
	 */
	public static WheelProgressDialog createBlueProgressNotCancelable(Context context) {
		current = new WheelProgressDialog(context,
				R.style.CustomProgressDialog);
		current.setContentView(R.layout.view_custom_progress_wheel);
		current.findViewById(R.id.progress_wheel).setVisibility(View.GONE);
		current.findViewById(R.id.progress_wheel_blue).setVisibility(
				View.VISIBLE);
		WindowManager.LayoutParams lp = current.getWindow().getAttributes();
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.CENTER;
		current.getWindow().setAttributes(lp);
		current.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The back key then no longer closes the dialog, so the caller must dismiss it explicitly.
		current.setCancelable(false);
		return current;
	}

}
