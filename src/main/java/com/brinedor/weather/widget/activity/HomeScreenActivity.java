/*
 * Shows the home_screen layout, whose framework fragments default_page and add_image_page carry
 * the skin pages, and acts as their HomeScreenCallback: onSkinChanged simply ends the activity.
 */
package com.brinedor.weather.widget.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.util.HomeScreenCallback;

/**
 * The launcher screen: the current skin above, a picked image below.
 */
public class HomeScreenActivity extends Activity implements HomeScreenCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
    }

    @Override
    public void onSkinChanged() {
        finish();
    }
}
