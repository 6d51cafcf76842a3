/*
 * Redraws every placed widget from the background path saved in PreferenceStore, and dispatches
 * the app's own broadcast actions: skin clicks and main-app installs redraw, refresh clicks start
 * a weather request through WeatherClientService, and main-app removal cancels the periodic alarm.
 */
package com.brinedor.weather.widget.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.BitmapUtil;
import com.brinedor.weather.widget.util.PreferenceStore;
import com.brinedor.weather.widget.util.WidgetUtil;

/**
 * Draws the widget with the stored background, and takes the actions that the app sends it.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Sends the action to this provider alone.
     */
    public static void sendAction(Context context, String action) {
        context.sendBroadcast(new Intent(context, WidgetProvider.class).setAction(action));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still handles the standard widget broadcasts before the custom actions
        // below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        // A switch on a null String throws NullPointerException, so intents without an action stop
        // here.
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.brinedor.weather.widget.beach.CLICK_SKIN":
            case "com.brinedor.weather.widget.beach.INSTALLED_MAINAPP":
                // Redraws all of this provider's widgets, using the ids from WidgetUtil rather
                // than any in the intent.
                onUpdate(context, AppWidgetManager.getInstance(context), WidgetUtil.getWidgetIds(context));
                break;
            case "com.brinedor.weather.widget.beach.CLICK_REFRESH":
                WeatherClientService.startAction(context, WeatherClientService.REQUEST_WEATHER_DATA);
                break;
            case "com.brinedor.weather.widget.beach.REMOVE_MAINAPP":
                PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        String imagePath = PreferenceStore.get(context, "KEY_LASTEST_WIDGET_BACKGROUND", null);
        // An empty path takes the same fallback as a missing one, the bundled widget_bg image.
        if (imagePath != null && !imagePath.equals("")) {
            // Halves width and height, so a 200x100 file is drawn 100 pixels wide; a file that
            // does not decode passes null through both helpers.
            Bitmap bitmap = BitmapUtil.scale(BitmapUtil.decodeFile(imagePath), 2);
            views.setImageViewBitmap(R.id.widget_bg, bitmap);
        } else {
            views.setImageViewResource(R.id.widget_bg, R.mipmap.widget_bg);
        }
        // The same RemoteViews goes to every id in the array.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
