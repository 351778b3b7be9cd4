/*
 * Drives the settings, about and licence activities under Robolectric. Each preference screen must
 * hold one titled entry whose click starts the next screen, and the licence screen must show the
 * legal text.
 */
package com.callatro.thesky;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings -> About -> Licence. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Checks the screen's one entry, clicks it as the list would and returns what it started. */
    private static Intent click(Class<? extends PreferenceActivity> type, int title) {
        // setup takes the activity through create, start and resume, so the preference screen is
        // built.
        PreferenceActivity activity = Robolectric.buildActivity(type).setup().get();
        PreferenceScreen screen = activity.getPreferenceScreen();
        assertEquals(1, screen.getPreferenceCount());
        assertEquals(activity.getString(title), screen.getPreference(0).getTitle());
        // Position 0 with null views stands in for a list click on the first entry, which starts
        // its intent.
        screen.onItemClick(null, null, 0, 0);
        // Robolectric records started intents instead of launching them; this takes the oldest one
        // not yet taken, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsAboutEntryOpensAbout() {
        Intent next = click(SettingsActivity.class, R.string.about);
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutLicenceEntryOpensLicence() {
        Intent next = click(AboutActivity.class, R.string.lisence);
        assertEquals(LisenceActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void licenceScreenShowsTheLegalText() {
        Activity licence = Robolectric.buildActivity(LisenceActivity.class).setup().get();
        TextView legal = licence.findViewById(R.id.legal);
        assertEquals(licence.getString(R.string.legal), legal.getText().toString());
    }
}
