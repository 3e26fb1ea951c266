package com.obsavel.album.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.TextView;

import com.obsavel.flickmomentlite.R;
import com.obsavel.videoeditor.activity.BaseAppCompatActivity;

/** Result of a photo compression run (extras total_size, compress_export_total_size in bytes, success_count, fail_count). */
public class ImageCompressResultActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        setContentView(textView);
        long totalSize = getIntent().getLongExtra("total_size", 0);
        long exportSize = getIntent().getLongExtra("compress_export_total_size", 0);
        int successCount = getIntent().getIntExtra("success_count", 0);
        int failCount = getIntent().getIntExtra("fail_count", 0);
        textView.setText(getString(R.string.memory_clear_tips) + "\n"
                + getString(R.string.image_compress_result_size, Formatter.formatFileSize(this, totalSize),
                        Formatter.formatFileSize(this, exportSize)) + "\n"
                + getString(R.string.image_compress_result_count, successCount, successCount + failCount));
    }
}
