package com.galsavo.mathpuzzles.model;

import java.util.List;

/**
 * The promoted-apps catalog file: {"apps": [...]}.
 */
public class AppListResponse {
    private List<AppInfo> apps;

    public List<AppInfo> getApps() {
        return apps;
    }
}
