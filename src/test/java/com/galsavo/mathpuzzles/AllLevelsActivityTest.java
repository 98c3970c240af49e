/*
 * Checks the level-select screen built by AllLevelsActivity. Progress is seeded through
 * LevelProgress before the activity is built. The tests then check which buttons show as
 * completed, open or locked, what a tap on an open level starts, and how the left and right
 * buttons page through all 75 levels.
 */
package com.galsavo.mathpuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsavo.mathpuzzles.activities.AllLevelsActivity;
import com.galsavo.mathpuzzles.activities.GameActivity;
import com.galsavo.mathpuzzles.util.LevelProgress;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AllLevelsActivityTest extends RobolectricCase {

    /**
     * Button at a position on the current page; on the first page, index n is level n + 1.
     */
    private static Button level(AllLevelsActivity activity, int index) {
        return (Button) ((ViewGroup) activity.findViewById(R.id.levelsButtonLayout)).getChildAt(index);
    }

    @Test
    public void openLevelsStartTheGameAndLaterOnesAreLocked() {
        // With level 1 completed and level 2 pending, level 3 is the next open level and level 4
        // the first locked one.
        LevelProgress.markCompleted(app, 1);
        LevelProgress.addPendingLevel(app, 2);
        AllLevelsActivity activity = Robolectric.buildActivity(AllLevelsActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        assertEquals(activity.getDrawable(R.drawable.levelcompleted).getConstantState(),
                level(activity, 0).getBackground().getConstantState());
        // Index 2 is level 3: an open level gets a state-list background, its number as text and a
        // custom typeface.
        assertTrue(level(activity, 2).getBackground() instanceof StateListDrawable);
        assertEquals("3", level(activity, 2).getText().toString());
        assertNotEquals(Typeface.DEFAULT, level(activity, 2).getTypeface());
        Button locked = level(activity, 3);
        // A locked button has no number and no click listener, so performClick returns false and
        // nothing starts.
        assertEquals("", locked.getText().toString());
        assertFalse(locked.isClickable());
        assertFalse(locked.performClick());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Tapping the open level hands GameActivity the level number and that level's solution
        // string, and closes the level screen.
        level(activity, 2).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("level", 0));
        assertEquals("6:6*5=30", game.getStringExtra("solution"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftAndRightPageThroughAllLevels() {
        AllLevelsActivity activity = Robolectric.buildActivity(AllLevelsActivity.class).setup().get();
        View left = activity.findViewById(R.id.leftbutton);
        View right = activity.findViewById(R.id.rightButton);
        ViewGroup page = (ViewGroup) activity.findViewById(R.id.levelsButtonLayout);
        int pageSize = page.getChildCount();
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals("1", level(activity, 0).getText().toString());

        // Counts pages by pressing right until it hides; left must be visible on every page after
        // the first.
        int pages = 1;
        while (right.getVisibility() == View.VISIBLE) {
            right.performClick();
            pages++;
            assertEquals(View.VISIBLE, left.getVisibility());
        }
        // The page count is 75 divided by the page size, rounded up; with 20 buttons a page that
        // is (75 + 19) / 20 = 4 pages, the last holding 75 - 3 * 20 = 15.
        assertEquals((75 + pageSize - 1) / pageSize, pages);
        assertEquals(75 - (pages - 1) * pageSize, page.getChildCount());

        // One step back from the last page restores a full page and shows right again.
        left.performClick();
        assertEquals(pageSize, page.getChildCount());
        assertEquals(View.VISIBLE, right.getVisibility());
        while (left.getVisibility() == View.VISIBLE) {
            left.performClick();
        }
        assertEquals(pageSize, page.getChildCount());
        // With no progress seeded, level 1 on the first page still opens and starts level 1.
        level(activity, 0).performClick();
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("level", 0));
    }
}
