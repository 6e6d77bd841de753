/*
 * Robolectric tests of the introduction page: its text fields, the fare estimate, and the
 * countdown with its start dialog, alarm and stopping on leave or back. The temple's time is in
 * seconds and is shown in the hour-minute-second format, so 5 reads 00時00分05秒.
 */
package com.renritor.asia.Fragments;

import static com.renritor.asia.TestData.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.renritor.asia.DetailActivity;
import com.renritor.asia.Models.Temple;
import com.renritor.asia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IntroductionFragmentTest {

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Presses start, confirms the dialog and runs the posted work, which leaves the countdown
     * running.
     */
    private static void startCountdown(View page) {
        page.findViewById(R.id.buttonStart).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void introductionShowsTitleTextDistanceAndTime() throws Exception {
        Temple temple = sampleTemple();
        DetailActivity activity = startDetail(temple).get();
        View page = intro(activity).getView();
        assertEquals("範例寺廟", text(page, R.id.textViewTile));
        assertEquals(temple.content, shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data);
        assertEquals(activity.getString(R.string.gps_tip), text(page, R.id.textViewDis));
        // The sample time of 3600 seconds shows as one hour; before any location fix the distance
        // field shows gps_tip.
        assertEquals("01時00分00秒", text(page, R.id.textViewTime));

        // A time of 0 shows the "all" string instead of a duration.
        temple.time = 0;
        page = intro(startDetail(temple).get()).getView();
        assertEquals(activity.getString(R.string.all), text(page, R.id.textViewTime));
    }

    @Test
    public void farePriceReplacesTheTimeWithAnEstimate() throws Exception {
        Temple temple = sampleTemple();
        // A price turns the time field into a fare estimate: price 2 with distance 3.2 reads 7.
        temple.price = 2.0;
        temple.pricemaxdist = 10.0;
        temple.distance = 3.2;
        View page = intro(startDetail(temple).get()).getView();
        assertEquals("嘟嘟車資預估：", text(page, R.id.textViewTip));
        assertEquals("7 美金", text(page, R.id.textViewTime));

        // A distance equal to pricemaxdist already counts as too far.
        temple.distance = 10.0;
        page = intro(startDetail(temple).get()).getView();
        assertEquals("距離過遠", text(page, R.id.textViewTime));
    }

    @Test
    public void countdownRunsToZeroThenAlarmsUntilOk() throws Exception {
        Temple temple = sampleTemple();
        temple.time = 5;
        DetailActivity activity = startDetail(temple).get();
        View page = intro(activity).getView();
        page.findViewById(R.id.buttonStart).performClick();
        AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tip3) + ": 00時00分05秒", shadowOf(start).getTitle().toString());
        start.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // At 2.5 s, 3 s remain on the display, and start stays disabled while counting.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals("00時00分03秒", text(page, R.id.textViewTime));
        assertFalse(page.findViewById(R.id.buttonStart).isEnabled());

        // Past the 5 s mark the alarm dialog appears, the timer stops and layout1 blinks red;
        // await polls until a red phase is seen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog alarm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tip2), shadowOf(alarm).getTitle().toString());
        assertFalse(intro(activity).timer.isRunning());
        View blinking = page.findViewById(R.id.layout1);
        int red = activity.getColor(R.color.red);
        await(() -> ((ColorDrawable) blinking.getBackground()).getColor() == red);

        // Confirming the alarm re-enables start and restores the full time.
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(page.findViewById(R.id.buttonStart).isEnabled());
        assertEquals("00時00分05秒", text(page, R.id.textViewTime));
    }

    @Test
    public void leavingByTheTitleBarStopsTheAlarm() throws Exception {
        Temple temple = sampleTemple();
        temple.time = 1;
        ActivityController<DetailActivity> controller = startDetail(temple);
        View page = intro(controller.get()).getView();
        startCountdown(page);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View blinking = page.findViewById(R.id.layout1);
        int red = controller.get().getColor(R.color.red);
        await(() -> ((ColorDrawable) blinking.getBackground()).getColor() == red);

        // Leaving through the title bar and destroying the activity must stop the blinking.
        page.findViewById(R.id.btnDummyBack).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        // The background is cleared after teardown, and it still being 0 after more waiting shows
        // nothing repaints it.
        blinking.setBackgroundColor(0);
        Thread.sleep(700);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ColorDrawable) blinking.getBackground()).getColor());
    }

    @Test
    public void backWhileCountingStopsTheCountdownWithATip() throws Exception {
        ActivityController<DetailActivity> controller = startDetail(sampleTemple());
        IntroductionFragment intro = intro(controller.get());
        startCountdown(intro.getView());
        assertTrue(intro.timer.isRunning());

        // A back press while counting must leave the timer stopped once the activity stops, with
        // tip1 shown as a toast.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop();
        assertFalse(intro.timer.isRunning());
        assertEquals(controller.get().getString(R.string.tip1), ShadowToast.getTextOfLatestToast());
    }
}
