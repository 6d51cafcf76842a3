/*
 * Watches package install and removal broadcasts for one fixed package and tells the widget
 * provider about each change. On install it shows a toast and sends the installed action. If a
 * widget is on the home screen, it also launches that package and schedules the periodic refresh.
 * On removal it shows a toast and sends the removal action.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinedor.weather.widget.util.ToastUtil;
import com.brinedor.weather.widget.util.WidgetUtil;

public class InstallationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name comes from the data URI's scheme-specific part, e.g.
        // "package:com.example" gives "com.example", so a broadcast without data is ignored.
        if (intent == null || intent.getData() == null) {
            return;
        }

        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    ToastUtil.show("激活天气主app");
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.beach.INSTALLED_MAINAPP");

                    if (WidgetUtil.hasWidgetInstalled(context)) {
                        try {
                            // Any exception from looking up or starting the launch intent is
                            // caught and ignored, so the refresh below is still scheduled.
                            Intent pkgIntent = context.getPackageManager().getLaunchIntentForPackage("com.brinedor.temperature.weather");
                            // `NEW_TASK` is needed to start an activity from a receiver context.
                            // `CLEAR_TOP` and `SINGLE_TOP` reuse a running instance instead of
                            // stacking a new one.
                            pkgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(pkgIntent);
                        } catch (Exception e) {

                        }

                        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                    }
                }

                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                if ("com.brinedor.temperature.weather".equals(packageName)) {
                    ToastUtil.show("移除主天气app");
                    WidgetProvider.sendAction(context, "com.brinedor.weather.widget.beach.REMOVE_MAINAPP");
                }

                break;
        }
    }

}
