package com.obsavel.videoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.obsavel.videoeditor.fragment.MaterialMusicFragment;

/**
 * Material store for one category (extras categoryIndex, categoryTitle, category_type, pushOpen).
 * The music categories list is the only category page in this app; a music picked further down
 * (MaterialMusicActivity, result 1) is handed back to the screen that opened this one.
 */
public class MaterialCategoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("categoryTitle")); // in the action bar of its theme (manifest)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        MaterialMusicFragment fragment = MaterialMusicFragment.newInstance(this, intent.getIntExtra("categoryIndex", 1),
                intent.getBooleanExtra("pushOpen", false), intent.getIntExtra("category_type", 0));
        fragment.setUserVisibleHint(true); // the only page shown: it loads when visible
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            setResult(resultCode, data);
            finish();
        }
    }
}
