/*
 * A plain mutable holder for one share destination. Each field is read and written only through
 * its own getter and setter, with no checks, so any of them stays null until it is set.
 */
package app.prefs;

import android.graphics.drawable.Drawable;

/**
 * One app activity that can receive a shared file.
 */
public class ShareTarget {

    private String packageName;
    private String activityName;
    private String label;
    private Drawable icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
