/*
 * Builds the folder paths for stored themes and moves a ThemePackage between its JSON text and a
 * theme.cft file inside a per-theme folder under the app data directory. Each theme lives in
 * themes/<themeid>/, with its drawables in a density-specific subfolder. initThemeDirectory must
 * run before writeToStorage, because each of them creates only one folder level. Both storage
 * methods report failure as false instead of throwing.
 */
package com.dornebex.themes.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.dornebex.themes.packages.ThemePackage;
import com.dornebex.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONException;

public final class ThemePacker
{
    private static final String FOLDER_NAME = "themes";
    private static final String FILE_NAME = "theme.cft";

    private ThemePacker() {}

    public static void initThemeDirectory()
    {
        String themepath = getThemeDirectoryPath();

        File themeDir = new File(themepath);
        // mkdir creates only this last folder, so the data directory from StorageUtil must already
        // exist; its result is ignored.
        if (!themeDir.exists()) themeDir.mkdir();
    }

    public static String getThemeDirectoryPath()
    {
        String themepath = StorageUtil.getDataDirectoryPath() + FOLDER_NAME + "/";
        return themepath;
    }

    public static String getThemeDrawableDirectoryPath(String themeid, Context context)
    {
        String themepath = getThemeDirectoryPath() + themeid + "/drawable-";
        int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        // Densities are bucketed by upper bound: up to 160 dpi gives mdpi, up to 240 hdpi, up to
        // 320 xhdpi, and anything higher xxhdpi. For example, theme "blue" on a 320 dpi screen
        // resolves to themes/blue/drawable-xhdpi/.
        if (screenDensity<=DisplayMetrics.DENSITY_MEDIUM) themepath += "mdpi/";
        else if (screenDensity<=DisplayMetrics.DENSITY_HIGH) themepath += "hdpi/";
        else if (screenDensity<=DisplayMetrics.DENSITY_XHIGH) themepath += "xhdpi/";
        else themepath += "xxhdpi/";

        return themepath;
    }

    public static String convertToJson(ThemePackage pack) throws JSONException
    {
        String json = pack.toJson();
        return json;
    }

    public static ThemePackage readFromJson(String json) throws JSONException
    {
        ThemePackage pack = new ThemePackage();
        pack.fromJson(json);

        return pack;
    }

    public static boolean writeToStorage(ThemePackage pack)
    {
        String themepath = getThemeDirectoryPath()+"/"+pack.getThemeId()+"/";
        File themeDir = new File(themepath);
        // Only the theme folder is created here, so without the themes folder the stream below
        // fails and false is returned.
        if (!themeDir.exists()) themeDir.mkdir();

        String json = pack.toJson();

        try {
            FileOutputStream ostream = new FileOutputStream(themepath + FILE_NAME);
            // getBytes uses the platform default charset, which on Android is UTF-8, the charset
            // readFromStorage decodes with.
            ostream.write(json.getBytes());
            ostream.close();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean readFromStorage(String themeid, ThemePackage pack)
    {
        String themepath = getThemeDirectoryPath()+"/"+themeid +"/"+FILE_NAME;
        File file = new File(themepath);

        // A missing file returns false and leaves pack untouched.
        if (!file.exists()) return false;

        try {
            StringBuffer fileContent = new StringBuffer();
            FileInputStream fis = new FileInputStream(themepath);
            InputStreamReader reader = new InputStreamReader(fis, "UTF-8");
            int n;
            // Each char decoded from the UTF-8 file becomes one char of the JSON text.
            while ((n = reader.read()) != -1)
                fileContent.append((char) n);

            fis.close();

            // The caller's pack is filled in place; any read or JSON error is swallowed and
            // reported as false.
            pack.fromJson(fileContent.toString());

            return true;
        } catch (Exception e) {}

        return false;
    }
}
