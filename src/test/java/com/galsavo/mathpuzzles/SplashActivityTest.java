/*
 * Drives SplashActivity under Robolectric through the helpers of RobolectricCase and checks its
 * screen: the loading dialog while the catalog is fetched, the grid of catalog apps, where a
 * tapped app leads, and the skip button's path to MainMenuActivity. AppCatalog keeps the app list
 * in static state that outlives one activity. A test can therefore seed it with setApps, and a
 * later SplashActivity shows that list without a loading dialog.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavo.mathpuzzles.activities.AppCatalog;
import com.galsavo.mathpuzzles.activities.MainMenuActivity;
import com.galsavo.mathpuzzles.activities.SplashActivity;
import com.galsavo.mathpuzzles.analytics.AnalyticsApplication;
import com.google.gson.Gson;
import com.galsavo.mathpuzzles.model.AppListResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SplashActivityTest extends RobolectricCase {

    /**
     * Reads the rows currently attached to the RecyclerView, not the adapter's items, so tests
     * idle before calling it to let layout add them.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    @Test
    public void showsTheCatalogWithoutThisAppAndOpensTheStorePage() throws Exception {
        AppCatalog.storageBaseUrl = hold(new File("stubs/server"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Trending Apps(Ads)", splash.getTitle().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.skip).getVisibility());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The title, skip button and open loading dialog are checked before server.start(), so
        // they describe the screen while the catalog request has no answer yet.
        server.start();

        idleUntil(() -> AppCatalog.getApps() != null);
        RecyclerView grid = (RecyclerView) splash.findViewById(R.id.morelist);
        idle();
        assertEquals(4, AppCatalog.getApps().size());
        assertEquals(4, grid.getChildCount());
        assertFalse(names(grid).contains("Math Puzzles"));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ImageView icon = (ImageView) grid.getChildAt(0).findViewById(R.id.add);
        // Icons arrive asynchronously after the rows exist, so the first row's image is polled on
        // its own.
        idleUntil(() -> icon.getDrawable() != null);
        assertNotNull(icon.getDrawable());

        // No store app on this phone: the web page opens instead.
        String id = AppCatalog.getApps().get(0).getPackageName();
        String web = "http://play.google.com/store/apps/details?id=" + id;
        onlyBrowserOpens(web);
        grid.getChildAt(0).performClick();
        assertEquals(web, shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNetworkErrorOnlyDismissesTheDialogAndACachedCatalogIsReused() throws Exception {
        // This test's catalog fetch fails, so the loading dialog has to close anyway while the app
        // list stays null.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> !loading.isShowing());
        assertFalse(loading.isShowing());
        assertNull(AppCatalog.getApps());

        // Seeds the static catalog with one app, Kept with package a.b, parsed by Gson from
        // lenient JSON.
        AppCatalog.setApps(new Gson().fromJson(
                "{apps:[{name:'Kept',packageName:'a.b'}]}", AppListResponse.class).getApps());
        // After the reset, a null latest dialog proves that the second SplashActivity opened no
        // loading dialog at all, rather than opening one and closing it.
        ShadowAlertDialog.reset();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("[Kept]", names((RecyclerView) splash.findViewById(R.id.morelist)).toString());
        ((RecyclerView) splash.findViewById(R.id.morelist)).getChildAt(0).performClick();
        // Without the browser-only setup of the first test, the tap opens the market: link for a.b
        // instead of the web page.
        assertEquals("market://details?id=a.b", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void theAppRunsAsAnalyticsApplication() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.getApplication() instanceof AnalyticsApplication);
    }

    @Test
    public void skipOpensTheMainMenuThroughTheInterstitial() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Nothing has started right after the click: the interstitial's close comes as a posted
        // main-thread callback, and only the next idle runs it and starts the menu.
        splash.findViewById(R.id.skip).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle();
        Intent menu = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        // The flags must equal FLAG_ACTIVITY_CLEAR_TOP alone.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, menu.getFlags());
        assertTrue(splash.isFinishing());
    }
}
