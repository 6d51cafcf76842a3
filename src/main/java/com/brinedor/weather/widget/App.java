/*
 * Stores the application context in a static field at start-up, so static helpers such as
 * ToastUtil can use it without a Context argument, and registers one ScreenListenerReceiver for
 * screen on and off.
 */
package com.brinedor.weather.widget;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;

/**
 * Keeps the application context and registers the screen listener, which screen broadcasts reach
 * only when registered at run time.
 */
public class App extends Application {

    /**
     * Null until onCreate runs, so getAppContext returns null before that point.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenListenerReceiver(), filter);
    }
}
