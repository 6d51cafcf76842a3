/*
 * Shows a short toast through App's static context, so App.onCreate must have run first.
 */
package com.brinedor.weather.widget.util;

import android.widget.Toast;

import com.brinedor.weather.widget.App;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(App.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
