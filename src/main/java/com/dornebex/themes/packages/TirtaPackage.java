/*
 * Builds the built-in Tirta theme once in a static initializer and shares that single package
 * through get. It follows the same steps as the default package, with the id "thmtrt", which
 * ThemeManager maps straight to this class. It sets its own colors, a custom launch screen that
 * has both a background bitmap and a logo, and Tirta tab icons.
 */
package com.dornebex.themes.packages;

import android.util.Log;

import com.dornebex.themes.elements.CoreElement;
import com.dornebex.themes.elements.HomeElement;
import com.dornebex.themes.elements.LaunchScreenElement;
import com.obbenex.paytrenmessenger.R;

public class TirtaPackage {
    private static final String TAG = TirtaPackage.class.getSimpleName();

    /**
     * One instance for the whole process; get hands out this same object every time.
     */
    private static ThemePackage themePackage = new ThemePackage();

    static {
        // set common elements
        themePackage.setThemeId("thmtrt");
        themePackage.setThemeName("Tirta");
        themePackage.setThemeType(ThemePackage.TYPE_INCLUDE);

        // Called after the common fields are set, so each one replaces a seeded empty element in
        // the package.
        setCoreElement();
        setLaunchScreenElement();
        setHomeElement();
    }

    private TirtaPackage() {
        // nothing to do
    }

    private static void setCoreElement() {
        Log.d(TAG, "-- setCoreElement() --");

        CoreElement eCore = new CoreElement();
        eCore.setCoreType("light");
        eCore.setColorPrimary("#ff0e7ed4");
        eCore.setColorPrimaryDark("#ff0b65aa");
        eCore.setColorPrimaryAlternative("#fffafafa");
        eCore.setColorPrimaryDarkAlternative("#ffd0d0d0");
        eCore.setColorAccent("#fff5a816");
        eCore.setColorAccentAlternative("#ff558bea");
        eCore.setColorWindowBackground("#fffafafa");
        eCore.setColorTextPrimary("#de000000");
        eCore.setColorTextSecondary("#fffafafa");
        eCore.setColorEdittextText("#de000000");
        eCore.setColorEdittextHighlightText("#8af5a816");
        eCore.setColorEdittextHintText("#8a000000");

        themePackage.setCore(eCore);
    }

    private static void setLaunchScreenElement() {
        Log.d(TAG, "-- setLaunchScreenElement() --");

        LaunchScreenElement eLaunchScreen = new LaunchScreenElement();
        // Custom launch type: unlike the default branded screen, both a bitmap and a logo are set.
        eLaunchScreen.setLaunchType("custom");
        // Resource ids are stored as decimal strings to fit the string-typed element fields.
        eLaunchScreen.setBitmap(String.valueOf(R.drawable.tirta_bg_splashscreen));
        eLaunchScreen.setlogo(String.valueOf(R.drawable.tirta_ic_splash));
        eLaunchScreen.setBackgroundColor("#ffd3e2ed");

        themePackage.setLaunchScreen(eLaunchScreen);
    }

    private static void setHomeElement() {
        Log.d(TAG, "-- setHomeElement() --");

        HomeElement eHome = new HomeElement();
        // Selected and unselected icons for each of the three tabs, as resource ids in string
        // form.
        eHome.setTabUpdatesBitmapSelected(String.valueOf(R.drawable.tirta_ic_tab_updates_active));
        eHome.setTabUpdatesBitmapUnselected(String.valueOf(R.drawable.tirta_ic_tab_updates_deactive));
        eHome.setTabChatsBitmapSelected(String.valueOf(R.drawable.tirta_ic_tab_chats_active));
        eHome.setTabChatsBitmapUnselected(String.valueOf(R.drawable.tirta_ic_tab_chats_deactive));
        eHome.setTabGroupsBitmapSelected(String.valueOf(R.drawable.tirta_ic_tab_groups_active));
        eHome.setTabGroupsBitmapUnselected(String.valueOf(R.drawable.tirta_ic_tab_groups_deactive));
        eHome.setTabIndicatorColor("#fffafafa");
        eHome.setNotificationBackgroundColor("#fff5a816");
        eHome.setNotificationTextColor("#fffafafa");
        eHome.setProfileDialogBackground("#fffafafa");
        eHome.setSearchTextColor("#fffafafa");
        eHome.setSearchTextHighlightColor("#8af5a816");
        eHome.setSearchTextHintColor("#8afafafa");
        eHome.setSearchTextColorAlternative("#75000000");
        eHome.setSearchTextHighlightColorAlternative("#8af5a816");
        eHome.setSearchTextHintColorAlternative("#75000000");

        themePackage.setHome(eHome);
    }

    /**
     * Callers receive the shared instance, so changing it changes the Tirta theme everywhere.
     */
    public static ThemePackage get() {
        return themePackage;
    }
}
