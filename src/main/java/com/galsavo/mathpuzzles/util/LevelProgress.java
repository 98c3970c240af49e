/*
 * Tracks two sets of puzzle level numbers: levels added through addPendingLevel, and completed
 * levels. Each set is stored in preferences through PrefsHelper as a comma-separated string and is
 * parsed only once per process into a static cache. Callers get a set from a getter, change that
 * same cached set, and then write the whole set back with the matching save method, so the cache
 * and the stored string stay in step. startNextLevel uses both sets to choose the level after the
 * highest one seen and starts GameActivity for it.
 */
package com.galsavo.mathpuzzles.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsavo.mathpuzzles.activities.AllLevelsActivity;
import com.galsavo.mathpuzzles.activities.GameActivity;
import com.galsavo.mathpuzzles.activities.MainMenuActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LevelProgress {
    /**
     * These are null until the first getter call; after that, every caller in the process shares
     * and changes the same set object.
     */
    private static Set<Integer> pendingLevels;
    private static Set<Integer> completedLevels;

    public static void touchActivity(Activity activity) {

    }

    /**
     * Moves a level from the pending set to the completed set, and writes each set back only if it
     * changed; for example, level 3 with pending {3,5} and completed {1,2} stores "5," and
     * "1,2,3," in set iteration order.
     */
    public static void markCompleted(Context context, int levelBeingPlayed) {
        Set<Integer> pendingLevels = getPendingLevels(context);
        Set<Integer> completedLevels = getCompletedLevels(context);
        if (pendingLevels.contains(levelBeingPlayed)) {
            pendingLevels.remove(levelBeingPlayed);
            savePendingLevels(context, pendingLevels);
        }
        if (!completedLevels.contains(levelBeingPlayed)) {
            completedLevels.add(levelBeingPlayed);
            saveCompletedLevels(context, completedLevels);
        }
    }

    public static void savePendingLevels(Context context, Set<Integer> levels) {
        // Builds "a,b,c," with a trailing comma, and an empty set gives an empty string;
        // getPendingLevels skips the empty tokens this leaves.
        String str = "";
        Iterator<Integer> it = levels.iterator();
        while (it.hasNext()) {
            str = str + it.next() + ",";
        }
        PrefsHelper.putString(context, AllLevelsActivity.SKIP_LEVEL_KEY, str);
    }


    public static boolean isNetworkAvailable(Context context) {
        try {
            // Returns false when there is no active network, or when the lookup throws.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    public static Set<Integer> getPendingLevels(Context context) {
        if (pendingLevels == null) {
            Set<Integer> levels = new HashSet<>();
            // String.split drops trailing empty tokens, but an empty stored string still splits
            // into one empty token, which the equals check skips; a non-numeric token makes
            // Integer.valueOf throw NumberFormatException.
            String[] split = PrefsHelper.getString(context, AllLevelsActivity.SKIP_LEVEL_KEY, "").split(",");
            for (String str : split) {
                if (!str.equals("")) {
                    levels.add(Integer.valueOf(str));
                }
            }
            pendingLevels = levels;
        }
        return pendingLevels;
    }

    public static void addPendingLevel(Context context, int levelBeingPlayed) {
        Set<Integer> pendingLevels = getPendingLevels(context);
        Set<Integer> completedLevels = getCompletedLevels(context);
        // A level that is already completed is never added as pending, and a level already pending
        // causes no write.
        if (!completedLevels.contains(levelBeingPlayed) && !pendingLevels.contains(levelBeingPlayed)) {
            pendingLevels.add(levelBeingPlayed);
            savePendingLevels(context, pendingLevels);
        }
    }

    public static void saveCompletedLevels(Context context, Set<Integer> levels) {
        String str = "";
        Iterator<Integer> it = levels.iterator();
        while (it.hasNext()) {
            str = str + it.next() + ",";
        }
        PrefsHelper.putString(context, AllLevelsActivity.COMPLETED_LEVEL_KEY, str);
    }

    public static Set<Integer> getCompletedLevels(Context context) {
        if (completedLevels == null) {
            Set<Integer> levels = new HashSet<>();
            String[] split = PrefsHelper.getString(context, AllLevelsActivity.COMPLETED_LEVEL_KEY, "").split(",");
            for (String str : split) {
                if (!str.equals("")) {
                    levels.add(Integer.valueOf(str));
                }
            }
            // Fall back to the older "rounds_completed" counter
            if (levels.size() == 0) {
                int roundsCompleted = PrefsHelper.getInteger(context, "rounds_completed", 0);
                if (roundsCompleted > 0) {
                    for (int i = 1; i <= roundsCompleted; i++) {
                        levels.add(i);
                    }
                }
            }
            completedLevels = levels;
        }
        return completedLevels;
    }

    public static int startNextLevel(Context context) {
        Set<Integer> pendingLevels = getPendingLevels(context);
        Set<Integer> completedLevels = getCompletedLevels(context);
        // The union of both sets is built in a new set, so the cached sets are not changed; when
        // both are empty, maxLevel stays 0 and the next level is 1.
        Set<Integer> levels = new HashSet<>();
        levels.addAll(pendingLevels);
        levels.addAll(completedLevels);
        int maxLevel = 0;
        for (Integer level : levels) {
            if (level > maxLevel) {
                maxLevel = level;
            }
        }
        // Continue after the highest known level, capped at level 75
        int nextLevel = maxLevel + 1;
        // For example, a highest level of 80 or of 75 both give 75, so the last level is replayed.
        if (nextLevel > 75) {
            nextLevel = 75;
        }
        // The level number and its solution string from MainMenuActivity go to GameActivity as the
        // "level" and "solution" extras.
        String levelSolution = MainMenuActivity.getLevelSolution(nextLevel);
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra("level", nextLevel);
        intent.putExtra("solution", levelSolution);
        context.startActivity(intent);
        return nextLevel;
    }
}
