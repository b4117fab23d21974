/*
 * Checks that AppLauncher.openApp starts the launcher activity of an installed package, and that
 * it starts nothing for an unknown or null package. Robolectric's shadow package manager stands in
 * for the device's installed apps. Started activities are read back from the form's shadow.
 */
package com.calsanix.shivamblog100.AppLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import testing.RecordingForm;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own form and its own
     * list of started activities.
     */
    private final RecordingForm form = Robolectric.buildActivity(RecordingForm.class).setup().get();

    @Test
    public void openAppStartsTheLaunchIntentOfTheInstalledApp() {
        ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
        ShadowPackageManager packageManager = shadowOf(form.getPackageManager());
        // The activity must both exist and carry a MAIN/LAUNCHER filter before the package manager
        // can resolve a launch intent for the package.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);

        new AppLauncher(form).openApp("com.example.game");

        assertEquals(main, shadowOf(form).getNextStartedActivity().getComponent());
    }

    @Test
    public void unknownOrNullPackageStartsNothing() {
        AppLauncher appLauncher = new AppLauncher(form);
        appLauncher.openApp("com.example.missing");
        appLauncher.openApp(null);
        // One assertion covers both calls, because getNextStartedActivity returns null only when
        // neither call started anything.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
