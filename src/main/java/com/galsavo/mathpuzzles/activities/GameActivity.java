/*
 * Runs one puzzle level: it shows the level's picture, an on-screen digit keyboard that feeds a
 * text field, and buttons to submit, delete, ask for a hint or skip. onCreate reads the level
 * number and a solution string of the form answers:hint from the launching Intent. It also stores
 * the first time the level was opened, so a skip can be refused during a cooldown. A correct
 * answer marks the level completed and opens RoundFinishActivity; a confirmed skip marks it
 * pending and relaunches this activity for the next level. Hints are rate-limited through a
 * timestamp kept in preferences, and an interstitial ad is loaded on resume and shown on back
 * press for every third level.
 */
package com.galsavo.mathpuzzles.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.util.LevelProgress;
import com.galsavo.mathpuzzles.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameActivity extends AppCompatActivity {
    private int currentLevel;
    /**
     * Epoch seconds when this level was first opened, kept across launches under LEVEL_KEY plus
     * the level number.
     */
    private Long startTime;
    /**
     * Accepted answers; a submission must equal one of them exactly.
     */
    private List<String> solutionWords;
    private RelativeLayout topLayout;
    private LinearLayout adjustLayout;
    private float density;
    RelativeLayout keyboardLayout;
    private InterstitialAd interstitialAd;
    boolean hintFlag = false;
    /**
     * Set once a regular hint dialog is dismissed; after that isHintAvailable returns true for the
     * rest of this activity instance, so the same hint can be reopened without waiting.
     */
    private boolean hintRecorded = false;
    private String hintText = "";
    /**
     * Cooldowns are in seconds and compared against System.currentTimeMillis() / 1000.
     */
    private long hintCooldownSeconds = 2 * 60 * 60; //2 hours
    private long skipCooldownSeconds = 30 * 60; //30 minutes
    /**
     * Only levels above this number call LevelProgress.touchActivity on open.
     */
    private final int levelLimit = 20;


    class KeyboardKeyClickListener implements View.OnClickListener {

        final GameActivity activity;

        KeyboardKeyClickListener(GameActivity activity) {

            this.activity = activity;

        }

        @Override
        public void onClick(View v) {
            // Appends the pressed key's digit to the end of the answer field.
            TextView button = (TextView) v;

            EditText et = (EditText) activity.findViewById(R.id.editText2);
            String text = et.getText().toString();
            text = text + button.getText();
            et.setText(text);
        }
    }

    /**
     * Sleeps one second on its own thread and ignores any interruption.
     */
    class PauseThread extends Thread {
        final GameActivity activity;

        PauseThread(GameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }

    }

    private void createKeyboard(RelativeLayout layout) {

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        // Ten keys share the width with eleven 5dp gaps, one before each key and one after the
        // last.
        float width = (screenWidth - (5 * density * 11)) / 10;
        Log.e("test", "" + width);
        for (int i = 0; i <= 9; i++) {
            Button button = new Button(this, null, android.R.attr.buttonStyleSmall);

            button.setTextColor(Color.WHITE);
            button.setOnClickListener(new KeyboardKeyClickListener(this));
            button.setWidth((int) width);
            button.setHeight((int) (width * 1.2));
            button.setMinHeight((int) (width * 1.2));
            button.setMinimumHeight((int) (width * 1.2));
            button.setPadding(0, 0, 0, 0);
            button.setMinWidth((int) width);
            button.setMinimumWidth((int) width);
            // Labels run 1 to 9 then 0, because (i + 1) % 10 turns the tenth key into 0.
            button.setText("" + (i + 1) % 10);
            button.setBackgroundResource(R.drawable.keyboard_buttonselect);
            // Key i sits after i key widths and i + 1 gaps.
            float nextX = (width * i) + ((i + 1) * 5 * density);
            Log.e("test", "" + nextX);
            button.setX(nextX);
            layout.addView(button);

        }
    }

    /**
     * hintRegular is true only when a real hint is shown; the cooldown-message dialog passes false
     * so dismissing it does not restart the cooldown.
     */
    private void showHint(String hint, boolean hintRegular) {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.hint))
                .setMessage(hint)
                .setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling and pressing OK both start the cooldown, but only once per activity
                // and only when the level has hint text.
                if (!hintRecorded) {
                    if (hintText != null && !hintText.isEmpty()) {   //only record if we have hint
                        if (hintRegular) {
                            PrefsHelper.putLong(GameActivity.this, "LAST_HINT_SHOWN_KEY", System.currentTimeMillis() / 1000);
                            hintRecorded = true;
                        }
                    }
                }

            }
        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!hintRecorded) {
                            if (hintText != null && !hintText.isEmpty()) {   //only record if we have hint
                                if (hintRegular) {
                                    PrefsHelper.putLong(GameActivity.this, "LAST_HINT_SHOWN_KEY", System.currentTimeMillis() / 1000);
                                    hintRecorded = true;
                                }
                            }
                        }
                    }
                }).show();
    }

    /**
     * Falls back to the no_hint string when the solution had no hint part.
     */
    private String currentHint() {
        if (hintText != null && !hintText.isEmpty()) {
            return hintText;
        }

        return getString(R.string.no_hint);
    }

    private String formatHintCooldown() {
        long timeRemaining = 0;

        StringBuilder sb = new StringBuilder();

        long lastHintShownTime = PrefsHelper.getLong(this, "LAST_HINT_SHOWN_KEY", 0L);

        // Seconds left until a new hint is allowed; zero or below yields an empty string.
        timeRemaining =lastHintShownTime + hintCooldownSeconds - System.currentTimeMillis() / 1000;

        Log.e("time available ", "" + timeRemaining);

        if (timeRemaining > 0) {

            // E.g. 5000 seconds left: 5000 / 3600 = 1 hour, remainder 1400 gives 23 minutes, 5000
            // % 60 = 20 seconds, producing "1 Hour 23 Minutes 20 Seconds ".
            int hours = (int) timeRemaining / 3600;
            int remainder = (int) timeRemaining % 3600;
            int minutes = remainder / 60;
            int seconds = (int) timeRemaining % 60;


            if (hours > 0) {
                sb.append(hours);
                sb.append(" Hour ");
            }

            if (minutes > 0) {
                sb.append(minutes);
                sb.append(" Minutes ");
            }

            if (seconds > 0) {
                sb.append(seconds);
                sb.append(" Seconds ");
            }
        }

        return sb.toString();


    }

    /**
     * Returns false only when this instance has not yet shown a regular hint, the level has hint
     * text, and the stored time plus the cooldown is not yet past. A level without a hint passes
     * straight through and shows the no_hint text.
     */
    private boolean isHintAvailable() {
        if (!hintRecorded) {  //if not recorded
            if (hintText != null && !hintText.isEmpty()) {   //only check if we have hint
                long lastHintShownDate = PrefsHelper.getLong(this, "LAST_HINT_SHOWN_KEY", 0L);
                // A stored 0 is the default, meaning no hint has ever been shown.
                if (lastHintShownDate == 0) return true;
                else {

                    if (lastHintShownDate + hintCooldownSeconds < System.currentTimeMillis() / 1000) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Splits seconds into hours, minutes and seconds and leaves out zero parts, so 1200 gives "20
     * Minutes " and 0 gives an empty string.
     */
    public String formatDuration(long timeInSeconds) {
        StringBuilder sb = new StringBuilder();
        int hours = (int) timeInSeconds / 3600;
        int remainder = (int) timeInSeconds % 3600;
        int minutes = remainder / 60;
        int seconds = (int) timeInSeconds % 60;


        if (hours > 0) {
            sb.append(hours);
            sb.append(" Hour ");
        }

        if (minutes > 0) {
            sb.append(minutes);
            sb.append(" Minutes ");
        }

        if (seconds > 0) {
            sb.append(seconds);
            sb.append(" Seconds ");
        }

        return (sb.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppCatalog.interstitialAdUnitId);
        setContentView(R.layout.activity_gameplay);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = this.getIntent();
        // Falls back to level 1 when the Intent has no level extra.
        currentLevel = intent.getIntExtra("level", 1);
        startTime = PrefsHelper.getLong(this, AllLevelsActivity.LEVEL_KEY + currentLevel, -1L);

        // Only the first open of a level records the time, so reopening the level does not restart
        // the skip cooldown.
        if (startTime == -1) {
            startTime = (System.currentTimeMillis() / 1000);
            PrefsHelper.putLong(this, AllLevelsActivity.LEVEL_KEY + currentLevel, startTime);
        }


        String solution = intent.getStringExtra("solution");
        // Text before the colon holds comma-separated answers; text after it is the hint, kept
        // only when the split gives exactly two parts.
        String solutionParts[] = solution.split(":");
        String answers[] = solutionParts[0].split(",");

        if (solutionParts.length == 2) {
            hintText = solutionParts[1];
        }


        this.solutionWords = new ArrayList<>();
        for (String answer : answers) {
            this.solutionWords.add(answer);
        }

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Each level's picture is a drawable named p followed by the level number, looked up by
        // name at runtime.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("p" + currentLevel, "drawable", getPackageName()));
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        imageView.setImageDrawable(drawable);

        density = this.getResources().getDisplayMetrics().density;
        topLayout = (RelativeLayout) findViewById(R.id.toplayout);
        adjustLayout = (LinearLayout) findViewById(R.id.layoutToAdjust);
        keyboardLayout = (RelativeLayout) findViewById(R.id.keyboardLayout);
        createKeyboard(keyboardLayout);

        TextView header = (TextView) findViewById(R.id.textViewHeader);
        header.setText(getString(R.string.LevelHeader) + " " + currentLevel);

        new PauseThread(this).start();

        if (currentLevel > this.levelLimit) {
            LevelProgress.touchActivity(this);
        }
    }

    /**
     * Removes the last character of the answer field; an empty field is left unchanged.
     */
    public void deleteTextClicked(View v) {
        EditText et = (EditText) findViewById(R.id.editText2);
        String text = et.getText().toString();
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            et.setText(text);
        }
    }

    /**
     * Records the current level as pending, which AllLevelsActivity counts toward unlocking, then
     * replaces this activity with the next level.
     */
    public void goToNextLevel() {
        LevelProgress.addPendingLevel(this, currentLevel);
        // The next level is capped at 75, so skipping level 75 reopens level 75.
        int level = (currentLevel + 1 <= 75) ? currentLevel + 1 : 75;
        String solution = MainMenuActivity.getLevelSolution(level);

        Intent i = new Intent(this, GameActivity.class);
        i.putExtra("level", level);
        i.putExtra("solution", solution);
        this.startActivity(i);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // The interstitial is only tried on levels divisible by 3; otherwise, or if no ad has
        // loaded, the activity closes at once.
        if (currentLevel % 3 == 0) {  //show ad
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        // Loads a fresh ad before closing, since a shown interstitial cannot be
                        // shown again.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                        GameActivity.this.finish();
                    }
                });
                interstitialAd.show();
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }

    }

    /**
     * Uses the same highest pending-or-completed level as AllLevelsActivity to decide whether this
     * level is at or beyond the unlock frontier.
     */
    public void onSkipClicked(View v) {
        long currentTime = System.currentTimeMillis() / 1000;
        Set<Integer> pendingLevels = LevelProgress.getPendingLevels(this);
        Set<Integer> completedLevels = LevelProgress.getCompletedLevels(this);
        Set<Integer> levels = new HashSet<>();
        levels.addAll(pendingLevels);
        levels.addAll(completedLevels);
        int highestCompletedLevel = 0;
        for (Integer level : levels) {
            highestCompletedLevel = (level > highestCompletedLevel) ? level : highestCompletedLevel;
        }

        // The wait applies only to a level not yet passed. E.g. opened 10 minutes ago: 1800 - 600
        // = 1200 seconds, shown as "20 Minutes ". A level at or below the highest one passed skips
        // to confirmation right away.
        if (currentTime - startTime < skipCooldownSeconds && currentLevel >= highestCompletedLevel + 1) {

            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.skip))
                    .setMessage(getString(R.string.skipmessage) + " " + this.formatDuration(skipCooldownSeconds - (currentTime - startTime)))
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    }).show();

        } else {

            // Past the cooldown, or on an already passed level, the player confirms and
            // goToNextLevel runs on OK; Cancel and back-cancel just close the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.skip))
                    .setMessage(getString(R.string.skipwarning))
                    .setCancelable(true)
                    .setOnCancelListener(new EmptyCancelListener(this))
                    .setNegativeButton(this.getString(R.string.cancel), new EmptyClickListener(this))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                            goToNextLevel();
                        }
                    }).show();
        }

    }


    public void onHintClicked(View v) {
        if (isHintAvailable()) {

            showHint(this.currentHint(), true);
        } else {
            // Shows the remaining cooldown instead of the hint; hintRegular is false so the
            // timestamp is not touched.
            showHint(getString(R.string.nextHintAvaliableString) + " " + formatHintCooldown(), false);
        }

    }

    public void onSubmitButtonClicked(View v) {
        EditText et = (EditText) findViewById(R.id.editText2);
        String text = et.getText().toString();
        // An empty field is ignored without any message.
        if (!text.equals("")) {
            // Matching uses List.contains, so the text must equal an answer exactly, including
            // case and spaces.
            if (this.solutionWords.contains(text)) {

                LevelProgress.markCompleted(this, currentLevel);

                // "rounds_completed" keeps the highest level number ever solved, so replaying a
                // lower level does not lower it.
                if (currentLevel > PrefsHelper.getInteger(this, "rounds_completed", 0)) {
                    PrefsHelper.putInteger(this, "rounds_completed", currentLevel);
                }
                Intent i = new Intent(this, RoundFinishActivity.class);
                i.putExtra("level", currentLevel);
                this.startActivity(i);
                this.finish();
            } else {
                // A wrong answer clears the field and shows a centered toast.
                et.setText("");
                Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.wrong_answer), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Loads the interstitial whenever it is not ready, so an ad may be available by the
            // time back is pressed; any exception is caught and resuming carries on.
            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Does nothing, so cancelling the skip dialog just dismisses it.
     */
    class EmptyCancelListener implements DialogInterface.OnCancelListener {
        final GameActivity activity;

        EmptyCancelListener(GameActivity activity) {
            this.activity = activity;
        }


        @Override
        public void onCancel(DialogInterface dialog) {

        }
    }

    /**
     * Does nothing, so the Cancel button just dismisses the dialog.
     */
    class EmptyClickListener implements DialogInterface.OnClickListener {
        final GameActivity activity;

        EmptyClickListener(GameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }


    /**
     * Closes the owning activity when the dialog button is pressed.
     */
    class FinishClickListener implements DialogInterface.OnClickListener {
        final GameActivity activity;

        FinishClickListener(GameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }


}
