/*
 * Holds home-screen theme entries as strings in the map inherited from Element. They cover tab
 * images for three tabs in selected and unselected states, a tab indicator color, notification
 * colors, a profile dialog background, and search text colors with alternative variants. Setters
 * store values under fixed keys with set, overwriting any earlier value, and getters return the
 * stored string or null when it is absent. Every accessor first calls Log.d with the class TAG and
 * its own name.
 */
package com.dornebex.themes.elements;

import com.bradera.util.Log;

public class HomeElement extends Element {

    public static final String TAG = HomeElement.class.getSimpleName();

    public static final String NAME = "home";

    /**
     * Tab images come as a selected/unselected pair per tab. The two keys of a pair are stored
     * independently, so setting one state leaves the other unset until its own setter runs.
     */
    public static final String TAB_UPDATES_BITMAP_SELECTED = "tab_updates_bitmap_selected";
    public static final String TAB_UPDATES_BITMAP_UNSELECTED = "tab_updates_bitmap_unselected";
    public static final String TAB_CHATS_BITMAP_SELECTED = "tab_chats_bitmap_selected";
    public static final String TAB_CHATS_BITMAP_UNSELECTED = "tab_chats_bitmap_unselected";
    public static final String TAB_GROUPS_BITMAP_SELECTED = "tab_groups_bitmap_selected";
    public static final String TAB_GROUPS_BITMAP_UNSELECTED = "tab_groups_bitmap_unselected";
    /**
     * This is a single key, unlike the bitmap entries above, which come one pair per tab.
     */
    public static final String TAB_INDICATOR_COLOR = "tab_indicator_color";

    public static final String NOTIFICATION_BACKGROUND_COLOR = "notification_background_color";
    public static final String NOTIFICATION_TEXT_COLOR = "notification_text_color";

    /**
     * The profile dialog background is set through a parameter named bitmap, while the keys around
     * it hold colors; the map treats both kinds alike as plain strings.
     */
    public static final String PROFILE_DIALOG_BACKGROUND = "profile_dialog_background";
    public static final String SEARCH_TEXT_COLOR = "search_text_color";
    public static final String SEARCH_TEXT_HIGHLIGHT_COLOR = "search_text_highlight_color";
    public static final String SEARCH_TEXT_HINT_COLOR = "search_text_hint_color";
    /**
     * The alternative search keys mirror the three base search keys one for one. No getter falls
     * back from an alternative to its base entry, or the reverse.
     */
    public static final String SEARCH_TEXT_COLOR_ALTERNATIVE = "search_text_color_alternative";
    public static final String SEARCH_TEXT_HIGHLIGHT_COLOR_ALTERNATIVE = "search_text_highlight_color_alternative";
    public static final String SEARCH_TEXT_HINT_COLOR_ALTERNATIVE = "search_text_hint_color_alternative";

    /**
     * The value is stored exactly as given; this class does no check on what the string holds, so
     * its meaning is settled by whoever reads it.
     */
    public void setTabUpdatesBitmapSelected(String bitmap) {
        Log.d(TAG, "-- setTabUpdatesBitmapSelected() --");
        set(TAB_UPDATES_BITMAP_SELECTED, bitmap);
    }

    public String getTabUpdatesBitmapSelected() {
        Log.d(TAG, "-- getTabUpdatesBitmapSelected() --");
        // Null comes back both when the key was never set and when it was set to null, because
        // HashMap accepts null values.
        return contains(TAB_UPDATES_BITMAP_SELECTED) ? get(TAB_UPDATES_BITMAP_SELECTED) : null;
    }

    public void setTabUpdatesBitmapUnselected(String bitmap) {
        Log.d(TAG, "-- setTabUpdatesBitmapUnselected() --");
        set(TAB_UPDATES_BITMAP_UNSELECTED, bitmap);
    }

