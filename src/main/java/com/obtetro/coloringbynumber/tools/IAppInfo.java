/*
 * Plain holder for one installed application: its display name, package name, icon and launcher
 * activity class name. The fields are public and are also reached through getters and setters that
 * read and write them directly with no checks, so both access paths see the same value.
 */
package com.obtetro.coloringbynumber.tools;

import android.graphics.drawable.Drawable;

public class IAppInfo {

    public String appName; // 应用名

    public String appPkgName; // 应用包名

    public Drawable appIcon; // 应用Icon

    public String appLauncherClassName;//桌面的应用程序入口Activity

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppLauncherClassName() {
        return appLauncherClassName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPkgName() {
        return appPkgName;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppLauncherClassName(String appLauncherClassName) {
        this.appLauncherClassName = appLauncherClassName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPkgName(String appPkgName) {
        this.appPkgName = appPkgName;
    }
}
