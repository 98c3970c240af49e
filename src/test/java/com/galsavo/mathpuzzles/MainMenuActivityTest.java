/*
 * Checks the buttons of MainMenuActivity: the levels screen, the store and developer pages, and
 * the share text. It also checks the fallback to a web link when no store app can open a market
 * link. A second test checks that back opens the more-apps list only after posted work runs.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.Button;

import com.galsavo.mathpuzzles.activities.AllLevelsActivity;
import com.galsavo.mathpuzzles.activities.MainMenuActivity;
import com.galsavo.mathpuzzles.activities.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MainMenuActivityTest extends RobolectricCase {

    @Test
    public void buttonsOpenLevelsStoreDeveloperPageAndShare() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(menu);
        Button levels = (Button) menu.findViewById(R.id.levels);
        // The levels button uses a custom typeface.
        assertNotEquals(Typeface.DEFAULT, levels.getTypeface());
        levels.performClick();
        assertEquals(AllLevelsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        menu.onMoreAppsClick(null);
        // Before any restriction every intent starts, so the market search link is used first.
        assertEquals("market://search?q=pub:Galsavo", shadow.getNextStartedActivity().getDataString());
        // sendEmail opens the developer page in the store rather than a mail app.
        menu.sendEmail(null);
        assertEquals("https://play.google.com/store/apps/developer?id=Galsavo",
                shadow.getNextStartedActivity().getDataString());

        menu.onShareButtonClicked(null);
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(menu.getString(R.string.shareString)));
        assertTrue(text, text.contains("Math Puzzles"));
        assertTrue(text, text.endsWith("details?id=com.galsavo.mathpuzzles"));
        // From here on only the http developer link resolves, so the market link cannot open and
        // the same click falls back to the web page.
        onlyBrowserOpens("http://play.google.com/store/apps/developer?id=Galsavo");
        menu.onMoreAppsClick(null);
        assertEquals("http://play.google.com/store/apps/developer?id=Galsavo",
                shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void backOpensTheMoreAppsListThroughTheInterstitial() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Runs work posted during setup before back is pressed.
        idle();
        menu.onBackPressed();
        // Nothing starts until the posted close runs.
        assertNull(shadowOf(menu).getNextStartedActivity());
        idle();
        Intent more = shadowOf(menu).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // The flags are exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, more.getFlags());
        assertTrue(menu.isFinishing());
    }
}