    public String getTabUpdatesBitmapUnselected() {
        Log.d(TAG, "-- getTabUpdatesBitmapUnselected() --");
        return contains(TAB_UPDATES_BITMAP_UNSELECTED) ? get(TAB_UPDATES_BITMAP_UNSELECTED) : null;
    }

    public void setTabChatsBitmapSelected(String bitmap) {
        Log.d(TAG, "-- setTabChatsBitmapSelected() --");
        set(TAB_CHATS_BITMAP_SELECTED, bitmap);
    }

    public String getTabChatsBitmapSelected() {
        Log.d(TAG, "-- getTabChatsBitmapSelected() --");
        return contains(TAB_CHATS_BITMAP_SELECTED) ? get(TAB_CHATS_BITMAP_SELECTED) : null;
    }

    public void setTabChatsBitmapUnselected(String bitmap) {
        Log.d(TAG, "-- setTabChatsBitmapUnselected() --");
        set(TAB_CHATS_BITMAP_UNSELECTED, bitmap);
    }

    public String getTabChatsBitmapUnselected() {
        Log.d(TAG, "-- getTabChatsBitmapUnselected() --");
        return contains(TAB_CHATS_BITMAP_UNSELECTED) ? get(TAB_CHATS_BITMAP_UNSELECTED) : null;
    }

    public void setTabGroupsBitmapSelected(String bitmap) {
        Log.d(TAG, "-- setTabGroupsBitmapSelected() --");
        set(TAB_GROUPS_BITMAP_SELECTED, bitmap);
    }

    public String getTabGroupsBitmapSelected() {
        Log.d(TAG, "-- getTabGroupsBitmapSelected() --");
        return contains(TAB_GROUPS_BITMAP_SELECTED) ? get(TAB_GROUPS_BITMAP_SELECTED) : null;
    }

    public void setTabGroupsBitmapUnselected(String bitmap) {
        Log.d(TAG, "-- setTabGroupsBitmapUnselected() --");
        set(TAB_GROUPS_BITMAP_UNSELECTED, bitmap);
    }

    public String getTabGroupsBitmapUnselected() {
        Log.d(TAG, "-- getTabGroupsBitmapUnselected() --");
        return contains(TAB_GROUPS_BITMAP_UNSELECTED) ? get(TAB_GROUPS_BITMAP_UNSELECTED) : null;
    }

    /**
     * A later call replaces the earlier indicator color, because set maps onto HashMap.put for the
     * same key.
     */
    public void setTabIndicatorColor(String color) {
        Log.d(TAG, "-- setTabIndicatorColor() --");
        set(TAB_INDICATOR_COLOR, color);
    }

    public String getTabIndicatorColor() {
        Log.d(TAG, "-- getTabIndicatorColor() --");
        return contains(TAB_INDICATOR_COLOR) ? get(TAB_INDICATOR_COLOR) : null;
    }

    /**
     * The two notification colors are separate keys: setting the background color does not supply
     * a text color, and getNotificationTextColor stays null until its own setter runs.
     */
    public void setNotificationBackgroundColor(String color) {
        Log.d(TAG, "-- setNotificationBackgroundColor() --");
        set(NOTIFICATION_BACKGROUND_COLOR, color);
    }

    public String getNotificationBackgroundColor() {
        Log.d(TAG, "-- getNotificationBackgroundColor() --");
        return contains(NOTIFICATION_BACKGROUND_COLOR) ? get(NOTIFICATION_BACKGROUND_COLOR) : null;
    }

    public void setNotificationTextColor(String color) {
        Log.d(TAG, "-- setNotificationTextColor() --");
        set(NOTIFICATION_TEXT_COLOR, color);
    }

    public String getNotificationTextColor() {
        Log.d(TAG, "-- getNotificationTextColor() --");
        return contains(NOTIFICATION_TEXT_COLOR) ? get(NOTIFICATION_TEXT_COLOR) : null;
    }

