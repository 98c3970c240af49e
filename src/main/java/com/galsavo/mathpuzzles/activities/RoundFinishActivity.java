/*
 * Screen shown after a puzzle is solved: it reads the level number and offers to continue, return
 * or share an image of the puzzle. Continuing looks up the next level's solution in
 * MainMenuActivity's table and starts GameActivity with both values. On every third level it shows
 * an interstitial first when one is ready. Sharing needs storage permission, writes a per-level
 * drawable to a PNG file once, and sends it with a text and a store link.
 */
package com.galsavo.mathpuzzles.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galsavo.mathpuzzles.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class RoundFinishActivity extends Activity {

    private String shareLink;
    private String shareText;

    /**
     * Both are requested together under code 1 when the write permission is not yet granted.
     */
    private static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Non-null only after saveBitmap succeeded. From then on it marks the file as written, and
     * shareFile points at that same file.
     */
    private String imagePath = null;
    private Bitmap shareBitmap = null;

    private InterstitialAd interstitialAd;

    private LinearLayout continueLayout;
    private TextView completedText;
    private int level;
    private Dialog dialog;
    public File shareFile;

    /**
     * The image is written once per activity instance, and later shares reuse it; a failed write is
     * tried again on the next share. The file name is the current time in seconds plus ".png".
     */
    private void ensureImagePath(){
        if(imagePath == null){
            imagePath = saveBitmap(loadShareBitmap(),System.currentTimeMillis()/1000 + ".png");
        }
    }

    /**
     * Looks the drawable up by name, "share" followed by the level, e.g. share12 for level 12,
     * then decodes it once and caches it.
     */
    private Bitmap loadShareBitmap(){
        if (shareBitmap == null){
            shareBitmap = BitmapFactory.decodeResource(getResources(),
                    getResources().getIdentifier("share" + level, "drawable", getPackageName()));
        }
        return shareBitmap;
    }

    /**
     * Stops with a toast when the PNG could not be written. Otherwise shareFile is set, because
     * saveBitmap assigns it before returning a non-null path.
     */
    private void shareImage(){
        ensureImagePath();
        if (imagePath == null) {
            Toast.makeText(this, R.string.share_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // A file: Uri of the saved PNG goes into EXTRA_STREAM, with the share text alongside it as
        // EXTRA_TEXT.
        Uri uri = Uri.fromFile(this.shareFile);
        Intent intent = new Intent(  );
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_SEND);
        startActivity(intent);
    }

    /**
     * Creates the folder under external storage if needed. On a write error it returns null and
     * leaves shareFile as it was.
     */
    public String saveBitmap(Bitmap bitmap,String fileName) {
        File output = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Pictures/Screenshots/puzzle");
        if(!output.exists()){
            output.mkdirs();
        }
        File file = new File(output, fileName);

        try{
            // createNewFile leaves an existing file in place, and FileOutputStream then replaces
            // its contents.
            file.createNewFile();
            OutputStream fOut = new FileOutputStream(file);
            try {
                // The finally block closes the stream even when compress or flush throws. That
                // exception still reaches the catch below and turns into a null return.
                bitmap.compress(Bitmap.CompressFormat.PNG,85,fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
        this.shareFile = file;
        return file.getAbsolutePath();
    }

    @Override
    public void onBackPressed(){
        // With an ad ready, finishing waits for the ad to close and a new ad is requested.
        // Otherwise the screen closes at once, returning to the activity beneath it.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed(){
                    super.onAdClosed();
                    AdRequest adRequest = new AdRequest.Builder().build();  // Repeat for requesting a new full screen ad.
                    interstitialAd.loadAd(adRequest);

                    finish();
                }
            });
            interstitialAd.show();
        }else{
            finish();
        }
    }

    public void onCancelClicked(View v){
        if(dialog != null){
            dialog.cancel();
        }
    }

    public void onContinueButtonClicked(View v) {

        // Capped at 75, so finishing level 75 would reopen 75; onCreate hides the continue layout
        // in that case.
        int nextLevel = level + 1;
        if (nextLevel > 75)
            nextLevel = 75;

        // Final so the anonymous ad listener below can capture it.
        final int levelToOpen = nextLevel;

        final String solution = MainMenuActivity.getLevelSolution(levelToOpen);

        // Every third level opened, such as 3, 6 or 75, shows the interstitial first when one is
        // loaded. Finishing level 5 opens 6 after an ad, while finishing level 6 opens 7 directly.
        if (levelToOpen % 3 == 0) {
            if(interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed(){
                        super.onAdClosed();
                        AdRequest adRequest = new AdRequest.Builder().build();  // Repeat for requesting a new full screen ad.
                        interstitialAd.loadAd(adRequest);

                        Intent intent = new Intent(RoundFinishActivity.this, GameActivity.class);
                        intent.putExtra("level", levelToOpen);
                        intent.putExtra("solution", solution);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.show();
            }else {
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("level", levelToOpen);
                intent.putExtra("solution", solution);
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(this, GameActivity.class);
            intent.putExtra("level", levelToOpen);
            intent.putExtra("solution", solution);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_round_finish);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AppCatalog.interstitialAdUnitId);

        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing.
        level = intent.getIntExtra("level", 1);

        TextView levelText = (TextView) findViewById(R.id.levelText);
        levelText.setText("PUZZLE "+level+" COMPLETED");

        // Uses the same store link as the main menu but a different referrer value, appended after
        // the localized finished-level sentence.
        shareLink = "https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer="+ Uri.encode("utm_source=self_finished");
        shareText = getString(R.string.just_finished_level) + " " + level + ". " + getString(R.string.try_solving_it);
        shareText = shareText + "\n " + shareLink + "\n";

        continueLayout = (LinearLayout) findViewById(R.id.continue_round);
        completedText = (TextView) findViewById(R.id.allLevelCompletedTextView);
        // Below 75 the continue controls show; at 75 or above the completion text shows instead.
        // INVISIBLE keeps the hidden view's space in the layout.
        if (level < 75) {
            continueLayout.setVisibility(View.VISIBLE);
            completedText.setVisibility(View.INVISIBLE);
        } else {
            continueLayout.setVisibility(View.INVISIBLE);
            completedText.setVisibility(View.VISIBLE);
        }
    }

    public void onMainMenuClicked(View v) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],final  int[] grantResults) {
        switch (requestCode) {
            // Code 1 matches the request in onShareButtonClicked. Only the first grant result is
            // checked, and a refusal shows a toast instead of sharing.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareImage();
                }
                else {
                    Toast.makeText(RoundFinishActivity.this,R.string.permissionString,Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume(){
        super.onResume();

        try {
            // Keeps an interstitial loading for onBackPressed and the continue button; errors from
            // the request are ignored.
            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }

    public void onShareButtonClicked(View v) {
        // Asks for storage first; onRequestPermissionsResult shares once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            shareImage();
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }
}
