/*
 * Single callback; HomeScreenActivity ends itself when onSkinChanged is called.
 */
package com.brinedor.weather.widget.util;

/**
 * Implemented by the activity that hosts the skin fragments.
 */
public interface HomeScreenCallback {

    void onSkinChanged();
}
