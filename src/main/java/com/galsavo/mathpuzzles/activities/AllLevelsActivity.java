/*
 * Shows the puzzle levels as a paged grid of square buttons, with left and right arrows to move
 * between pages and an ad banner. onCreate sizes the buttons from the screen width and works out
 * how many full rows fit the screen height. It unlocks the level after the highest one found in
 * the pending or completed sets, then draws the first page. showLevels rebuilds the grid for one
 * page and moves through pages using lastVisibleLevel, pageSize and lastPageSize.
 * createLevelButton gives each unlocked level a numbered button that opens GameActivity; locked
 * levels get a scaled lock image and no click handler.
 */
package com.galsavo.mathpuzzles.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.util.LevelProgress;

import java.util.HashSet;
import java.util.Set;

public class AllLevelsActivity extends Activity {

    /**
     * Prefix of the per-level preference key under which GameActivity stores the first time a
     * level was opened, in epoch seconds, e.g. LEVEL12 for level 12.
     */
    public static String LEVEL_KEY = "LEVEL";
    public static String SKIP_LEVEL_KEY = "SKIP_LEVEL_KEY";
    public static String COMPLETED_LEVEL_KEY = "COMPLETED_LEVEL_KEY";
    private TextView levelText;
    private Button leftButton;
    private Button rightButton;
    /**
     * Placeholder sizes; onCreate replaces screenWidth and availableHeight with values from the
     * display metrics before any page is drawn.
     */
    private int screenWidth = 480;
    private int availableHeight = 480;
    private int columnCount = 4;
    /**
     * Both are in dp and get multiplied by density where they are used; marginDp is taken off the
     * screen width before it is split into columnCount columns.
     */
    private int marginDp = 60;
    private int spacingDp = 10;
    private int maxLevel = 75;

    /**
     * Zero-based index just past the last button on the current page, which equals the highest
     * level number shown; the arrow handlers pass it back into showLevels as the page start.
     */
    private int lastVisibleLevel = 0;
    /**
     * pageSize is the number of buttons on the current page and is smaller on the last page;
     * lastPageSize holds the full-page count computed in onCreate.
     */
    private int pageSize = 0;
    private int lastPageSize = 0;
    private float density = 1;

    Drawable lockDrawable;
    /**
     * Levels numbered up to and including this value get a playable button.
     */
    private int unlockedLevel;

    class LevelButtonClickListener implements View.OnClickListener {

        final AllLevelsActivity activity;

        LevelButtonClickListener(AllLevelsActivity activity) {
            this.activity = activity;

        }

        @Override
        public void onClick(View v) {

            Button button = (Button) v;
            // Only unlocked buttons get text and this listener, so the label parses to the level
            // number.
            int level = Integer.parseInt(button.getText().toString());

            Intent i = new Intent(activity, GameActivity.class);
            // GameActivity reads the "level" and "solution" extras in its onCreate.
            i.putExtra("level", level);
            i.putExtra("solution", MainMenuActivity.getLevelSolution(level));
            activity.startActivity(i);
            activity.finish();

        }
    }

    private Button createLevelButton(int level, float buttonWidth) {
        Button button = new Button(this);

        button.setTextSize(40);
        button.setWidth((int) buttonWidth);
        button.setHeight((int) buttonWidth);
        button.setMinimumWidth((int) buttonWidth);
        button.setMinWidth((int) buttonWidth);
        button.setMinimumHeight((int) buttonWidth);
        button.setMinHeight((int) buttonWidth);

        // Unlocked buttons show their number in the chalk font; a completed level swaps the stroke
        // background for the completed image.
        if (level <= unlockedLevel) {
            button.setBackgroundResource(R.drawable.chalk_buttonselect_stroke);
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/chalk.ttf");
            button.setTypeface(tf);
            button.setText("" + level);
            button.setClickable(true);
            button.setPadding(0, 0, 0, 0);
            button.setOnClickListener(new LevelButtonClickListener(this));


            if (LevelProgress.getCompletedLevels(this).contains(level)) {
                button.setBackgroundResource(R.drawable.levelcompleted);
            } else {
                button.setBackgroundResource(R.drawable.chalk_buttonselect_stroke);
            }

        } else {
            button.setClickable(false);
            button.setBackground(lockDrawable);
        }

        return button;
    }

