/*
 * Robolectric tests of StartActivity's timed check, run on a paused main looper whose clock
 * seconds() advances. Each test opens the screen through a Male click in Gender, then touches the
 * icons through the window. The tests follow the reading, heart opacity, vibration, dialog and
 * started activity second by second. LoadedAd replaces the interstitial field to check that only
 * the ad shown after the check hands off to ResultActivity. Other tests cover leaving the screen,
 * lifting the finger, the icon screens and the menu.
 */
package com.selbemex.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bloods.bloodpressuremachine.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    StartActivity activity;

    @Before
    public void openFromGender() {
        Gender gender = Robolectric.buildActivity(Gender.class).setup().get();
        gender.findViewById(R.id.iv_Male).performClick();
        // Opening the screen through Gender gives StartActivity the same intent Gender sends.
        activity = ScreensTest.started(gender, StartActivity.class);
    }

    private void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Arguments are down time 0, event time 0, action, x, y and meta state 0. One pixel inside
        // the view's top-left corner lands on the view itself, and dispatching from the decor view
        // runs normal touch routing to its listeners.
        MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
    }

    private static void seconds(int count) {
        // Runs every main-looper task due within the advanced time, so the check's delayed steps
        // fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    private void press(ImageView icon, int pressed, int atRest) {
        touch(icon, MotionEvent.ACTION_DOWN);
        assertEquals(pressed, image(icon));
        touch(icon, MotionEvent.ACTION_UP);
        assertEquals(atRest, image(icon));
        // Runs anything the release posted, such as the click that starts another screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(ImageView view) {
        // The drawable resource id Robolectric recorded when the image was set.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int reading() {
        return Integer.parseInt(activity.dia.getText().toString());
    }

    private void assertReadingFrom(int low) {
        // The reading must fall in [low, low + 10); for example, low 35 accepts 35 to 44. The
        // shown text is the failure message.
        assertTrue(activity.dia.getText().toString(), reading() >= low && reading() < low + 10);
    }

    private long vibration() {
        // Length in milliseconds of the most recent vibration the shadow Vibrator recorded.
        return shadowOf(activity.vibro).getMilliseconds();
    }

    @Test
    public void startShowsZeroReadingWithHeartHidden() {
        assertEquals(0f, activity.dia.getAlpha(), 0);
        press(activity.start, R.drawable.start1, R.drawable.start);

        assertEquals(1f, activity.dia.getAlpha(), 0);
        assertEquals("0", activity.dia.getText().toString());
        assertEquals(0f, activity.heart.getAlpha(), 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void holdingFingerRunsTheCheckToTheResult() {
        activity.start.performClick();
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.wh2, image(activity.finger));

        // Over the first five seconds the reading rises through these bands while the heart stays
        // hidden.
        for (int low : new int[] {35, 75, 115, 155, 175}) {
            seconds(1);
            assertReadingFrom(low);
            assertEquals(0f, activity.heart.getAlpha(), 0);
        }
        seconds(1);
        // After one pause second, the reading falls for five seconds. Each second shows the heart,
        // restarts the opacity animation (reset first so hasStarted proves a restart) and vibrates
        // for 150 ms.
        for (int low : new int[] {155, 135, 115, 85, 65}) {
            activity.opacity_ch.reset();
            seconds(1);
            assertReadingFrom(low);
            assertEquals(1f, activity.heart.getAlpha(), 0);
            assertTrue(activity.opacity_ch.hasStarted());
            assertEquals(150, vibration());
        }
        // Second 12 shows "wait", a 550 ms vibration and a dialog. Second 14 dismisses the dialog
        // and opens the result, so the whole check takes about 14 seconds.
        seconds(1);
        assertEquals("wait", activity.dia.getText().toString());
        assertEquals(550, vibration());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        seconds(2);
        assertFalse(dialog.isShowing());
        ScreensTest.started(activity, ResultActivity.class);
    }

    /** An interstitial that has an ad until it is shown, as the ad service's does. */
    static class LoadedAd extends InterstitialAd {
        /**
         * Starts loaded. show() clears the flag and counts calls, and only loadAd sets it again.
         */
        boolean loaded = true;
        int shown;
        /**
         * Kept so a test can fire onAdClosed as a closing ad would.
         */
        AdListener listener;

        LoadedAd(Context context) {
            super(context);
        }

        @Override
        public void loadAd(AdRequest request) {
            loaded = true;
        }

        @Override
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            loaded = false;
            shown++;
        }
    }

    @Test
    public void loadedAdShowsOnceAfterTheCheckAndOnlyThatAdOpensTheResult() {
        activity.start.performClick();
        LoadedAd ad = new LoadedAd(activity);
        // Replaced after the start click and before the finger goes down, so the check ends with
        // this fake.
        activity.mInterstitialAd = ad;
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        // Fifteen seconds covers the roughly 14-second check. The ad is shown instead of the
        // result being opened.
        seconds(15);
        assertEquals(1, ad.shown);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ad.listener.onAdClosed();
        ScreensTest.started(activity, ResultActivity.class);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The ad shows again here, but closing it starts nothing, so only the ad shown after a
        // check leads to the result.
        activity.start.performClick();
        assertEquals(2, ad.shown);
        ad.listener.onAdClosed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void leavingDuringTheCheckStopsIt() {
        // A separate instance is built so the test owns its lifecycle controller.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        activity = controller.get();
        activity.start.performClick();
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        seconds(8);
        // Eight seconds in, the falling phase has begun, so a 150 ms vibration has already
        // happened.
        controller.pause().stop().destroy();

        // Ten more seconds would pass the end of the check. The last vibration is still 150 ms,
        // and no dialog or result appears.
        seconds(10);
        assertEquals(150, vibration());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fingerDoesNothingBeforeStartAndLiftingStopsTheCheck() {
        // Before start, touching the finger neither swaps its image nor sets the reading text.
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        seconds(3);
        assertEquals(R.drawable.wh1, image(activity.finger));
        assertEquals("", activity.dia.getText().toString());

        activity.start.performClick();
        touch(activity.finger, MotionEvent.ACTION_DOWN);
        seconds(8);
        assertEquals(1f, activity.heart.getAlpha(), 0);
        // Lifting mid-check resets the reading to 0 and hides the heart. Nothing later resumes the
        // check.
        touch(activity.finger, MotionEvent.ACTION_UP);

        assertEquals(R.drawable.wh1, image(activity.finger));
        assertEquals(0, reading());
        assertEquals(0f, activity.heart.getAlpha(), 0);
        seconds(10);
        assertEquals(0, reading());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void infoAndInstructionIconsShowPressedImageAndOpenTheirScreens() {
        press(activity.info, R.drawable.info1, R.drawable.info);
        InfoActivity info = ScreensTest.started(activity, InfoActivity.class);
        assertEquals(info.getString(R.string.info_text), ScreensTest.text(info));

        press(activity.instr, R.drawable.instruction1, R.drawable.instruction);
        InstructionActivity instruction = ScreensTest.started(activity, InstructionActivity.class);
        assertEquals(instruction.getString(R.string.instruction_text), ScreensTest.text(instruction));
    }

    @Test
    public void menuShowsSettingsAndHandlesIt() {
        RoboMenu menu = new RoboMenu(activity);
        // RoboMenu gives a real menu to inflate into without showing an action bar.
        assertTrue(activity.onCreateOptionsMenu(menu));
        MenuItem settings = menu.findItem(R.id.action_settings);
        assertEquals("Settings", settings.getTitle().toString());
        assertTrue(activity.onOptionsItemSelected(settings));
    }
}