    /**
     * Any string is accepted here, including one that names a color, since nothing separates
     * bitmap entries from color entries.
     */
    public void setProfileDialogBackground(String bitmap) {
        Log.d(TAG, "-- setProfileDialogBackground() --");
        set(PROFILE_DIALOG_BACKGROUND, bitmap);
    }

    public String getProfileDialogBackground() {
        Log.d(TAG, "-- getProfileDialogBackground() --");
        return contains(PROFILE_DIALOG_BACKGROUND) ? get(PROFILE_DIALOG_BACKGROUND) : null;
    }

    public void setSearchTextColor(String color) {
        Log.d(TAG, "-- setSearchTextColor() --");
        set(SEARCH_TEXT_COLOR, color);
    }

    /**
     * This reads only the base search text key, and gives null when nothing was stored there.
     */
    public String getSearchTextColor() {
        Log.d(TAG, "-- getSearchTextColor() --");
        return contains(SEARCH_TEXT_COLOR) ? get(SEARCH_TEXT_COLOR) : null;
    }

    public void setSearchTextHighlightColor(String color) {
        Log.d(TAG, "-- setSearchTextHighlightColor() --");
        set(SEARCH_TEXT_HIGHLIGHT_COLOR, color);
    }

    public String getSearchTextHighlightColor() {
        Log.d(TAG, "-- getSearchTextHighlightColor() --");
        return contains(SEARCH_TEXT_HIGHLIGHT_COLOR) ? get(SEARCH_TEXT_HIGHLIGHT_COLOR) : null;
    }

    public void setSearchTextHintColor(String color) {
        Log.d(TAG, "-- setSearchTextHintColor() --");
        set(SEARCH_TEXT_HINT_COLOR, color);
    }

    public String getSearchTextHintColor() {
        Log.d(TAG, "-- getSearchTextHintColor() --");
        return contains(SEARCH_TEXT_HINT_COLOR) ? get(SEARCH_TEXT_HINT_COLOR) : null;
    }

    public void setSearchTextColorAlternative(String color) {
        Log.d(TAG, "-- setSearchTextColorAlternative() --");
        set(SEARCH_TEXT_COLOR_ALTERNATIVE, color);
    }

    /**
     * This returns only the alternative entry: an unset alternative gives null even when
     * setSearchTextColor has stored a value.
     */
    public String getSearchTextColorAlternative() {
        Log.d(TAG, "-- getSearchTextColorAlternative() --");
        return contains(SEARCH_TEXT_COLOR_ALTERNATIVE) ? get(SEARCH_TEXT_COLOR_ALTERNATIVE) : null;
    }

    public void setSearchTextHighlightColorAlternative(String color) {
        Log.d(TAG, "-- setSearchTextHighlightColorAlternative() --");
        set(SEARCH_TEXT_HIGHLIGHT_COLOR_ALTERNATIVE, color);
    }

    public String getSearchTextHighlightColorAlternative() {
        Log.d(TAG, "-- getSearchTextHighlightColorAlternative() --");
        return contains(SEARCH_TEXT_HIGHLIGHT_COLOR_ALTERNATIVE) ? get(SEARCH_TEXT_HIGHLIGHT_COLOR_ALTERNATIVE) : null;
    }

    public void setSearchTextHintColorAlternative(String color) {
        Log.d(TAG, "-- setSearchTextHintColorAlternative() --");
        set(SEARCH_TEXT_HINT_COLOR_ALTERNATIVE, color);
    }

    /**
     * The same rule applies to the hint alternative: null means this key alone was never set,
     * whatever the base hint color holds.
     */
    public String getSearchTextHintColorAlternative() {
        Log.d(TAG, "-- getSearchTextHintColorAlternative() --");
        return contains(SEARCH_TEXT_HINT_COLOR_ALTERNATIVE) ? get(SEARCH_TEXT_HINT_COLOR_ALTERNATIVE) : null;
    }
}
