package com.lorsarix.mpc.mpc_app.share;

/**
 * An app to share to: its name and its icon's drawable resource.
 */
public class ShareItem {
    private final String appName;
    private final int appIcon;

    public ShareItem(String appName, int appIcon) {
        this.appName = appName;
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public int getAppIcon() {
        return appIcon;
    }
}
