/*
 * Robolectric tests of the home screen: the two skin pages shown at start, applying or cancelling
 * the saved background, picking and cropping a new image, and the widget redraw that applying
 * triggers. Images are real temporary PNGs 200 pixels wide, so a drawn width of 100 proves the
 * halving in BitmapUtil.scale, while resource images are identified by the shadow drawable's
 * resource id. Applying is detected through the CLICK_SKIN broadcast that WidgetProvider answers
 * by redrawing.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brinedor.weather.widget.activity.HomeScreenActivity;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Must equal the CLICK_SKIN action that WidgetProvider.onReceive matches.
     */
    static final String SKIN = "com.brinedor.weather.widget.beach.CLICK_SKIN";
    /**
     * The preference key WidgetProvider reads for the background path, spelled exactly as there.
     */
    static final String BACKGROUND = "KEY_LASTEST_WIDGET_BACKGROUND";

    private final Application app = RuntimeEnvironment.getApplication();

    /** A real 200x100 PNG file. */
    static String imageFile() throws Exception {
        // Each call makes a new temp file, so paths differ between calls; only the bitmap's size
        // matters.
        File file = File.createTempFile("skin", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static int resourceOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static int widthOf(View view) {
        // Width of the bitmap the ImageView draws, 100 when a 200-pixel file came through
        // BitmapUtil.scale.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
    }

    private static View page(Activity activity, int id) {
        // Uses the framework FragmentManager; an id with no fragment gives null and then a
        // NullPointerException here.
        return activity.getFragmentManager().findFragmentById(id).getView();
    }

    private boolean skinBroadcast() {
        // Idles the main looper first so work posted by a click has run before the recorded
        // broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Looks at every broadcast sent so far in the test, so once CLICK_SKIN is sent every later
        // call returns true.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SKIN.equals(i.getAction()));
    }

    @Test
    public void startShowsBothPagesWithDefaults() {
        // setupActivity runs create, start and resume, so the fragments already have views.
        Activity activity = Robolectric.setupActivity(HomeScreenActivity.class);
        View current = page(activity, R.id.default_page);
        assertEquals(R.mipmap.widget_bg, resourceOf(current.findViewById(R.id.addView)));
        assertEquals(R.mipmap.widget_preview, resourceOf(current.findViewById(R.id.preView)));
        // With no saved path the current page shows the bundled images and hides its add controls.
        assertEquals(View.GONE, current.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.GONE, current.findViewById(R.id.tv_add).getVisibility());

        View add = page(activity, R.id.add_image_page);
        assertEquals(R.mipmap.mode1, resourceOf(add.findViewById(R.id.preView)));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_add).getVisibility());
    }

    @Test
    public void defaultPageShowsSavedImageAndAppliesOrCancels() throws Exception {
        // The path must be saved before launch, because the current page loads it when created.
        PreferenceStore.put(app, BACKGROUND, imageFile());
        Activity activity = Robolectric.setupActivity(HomeScreenActivity.class);
        View current = page(activity, R.id.default_page);
        assertEquals(100, widthOf(current.findViewById(R.id.preview_bg)));

        current.findViewById(R.id.cancle).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(skinBroadcast());

        // A fresh activity is needed because the first is finishing; the saved path is still
        // stored.
        activity = Robolectric.setupActivity(HomeScreenActivity.class);
        page(activity, R.id.default_page).findViewById(R.id.apply).performClick();
        assertTrue(activity.isFinishing());
        // Cancel sent no CLICK_SKIN, so this one comes from apply.
        assertTrue(skinBroadcast());
    }

    @Test
    public void addImagePagePicksCropsAndApplies() throws Exception {
        Activity activity = Robolectric.setupActivity(HomeScreenActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        View add = page(activity, R.id.add_image_page);

        // With no image picked yet, apply does nothing and the activity stays open.
        add.findViewById(R.id.apply).performClick();
        assertFalse(activity.isFinishing());

        add.findViewById(R.id.addView).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(111, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick must not go on to start a crop.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A successful pick starts a crop of that same Uri at 2:1 with a 500x250 output.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(20, crop.requestCode);
        assertEquals(picked, crop.intent.getData());
        assertEquals(2, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        assertEquals(500, crop.intent.getIntExtra("outputX", 0));
        assertEquals(250, crop.intent.getIntExtra("outputY", 0));

        String path = imageFile();
        // The crop result is read as a file Uri; its path is what apply later stores.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
        assertEquals(100, widthOf(add.findViewById(R.id.addView)));

        add.findViewById(R.id.apply).performClick();
        assertEquals(path, PreferenceStore.get(app, BACKGROUND, null));
        assertTrue(skinBroadcast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyRedrawsPlacedWidget() throws Exception {
        // Places one widget of this provider, so WidgetUtil.getWidgetIds returns it when
        // CLICK_SKIN arrives.
        int widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetProvider.class, R.layout.widget);
        PreferenceStore.put(app, BACKGROUND, imageFile());
        Activity activity = Robolectric.setupActivity(HomeScreenActivity.class);
        page(activity, R.id.default_page).findViewById(R.id.apply).performClick();
        // Idling lets WidgetProvider receive the broadcast and redraw before the drawn view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View drawn = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(100, widthOf(drawn.findViewById(R.id.widget_bg)));

        // An empty path must fall back to the bundled background, just like a missing one.
        PreferenceStore.put(app, BACKGROUND, "");
        activity = Robolectric.setupActivity(HomeScreenActivity.class);
        page(activity, R.id.default_page).findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drawn = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(R.mipmap.widget_bg, resourceOf(drawn.findViewById(R.id.widget_bg)));
    }
}
