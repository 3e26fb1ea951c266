package com.obsavel.videoeditor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.obsavel.videoeditor.fragment.MaterialMusicSettingFragment;

/** Downloaded materials of a category (extras categoryIndex, categoryTitle), with delete; music is the one category here. */
public class MaterialCategorySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(View.generateViewId());
        setContentView(content);
        setTitle(getIntent().getStringExtra("categoryTitle"));
        MaterialMusicSettingFragment fragment = MaterialMusicSettingFragment.newInstance(this, getIntent().getIntExtra("categoryIndex", 1));
        getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
        fragment.setUserVisibleHint(true); // the only page shown: it loads its list when visible
    }
}
