/*
 * Alert dialog showing a loading layout with a message from the caller; the constructor stores the
 * text and onCreate applies it, since the message view exists only after the layout is inflated.
 */
package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;

public class TipsLoadingDialog extends AlertDialog {
    private String message;

    private TextView msgView;

    public TipsLoadingDialog(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_tips_loading);
        msgView = (TextView) findViewById(R.id.tips_loading_msg);
        msgView.setText(message);
    }

}
