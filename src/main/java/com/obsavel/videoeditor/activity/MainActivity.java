/*
 * Adds nothing to BaseActivity; creation only calls the superclass.
 */
package com.obsavel.videoeditor.activity;

import android.os.Bundle;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
