/*
 * Checks MoreActivity, which lists the app catalog held statically in AppCatalog. Two headers
 * split the list: the first two apps sit under the first header and the rest under the second. A
 * tap opens the app's store page or, when no store app resolves, its web page. A second test
 * checks double-back-to-exit within two seconds and that the screen closes at once when the
 * catalog is null.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.galsavo.mathpuzzles.activities.AppCatalog;
import com.galsavo.mathpuzzles.activities.MoreActivity;
import com.galsavo.mathpuzzles.model.AppListResponse;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MoreActivityTest extends RobolectricCase {

    /**
     * Reads each shown row: an app row has a name view, while a header row has an ad view whose
     * text is marked here with "# ".
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            rows.add(name != null ? name.getText().toString()
                    : "# " + ((TextView) list.getChildAt(i).findViewById(R.id.ad)).getText());
        }
        return rows;
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void listsTheCatalogUnderItsHeadersAndOpensTheStorePage() {
        // Builds {apps:[{name:'App 0',packageName:'app.0'},...]} for six apps; Gson reads
        // leniently by default, so the unquoted names and single quotes are accepted.
        StringBuilder json = new StringBuilder("{apps:[");
        for (int i = 0; i < 6; i++) {
            json.append(i > 0 ? "," : "").append("{name:'App ").append(i).append("',packageName:'app.").append(i).append("'}");
        }
        AppCatalog.setApps(new Gson().fromJson(json + "]}", AppListResponse.class).getApps());
        // A second visit checks that the rows are not added twice and that the catalog still holds
        // six apps.
        for (int visit = 0; visit < 2; visit++) {
            MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
            RecyclerView list = (RecyclerView) more.findViewById(R.id.morelist);
            idle();
            assertEquals("[# Recommended for You, App 0, App 1, # New Updated Apps, App 2, App 3, App 4, App 5]",
                    rows(list).toString());
            assertEquals(6, AppCatalog.getApps().size());
            // Row 4 is App 2, after the first header, App 0, App 1 and the second header.
            list.getChildAt(4).performClick();
            assertEquals("market://details?id=app.2", shadowOf(more).getNextStartedActivity().getDataString());
        }
        onlyBrowserOpens("http://play.google.com/store/apps/details?id=app.0");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        idle();
        ((RecyclerView) more.findViewById(R.id.morelist)).getChildAt(1).performClick();
        // Row 1 is App 0; with only its http link resolvable, the tap falls back to the web page.
        assertEquals("http://play.google.com/store/apps/details?id=app.0",
                shadowOf(more).getNextStartedActivity().getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndNoCatalogClosesAtOnce() {
        AppCatalog.setApps(new ArrayList<>());
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        // Waiting 2.1 seconds lets the first press expire, so the next press only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        more.onBackPressed();
        assertFalse(more.isFinishing());
        // A press within two seconds of the previous one exits.
        more.onBackPressed();
        assertTrue(more.isFinishing());

        AppCatalog.setApps(null);
        // A null catalog closes the screen during setup, unlike the empty list above.
        assertTrue(Robolectric.buildActivity(MoreActivity.class).setup().get().isFinishing());
    }
}
