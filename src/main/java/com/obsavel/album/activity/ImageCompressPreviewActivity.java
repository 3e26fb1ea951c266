package com.obsavel.album.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsavel.album.media.MomentCollage;
import com.obsavel.videoeditor.activity.BaseAppCompatActivity;

import java.io.ByteArrayOutputStream;

/** Shows how a photo (extras imagePath, imageSize) looks and weighs once compressed as ImageChooseListActivity does (JPEG quality 60). */
public class ImageCompressPreviewActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView sizeView = new TextView(this);
        ImageView imageView = new ImageView(this);
        layout.addView(sizeView);
        layout.addView(imageView);
        setContentView(layout);
        String path = getIntent().getStringExtra("imagePath");
        if (path == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MomentCollage.decodeRotated(path).compress(Bitmap.CompressFormat.JPEG, 60, out);
        byte[] compressed = out.toByteArray();
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(compressed, 0, compressed.length));
        sizeView.setText(Formatter.formatFileSize(this, getIntent().getLongExtra("imageSize", 0))
                + " → " + Formatter.formatFileSize(this, compressed.length));
    }
}
