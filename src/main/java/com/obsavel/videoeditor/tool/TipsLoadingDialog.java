package com.obsavel.videoeditor.tool;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;

public class TipsLoadingDialog extends AlertDialog {
    private String message;

    private TextView msgView;

    protected TipsLoadingDialog() {
        super(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_tips_loading);
        msgView = (TextView) findViewById(R.id.tips_loading_msg);
        msgView.setText(message);
    }

}
