/*
 * Runs the widget's weather refresh on a timer. `schedulePeriodicRefresh` requests weather data at
 * once, then replaces any existing alarm with an inexact 30-minute repeating one.
 * `cancelPeriodicRefresh` removes that alarm. Both build the same `PendingIntent`
 * (`WeatherClientService`, this action, request code 0), so the alarm manager treats them as one
 * alarm. `onReceive` answers the same action by asking the service for weather data, but only
 * while the service switch is on and the widget is active.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.ServiceSwitch;
import com.brinedor.weather.widget.util.WidgetUtil;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {

    public static final int SECOND_MILLIS = 1000;
    /**
     * 60 x 1000 = 60,000 ms per minute, and `HOUR_MILLIS` is 60 x 60,000 = 3,600,000 ms.
     */
    public static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long TIMEOUT_MILLIS = 1000000;

    /**
     * Used as the action of the alarm's `PendingIntent` and matched in `onReceive`, so both must
     * use this one constant.
     */
    public static final String PERIODIC_ALARM_ACTION =
            "com.brinedor.weather.widget.beach.receiver.action.widget.PERIODIC_ALARM";

    public PeriodicRefreshReceiver() {

    }


    @Override
    public void onReceive(Context context, Intent intent) {

        if (!ServiceSwitch.isEnabled()) {
            return;
        }

        // Nothing is refreshed while no widget is active, even when the alarm fires.
        if (!WidgetUtil.isWidgetActive(context) || intent == null) {

            return;
        }

        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
            case PERIODIC_ALARM_ACTION:
                WeatherClientService.startAction(context, "com.brinedor.weather.widget.beachservice.REQUEST_WEATHER_DAT");
                break;
        }
    }

    /**
     * Schedule periodic refresh.
     *
     * @param context the context
     */
    public static void schedulePeriodicRefresh(Context context) {


        if (!ServiceSwitch.isEnabled()) {
            return;
        }

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The first data request happens right away; the alarm only covers later refreshes.
        WeatherClientService.startAction(context, "com.brinedor.weather.widget.beachservice.REQUEST_WEATHER_DAT");

        PendingIntent alarmIntent = PendingIntent.getService(
                context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling the matching `PendingIntent` first means repeated calls replace the alarm
        // rather than add another.
        alarm.cancel(alarmIntent);
        // `ELAPSED_REALTIME_WAKEUP` counts time since boot, sleep included, and wakes the device.
        // The first run is 30 x 60,000 = 1,800,000 ms from now, then about every 1,800,000 ms, and
        // the system may shift inexact alarms to batch them.
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * MINUTE_MILLIS,
                30 * MINUTE_MILLIS, alarmIntent);
    }

    /**
     * Cancel current pending periodic refresh intent.
     *
     * @param context the context
     */
    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The component, action and request code must match the ones used when scheduling, or the
        // cancel would not find the alarm.
        PendingIntent operation = PendingIntent.getService(
                context, 0,
                new Intent(context, WeatherClientService.class)
                        .setAction(PERIODIC_ALARM_ACTION),
                PendingIntent.FLAG_CANCEL_CURRENT);

        alarm.cancel(operation);
    }
}
