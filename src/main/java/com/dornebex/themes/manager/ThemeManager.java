/*
 * Keeps the app's one active theme package and picks it from a theme id saved in the default
 * shared preferences. loadTheme reads the id and chooses the default package, the built-in Tirta
 * package or a package read from storage; changeTheme saves a new id and reloads. The preferences
 * handle is shared state set by loadTheme, changeTheme or isDefaultTheme, and loadThemeFromStorage
 * needs it already set.
 */
package com.dornebex.themes.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dornebex.themes.packages.DefaultPackage;
import com.dornebex.themes.packages.ThemePackage;
import com.dornebex.themes.packages.TirtaPackage;
import com.dornebex.themes.utils.ThemePacker;
import com.dornebex.util.StorageUtil;
import com.bradera.util.Log;

public class ThemeManager {
    private static final String TAG = ThemeManager.class.getSimpleName();

    private static final String THEME_ID = "theme_id";

    /**
     * Active package returned by getThemePackage; each load replaces it rather than changing it in
     * place.
     */
    private ThemePackage themePackage;
    private SharedPreferences sharedPreferences;

    private ThemeManager()
    {
        Log.d(TAG, "-- ThemeManager() --");
        themePackage = new ThemePackage();
        sharedPreferences = null;
    }

    public void loadTheme(Context context)
    {
        Log.d(TAG, "-- loadTheme() --");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String themeId = sharedPreferences.getString(THEME_ID, "");

        // These run on every load, before the id is resolved, so they happen even when a built-in
        // theme is chosen.
        StorageUtil.createDataDirectory();
        ThemePacker.initThemeDirectory();

        // Trace: no saved id gives the default package, "thmtrt" gives the Tirta package, and any
        // other id, say "abc", goes to loadThemeFromStorage.
        if(themeId.equals(""))
        {
            loadThemeDefault();
        }
        else
        {
            if(themeId.equals("thmtrt"))
            {
                loadThemeTirta();
            }
            else
            {
                loadThemeFromStorage(themeId);
            }
        }
    }

    public void changeTheme(String id, Context context)
    {
        Log.d(TAG, "-- changeTheme() --");

        if(sharedPreferences==null)
        {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // commit writes synchronously, so the loadTheme call below reads the new id back.
        sharedPreferences.edit().putString(THEME_ID, id).commit();

        loadTheme(context);
    }

    public boolean isDefaultTheme(Context context)
    {
        // Also refreshes the shared preferences handle that loadThemeFromStorage relies on.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(THEME_ID, "").equals("");
    }

    public void loadThemeDefault()
    {
        Log.d(TAG, "-- loadThemeDefault() --");

        themePackage = new ThemePackage();
        // Takes the instance kept by DefaultPackage itself, so every default load returns the same
        // object.
        themePackage = DefaultPackage.get();
    }

    public void loadThemeTirta()
    {
        Log.d(TAG, "-- loadThemeTirta() --");

        themePackage = new ThemePackage();
        themePackage = TirtaPackage.get();
    }

    public void loadThemeFromStorage(String themeId)
    {
        Log.d(TAG, "-- loadThemeFromStorage() --");

        // On success the stored id becomes the package's own id. On failure the id is cleared, so
        // later loads skip storage and use the default.
        // Read into a new package: the current one may be a built-in package's shared instance.
        themePackage = new ThemePackage();
        boolean flag = ThemePacker.readFromStorage(themeId, themePackage);
        if(flag)
        {
            sharedPreferences.edit().putString(THEME_ID, themePackage.getThemeId()).commit();
        }
        else
        {
            sharedPreferences.edit().putString(THEME_ID, "").commit();
            loadThemeDefault();
        }
    }

    public ThemePackage getThemePackage()
    {
        return themePackage;
    }

    /**
     * The instance is built on the first call, when the holder class below is initialized, and the
     * same one is returned after that.
     */
    public static ThemeManager getInstance()
    {
        return ThemeManagerHolder.INSTANCE;
    }

    private static class ThemeManagerHolder
    {
        private static final ThemeManager INSTANCE = new ThemeManager();
    }
}
