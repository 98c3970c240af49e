/*
 * Main menu screen: it opens the level list, store pages and a share sheet, and may show a rating
 * prompt on its first start. It also owns the static table of level solutions that
 * RoundFinishActivity reads through getLevelSolution. That table is filled lazily, so lookups work
 * even when this activity was never created in the process. onCreate builds the interstitial and
 * starts a RemoteConfigTask at most once every 86400 seconds, and onResume keeps an ad loading.
 * Back press shows that ad when it is ready and moves on to MoreActivity only after the ad closes.
 */
package com.galsavo.mathpuzzles.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.util.PrefsHelper;
import com.galsavo.mathpuzzles.util.RateDialog;
import com.galsavo.mathpuzzles.util.RemoteConfigTask;

import java.util.HashMap;
import java.util.Map;

public class MainMenuActivity extends Activity {

    private Dialog dialog;
    private String promoPackage = "com.example.puzzlegame";
    private String shareText;
    private boolean started = false;
    private String shareLink;
    /**
     * Shared by every instance and keyed by level 1 to 75. Each value is passed unchanged as the
     * "solution" extra when RoundFinishActivity opens GameActivity.
     */
    private static Map<Integer, String> levelSolutions = new HashMap<Integer, String>();

    private InterstitialAd interstitialAd;

    /**
     * Assigned only in onBackPressed, just before this activity finishes.
     */
    public static MainMenuActivity instance = null;

    /**
     * Returns null for any level without an entry, that is, outside 1 to 75.
     */
    public static String getLevelSolution(int level){
        if (levelSolutions.isEmpty()){
            populateLevelSolutions();
        }
        return levelSolutions.get(level);
    }

    /**
     * Puts one entry for each level from 1 to 75, storing each string exactly as written. Some
     * strings have text after a colon and some do not.
     */
    private static void populateLevelSolutions(){
        levelSolutions.put(1, "10:Sum");
        levelSolutions.put(2, "25:Multiply");
        levelSolutions.put(3, "6:6*5=30");
        levelSolutions.put(4, "14:Count the squares");
        levelSolutions.put(5, "128:Try multiplication");
        levelSolutions.put(6, "7:Look at the difference of two numbers");
        levelSolutions.put(7, "50:Apply BODMAS");
        levelSolutions.put(8, "1025:Split 21 into 2 and 1");
        levelSolutions.put(9, "100:4 = 2*2");
        levelSolutions.put(10, "3:Diagonal Sum");
        levelSolutions.put(11, "212:Split 28 into 2 and 8");
        levelSolutions.put(12, "3011:");
        levelSolutions.put(13, "14:Apply BODMAS");
        levelSolutions.put(14, "16:64 = 8*8");
        levelSolutions.put(15, "1:Look at the sum of each row");
        levelSolutions.put(16, "2");
        levelSolutions.put(17, "44:Look 2,1 in reverse");
        levelSolutions.put(18, "45: 2,1 is 21 and 12");
        levelSolutions.put(19, "625:Square and Cube");
        levelSolutions.put(20, "1:Diagonal Sum");
        levelSolutions.put(21, "13");
        levelSolutions.put(22, "47: 7 = 6 + 2 - 1");
        levelSolutions.put(23, "50");
        levelSolutions.put(24, "34:Square and Sum");
        levelSolutions.put(25, "6");
        levelSolutions.put(26, "41: 5 = 12 - 7");
        levelSolutions.put(27, "16");
        levelSolutions.put(28, "126");
        levelSolutions.put(29, "82");
        levelSolutions.put(30, "14: Combination of multiplication and division");
        levelSolutions.put(31, "7");
        levelSolutions.put(32, "132");
        levelSolutions.put(33, "34");
        levelSolutions.put(34, "48");
        levelSolutions.put(35, "42");
        levelSolutions.put(36, "288");
        levelSolutions.put(37, "45");
        levelSolutions.put(38, "4");
        levelSolutions.put(39, "111");
        levelSolutions.put(40, "47");
        levelSolutions.put(41, "15,27");
        levelSolutions.put(42, "87:Rotate the screen by 180 degree");
        levelSolutions.put(43, "22");
        levelSolutions.put(44, "253:Z");
        levelSolutions.put(45, "12");
        levelSolutions.put(46, "48");
        levelSolutions.put(47, "178");
        levelSolutions.put(48, "1");
        levelSolutions.put(49, "6:Square root of 36 is 6");
        levelSolutions.put(50, "10");
        levelSolutions.put(51, "2");
        levelSolutions.put(52, "20");
        levelSolutions.put(53, "7");
        levelSolutions.put(54, "5");
        levelSolutions.put(55, "143547");
        levelSolutions.put(56, "84");
        levelSolutions.put(57, "11");
        levelSolutions.put(58, "27");
        levelSolutions.put(59, "3");
        levelSolutions.put(60, "5");
        levelSolutions.put(61, "39");
        levelSolutions.put(62, "31");
        levelSolutions.put(63, "10");
        levelSolutions.put(64, "130");
        levelSolutions.put(65, "22");
        levelSolutions.put(66, "3");
        levelSolutions.put(67, "14");
        levelSolutions.put(68, "42");
        levelSolutions.put(69, "164045");
        levelSolutions.put(70, "11");
        levelSolutions.put(71, "481");
        levelSolutions.put(72, "86");
        levelSolutions.put(73, "84");
        levelSolutions.put(74, "13");
        levelSolutions.put(75, "8");
    }

