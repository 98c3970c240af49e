/*
 * Shows a list of AppInfo entries in a RecyclerView, each row with an icon loaded by Glide and the
 * app's name, and opens the tapped app's store page. The adapter keeps a reference to the list
 * passed to its constructor rather than a copy, so later changes to that list show up after a
 * notify call. It also keeps the RecyclerView so that a click can map the tapped row view back to
 * its current position. Icon size is worked out from the screen size each time a row is bound.
 */
package com.galsavo.mathpuzzles.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.model.AppInfo;

import java.util.List;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only inside click listeners to find a row view's current adapter position at click
     * time, so a recycled view opens the entry it is bound to now.
     */
    private RecyclerView recyclerView;
    private Activity activity;
    private List<AppInfo> apps;

    public MoreAppsAdapter(Activity activity, List<AppInfo> list, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        apps = list;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and no binds happen.
        return (apps == null) ? 0 : apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

        // The screen metrics are read on every bind, and the icon is sized to half the screen
        // width and a third of its height; for example, 1080x1920 gives a 540x640 icon.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;
        itemViewHolder.icon.getLayoutParams().width = widthPixels / 2;
        itemViewHolder.icon.getLayoutParams().height = heightPixels / 3;

        try {
            // DiskCacheStrategy.ALL keeps the downloaded image in Glide's disk cache, so binding
            // the same row again does not download it again.
            Glide.with(activity).load(apps.get(position).getIconUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(itemViewHolder.icon);
            itemViewHolder.title.setText(apps.get(position).getName());
        } catch (Exception e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view to the parent itself.
        final View itemView = LayoutInflater.from(activity).inflate(R.layout.mp_item, parent, false);
        // The listener is attached once per created view, not once per bind, which is why the
        // position is looked up when the click happens.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: link is handled by an installed store app; if no activity can
                    // handle it, ActivityNotFoundException falls through to the http link, which
                    // any browser can open.
                    try {
                        // market:// link
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                                        apps.get(recyclerView.getChildAdapterPosition(itemView)).getPackageName())
                                ));
                    } catch (ActivityNotFoundException e) {
                        // http:// link
                        activity.startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" +
                                        apps.get(recyclerView.getChildAdapterPosition(itemView)).getPackageName())
                                ));
                    }
                } catch (Exception e) {
                }
            }
        });
        return new ItemViewHolder(itemView);
    }

    /**
     * Holds the icon and title views found once at creation, so binds do not repeat the
     * findViewById lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        public ItemViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.add);
            title = (TextView) view.findViewById(R.id.name);
        }
    }
}
