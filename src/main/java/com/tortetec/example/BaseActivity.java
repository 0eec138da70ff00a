package com.tortetec.example;

import android.app.Activity;

/**
 * The Activity that the app's own screens extend.
 */
public class BaseActivity extends Activity {
}
