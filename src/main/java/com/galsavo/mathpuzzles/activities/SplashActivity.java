/*
 * Entry screen that shows trending apps in a two-column grid and lets the user skip to
 * MainMenuActivity, with an interstitial first when one is loaded. loadMoreApps reuses
 * AppCatalog's list when it is already set. Otherwise it downloads a JSON list with Volley, parses
 * it with Gson, drops this app's own package, stores the result in AppCatalog and shows it.
 * MoreActivity later reads that stored list.
 */
package com.galsavo.mathpuzzles.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.model.AppInfo;
import com.galsavo.mathpuzzles.model.AppListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private ProgressDialog loadingDialog;
    private Button skipButton;
    private RecyclerView appList;
    private InterstitialAd interstitialAd;

    private void loadMoreApps() {
        setTitle("Trending Apps(Ads)");
        if (AppCatalog.getApps() != null) {
            MoreAppsAdapter adapter = new MoreAppsAdapter(this, AppCatalog.getApps(), appList);
            appList.setAdapter(adapter);
        } else {
            loadingDialog.show();
            try {
                // The URL is storageBaseUrl followed by the "more" string resource. Volley
                // delivers responses on the main thread, so the listeners can touch the dialog and
                // the grid directly.
                Volley.newRequestQueue(this).add(new StringRequest(AppCatalog.storageBaseUrl + getString(R.string.more), new Response.Listener<String>() {
                    public void parseResponse(String response) {
                        // The dialog is dismissed before parsing, so a failed parse leaves no
                        // spinner behind. Any exception below is swallowed and the grid gets no
                        // new adapter.
                        loadingDialog.dismiss();
                        try {
                            AppListResponse apps = new Gson().fromJson(response, AppListResponse.class);
                            List<AppInfo> info = new ArrayList<>();
                            for (int i = 0; i < apps.getApps().size(); i++) {
                                // Skip this app itself
                                if (!apps.getApps().get(i).getPackageName().equalsIgnoreCase(getPackageName())) {
                                    info.add(apps.getApps().get(i));
                                }
                            }
                            AppCatalog.setApps(info);
                            // setApps kept this very list, so the shuffle also reorders the cached
                            // catalog that MoreActivity and later calls here read.
                            Collections.shuffle(info);
                            MoreAppsAdapter adapter = new MoreAppsAdapter(SplashActivity.this, info, appList);
                            appList.setAdapter(adapter);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        parseResponse(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network or HTTP error only the dialog goes away. AppCatalog stays
                        // null, so a later loadMoreApps call fetches again.
                        loadingDialog.dismiss();
                    }
                }));
            } catch (Exception e) {
                // Reached only if building or queueing the first request throws; it sends the same
                // request once more with the same handling.
                Volley.newRequestQueue(this).add(new StringRequest(AppCatalog.storageBaseUrl + getString(R.string.more), new Response.Listener<String>() {
                    public void parseResponse(String response) {
                        loadingDialog.dismiss();
                        try {
                            AppListResponse apps = new Gson().fromJson(response, AppListResponse.class);
                            List<AppInfo> info = new ArrayList<>();
                            for (int i = 0; i < apps.getApps().size(); i++) {
                                // Skip this app itself
                                if (!apps.getApps().get(i).getPackageName().equalsIgnoreCase(getPackageName())) {
                                    info.add(apps.getApps().get(i));
                                }
                            }
                            AppCatalog.setApps(info);
                            Collections.shuffle(info);
                            MoreAppsAdapter adapter = new MoreAppsAdapter(SplashActivity.this, info, appList);
                            appList.setAdapter(adapter);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onResponse(String s) {
                        parseResponse(s);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        loadingDialog.dismiss();
                    }
                }));
            }
        }
        // Shown right away rather than after the download, because the request finishes
        // asynchronously; the user can leave before the list arrives.
        skipButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please Wait...");

        skipButton = (Button) findViewById(R.id.skip);
        appList=(RecyclerView)findViewById(R.id.morelist);
        appList.setLayoutManager(new GridLayoutManager(this, 2));

        // With an ad loaded, the switch to the main menu waits for the ad to close, and a new ad
        // is requested. Otherwise the main menu opens immediately. In both cases finish removes
        // this screen from the back stack.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener(){
                        @Override
                        public void onAdClosed(){
                            super.onAdClosed();
                            AdRequest adRequest = new AdRequest.Builder().build();  // Repeat for requesting a new full screen ad.
                            interstitialAd.loadAd(adRequest);

                            Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                }else {
                    Intent intent = new Intent(SplashActivity.this, MainMenuActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Called last, after the grid, the dialog and the skip button it uses all exist.
        loadMoreApps();
    }

    @Override
    protected void onResume(){
        super.onResume();

        try {
            // Loads the interstitial that the skip button may show; failures are ignored.
            if (!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
        }
    }
}