    @Override
    public void onBackPressed(){
        instance = this;

        // With an ad ready, navigation waits for onAdClosed, so MoreActivity opens only after the
        // user dismisses the ad; otherwise it opens at once. Either way this activity finishes,
        // and CLEAR_TOP removes anything above an existing MoreActivity in the task.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed(){
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();  // Repeat for requesting a new full screen ad.
                    interstitialAd.loadAd(adRequest);

                    startActivity(new Intent(MainMenuActivity.this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                    finish();
                }
            });
            interstitialAd.show();
        }else{
            startActivity(new Intent(this, MoreActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }
    }

    /**
     * Does nothing when no dialog has been set.
     */
    public void onCancelClicked(View v){
        if(dialog != null){
            dialog.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filling here as well as in getLevelSolution only replaces values under the same keys, so
        // the map never grows past 75 entries.
        populateLevelSolutions();
        setContentView(R.layout.activity_main_menu);

        // Created here, before onResume runs, so onResume and onBackPressed can use the field
        // without a null check.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        Button levels = (Button) findViewById(R.id.levels);

        Typeface typeface = Typeface.createFromAsset(
                getAssets(),
                "fonts/chalk.ttf");
        levels.setTypeface(typeface);

        // Uri.encode escapes the "=" of the referrer value so it stays inside the single referrer
        // query parameter.
        shareLink = "https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer="+ Uri.encode("utm_source=self");

        shareText = getString(R.string.shareString);
        shareText = shareText + "\n " + shareLink + "\n";

        RateDialog.setConfig(new RateDialog.RateConfig(5, 10));

        PrefsHelper.getString(this, "urlKey", "");

        // Both times are seconds since the epoch. A stored 0 or a gap of at least 86400 seconds
        // starts the task: with 1000 stored, 87400 gives exactly 86400 and runs, while 87399
        // skips.
        long lastGroupLoadTime = PrefsHelper.getLong(this, "LAST_GROUP_LOADED_TIME", 0L);
        long currentTime = System.currentTimeMillis() / 1000;
        if(lastGroupLoadTime == 0 || (currentTime - lastGroupLoadTime >= 86400)) {
            new RemoteConfigTask(this).execute();

            // The time is stored as soon as the task is started, not when it ends, so the next
            // attempt waits a full day whatever the task's outcome.
            PrefsHelper.putLong(this, "LAST_GROUP_LOADED_TIME", System.currentTimeMillis() / 1000);
        }
    }

    public void onLevelsClick(View v){
        startActivity(new Intent(this, AllLevelsActivity.class));
    }

    /**
     * The market: search URI needs a store app. If no activity accepts it, the catch opens the web
     * developer page for the same name instead.
     */
    public void onMoreAppsClick(View v){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:"+getString(R.string.more_apps))));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/developer?id="+getString(R.string.more_apps))));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        try {
            // Starts a load only when no ad has finished loading. Any exception from the ad
            // request is swallowed, so resuming goes on.
            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds its text afresh from the share string, the app name and a store link that has no
     * referrer parameter.
     */
    public void onShareButtonClicked(View v) {
        String shareMessage = getString(R.string.shareString);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage + "\n"+ "Get Amazing  "+ getString(R.string.app_name) + "Game at here : \n" +
                "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(intent);
    }

    @Override
    protected void onStart(){
        super.onStart();

        // started stays true for the life of this instance, so the rating state is loaded only on
        // the first onStart, not on each return from another activity.
        if (!started) {
            RateDialog.loadState(this);
            RateDialog.maybeShow(this);
        }

        started = true;
    }

    /**
     * Opens the web developer page through ACTION_VIEW, with no market: attempt first.
     */
    public void sendEmail(View v){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/apps/developer?id="+getString(R.string.more_apps))));
    }
}
