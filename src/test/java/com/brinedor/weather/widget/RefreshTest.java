/*
 * Robolectric tests of what triggers a weather request: installing or removing the main weather
 * app, the periodic alarm, screen-on events, and the service's forwarding. Requests show up as
 * WeatherClientService starts carrying the REQUEST action, the alarm through the shadow
 * AlarmManager, and messages through ShadowToast. A widget counts as active only once one is
 * placed and the main app's package is known to the package manager, which the helpers below set
 * up separately so each condition can be tested alone.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.brinedor.weather.widget.receiver.PeriodicRefreshReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;
import com.brinedor.weather.widget.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * The package the service sends requests to and WidgetUtil checks for.
     */
    static final String MAIN_APP = "com.brinedor.temperature.weather";
    /**
     * Same value as WeatherClientService.REQUEST_WEATHER_DATA, written out so a change to the
     * constant fails these tests.
     */
    static final String REQUEST = "com.brinedor.weather.widget.beachservice.REQUEST_WEATHER_DAT";

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget);
    }

    private void installMainApp() {
        ComponentName launcher = new ComponentName(MAIN_APP, MAIN_APP + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher activity makes the package count as installed and gives the main app an
        // activity to launch.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling delivers the broadcast to the receiver that App registered at run time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Package broadcasts go to the manifest's receivers, found as Android finds them. */
    private void packageBroadcast(String action, String packageName) throws Exception {
        // The package: data Uri is what receivers for package added and removed match against.
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        // Each receiver the manifest declares for this intent is built by reflection and called
        // directly, in query order.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action of the next started service, null when none was started. */
    private String nextServiceAction() {
        // getNextStartedService removes the entry it returns, so each call sees only later starts.
        Intent started = shadowApp.getNextStartedService();
        return started == null ? null : started.getAction();
    }

    private ServiceController<WeatherClientService> runService(Intent intent) {
        ServiceController<WeatherClientService> service =
                Robolectric.buildService(WeatherClientService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void mainAppInstalledThenRemoved() throws Exception {
        int widget = placeWidget();
        installMainApp();
        PreferenceStore.put(app, HomeScreenTest.BACKGROUND, HomeScreenTest.imageFile());

        // Another package's install must cause no toast and no request.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.other.app");
        assertNull(ShadowToast.getLatestToast());
        assertNull(nextServiceAction());

        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, MAIN_APP);
        assertEquals("激活天气主app", ShadowToast.getTextOfLatestToast());
        View drawn = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        // The widget is redrawn with the saved background, halved to 100 pixels.
        assertEquals(100, HomeScreenTest.widthOf(drawn.findViewById(R.id.widget_bg)));
        assertEquals(MAIN_APP, shadowApp.getNextStartedActivity().getComponent().getPackageName());
        assertEquals(REQUEST, nextServiceAction());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // One repeating alarm every 30 minutes, 1,800,000 ms.
        assertEquals(30 * 60 * 1000, alarms.getScheduledAlarms().get(0).interval);

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, MAIN_APP);
        assertEquals("移除主天气app", ShadowToast.getTextOfLatestToast());
        // Removing the main app cancels the alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void periodicAlarmRequestsWeatherOnlyWhileWidgetActive() {
        PeriodicRefreshReceiver.schedulePeriodicRefresh(app);
        // Scheduling twice still leaves one alarm, so the second call replaces the first instead
        // of adding another.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(app);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm's PendingIntent starts WeatherClientService with the periodic action, which
        // the service forwards to PeriodicRefreshReceiver.
        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(WeatherClientService.class.getName(), fired.getComponent().getClassName());
        assertEquals(PeriodicRefreshReceiver.PERIODIC_ALARM_ACTION, fired.getAction());
        // Clears earlier starts so the checks below see only starts caused by the alarm.
        shadowApp.clearStartedServices();

        runService(fired);
        assertNull(nextServiceAction());
        placeWidget();
        runService(fired);
        // A placed widget alone is not enough; the main app must be installed too before the alarm
        // requests weather.
        assertNull(nextServiceAction());
        installMainApp();
        runService(fired);
        assertEquals(REQUEST, nextServiceAction());

        PeriodicRefreshReceiver.cancelPeriodicRefresh(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void screenOnRefreshesAtMostEveryTenMinutes() {
        // With no widget placed, screen-on still requests weather but schedules no alarm.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST, nextServiceAction());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        placeWidget();
        // A last screen-on 11 minutes back is past the ten-minute limit, so the next screen-on
        // counts again.
        PreferenceStore.put(app, "screen_on", System.currentTimeMillis() - 11 * 60 * 1000);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(REQUEST, nextServiceAction());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // A screen-on right after the previous one falls within ten minutes, and screen-off starts
        // nothing, so no request follows.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertNull(nextServiceAction());
    }

    @Test
    public void weatherRequestGoesToMainAppAndServiceStops() {
        ServiceController<WeatherClientService> service =
                runService(new Intent(app, WeatherClientService.class).setAction(REQUEST));
        // The first recorded broadcast is the forwarded request, limited to the main app's
        // package.
        List<Intent> sent = shadowApp.getBroadcastIntents();
        assertEquals(REQUEST, sent.get(0).getAction());
        assertEquals(MAIN_APP, sent.get(0).getPackage());
        // The service stops itself after forwarding, as onStartCommand always does.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
