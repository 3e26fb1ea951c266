/*
 * Shows an HTML string resource as a tip in a PopupWindow anchored to a view. Before layout, the
 * size is estimated from the text's drawn width, the pop_tip_max_width cap and font metrics, and
 * the popup is shown as a drop-down, shifted so an arrow point sits over the anchor's centre. Ten
 * milliseconds later a posted check compares the TextView's real line count with the estimate and,
 * if they differ, quietly dismisses the popup and shows a resized one built on the same content
 * view. Both public methods return null when the anchor or text is unusable.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;

public class PopupTipHelper {

     
    @SuppressLint("NewApi")
    public static PopupWindow showTipAbove( Context context, final View anchor, int tipResId, 
            int xOffset, int yOffset, int poptipsStyle,
            PopupWindow.OnDismissListener dismissListener )
	{
        // Nothing is shown and null is returned unless the anchor is non-null, visible and laid
        // out with non-zero width and height, and the string resource loads.
        if ( null == anchor )
        {
            return null;
        }
		if (anchor.getVisibility() != View.VISIBLE) {
			return null;
		}
        if ( 0 == anchor.getWidth() || 0 == anchor.getHeight() )
        {
            return null;
        }
		// Sizes below are written as value * density / 1.5, so a value is in pixels at density
		// 1.5; for example 30 becomes 60 px at density 3.0.
		float dpi = anchor.getResources().getDisplayMetrics().density;

		LayoutInflater inflater = LayoutInflater.from(context);

        int resLayID = R.layout.popup_tips_center;
        final View contentView = inflater.inflate( resLayID, null );

        // Default background; style 2 switches to pop_up_left, and every other style ends up with
        // pop_up_right.
        contentView.setBackgroundResource(R.drawable.pop_up_right);

        final TextView textView_poptipscenter = ( TextView ) contentView.findViewById(R.id.textView_poptipscenter);
		LinearLayout.LayoutParams textView_tipparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textView_tipparams.gravity = Gravity.CENTER;
		textView_poptipscenter.setGravity(Gravity.CENTER);
		textView_poptipscenter.setLayoutParams(textView_tipparams);
		int poptipsLayPadding = anchor.getResources().getDimensionPixelSize(
				R.dimen.pop_tips_lay_padding);

        if ( poptipsStyle == 2 )
        {
            contentView.setBackgroundResource( R.drawable.pop_up_left );
        } else if ( poptipsStyle == 3 )
		{
			contentView.setBackgroundResource(R.drawable.pop_up_right);
		}

        final Spanned spannedTip = loadHtml( context, tipResId );
        if ( null == spannedTip )
        {
            return null;
        }
        textView_poptipscenter.setText( spannedTip );

        // measureLineHeight also sets the paint's text size to pop_tips_text_size, after the line
        // count and width have been measured with the paint's earlier size.
        int textViewLines = measureLineCount( spannedTip.toString(),
                textView_poptipscenter );
        int textViewWidth = measureTextWidth( spannedTip.toString(),
                textView_poptipscenter );
        final float lineHeight = measureLineHeight( spannedTip.toString(),
                textView_poptipscenter );
		float lineSpaingExtra = 0;
		int textViewHeight = measureHeight(textViewLines, lineHeight,
				lineSpaingExtra);

		// Width is both paddings plus the text width capped at pop_tip_max_width; height is both
		// paddings, estimated lines times line height, and 30 scaled units.
		int popupWidth = poptipsLayPadding * 2 + textViewWidth + (int) (0 * dpi / 1.5F);
        int popupHeight = poptipsLayPadding * 2 + textViewHeight + ( int ) ( 30 * dpi / 1.5F );

		final PopupWindow popup = createPopup(contentView, popupWidth,
				popupHeight, dismissListener);
		System.out.println(">>>>>>>>>>>>" + popupWidth + "====" + popupHeight
				+ "---" + lineHeight + "===" + textViewHeight);
		// Shifts the popup left so the point 21 scaled units in from its right edge is over the
		// anchor's centre: a 300 px popup, density 3.0 (42 px) and a 100 px anchor give -(300 - 42
		// - 50) = -208.
		int xOff = -(int) (popupWidth
				- 21 * dpi / 1.5F - anchor.getWidth() / 2);

        // 靠左
        if ( poptipsStyle == 2 )
        {
            // Style 2 uses the point 21 units in from the left edge instead: same numbers give
            // -(42 - 50) = 8, and 8 + 42 = 50 is the anchor centre.
            xOff = -( int ) ( ( 21 * dpi / 1.5F ) - anchor.getWidth() / 2 );
        }
        final int xOffFinal = xOff;


		int yOff = yOffset;
        popup.showAsDropDown( anchor, xOffFinal + xOffset, yOff );

        // re-create the popup if the real line count differs from the measured one
        anchor.postDelayed( new Runnable() {

            @Override
            public void run()
            {
                // Runs on the UI thread after the TextView has been laid out, so getLineCount
                // reflects real word wrapping rather than the width-ratio estimate.
                int newLines = textView_poptipscenter.getLineCount();
				if ( textViewLines != newLines )
				{
				    // Clearing the listener first keeps the caller's dismiss callback from firing
				    // for this internal swap; the new popup gets the listener again.
				    popup.setOnDismissListener( null );
				    popup.dismiss();
					int height = measureHeight( newLines, lineHeight,
							lineSpaingExtra );

					int newPopupWidth = poptipsLayPadding * 2
                            + textViewWidth
                            + ( int ) ( 0 * dpi / 1.5F );
					int newPopupHeight = poptipsLayPadding * 2 + height
                            + ( int ) ( 30 * dpi / 1.5F );

					PopupWindow newPopup = createPopup( contentView,
							newPopupWidth, newPopupHeight, dismissListener );
					// Width does not depend on line count, so the new width equals popupWidth and
					// the horizontal offset matches the first showing.
					int newXOff = -(int) (popupWidth
							- 21 * dpi / 1.5F - anchor.getWidth() / 2);

                    // 靠左
                    if ( poptipsStyle == 2 )
                    {
                        newXOff = -( int ) ( ( 21 * dpi / 1.5F ) - anchor.getWidth() / 2 );
                    }

                    newPopup.showAsDropDown( anchor, newXOff + xOffset, yOff );
				}
                Logger.logInfo( "PopupWindowHelper", "new lines:" + newLines );
			}
        }, 10 );
        // This is the first popup; when the delayed check replaces it, the caller's reference
        // points to the dismissed one.
        return popup;
    }

    public static PopupWindow showTipBelow(Context context,final View anchor,int tipResId,
			int xOffset, int yOffset, int poptipsStyle,
			PopupWindow.OnDismissListener dismissListener)
	{
        if ( null == anchor )
        {
            return null;
        }
		if (anchor.getVisibility() != View.VISIBLE) {
			return null;
		}
        if ( 0 == anchor.getWidth() || 0 == anchor.getHeight() )
        {
            return null;
        }
		float dpi = anchor.getResources().getDisplayMetrics().density;

		LayoutInflater inflater = LayoutInflater.from(context);

        int resLayID = R.layout.popup_tips_center;
        View contentView = inflater.inflate( resLayID, null );
        // Default background here is pop_bottom_left; only style 3 switches to pop_bottom_right.
        contentView.setBackgroundResource( R.drawable.pop_bottom_left );

        TextView textView_poptipscenter = ( TextView ) contentView.findViewById(R.id.textView_poptipscenter);
		LinearLayout.LayoutParams textView_tipparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		textView_tipparams.gravity = Gravity.CENTER;
		textView_poptipscenter.setGravity(Gravity.CENTER);
		textView_poptipscenter.setLayoutParams(textView_tipparams);
		int poptipsLayPadding = anchor.getResources().getDimensionPixelSize(
				R.dimen.pop_tips_lay_padding);

        if ( poptipsStyle == 2 )
        {
            contentView.setBackgroundResource( R.drawable.pop_bottom_left );
        } else if ( poptipsStyle == 3 )
		{
			contentView.setBackgroundResource(R.drawable.pop_bottom_right);
		}
        Spanned spannedTip = loadHtml( context, tipResId );
        if ( null == spannedTip )
        {
            return null;
        }
        textView_poptipscenter.setText( spannedTip );

        final int textViewLines = measureLineCount( spannedTip.toString(),
                textView_poptipscenter );
        int textViewWidth = measureTextWidth( spannedTip.toString(),
                textView_poptipscenter );
        final float lineHeight = measureLineHeight( spannedTip.toString(),
                textView_poptipscenter );
		float lineSpaingExtra = 0;
		final int textViewHeight = measureHeight(textViewLines, lineHeight,
				lineSpaingExtra);

		int popupWidth = 0 + poptipsLayPadding * 2 + textViewWidth
                + ( int ) ( 0 * dpi / 1.5F );
		int popupHeight = textViewHeight + poptipsLayPadding * 2
                + ( int ) ( 30 * dpi / 1.5F );

        final PopupWindow popup = createPopup( contentView, popupWidth,
				popupHeight, dismissListener);
        int xOff = -( int ) ( popupWidth - 21 * dpi / 1.5F - anchor.getWidth() / 2 );

        // 靠左
        if ( poptipsStyle == 2 )
        {
            xOff = -( int ) ( 21 * dpi / 1.5F );
        }
        final int xOffFinal = xOff;

		// A drop-down starts at the anchor's bottom edge, so moving up by the anchor height plus
		// the popup height puts the popup's bottom on the anchor's top: anchor 80 px and popup 200
		// px give -280.
		int yOff = -anchor.getHeight() - popupHeight;

        popup.showAsDropDown( anchor, xOffFinal + xOffset, yOff + yOffset );

        // re-create the popup if the real line count differs from the measured one
        anchor.postDelayed( new Runnable() {

            @Override
            public void run()
            {
                int newLines = textView_poptipscenter.getLineCount();
				if ( textViewLines != newLines )
				{
				    popup.setOnDismissListener( null );
				    popup.dismiss();
					int height = measureHeight( newLines, lineHeight,
							lineSpaingExtra );

					int newPopupWidth = poptipsLayPadding * 2
                            + textViewWidth
                            + ( int ) ( 0 * dpi / 1.5F );
					int newPopupHeight = poptipsLayPadding * 2 + height
                            + ( int ) ( 30 * dpi / 1.5F );

					PopupWindow newPopup = createPopup( contentView,
							newPopupWidth, newPopupHeight, dismissListener );
					// Same offsets as the first showing, with the sign applied at the show call
					// and the vertical offset recomputed from the new height.
					int newXOff = (int) (newPopupWidth
							- 21 * dpi / 1.5F - anchor.getWidth() / 2);

                    // 靠左
                    if ( poptipsStyle == 2 )
                    {
                        newXOff = ( int ) ( 21 * dpi / 1.5F );
                    }
                    newPopup.showAsDropDown( anchor, -newXOff + xOffset,
                            -anchor.getHeight() - newPopupHeight + yOffset );
				}
                Logger.logInfo( "PopupWindowHelper", "new lines:" + newLines );
			}
        }, 10 );
        return popup;
    }

	/**
	 * Every popup is focusable, closes on outside touches, does not take touches itself and has a
	 * transparent background drawable.
	 */
	private static PopupWindow createPopup( View contentView, int width,
			int height, PopupWindow.OnDismissListener dismissListener) {
		PopupWindow popup = new PopupWindow(contentView, width, height);
		popup.setAnimationStyle(R.style.popup_animation);
		popup.setFocusable(true);
		popup.setTouchable(false);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.update();
		popup.setOnDismissListener(dismissListener);
		return popup;
	}

    /**
     * Returns null instead of throwing when the resource lookup or HTML parsing fails, so the
     * callers show nothing.
     */
    private static Spanned loadHtml( Context context, int tipResId )
    {
        Spanned spanned = null;
        try
        {
            spanned = Html.fromHtml( context.getResources().getString(tipResId));
        } catch ( Exception e )
        {
            e.printStackTrace();
        }
        return spanned;
    }

    /**
     * Estimates wrapped lines as the unwrapped width divided by the maximum tip width, rounded up:
     * 700 px of text with a 300 px maximum gives ceil(2.33) = 3, and empty text gives 0.
     */
    private static int measureLineCount(String text, TextView measureView)
	{
		Resources res = measureView.getResources();
        int maxWidth = res.getDimensionPixelSize( R.dimen.pop_tip_max_width );

		Paint paint = measureView.getPaint();
        int textWidth = ( int ) paint.measureText( text );

		float percent = textWidth / ( float ) maxWidth;
		percent = ( float ) Math.ceil( percent );
		return ( int ) percent;
    }

    private static int measureTextWidth( String text, TextView textView )
    {
        int maxWidth = textView.getResources().getDimensionPixelSize( R.dimen.pop_tip_max_width );
		Paint paint = textView.getPaint();
        int textWidth = ( int ) paint.measureText( text );
		textWidth = (int) Math.ceil(textWidth);
		return textWidth >= maxWidth ? maxWidth : textWidth;
    }

	/**
	 * Line count times line height plus spacing between lines, rounded up: 3 lines of 40.0 with no
	 * extra spacing give 120.
	 */
	private static int measureHeight(int lineCount, float lineHeight,
			float lineSpaingExtra) {
		float height = lineCount * lineHeight + (lineCount - 1)
				* lineSpaingExtra;
		height = (float) Math.ceil(height);
		return (int) height;
	}

    /**
     * One line's height from font ascent to descent, rounded up; ascent is negative, so descent
     * 9.2 and ascent -33.4 give ceil(42.6) = 43.
     */
    private static float measureLineHeight( String text, TextView measureView )
    {
		TextPaint paint = measureView.getPaint();
        Resources res = measureView.getResources();
        int lineSize = res.getDimensionPixelSize( R.dimen.pop_tips_text_size );
        paint.setTextSize( lineSize );
        Paint.FontMetrics metrics = paint.getFontMetrics();
		// 存放的是字体信息
        float height = ( float ) Math.ceil( metrics.descent - metrics.ascent );
        return height;
    }
}
