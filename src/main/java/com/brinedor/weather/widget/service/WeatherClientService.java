/*
 * A started service that forwards each start intent as a broadcast and then stops: weather
 * requests keep their action and go to the main app's package, and the periodic alarm action goes
 * explicitly to PeriodicRefreshReceiver.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;

/**
 * Passes weather requests on to the main weather app, and the periodic alarm on to
 * PeriodicRefreshReceiver.
 */
public class WeatherClientService extends Service {

    public static final String REQUEST_WEATHER_DATA =
            "com.brinedor.weather.widget.beachservice.REQUEST_WEATHER_DAT";

    public static void startAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can receive a null intent; the action then stays null and nothing is
        // sent.
        String action = intent != null ? intent.getAction() : null;
        if (REQUEST_WEATHER_DATA.equals(action)) {
            sendBroadcast(new Intent(action).setPackage("com.brinedor.temperature.weather"));
        } else if (PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION.equals(action)) {
            sendBroadcast(new Intent(this, PeriodicRefreshReceiver.class).setAction(action));
        }
        // Stopping by start id leaves the service running if a newer start has arrived;
        // START_NOT_STICKY avoids a restart with a null intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
