/*
 * Shows the restart prompt that IntroActivity opens when AppUtil.noNetwork reports 1; its only
 * behavior is the reload button, which is bound to an ActivityClickListener.
 */
package com.galvidor.casamia.view;

import app.base.BaseActivity;

import app.delegate.ActivityClickListener;

import android.os.Bundle;
import android.widget.Button;

import com.galvidor.casamia.R;

/**
 * 재실행 안내 화면 Activity
 */
public class ReLoadActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_reload);

        Button btnReload = findViewById(R.id.btnReload);
        btnReload.setOnClickListener(new ActivityClickListener(this, 3));
    }
}
