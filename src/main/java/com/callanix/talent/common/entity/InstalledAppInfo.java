/*
 * Describes one installed package by display name, package name, version name, version code and
 * icon. Static helpers look up a display name from the list built by InstalledAppsInfoUtils, test
 * whether a package can be launched, and open its store page. getAppIcon reads the icon from
 * PackageManager on each call and uses the stored Drawable only as a fallback.
 */
package com.callanix.talent.common.entity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.callanix.talent.ZalveDorApp;
import com.callanix.talent.common.utils.InstalledAppsInfoUtils;

import java.io.Serializable;
import java.util.List;

public class InstalledAppInfo implements Serializable {
    private static final long serialVersionUID = -3881500601885158415L;
    /**
     * The defaults "", 0 and null apply when the no-argument constructor is used.
     */
    private String mAppName = "";
    private String mPackageName = "";
    private String mVersionName = "";
    private int mVersionCode = 0;
    private Drawable mAppIcon = null;

    public InstalledAppInfo() {
    }

    public InstalledAppInfo(String appName, String packageName, String versionName, int versionCode, Drawable appIcon) {
        this.mAppName = appName;
        this.mPackageName = packageName;
        this.mVersionName = versionName;
        this.mVersionCode = versionCode;
        this.mAppIcon = appIcon;
    }

    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("AppName=");
        strBuffer.append(this.mAppName);
        strBuffer.append(";mPackageName=");
        strBuffer.append(this.mPackageName);
        strBuffer.append(";mVersionName=");
        strBuffer.append(this.mVersionName);
        strBuffer.append(";mVersionCode=");
        strBuffer.append(this.mVersionCode);
        return strBuffer.toString();
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        this.mVersionName = versionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
    }

    public Drawable getAppIcon() {
        Drawable appIcon = null;
        try {
            // Queries the installed package on each call, so a changed icon is picked up; only
            // NameNotFoundException falls back to the Drawable given to the constructor.
            PackageInfo pInfo = ZalveDorApp.getContext().getPackageManager().getPackageInfo(this.mPackageName, 0);
            appIcon = pInfo.applicationInfo.loadIcon(ZalveDorApp.getContext().getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            appIcon = this.mAppIcon;
        }
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {

    }

    /**
     * Scans the full app list on each call and returns the first match's name, or "" when nothing
     * matches; every listed entry needs a non-null package name, because equals is called on it.
     */
    public static String getAppName(Context context, String packageName) {
        String appName = "";
        List<InstalledAppInfo> appList = InstalledAppsInfoUtils.getAppList(context);
        for (InstalledAppInfo appInfo : appList) {
            if (appInfo.getPackageName().equals(packageName)) {
                appName = appInfo.getAppName();
                break;
            }
        }
        return appName;
    }


    public static boolean isAppInstalled(String thirdPartyPackage) {
        try {
            PackageManager pm = ZalveDorApp.getContext().getPackageManager();

            // A package counts as installed only if it has a launch intent, so an installed
            // package with no launchable activity reports false, as does any exception.
            Intent openAppIntent = pm.getLaunchIntentForPackage(thirdPartyPackage);

            if (openAppIntent != null)
                return true;
            else
                return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Download special app with package name.
     *
     * @param context
     * @param thirdPartyPackage
     */
    public static void downloadApp(Context context, String
            thirdPartyPackage) throws ActivityNotFoundException {

        Uri uri = Uri.parse("market://details?id=" + thirdPartyPackage);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        context.startActivity(intent);
    }

}
