/*
 * Checks when RateDialog prompts as MainMenuActivity starts, and what each button stores. launch()
 * seeds the prefs launch_times and install_date (in milliseconds), then starts a menu, which
 * counts as one more launch. It returns the latest dialog, or null if none showed.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.galsavo.mathpuzzles.activities.MainMenuActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class RateDialogTest extends RobolectricCase {
    /**
     * One day in milliseconds, the unit of install_date.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MainMenuActivity menu;

    /** Starts the menu after the given launches since a first start the given days ago. */
    private AlertDialog launch(int launchesBefore, long daysAgo) {
        prefs().edit().putInt("launch_times", launchesBefore)
                .putLong("install_date", System.currentTimeMillis() - daysAgo).commit();
        // Clears the previous dialog, so null means this launch showed none.
        ShadowAlertDialog.reset();
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void promptsAtTheTenthLaunchAndRateOpensTheStoreAndOptsOut() {
        // Nine earlier launches make this the tenth, which prompts even on the first day.
        AlertDialog dialog = launch(9, 0);
        assertTrue(dialog.isShowing());
        assertEquals(menu.getString(R.string.rta_dialog_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.galsavo.mathpuzzles",
                shadowOf(menu).getNextStartedActivity().getDataString());
        // Rating opens the store page and opts out, so even a 21st launch after 30 days shows
        // nothing.
        assertTrue(prefs().getBoolean("opt_out", false));
        assertNull(launch(20, 30 * DAY));
    }

    @Test
    public void waitsForTenLaunchesOrFiveDaysAndOnlyOncePerMenu() {
        // The ninth launch one minute short of five days shows nothing, while a first launch one
        // minute past five days prompts.
        assertNull(launch(8, 5 * DAY - 60000));
        assertTrue(launch(0, 5 * DAY + 60000).isShowing());

        // Back from another screen starts the menu again without a new launch.
        ActivityController<MainMenuActivity> controller =
                Robolectric.buildActivity(MainMenuActivity.class).setup();
        ShadowAlertDialog.reset();
        // Restarting the same menu, as when coming back from another screen, shows no second
        // dialog.
        controller.pause().stop().restart().start().resume();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterAndCancelStartTheWaitOverAndNoOptsOut() {
        launch(9, 0).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        // The neutral button removes both counters, so the wait starts again from zero.
        assertFalse(prefs().contains("launch_times"));
        assertFalse(prefs().contains("install_date"));
        // With the counters gone, this launch counts as the first and no dialog shows.
        assertNull(launch(prefs().getInt("launch_times", 0), 0));

        // Cancelling the dialog resets the counters the same way.
        launch(9, 0).cancel();
        idle();
        assertFalse(prefs().contains("launch_times"));

        // The negative button opts out without starting any activity.
        launch(9, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("opt_out", false));
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
