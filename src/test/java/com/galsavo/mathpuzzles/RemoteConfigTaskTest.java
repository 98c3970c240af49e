/*
 * Checks RemoteConfigTask, which fetches a text file from configUrl and stores a link under
 * urlKey, a cached icon, and the fetch time in seconds under LAST_GROUP_LOADED_TIME. The first
 * test checks that the menu starts the fetch and skips it when the last fetch was less than a day
 * ago. The second test checks a file with an unexpected first line and a failed fetch.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.galsavo.mathpuzzles.activities.MainMenuActivity;
import com.galsavo.mathpuzzles.util.RemoteConfigTask;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class RemoteConfigTaskTest extends RobolectricCase {

    private void fetch() throws Exception {
        // Runs the task and waits up to ten seconds for it to finish, since its work runs off the
        // main thread.
        final RemoteConfigTask task = new RemoteConfigTask(app);
        task.execute();
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void theMenuStoresTheConfigUrlAndIconOnceADay() throws Exception {
        // Serves the files under stubs/server and points the task at puzzle.txt there.
        RemoteConfigTask.configUrl = serve(new File("stubs/server")) + "puzzle.txt";
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        idleUntil(() -> prefs().contains("urlKey"));
        assertEquals("market://details?id=com.example.sudokudaily", prefs().getString("urlKey", null));
        assertNotNull(RemoteConfigTask.readCachedIcon(app));
        long now = System.currentTimeMillis() / 1000;
        assertTrue(Math.abs(now - prefs().getLong("LAST_GROUP_LOADED_TIME", 0)) < 60);

        // Less than a day (in seconds) since the last fetch: none is started.
        prefs().edit().putLong("LAST_GROUP_LOADED_TIME", now - 86000).commit();
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        assertEquals(now - 86000, prefs().getLong("LAST_GROUP_LOADED_TIME", 0));
    }

    @Test
    public void anotherFirstLineStoresEmptyAndAFailedFetchKeepsTheOldValue() throws Exception {
        // A file whose first line is OFF stores "empty" and caches no icon.
        RemoteConfigTask.configUrl = serve("puzzle.txt", "OFF\nhttp://unused\n");
        fetch();
        assertEquals("empty", prefs().getString("urlKey", null));
        assertNull(RemoteConfigTask.readCachedIcon(app));

        prefs().edit().putString("urlKey", "kept").commit();
        // Nothing serves port 9 on the loopback, so the fetch fails and urlKey keeps "kept".
        RemoteConfigTask.configUrl = CLOSED + "puzzle.txt";
        fetch();
        assertEquals("kept", prefs().getString("urlKey", null));
    }
}
