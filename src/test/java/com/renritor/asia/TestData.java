/*
 * Provides helpers shared by the Robolectric tests. They load the sample temple from assets, run a
 * GPSService that other components can bind to, start DetailActivity, and reach its fragments and
 * intro WebView. They also fake a finished page load and a finger tap, and wait for background
 * work. Helpers that change UI state idle the main looper before returning, so callers can assert
 * on the result straight away.
 */
package com.renritor.asia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.renritor.asia.Fragments.IntroductionFragment;
import com.renritor.asia.Fragments.MapFragment;
import com.renritor.asia.Models.Temple;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** The host's part, done the way Robolectric does it. */
public class TestData {
    /**
     * The URL that startDetail hands to DetailActivity as its url extra.
     */
    public static final String WEB_URL = "https://register.example/";

    public static Temple sampleTemple() throws Exception {
        // Reads the whole asset named by LaunchActivity.SAMPLE_TEMPLE as UTF-8 and parses it into
        // a Temple with fastjson; the stream is closed by try-with-resources.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(LaunchActivity.SAMPLE_TEMPLE)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Temple.class);
        }
    }

    /** Runs the real GPSService and hands its binder to whoever binds it. */
    public static GPSService bindableGPSService() {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate; registering its binder under
        // GPSService's component then makes any bindService call for that component connect to
        // this same instance.
        GPSService service = Robolectric.setupService(GPSService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.onBind(null));
        return service;
    }

    public static ActivityController<DetailActivity> startDetail(Temple temple) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("temple", temple).putExtra("url", WEB_URL);
        // setup moves the activity through create, start, resume and visible, and idling the main
        // looper then runs work posted during startup.
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static IntroductionFragment intro(DetailActivity activity) {
        // Fragments are looked up in mFragments by tab index, so this cast depends on the detail
        // tab's position.
        return (IntroductionFragment) activity.mFragments.get(DetailActivity.TAB_IDX_DETAIL);
    }

    public static MapFragment map(DetailActivity activity) {
        return (MapFragment) activity.mFragments.get(DetailActivity.TAB_IDX_MAP);
    }

    public static WebView webView(DetailActivity activity) {
        return intro(activity).getView().findViewById(R.id.webview);
    }

    public static WebViewClient webClient(DetailActivity activity) {
        // The WebViewClient the intro page installed on its WebView, reached through the WebView's
        // shadow.
        return shadowOf(webView(activity)).getWebViewClient();
    }

    /** The intro page's WebView reports its page loaded, as a device's would. */
    public static void finishPage(DetailActivity activity) {
        // Calls onPageFinished directly with an empty URL, then idles the looper so whatever the
        // screen does in response has run.
        webClient(activity).onPageFinished(webView(activity), "");
        ShadowLooper.idleMainLooper();
    }

    /** A finger's tap: a disabled view takes it without a click. */
    public static void tap(View view) {
        // A down and an up at (1, 1), 10 ms apart, go through touch dispatch rather than
        // performClick, so the view's enabled state decides whether a click happens.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lets background work finish and its results reach the main thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s and fails with "timed out" after that; each round idles
        // the main looper so results posted by background threads are delivered.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
