/*
 * Finds the ids of placed WidgetProvider widgets and adds a package check for the main weather app
 * to decide whether the widget counts as active.
 */
package com.brinedor.weather.widget.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class WidgetUtil {

    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
    }

    public static boolean hasWidgetInstalled(Context context) {
        return getWidgetIds(context).length > 0;
    }

    /**
     * A widget is placed and the main weather app is installed.
     */
    public static boolean isWidgetActive(Context context) {
        // Checking widgets first skips the package lookup when none is placed.
        if (!hasWidgetInstalled(context)) {
            return false;
        }
        try {
            // Throws NameNotFoundException when the package is absent; flags 0 asks for no extra
            // detail, since only existence matters.
            context.getPackageManager().getPackageInfo("com.brinedor.temperature.weather", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
