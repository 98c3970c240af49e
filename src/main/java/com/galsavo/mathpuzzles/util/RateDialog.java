/*
 * Decides when to ask the user to rate the app and shows that prompt. loadState has to run first
 * on each launch: it records the install date once, adds one to the launch count, and copies these
 * values and the opt-out flag into static fields. maybeShow checks those fields against the
 * RateConfig limits and opens a dialog whose buttons open the store page and opt out, reset the
 * counters, or opt out. All of this state is kept in the same preferences file as PrefsHelper.
 */
package com.galsavo.mathpuzzles.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.galsavo.mathpuzzles.R;

import java.util.Date;

public class RateDialog {
    private static final String logTag = RateDialog.class.getSimpleName();
    /**
     * Before loadState runs, these defaults give an install date of now and a launch count of
     * zero, so shouldShowPrompt returns false under any config with positive limits.
     */
    private static Date installDate = new Date();
    private static int launchTimes = 0;
    private static boolean optedOut = false;
    private static RateConfig config = new RateConfig();


    public static void loadState(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(
                PrefsHelper.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The install date is written only when it is missing, so it stays the same across
        // launches until resetCounters removes it.
        if (prefs.getLong("install_date", 0) == 0L) {
            editor.putLong("install_date", new Date().getTime());
        }

        editor.putInt("launch_times",
                prefs.getInt("launch_times", 0) + 1);
        // The values are read back after commit, so installDate and launchTimes include the writes
        // made during this launch.
        editor.commit();

        installDate = new Date(prefs.getLong("install_date", 0));
        launchTimes = prefs.getInt("launch_times", 0);
        optedOut = prefs.getBoolean("opt_out", false);

    }

    public static void setConfig(RateConfig configuration) {
        config = configuration;
    }

    /**
     * The prompt is held back only when the user has opted out, or when both too few launches and
     * too few days have passed, so meeting either limit is enough. With the defaults (7 days, 10
     * launches), launch 3 on day 8 shows the prompt, while launch 3 on day 2 does not.
     */
    private static boolean shouldShowPrompt() {
        boolean shouldShow = true;

        if (optedOut) {
            shouldShow = false;
        } else if (launchTimes < config.launches
                && (new Date()).getTime() - installDate.getTime() < config.days * 24 * 60 * 60 * 1000L) {
            shouldShow = false;
        }

        return shouldShow;
    }

    private static void setOptOut(Context context, boolean optOut) {
        final SharedPreferences prefs = context.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("opt_out", optOut);
        editor.commit();
    }

    public static boolean maybeShow(Context context) {
        boolean shouldShow = shouldShowPrompt();
        if (shouldShow) {
            showDialog(context);
        }
        return shouldShow;
    }

    public static void showDialog(final Context context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A resource id of zero means not set, so the built-in title or message string is used.
        final int title = config.titleRes != 0 ? config.titleRes : R.string.rta_dialog_title;
        final int message = config.messageRes != 0 ? config.messageRes : R.string.rta_dialog_message;
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.rta_dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this package's store page and then sets the opt-out flag, so later
                        // checks do not show the prompt again.
                        context.startActivity(new Intent(
                                Intent.ACTION_VIEW, Uri
                                .parse("https://play.google.com/store/apps/details?id="
                                        + context.getPackageName())));
                        setOptOut(context, true);
                    }
                });
        builder.setNeutralButton(R.string.rta_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The neutral button and cancelling the dialog both remove install_date
                        // and launch_times, so the next loadState counts again from now, starting
                        // at launch 1; the static fields keep their old values until then.
                        resetCounters(context);
                    }
                });
        builder.setNegativeButton(R.string.rta_dialog_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sets the same opt-out flag as rating does, so the prompt stops
                        // for good.
                        setOptOut(context, true);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetCounters(context);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private static void resetCounters(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PrefsHelper.prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("install_date");
        editor.remove("launch_times");
        editor.commit();
    }

    /**
     * Holds the limits in days and in launches, plus optional title and message resource ids,
     * where zero means the built-in strings are used; the outer class reads the private fields
     * directly.
     */
    public static class RateConfig {
        private int launches;
        private int days;
        private int titleRes = 0;
        private int messageRes = 0;

        public RateConfig() {
            // The parameter order is days and then launches, so the defaults are 7 days and 10
            // launches.
            this(7, 10);
        }

        public RateConfig(int daysUntilPrompt, int launchesUntilPrompt) {
            days = daysUntilPrompt;
            launches = launchesUntilPrompt;
        }
    }
}
