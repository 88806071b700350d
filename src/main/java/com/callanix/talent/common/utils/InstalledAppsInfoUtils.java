/*
 * Lists the installed packages that have a launcher entry, building one InstalledAppInfo per
 * package from the package manager's label, package name, version name, version code and icon.
 */
package com.callanix.talent.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.callanix.talent.common.entity.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用的列表。
 */
public class InstalledAppsInfoUtils {

    /**
     * 可以启动（有启动 Intent）的已安装应用，每个包一项.
     */
    public static List<InstalledAppInfo> getAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        List<InstalledAppInfo> appList = new ArrayList<InstalledAppInfo>();
        // Flag 0 asks for no extra package details; the version fields are filled regardless.
        for (PackageInfo packageInfo : pm.getInstalledPackages(0)) {
            // Packages without a launch Intent, such as background-only ones, are skipped.
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // loadLabel and loadIcon read each app's resources, so the cost of the loop grows with
            // the number of installed apps.
            appList.add(new InstalledAppInfo(appInfo.loadLabel(pm).toString(),
                    packageInfo.packageName, packageInfo.versionName, packageInfo.versionCode,
                    appInfo.loadIcon(pm)));
        }
        return appList;
    }
}
