package com.torvovex.helper.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so that each screen can set its own Toolbar
 * as the action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
