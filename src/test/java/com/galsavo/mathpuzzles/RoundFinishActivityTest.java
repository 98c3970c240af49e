/*
 * Checks RoundFinishActivity, shown after a level is solved. The tests cover its heading and the
 * continue button, which opens the next level with its solution. Back and main menu close the
 * screen, and the last level hides continue. Sharing sends a saved picture, but first asks for
 * storage permission.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galsavo.mathpuzzles.activities.GameActivity;
import com.galsavo.mathpuzzles.activities.RoundFinishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class RoundFinishActivityTest extends RobolectricCase {

    private RoundFinishActivity finish(int level) {
        Intent intent = new Intent(app, RoundFinishActivity.class).putExtra("level", level);
        RoundFinishActivity activity = Robolectric.buildActivity(RoundFinishActivity.class, intent).setup().get();
        // Runs work posted during setup.
        idle();
        return activity;
    }

    @Test
    public void continueOpensTheNextLevelThroughTheInterstitialEveryThirdLevel() {
        RoundFinishActivity activity = finish(5);
        assertEquals("PUZZLE 5 COMPLETED", ((TextView) activity.findViewById(R.id.levelText)).getText().toString());
        activity.onContinueButtonClicked(null);
        // For level 5 the next level starts only after posted work runs.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // Continue opens the level after the one finished, 5 + 1 = 6, with that level's solution
        // string.
        assertEquals(6, next.getIntExtra("level", 0));
        assertEquals("7:Look at the difference of two numbers", next.getStringExtra("solution"));
        assertTrue(activity.isFinishing());

        activity = finish(6);
        // From level 6, continue starts level 7 at once.
        activity.onContinueButtonClicked(null);
        assertEquals(7, shadowOf(activity).getNextStartedActivity().getIntExtra("level", 0));
    }

    @Test
    public void backAndMainMenuCloseTheScreenAndLevel75HidesContinue() {
        RoundFinishActivity activity = finish(4);
        // Back from level 4 also waits for posted work before finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle();
        assertTrue(activity.isFinishing());

        activity = finish(75);
        // Level 75 is the last, so continue hides and the all-levels-completed text shows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.continue_round).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.allLevelCompletedTextView).getVisibility());
        activity.onMainMenuClicked(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheSavedPictureWithTheShareText() {
        RoundFinishActivity activity = finish(12);
        activity.onShareButtonClicked(null);
        // Without storage permission, share only asks for it with request code 1; Robolectric
        // records the request as a started REQUEST_PERMISSIONS intent.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // Granting both storage permissions lets the next share go through.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onShareButtonClicked(null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just solved Math Puzzles level 12. "));
        File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The picture is saved under Pictures/Screenshots/puzzle on external storage and is not
        // empty.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/puzzle"),
                file.getParentFile());
        assertTrue(file.length() > 0);

        // A granted result for code 1 shares at once; a denied one shows the permission toast and
        // starts nothing.
        activity.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("image/png", shadowOf(activity).getNextStartedActivity().getType());
        activity.onRequestPermissionsResult(1, new String[0], new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.permissionString), ShadowToast.getTextOfLatestToast());

        // The permissions are still granted here, yet level 76, past the last level, starts
        // nothing and shows the share_failed toast.
        activity = finish(76);
        activity.onShareButtonClicked(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());
    }
}