    private void showLevels(int startingLevel, boolean previousPage) {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.levelsButtonLayout);
        layout.removeAllViews();  // to remove previously added views
        // The first column starts spacingDp raw pixels in, and the grid starts at the level
        // title's top edge.
        float startX = spacingDp;
        float startY = levelText.getY();
        float buttonWidth = (screenWidth - (marginDp * density)) / columnCount;
        if (previousPage) {
            // Steps back over the current page and one full page, e.g. full pages of 12 with the
            // last page showing 73 to 75: 75 - 3 - 12 = 60, so levels 61 to 72 are shown.
            startingLevel = startingLevel - pageSize - lastPageSize;
        }

        pageSize = lastPageSize;
        // Clamps the final page, e.g. start 72 with pages of 12 gives 72 + 12 > 75, so pageSize
        // becomes 3 and levels 73 to 75 are shown.
        if ((startingLevel + lastPageSize) > maxLevel) {
            pageSize = maxLevel - startingLevel;
        }

        int i;
        for (i = startingLevel; i < startingLevel + pageSize; i++) {
            int index = i - startingLevel;
            // Loop indices are zero-based, so button i shows level i + 1.
            Button btn = createLevelButton(i + 1, buttonWidth);
            // Column is index % columnCount and row is index / columnCount; each cell advances by
            // one button width plus one density-scaled gap.
            float nextX = startX + (index % columnCount) * buttonWidth + spacingDp * ((index % columnCount) + 1) * density;
            float nextY = startY + ((index / columnCount) * buttonWidth) + ((index / columnCount) + 1) * spacingDp * density;
            btn.setX(nextX);
            btn.setY(nextY);
            layout.addView(btn);
        }

        if (startingLevel == 0) {
            leftButton.setVisibility(View.INVISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
        }

        // After the loop i is startingLevel + pageSize, which is the next page's start.
        lastVisibleLevel = i;
        if (lastVisibleLevel == maxLevel) {
            rightButton.setVisibility(View.INVISIBLE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_levels);


        // for showing the ads
        final RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adView);
        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(AppCatalog.bannerAdUnitId);
        adLayout.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adLayout.setVisibility(View.VISIBLE);
            }
        });


        levelText = (TextView) findViewById(R.id.textViewLevel);
        leftButton = ((Button) findViewById(R.id.leftbutton));
        rightButton = ((Button) findViewById(R.id.rightButton));

        density = this.getResources().getDisplayMetrics().density;

        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        float buttonWidth = (screenWidth - (marginDp * density)) / columnCount;

        availableHeight = this.getResources().getDisplayMetrics().heightPixels;
        // Leaves room for two button heights and the margin from the screen height, which limits
        // how many rows fit.
        availableHeight = availableHeight - (int) buttonWidth * 2 - (int) (marginDp * density);

        // Whole rows only, e.g. a 1080x1920 screen at density 3: button 225, height 1920 - 450 -
        // 180 = 1290, 1290 / 225 truncates to 5 rows, so 20 levels per page.
        pageSize = (int) (availableHeight / buttonWidth) * columnCount;
        lastPageSize = pageSize;

        //calculate the maximum unlocked level
        Set<Integer> pendingLevels = LevelProgress.getPendingLevels(this);
        Set<Integer> completedLevels = LevelProgress.getCompletedLevels(this);
        Set<Integer> levels = new HashSet<>();
        levels.addAll(pendingLevels);
        levels.addAll(completedLevels);
        int highestCompletedLevel = 0;
        for (Integer level : levels) {
            highestCompletedLevel = (level > highestCompletedLevel) ? level : highestCompletedLevel;
        }

        unlockedLevel = highestCompletedLevel + 1;

        if (unlockedLevel > maxLevel) {
            lastVisibleLevel = maxLevel;
        }

        Bitmap lockBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lock", "drawable", getPackageName()));
        // The lock image is scaled once to the button size and the same drawable is reused by
        // every locked button.
        Bitmap scaledLock = Bitmap.createScaledBitmap(lockBitmap, (int) buttonWidth, (int) buttonWidth, false);

        lockDrawable = new BitmapDrawable(getResources(), scaledLock);

        showLevels(0, false);

    }

    /**
     * Both arrows pass the end of the current page; the boolean tells showLevels whether to step
     * back from it.
     */
    public void onLeftButtonClicked(View v) {
        showLevels(lastVisibleLevel, true);
    }

    public void onRightButtonClicked(View v) {
        showLevels(lastVisibleLevel, false);
    }

}
