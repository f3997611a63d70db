/*
 * Robolectric tests that drive the screens through clicks and check which activity each click
 * starts. The helpers started, text and launch are shared with StartActivityTest. started reads
 * the intent an activity last sent and rebuilds the target from that same intent, so each screen
 * is created as the app would create it. The tests also check the labels and number ranges on the
 * result screen.
 */
package com.selbemex.bloodpressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bloods.bloodpressuremachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Takes the next started intent from the shadow, so each call consumes one intent. A null
     * intent means nothing was started, and the call then fails with a NullPointerException rather
     * than an assertion.
     */
    static <T extends Activity> T started(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building from the intent that was sent passes its extras and component through, so the
        // target runs as if it had been opened for real.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Assumes the layout's root view is a TextView. That holds for the info and instruction
     * layouts, whose text is the whole screen.
     */
    static String text(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolving the launcher from the package manager checks the manifest's launcher entry,
        // not only the class.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherShowsMainScreenAndCheckNowOpensGender() {
        MainActivity main = launch();
        Button checkNow = (Button) main.findViewById(R.id.btnCheckNow);
        assertTrue(checkNow.isShown());
        assertEquals("Check now", checkNow.getText().toString());
        assertTrue(main.findViewById(R.id.btnInfo).isShown());

        checkNow.performClick();
        started(main, Gender.class);
    }

    @Test
    public void infoButtonOpensInfoScreenWithItsText() {
        MainActivity main = launch();
        main.findViewById(R.id.btnInfo).performClick();

        InfoActivity info = started(main, InfoActivity.class);
        assertEquals(info.getString(R.string.info_text), text(info));
    }

    /**
     * Picking a gender must both open the measurement screen and finish Gender, so Back does not
     * return to it.
     */
    @Test
    public void choosingGenderOpensMeasurementAndClosesGender() {
        Gender gender = Robolectric.buildActivity(Gender.class).setup().get();
        gender.findViewById(R.id.iv_Female).performClick();

        started(gender, StartActivity.class);
        assertTrue(gender.isFinishing());
    }

    @Test
    public void resultShowsThreeLabelledReadingsInRange() {
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        // Each label ends in a space, so "SYS 117" parses as 117. The bounds match
        // ResultActivity's truncated random ranges.
        assertReading(result, R.id.SYS, "SYS ", 110, 129);
        assertReading(result, R.id.DIA, "DIA ", 70, 84);
        assertReading(result, R.id.PULSE, "PULSE ", 60, 84);
    }

    private static void assertReading(Activity activity, int id, String label, int low, int high) {
        String shown = ((TextView) activity.findViewById(id)).getText().toString();
        assertTrue(shown, shown.startsWith(label));
        // Any text after the label that is not an integer makes parseInt throw, which fails the
        // test.
        int value = Integer.parseInt(shown.substring(label.length()));
        assertTrue(shown, value >= low && value <= high);
    }
}
