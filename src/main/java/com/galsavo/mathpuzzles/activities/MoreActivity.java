/*
 * Shows the cached AppCatalog list as a vertical list with two section headers and opens a store
 * page for the tapped app. onCreate wraps the catalog in an adapter that inserts null entries as
 * header rows: one at the top and one about halfway down. If the catalog was never loaded, the
 * activity finishes at once. Back must be pressed twice within two seconds to leave.
 */
package com.galsavo.mathpuzzles.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class MoreActivity extends AppCompatActivity {

    private RecyclerView appList;
    /**
     * True only during the two seconds after a first back press.
     */
    private boolean backPressedOnce = false;

    // ==================== Activity life cycle ====================

    @Override
    public void onBackPressed(){
        // The first press only arms the flag and shows a toast, and a Handler clears it after 2000
        // ms. A second press within that window runs the default back handling and finishes.
        if(backPressedOnce){
            super.onBackPressed();
            finish();
        }else{
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("More Apps(Ads)");

        appList = (RecyclerView) findViewById(R.id.morelist);
        appList.setLayoutManager(new LinearLayoutManager(this));

        if (AppCatalog.getApps() != null) {
            // Half the catalog size, rounded down, places the second header. For example, 7 apps
            // gives 3, while a single app gives 0 and so only the top header.
            AppListAdapter adapter = new AppListAdapter(AppCatalog.getApps(), AppCatalog.getApps().size() / 2);
            appList.setAdapter(adapter);
        } else
            finish();
    }

    /**
     * Works on its own copy of the AppCatalog list, with the null headers in place, so the shared
     * catalog list stays as it is.
     */
    private class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type for non-null entries, which become clickable app rows; null header entries use
         * type 0.
         */
        private static final int ITEM_TYPE_AD = 1;
        private List<AppInfo> apps;

        private int adPosition = 0;

        public AppListAdapter(List<AppInfo> apps, int adPosition) {
            this.adPosition = adPosition;
            // A header on top, then one before the app that sits at adPosition once the top header
            // is in. Example: 10 apps, adPosition 5; the fifth app sits at 5 and gets the second
            // header.
            this.apps = new ArrayList<>(apps);
            this.apps.add(0, null);
            // With adPosition 0 no second header is added, because the top header already sits at
            // index 0.
            if (adPosition > 0) {
                this.apps.add(adPosition, null);
            }
        }

        // A null entry marks a section header row.
        @Override
        public int getItemViewType(int position) {
            return apps.get(position) != null ? ITEM_TYPE_AD : 0;
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Header rows hold no AppInfo, so only app rows read the list entry; headers pick
            // their text from their position.
            if (vh instanceof AppViewHolder) {
                AppViewHolder avh = (AppViewHolder) vh;
                Glide.with(MoreActivity.this)
                        .load(apps.get(position).getIconUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(avh.iconView);
                avh.nameView.setText(apps.get(position).getName());
                avh.descView.setText(apps.get(position).getDescription());
            } else {
                HeaderViewHolder hvh = (HeaderViewHolder) vh;
                try {
                    // The top header is always at 0, so any other header row is the midway one.
                    if (position == 0) {
                        hvh.headerText.setText("Recommended for You");
                    } else
                        hvh.headerText.setText("New Updated Apps");
                } catch (Exception e) { }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            if (viewType == ITEM_TYPE_AD) {
                View view = LayoutInflater.from(MoreActivity.this)
                        .inflate(R.layout.add_item, parent, false);
                // Attached once per inflated view. It reads the view's adapter position at click
                // time, so it still points at the right app after RecyclerView rebinds the view.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tries the store app first and falls back to the web details page when no
                        // activity handles market: links.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + apps.get(appList.getChildAdapterPosition(view)).getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + apps.get(appList.getChildAdapterPosition(view)).getPackageName())));
                        }
                    }
                });

                holder = new AppViewHolder(view);
            } else {
                View view = LayoutInflater.from(MoreActivity.this)
                        .inflate(R.layout.other_item, parent, false);
                holder = new HeaderViewHolder(view);
            }

            return holder;
        }

        public class AppViewHolder extends RecyclerView.ViewHolder {

            public ImageView iconView;
            public TextView nameView;
            public TextView descView;

            public AppViewHolder(View itemView) {
                super(itemView);
                // Looked up once per holder and reused on every bind.
                iconView = (ImageView) itemView.findViewById(R.id.add);
                nameView = (TextView) itemView.findViewById(R.id.name);
                descView = (TextView) itemView.findViewById(R.id.desc);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public TextView headerText;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                headerText = (TextView) itemView.findViewById(R.id.ad);
            }
        }
    }
}
