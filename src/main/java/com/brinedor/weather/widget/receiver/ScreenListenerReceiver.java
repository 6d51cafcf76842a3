/*
 * Triggers a widget refresh when the screen turns on, at most once every ten minutes, by keeping
 * the time of the last trigger in preferences. If a widget is installed it reschedules the
 * periodic refresh, which also requests data at once. Otherwise it sends the refresh-click action
 * to the widget provider.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.PreferenceStore;
import com.brinedor.weather.widget.util.WidgetUtil;

public class ScreenListenerReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "ScreenListenerReceiver";
    /**
     * 10 x 60 x 1000 = 600,000 ms between screen-on refreshes.
     */
    private static final long REFRESH_INTERVAL_MILLIS = 10 * 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_SCREEN_ON:
                onScreenOn(context);
                return;
            // Screen-off and any other action are ignored.
            case Intent.ACTION_SCREEN_OFF:
            default:
                return;
        }
    }

    private void onScreenOn(Context context) {

        // The default of 0 makes the first screen-on always pass the check. E.g. last 1,000,000
        // and now 1,500,000 gives a delta of 500,000, which is below 600,000, so nothing happens.
        long lastRequestTime = PreferenceStore.get(context, "screen_on", 0L);
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - lastRequestTime;
        if (deltaTime >= REFRESH_INTERVAL_MILLIS) {
            // The new time is saved before the refresh starts, so screen-on events close together
            // cannot trigger it twice.
            PreferenceStore.put(context, "screen_on", currentTime);

            if (WidgetUtil.hasWidgetInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            } else {
                WidgetProvider.sendAction(context, "com.brinedor.weather.widget.beach.CLICK_REFRESH");
            }
        }
    }
}
