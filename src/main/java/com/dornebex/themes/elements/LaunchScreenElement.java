/*
 * Holds launch-screen theme entries (launch type, bitmap, logo and background color) as strings in
 * the map inherited from Element. Getters return null for unset keys, and every accessor first
 * calls Log.d with the class TAG.
 */
package com.dornebex.themes.elements;

import com.bradera.util.Log;

public class LaunchScreenElement extends Element {

    public static final String TAG = LaunchScreenElement.class.getSimpleName();

    public static final String NAME = "launch_screen";

    public static final String LAUNCH_TYPE = "launch_type";
    public static final String BITMAP = "bitmap";
    public static final String LOGO = "logo";
    public static final String BACKGROUND_COLOR = "background_color";

    /**
     * These are the values the launch_type entry can take by these constants; setLaunchType stores
     * any string without checking it against them.
     */
    public static final String LAUNCH_TYPE_CUSTOM = "custom";
    public static final String LAUNCH_TYPE_BRANDED = "branded";

    public void setLaunchType(String type) {
        Log.d(TAG, "-- setLaunchType() --");
        set(LAUNCH_TYPE, type);
    }

    public String getLaunchType() {
        Log.d(TAG, "-- getLaunchType() --");
        return contains(LAUNCH_TYPE) ? get(LAUNCH_TYPE) : null;
    }

    public void setBitmap(String bitmap) {
        Log.d(TAG, "-- setBitmap() --");
        set(BITMAP, bitmap);
    }

    public String getBitmap() {
        Log.d(TAG, "-- getBitmap() --");
        return contains(BITMAP) ? get(BITMAP) : null;
    }

    /**
     * This method is declared as setlogo with a lowercase l, while its log text says setLogo;
     * callers must use the declared spelling.
     */
    public void setlogo(String logo) {
        Log.d(TAG, "-- setLogo() --");
        set(LOGO, logo);
    }

    public String getLogo() {
        Log.d(TAG, "-- getLogo() --");
        return contains(LOGO) ? get(LOGO) : null;
    }

    public void setBackgroundColor(String color) {
        Log.d(TAG, "-- setBackgroundColor() --");
        set(BACKGROUND_COLOR, color);
    }

    public String getBackgroundColor() {
        Log.d(TAG, "-- getBackgroundColor() --");
        return contains(BACKGROUND_COLOR) ? get(BACKGROUND_COLOR) : null;
    }
}
