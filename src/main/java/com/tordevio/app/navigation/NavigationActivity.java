package com.tordevio.app.navigation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tordevio.app.Application;

/**
 * Turn-by-turn navigation. The app counts as navigating while it runs; ARG_APP_LOCKED opens it
 * while the app is locked in motion.
 */
public class NavigationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((Application) getApplication()).setNavigating(true);
    }

    @Override
    protected void onDestroy() {
        ((Application) getApplication()).setNavigating(false);
        super.onDestroy();
    }
}
