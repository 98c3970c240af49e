/*
 * Process-wide static holder for the list of other apps, two ad unit ids and the base URL the app
 * list is fetched from. The list stays null until setApps is called.
 */
package com.galsavo.mathpuzzles.activities;

import com.galsavo.mathpuzzles.model.AppInfo;

import java.util.List;

public class AppCatalog {
    private static List<AppInfo> apps;

    public static final String  interstitialAdUnitId="ca-app-pub-0000000000000000/0000000000";
    public static final String  bannerAdUnitId="ca-app-pub-0000000000000000/1111111111";

    public static String storageBaseUrl = "https://cdn.example/apps/";

    public static List<AppInfo> getApps(){
        return apps;
    }
    public static void setApps(List<AppInfo> info){
        // Stores the reference, not a copy.
        apps=info;
    }
}
