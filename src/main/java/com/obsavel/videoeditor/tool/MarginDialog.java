/*
 * Dialog that resizes its window width every time content is set: screen width minus twice the
 * dialog_margin_size dimension, halved on tablets. Each setContentView override calls the
 * superclass first and then adjustWidth, so the width is applied to the window after the content
 * is attached.
 */
package com.obsavel.videoeditor.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.util.DeviceUtil;

/**
 * 调整Dialog宽度
 */
public class MarginDialog extends Dialog
{

    public MarginDialog( Context context, int theme )
    {
        super( context, theme );

    }

    @Override
    public void setContentView( int layoutResID )
    {
        super.setContentView( layoutResID );
        adjustWidth( this );
    }

    @Override
    public void setContentView( View view, ViewGroup.LayoutParams params )
    {
        super.setContentView( view, params );
        adjustWidth( this );
    }

    @Override
    public void setContentView( View view )
    {
        super.setContentView( view );
        adjustWidth( this );
    }

    public void adjustWidth(Dialog dialog)
    {
        applyWidth( dialog, true );
    }

    public void applyWidth(Dialog _dialog, boolean _isTablet)
    {
        Context ctx = _dialog.getContext();

        // Example: a 1080 px screen with a 40 px margin gives 1000 px, and a tablet gets 500 px.
        int width = ctx.getResources().getDisplayMetrics().widthPixels
                - ctx.getResources().getDimensionPixelSize( R.dimen.dialog_margin_size ) * 2;

        if ( DeviceUtil.isTablet( ctx ) && _isTablet )
        {
            width = width / 2;
        }

        // Only the width changes; height and the other window attributes keep their current
        // values.
        WindowManager.LayoutParams params = _dialog.getWindow().getAttributes();
        params.width = width;
        _dialog.getWindow().setAttributes( params );
    }

}
