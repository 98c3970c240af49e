package com.galsavo.mathpuzzles.model;

/**
 * One promoted app of the catalog, as Gson reads it.
 */
public class AppInfo {
    private String name;
    private String packageName;
    private String iconUrl;
    private String description;

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }
}
