package com.dorrerex.fbbrowser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import shared.DelayedTask;
import shared.LocaleHelper;

public class SplashActivity extends AppCompatActivity {

    // ─── Lifecycle ───────────────────────────────────────────────────────────

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hide the action bar
            if (actionBar.isShowing()) {
                actionBar.hide();
            }
        }
        setContentView(R.layout.activity_splash);
        View content = findViewById(R.id.splashContent);
        content.animate().alpha(1f).setDuration(600).setStartDelay(200).start();
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(15, this), 1200L);
    }

}
