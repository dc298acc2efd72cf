/*
 * Holds one theme: an id, a name, a type, and three elements kept in a map under the keys core,
 * launch_screen and home. Elements come either from code through the element setters or from JSON
 * through the JSONObject overloads. Those overloads build a fresh element and store it only after
 * every field has been read. toJson writes everything under a root object, and fromJson reads that
 * same layout back.
 */
package com.dornebex.themes.packages;

import com.dornebex.themes.elements.CoreElement;
import com.dornebex.themes.elements.Element;
import com.dornebex.themes.elements.HomeElement;
import com.dornebex.themes.elements.LaunchScreenElement;
import com.bradera.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemePackage {
    public static final String TAG = ThemePackage.class.getSimpleName();

    /**
     * Top-level key that wraps the whole theme in the JSON form.
     */
    public static final String ROOT = "root";

    public static final String THEME_ID = "theme_id";
    public static final String THEME_NAME = "theme_name";
    public static final String THEME_TYPE = "theme_type";
    /**
     * Type values; both built-in packages use TYPE_INCLUDE.
     */
    public static final String TYPE_INCLUDE = "type_include";
    public static final String TYPE_DOWNLOAD = "type_download";

    private String themeId;
    private String themeName;
    private String themeType;
    /**
     * Keys are fixed strings, and each public setter overwrites its key, so there is at most one
     * element per kind.
     */
    private HashMap<String, Element> elements;

    /**
     * Seeds all three keys with empty elements, so the getters find each key even before any
     * setter runs.
     */
    public ThemePackage() {
        elements = new HashMap<String, Element>();

        initCore();
        initLaunchScreen();
        initHome();
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setThemeType(String themeType) {
        this.themeType = themeType;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getThemeType() {
        return themeType;
    }

    private boolean contains(String key) {
        Log.d(TAG, "-- contains() --");
        return elements.containsKey(key);
    }

    private void set(String key, Element value) {
        Log.d(TAG, "-- set() --");
        elements.put(key, value);
    }

    private Element get(String key) {
        Log.d(TAG, "-- get() --");
        return elements.get(key);
    }

    /**
     * Each init stores a newly created element, so two packages do not share elements after
     * construction.
     */
    private void initCore() {
        set("core", new CoreElement());
    }

    private void initLaunchScreen() {
        set("launch_screen", new LaunchScreenElement());
    }

    private void initHome() {
        set("home", new HomeElement());
    }

    /**
     * Stores the given element itself, replacing whatever was under core.
     */
    public void setCore(CoreElement eCore) {
        set("core", eCore);
    }

    /**
     * Every key is read with getString, so a missing one throws JSONException before setCore
     * stores anything, and the old core stays in place.
     */
    public void setCore(JSONObject joCore) throws JSONException {
        CoreElement eCore = new CoreElement();
        eCore.setCoreType(joCore.getString("core_type"));
        eCore.setColorPrimary(joCore.getString("color_primary"));
        eCore.setColorPrimaryDark(joCore.getString("color_primary_dark"));
        eCore.setColorPrimaryAlternative(joCore.getString("color_primary_alternative"));
        eCore.setColorPrimaryDarkAlternative(joCore.getString("color_primary_dark_alternative"));
        eCore.setColorAccent(joCore.getString("color_accent"));
        eCore.setColorAccentAlternative(joCore.getString("color_accent_alternative"));
        eCore.setColorWindowBackground(joCore.getString("color_window_background"));
        eCore.setColorTextPrimary(joCore.getString("color_text_primary"));
        eCore.setColorTextSecondary(joCore.getString("color_text_secondary"));
        eCore.setColorEdittextText(joCore.getString("color_edittext_text"));
        eCore.setColorEdittextHighlightText(joCore.getString("color_edittext_hightlight_text"));
        eCore.setColorEdittextHintText(joCore.getString("color_edittext_hint_text"));

        setCore(eCore);
    }

    public void setLaunchScreen(LaunchScreenElement eLaunchScreen) {
        set("launch_screen", eLaunchScreen);
    }

    /**
     * Same all-or-nothing rule as setCore: the launch screen is replaced only if all four keys are
     * present.
     */
    public void setLaunchScreen(JSONObject joLaunchScreen) throws JSONException {
        LaunchScreenElement eLaunchScreen = new LaunchScreenElement();
        eLaunchScreen.setLaunchType(joLaunchScreen.getString("launch_type"));
        eLaunchScreen.setBitmap(joLaunchScreen.getString("bitmap"));
        eLaunchScreen.setlogo(joLaunchScreen.getString("logo"));
        eLaunchScreen.setBackgroundColor(joLaunchScreen.getString("background_color"));

        setLaunchScreen(eLaunchScreen);
    }

    public void setHome(HomeElement eHome) {
        set("home", eHome);
    }

    /**
     * Sixteen keys are read in order; if any one is missing, the method throws and the current
     * home element is left untouched.
     */
    public void setHome(JSONObject joHome) throws JSONException {
        HomeElement eHome = new HomeElement();
        eHome.setTabUpdatesBitmapSelected(joHome.getString("tab_updates_bitmap_selected"));
        eHome.setTabUpdatesBitmapUnselected(joHome.getString("tab_updates_bitmap_unselected"));
        eHome.setTabChatsBitmapSelected(joHome.getString("tab_chats_bitmap_selected"));
        eHome.setTabChatsBitmapUnselected(joHome.getString("tab_chats_bitmap_unselected"));
        eHome.setTabGroupsBitmapSelected(joHome.getString("tab_groups_bitmap_selected"));
        eHome.setTabGroupsBitmapUnselected(joHome.getString("tab_groups_bitmap_unselected"));
        eHome.setTabIndicatorColor(joHome.getString("tab_indicator_color"));
        eHome.setNotificationBackgroundColor(joHome.getString("notification_background_color"));
        eHome.setNotificationTextColor(joHome.getString("notification_text_color"));
        eHome.setProfileDialogBackground(joHome.getString("profile_dialog_background"));
        eHome.setSearchTextColor(joHome.getString("search_text_color"));
        eHome.setSearchTextHighlightColor(joHome.getString("search_text_highlight_color"));
        eHome.setSearchTextHintColor(joHome.getString("search_text_hint_color"));
        eHome.setSearchTextColorAlternative(joHome.getString("search_text_color_alternative"));
        eHome.setSearchTextHighlightColorAlternative(joHome.getString("search_text_highlight_color_alternative"));
        eHome.setSearchTextHintColorAlternative(joHome.getString("search_text_hint_color_alternative"));

        setHome(eHome);
    }

    /**
     * The constructor seeds this key, so the contains check passes and the stored element is cast
     * and returned.
     */
    public CoreElement getCore() {
        return contains("core") ? (CoreElement) get("core") : null;
    }

    public LaunchScreenElement getLaunchScreen() {
        return contains("launch_screen") ? (LaunchScreenElement) get("launch_screen") : null;
    }

    public HomeElement getHome() {
        return contains("home") ? (HomeElement) get("home") : null;
    }

    /**
     * Copies the item entries of the element stored under keyElement into a flat JSON object, one
     * string value per entry.
     */
    private JSONObject toJsonObject(String keyElement) throws JSONException {
        JSONObject returnElement = new JSONObject();

        Iterator<Map.Entry<String, String>> itElement = get(keyElement).getItems().entrySet().iterator();
        while (itElement.hasNext()) {
            Map.Entry<String, String> pair = itElement.next();
            returnElement.put(pair.getKey(), pair.getValue());
            itElement.remove();
        }
        return returnElement;
    }

    /**
     * Output shape: {"root": {"theme_id", "theme_name", "theme_type", "core", "launch_screen",
     * "home"}}, with each element as a flat object of its items. Any JSONException yields null
     * instead of a string.
     */
    public String toJson() {
        JSONObject result = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            root.put(THEME_ID, themeId);
            root.put(THEME_NAME, themeName);
            root.put(THEME_TYPE, themeType);
            root.put("core", toJsonObject("core"));
            root.put("launch_screen", toJsonObject("launch_screen"));
            root.put("home", toJsonObject("home"));

            result.put(ROOT, root);

            return result.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Text that is not valid JSON throws from the constructor to the caller; missing keys inside
     * root are caught and leave the package partly updated.
     */
    public void fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        try {
            JSONObject root = object.getJSONObject(ROOT);

            // Trace: if home is missing, the id, name and type are already replaced, but the throw
            // comes before any element setter runs, so all three elements keep their old values.
            themeId = root.getString(THEME_ID);
            themeName = root.getString(THEME_NAME);
            themeType = root.getString(THEME_TYPE);
            JSONObject eCore = root.getJSONObject("core");
            JSONObject eLaunchScreen = root.getJSONObject("launch_screen");
            JSONObject eHome = root.getJSONObject("home");

            // If launch_screen lacks a key, the new core is already stored while the launch screen
            // and home keep their old values.
            setCore(eCore);
            setLaunchScreen(eLaunchScreen);
            setHome(eHome);
        } catch (JSONException e) {
            // do nothing
        }
    }
}
