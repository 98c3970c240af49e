/*
 * Drives GameActivity through play(), which starts one level with the solution string that
 * MainMenuActivity gives that level. The tests cover answer entry on the on-screen keyboard and
 * right and wrong submits. They also check what each submit stores in LevelProgress and in the
 * prefs counter rounds_completed. Two waits are covered: the two-hour hint cooldown, kept in
 * seconds under LAST_HINT_SHOWN_KEY, and the half-hour wait before the newest level may be
 * skipped. Dialogs are read through ShadowAlertDialog, and idle() runs posted work such as dialog
 * button handlers and delayed closes.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavo.mathpuzzles.activities.AllLevelsActivity;
import com.galsavo.mathpuzzles.activities.GameActivity;
import com.galsavo.mathpuzzles.activities.MainMenuActivity;
import com.galsavo.mathpuzzles.activities.RoundFinishActivity;
import com.galsavo.mathpuzzles.util.LevelProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class GameActivityTest extends RobolectricCase {

    private GameActivity play(int level) {
        Intent intent = new Intent(app, GameActivity.class).putExtra("level", level)
                .putExtra("solution", MainMenuActivity.getLevelSolution(level));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Lets work posted during setup run before the test touches the screen.
        idle();
        return game;
    }

    /** Taps the digit keys of the game's own keyboard. */
    private static void type(GameActivity game, String digits) {
        ViewGroup keyboard = (ViewGroup) game.findViewById(R.id.keyboardLayout);
        for (char digit : digits.toCharArray()) {
            // Keys sit in the order 1 to 9, then 0, so a digit d maps to child (d + 9) % 10: '1'
            // to 0, '9' to 8 and '0' to 9.
            keyboard.getChildAt((digit - '0' + 9) % 10).performClick();
        }
    }

    private static String answer(GameActivity game) {
        return ((EditText) game.findViewById(R.id.editText2)).getText().toString();
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void solvingALevelCompletesItAndOpensTheFinishScreen() {
        GameActivity game = play(1);
        assertEquals("Level 1", ((TextView) game.findViewById(R.id.textViewHeader)).getText().toString());
        assertNotNull(((ImageView) game.findViewById(R.id.imageView)).getDrawable());
        type(game, "1234567890");
        assertEquals("1234567890", answer(game));
        // A wrong answer clears the field and shows a toast rather than closing the level.
        game.onSubmitButtonClicked(null);
        assertEquals("", answer(game));
        assertEquals("Wrong answer, try again!", ShadowToast.getTextOfLatestToast());

        // Typing 105 and deleting one digit leaves 10, which level 1 accepts.
        type(game, "105");
        game.deleteTextClicked(null);
        game.onSubmitButtonClicked(null);
        Intent finish = shadowOf(game).getNextStartedActivity();
        assertEquals(RoundFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertEquals(1, finish.getIntExtra("level", 0));
        assertTrue(game.isFinishing());
        assertTrue(LevelProgress.getCompletedLevels(app).contains(1));
        // Solving a fresh level also raises rounds_completed from 0 to 1.
        assertEquals(1, prefs().getInt("rounds_completed", 0));
    }

    @Test
    public void anyListedAnswerCompletesAPendingLevelAndAnEmptyAnswerDoesNothing() {
        LevelProgress.addPendingLevel(app, 41);
        prefs().edit().putInt("rounds_completed", 50).commit();
        GameActivity game = play(41);
        // Submitting an empty field neither toasts nor finishes.
        game.onSubmitButtonClicked(null);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(game.isFinishing());
        type(game, "27");
        game.onSubmitButtonClicked(null);
        assertTrue(game.isFinishing());
        assertFalse(LevelProgress.getPendingLevels(app).contains(41));
        assertTrue(LevelProgress.getCompletedLevels(app).contains(41));
        // Completing level 41 while rounds_completed is 50 leaves the counter at 50, while the
        // level moves from the pending set to the completed one.
        assertEquals(50, prefs().getInt("rounds_completed", 0));
    }

    @Test
    public void backClosesTheLevelThroughTheInterstitialOnEveryThirdLevel() {
        GameActivity game = play(3);
        // For level 3, back waits for posted work before finishing; for level 4 it finishes at
        // once.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        idle();
        assertTrue(game.isFinishing());
        game = play(4);
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aSeenHintMakesTheNextOneWaitTwoHours() {
        GameActivity game = play(1);
        game.onHintClicked(null);
        // Level 2's solution "25:Multiply" yields the hint "Multiply" below, the text after the
        // colon.
        assertEquals("Sum", dialogMessage());
        // Confirming the hint records the current time in seconds under LAST_HINT_SHOWN_KEY.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        long shown = prefs().getLong("LAST_HINT_SHOWN_KEY", 0);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - shown) < 60);

        // Backdating the stamp by 64 seconds leaves 7200 - 64 = 7136 seconds, which is 1 hour 58
        // minutes 56 seconds; 55 is allowed in case a second passes.
        prefs().edit().putLong("LAST_HINT_SHOWN_KEY", shown - 64).commit();
        play(2).onHintClicked(null);
        String wait = dialogMessage();
        assertTrue(wait, wait.matches("Next hint available in 1 Hour 58 Minutes 5[56] Seconds "));

        // A stamp 7201 seconds back is past the two-hour wait, so level 2 shows its hint.
        prefs().edit().putLong("LAST_HINT_SHOWN_KEY", shown - 7201).commit();
        game = play(2);
        game.onHintClicked(null);
        assertEquals("Multiply", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        // Cancelling the hint dialog also refreshes the stamp.
        assertTrue(prefs().getLong("LAST_HINT_SHOWN_KEY", 0) >= shown);
    }

    @Test
    public void aLevelWithoutAHintSaysSoAndRecordsNothing() {
        play(12).onHintClicked(null);
        assertEquals("There is no hint for this puzzle. Look closely!", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Dismissing the no-hint message leaves the cooldown untouched.
        assertFalse(prefs().contains("LAST_HINT_SHOWN_KEY"));
    }

    @Test
    public void skippingTheNewestLevelWaitsHalfAnHourThenMarksItPending() {
        GameActivity game = play(1);
        game.onSkipClicked(null);
        // Right after level 1 opens, the wait is about 30 minutes; the pattern accepts 30 minutes,
        // or 29 minutes and fifty-odd seconds, as time passes.
        assertTrue(dialogMessage(), dialogMessage().matches("You can skip this level in (29 Minutes 5\\d|30 Minutes) .*"));

        long now = System.currentTimeMillis() / 1000;
        // LEVEL_KEY plus the level number holds a time in seconds; setting it 31 minutes back
        // makes the wait pass.
        prefs().edit().putLong(AllLevelsActivity.LEVEL_KEY + 1, now - 31 * 60).commit();
        game = play(1);
        game.onSkipClicked(null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.skipwarning), shadowOf(warning).getMessage().toString());
        // The negative button on the skip warning keeps the level open.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());

        game.onSkipClicked(null);
        // Confirming the skip marks level 1 pending, starts level 2 with its solution and closes
        // this level.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(LevelProgress.getPendingLevels(app).contains(1));
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("level", 0));
        assertEquals("25:Multiply", next.getStringExtra("solution"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void anOlderLevelSkipsAtOnce() {
        LevelProgress.markCompleted(app, 5);
        // Level 3 is older than the completed level 5, so skipping it shows the warning at once,
        // with no wait.
        play(3).onSkipClicked(null);
        assertEquals(app.getString(R.string.skipwarning), dialogMessage());
    }
}
