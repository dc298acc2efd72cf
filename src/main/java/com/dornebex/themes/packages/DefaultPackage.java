/*
 * Builds the built-in default theme once, in a static initializer, and hands out that one shared
 * package through get. The initializer sets the id, name and include type, then fills in the core
 * colors, the launch screen, and the home tab icons and colors. The id set here matches the empty
 * saved id that ThemeManager maps to the default theme.
 */
package com.dornebex.themes.packages;

import com.dornebex.themes.elements.CoreElement;
import com.dornebex.themes.elements.HomeElement;
import com.dornebex.themes.elements.LaunchScreenElement;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class DefaultPackage {
    private static final String TAG = DefaultPackage.class.getSimpleName();

    /**
     * Single package shared by every caller of get; changes made through it are seen by all of
     * them.
     */
    private static ThemePackage themePackage = new ThemePackage();

    static {
        // set common elements
        themePackage.setThemeId("");
        themePackage.setThemeName("Default");
        themePackage.setThemeType(ThemePackage.TYPE_INCLUDE);

        // These run after the common fields are set, and each one replaces one seeded element of
        // the package.
        setCoreElement();
        setLaunchScreenElement();
        setHomeElement();
    }

    private DefaultPackage() {
        // nothing to do
    }

    private static void setCoreElement() {
        Log.d(TAG, "-- setCoreElement() --");

        CoreElement eCore = new CoreElement();
        eCore.setCoreType("light");
        eCore.setColorPrimary("#ff6400");
        eCore.setColorPrimaryDark("#cc5000");
        eCore.setColorPrimaryAlternative("#fffafafa");
        eCore.setColorPrimaryDarkAlternative("#ffd0d0d0");
        eCore.setColorAccent("#00bd63");
        eCore.setColorAccentAlternative("#ff558bea");
        eCore.setColorWindowBackground("#fffafafa");
        eCore.setColorTextPrimary("#de000000");
        eCore.setColorTextSecondary("#fffafafa");
        eCore.setColorEdittextText("#de000000");
        eCore.setColorEdittextHighlightText("#8a4986e7");
        eCore.setColorEdittextHintText("#8a000000");

        themePackage.setCore(eCore);
    }

    private static void setLaunchScreenElement() {
        Log.d(TAG, "-- setLaunchScreenElement() --");

        LaunchScreenElement eLaunchScreen = new LaunchScreenElement();
        eLaunchScreen.setLaunchType("branded");
        // Drawable resource ids are stored as decimal strings because the element fields take
        // strings.
        eLaunchScreen.setBitmap(String.valueOf(R.drawable.ic_splash));
        // The branded launch type here carries no logo, unlike Tirta's custom launch screen.
        eLaunchScreen.setlogo("");
        eLaunchScreen.setBackgroundColor("#fffafafa");

        themePackage.setLaunchScreen(eLaunchScreen);
    }

    private static void setHomeElement() {
        Log.d(TAG, "-- setHomeElement() --");

        HomeElement eHome = new HomeElement();
        // Each tab gets a selected and an unselected icon, again as resource ids in string form.
        eHome.setTabUpdatesBitmapSelected(String.valueOf(R.drawable.ic_tab_updates_active));
        eHome.setTabUpdatesBitmapUnselected(String.valueOf(R.drawable.ic_tab_updates_deactive));
        eHome.setTabChatsBitmapSelected(String.valueOf(R.drawable.ic_tab_chats_active));
        eHome.setTabChatsBitmapUnselected(String.valueOf(R.drawable.ic_tab_chats_deactive));
        eHome.setTabGroupsBitmapSelected(String.valueOf(R.drawable.ic_tab_groups_active));
        eHome.setTabGroupsBitmapUnselected(String.valueOf(R.drawable.ic_tab_groups_deactive));
        eHome.setTabIndicatorColor("#fffafafa");
        eHome.setNotificationBackgroundColor("#ff4986e7");
        eHome.setNotificationTextColor("#fffafafa");
        eHome.setProfileDialogBackground("#fffafafa");
        eHome.setSearchTextColor("#fffafafa");
        eHome.setSearchTextHighlightColor("#8a4986e7");
        eHome.setSearchTextHintColor("#8afafafa");
        eHome.setSearchTextColorAlternative("#75000000");
        eHome.setSearchTextHighlightColorAlternative("#8a4986e7");
        eHome.setSearchTextHintColorAlternative("#75000000");

        themePackage.setHome(eHome);
    }

    /**
     * Returns the same instance on every call, so a caller that changes it changes the default
     * theme for everyone.
     */
    public static ThemePackage get() {
        return themePackage;
    }
}
