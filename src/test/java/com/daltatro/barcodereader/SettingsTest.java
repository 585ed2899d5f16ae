/*
 * A single Robolectric test opens the settings screen from MainActivity's menu and flips all three
 * switches from their defaults. It then brings MainActivity back through pause and resume. The
 * page must take the stored colour, the next scan request must have beep off, and the scan must
 * not vibrate.
 */
package com.daltatro.barcodereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen, opened from the menu, changes what MainActivity does when the user returns. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void switchesChangeBeepVibrationAndPageColourOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        shadowOf(activity).clickMenuItem(R.id.preferences);
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Builds the settings screen from the intent the menu started.
        ActivityController<settings> screen = Robolectric.buildActivity(settings.class, open).setup();
        screen.get().findViewById(R.id.soundSwitch).performClick();
        screen.get().findViewById(R.id.vibrateSwitch).performClick();
        screen.get().findViewById(R.id.colorSwitch).performClick();
        // Pausing main before the switches take effect and resuming it after mirrors the user
        // coming back; the resume is when the stored flags are read again.
        main.pause();
        screen.pause().stop().destroy();
        main.resume();

        assertEquals(ContextCompat.getColor(activity, R.color.myBackGround),
                ((ColorDrawable) activity.findViewById(R.id.test).getBackground()).getColor());
        Intent request = MainActivityTest.scan(activity, "123", "CODE_128");
        assertFalse(request.getBooleanExtra("BEEP_ENABLED", true));
        // Zero recorded milliseconds means this scan did not vibrate.
        assertEquals(0, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds(), 0);
    }
}
