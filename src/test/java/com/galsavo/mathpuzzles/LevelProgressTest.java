/*
 * Checks LevelProgress, which keeps the pending and completed level sets in prefs as comma lists,
 * with in-memory copies. It also picks the level after the highest one stored and reports network
 * state. restart() clears the in-memory copies, so the next read must come from prefs.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galsavo.mathpuzzles.activities.AllLevelsActivity;
import com.galsavo.mathpuzzles.activities.GameActivity;
import com.galsavo.mathpuzzles.util.LevelProgress;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;

public class LevelProgressTest extends RobolectricCase {

    private static HashSet<Integer> set(Integer... levels) {
        return new HashSet<>(Arrays.asList(levels));
    }

    /** Forgets the in-memory copies, as a new process would. */
    private void restart() throws Exception {
        resetStaticState();
    }

    @Test
    public void levelsAreKeptAsCommaListsAndTheNextLevelFollowsTheHighest() throws Exception {
        // Completing level 2 drops it from pending, and adding level 1 after it was completed is
        // ignored, so only 4 stays stored.
        LevelProgress.addPendingLevel(app, 4);
        LevelProgress.addPendingLevel(app, 2);
        LevelProgress.markCompleted(app, 2);
        LevelProgress.markCompleted(app, 1);
        LevelProgress.addPendingLevel(app, 1);
        // Each level is written followed by a comma, so the set {4} is stored as "4,".
        assertEquals("4,", prefs().getString(AllLevelsActivity.SKIP_LEVEL_KEY, null));
        restart();
        assertEquals(set(4), LevelProgress.getPendingLevels(app));
        assertEquals(set(1, 2), LevelProgress.getCompletedLevels(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The highest stored level is pending 4, so the next is 5, and that level is also started
        // in GameActivity.
        assertEquals(5, LevelProgress.startNextLevel(activity));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(5, game.getIntExtra("level", 0));
        assertEquals("128:Try multiplication", game.getStringExtra("solution"));

        // Once level 75 is completed, the next level stays 75, as there is no level after it.
        LevelProgress.markCompleted(app, 75);
        assertEquals(75, LevelProgress.startNextLevel(activity));
    }

    @Test
    public void anEmptyCompletedListFallsBackToRoundsCompleted() throws Exception {
        // An empty completed list falls back to levels 1 up to rounds_completed, here 1, 2 and 3.
        prefs().edit().putInt("rounds_completed", 3).putString(AllLevelsActivity.COMPLETED_LEVEL_KEY, "").commit();
        assertEquals(set(1, 2, 3), LevelProgress.getCompletedLevels(app));
        prefs().edit().putString(AllLevelsActivity.COMPLETED_LEVEL_KEY, "7,").commit();
        // Without this, the cached {1, 2, 3} would be read instead of the new "7,".
        restart();
        assertEquals(set(7), LevelProgress.getCompletedLevels(app));
        assertEquals(8, LevelProgress.startNextLevel(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void networkIsAvailableOnlyWhenConnected() {
        assertTrue(LevelProgress.isNetworkAvailable(app));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric reports an active connection by default; clearing it makes the check false.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(LevelProgress.isNetworkAvailable(app));
    }
}
