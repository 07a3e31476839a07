package com.eltetor.zhitian.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersion {

    /**
     * The manifest's versionName, or an empty string if the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
