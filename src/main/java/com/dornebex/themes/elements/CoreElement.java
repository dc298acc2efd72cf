/*
 * Holds a theme's core settings (core type, primary and accent colors with their alternatives,
 * window background, text colors and edit-text colors) as string entries in the map inherited from
 * Element. Each setter stores its value under a fixed key with set, replacing any earlier value.
 * Each getter returns the stored string, or null when the key was never set. Every accessor first
 * calls Log.d with the class TAG and its own name.
 */
package com.dornebex.themes.elements;

import com.bradera.util.Log;

public class CoreElement extends Element {

    public static final String TAG = CoreElement.class.getSimpleName();

    public static final String NAME = "core";

    /**
     * The string value of each key constant, not its Java name, is the map key, so entries loaded
     * from elsewhere must match these strings exactly; for example, the edit-text highlight entry
     * is keyed "color_edittext_hightlight_text".
     */
    public static final String CORE_TYPE = "core_type";
    public static final String COLOR_PRIMARY = "color_primary";
    public static final String COLOR_PRIMARY_DARK = "color_primary_dark";
    public static final String COLOR_PRIMARY_ALTERNATIVE = "color_primary_alternative";
    public static final String COLOR_PRIMARY_DARK_ALTERNATIVE = "color_primary_dark_alternative";
    public static final String COLOR_ACCENT = "color_accent";
    public static final String COLOR_ACCENT_ALTERNATIVE = "color_accent_alternative";
    public static final String COLOR_WINDOW_BACKGROUND = "color_window_background";
    public static final String COLOR_TEXT_PRIMARY = "color_text_primary";
    public static final String COLOR_TEXT_SECONDARY = "color_text_secondary";
    public static final String COLOR_EDITTEXT_TEXT = "color_edittext_text";
    public static final String COLOR_EDITTEXT_HIGHLIGHT_TEXT = "color_edittext_hightlight_text";
    public static final String COLOR_EDITTEXT_HINT_TEXT = "color_edittext_hint_text";

    /**
     * These are the values the core_type entry can take by these constants; setCoreType stores any
     * string it is given without comparing it to them.
     */
    public static final String CORE_TYPE_LIGHT = "light";
    public static final String CORE_TYPE_DARK = "dark";

    public void setCoreType(String coreType) {
        Log.d(TAG, "-- setCoreType() --");
        set(CORE_TYPE, coreType);
    }

    public String getCoreType() {
        Log.d(TAG, "-- getCoreType() --");
        // The contains check gives null for an absent key; a HashMap also allows a key stored with
        // a null value, which yields null too, so callers cannot tell unset from set-to-null.
        return contains(CORE_TYPE) ? get(CORE_TYPE) : null;
    }

    /**
     * Colors are kept as plain strings, with no parsing or format check here, so any format
     * problem is left to whatever later reads the string.
     */
    public void setColorPrimary(String color) {
        Log.d(TAG, "-- setColorPrimary() --");
        set(COLOR_PRIMARY, color);
    }

    public String getColorPrimary() {
        Log.d(TAG, "-- getColorPrimary() --");
        return contains(COLOR_PRIMARY) ? get(COLOR_PRIMARY) : null;
    }

    public void setColorPrimaryDark(String color) {
        Log.d(TAG, "-- setColorPrimaryDark() --");
        set(COLOR_PRIMARY_DARK, color);
    }

    public String getColorPrimaryDark() {
        Log.d(TAG, "-- getColorPrimaryDark() --");
        return contains(COLOR_PRIMARY_DARK) ? get(COLOR_PRIMARY_DARK) : null;
    }

    /**
     * Each alternative key is an independent entry: setting an alternative leaves the base color
     * untouched, and the getter for one never falls back to the other.
     */
    public void setColorPrimaryAlternative(String color) {
        Log.d(TAG, "-- setColorPrimaryAlternative() --");
        set(COLOR_PRIMARY_ALTERNATIVE, color);
    }

    public String getColorPrimaryAlternative() {
        Log.d(TAG, "-- getColorPrimaryAlternative() --");
        return contains(COLOR_PRIMARY_ALTERNATIVE) ? get(COLOR_PRIMARY_ALTERNATIVE) : null;
    }

    /**
     * Storing the same key twice keeps only the second value, since set maps onto HashMap.put.
     */
    public void setColorPrimaryDarkAlternative(String color) {
        Log.d(TAG, "-- setColorPrimaryDarkAlternative() --");
        set(COLOR_PRIMARY_DARK_ALTERNATIVE, color);
    }

    public String getColorPrimaryDarkAlternative() {
        Log.d(TAG, "-- getColorPrimaryDarkAlternative() --");
        return contains(COLOR_PRIMARY_DARK_ALTERNATIVE) ? get(COLOR_PRIMARY_DARK_ALTERNATIVE) : null;
    }

    public void setColorAccent(String color) {
        Log.d(TAG, "-- setColorAccent() --");
        set(COLOR_ACCENT, color);
    }

    public String getColorAccent() {
        Log.d(TAG, "-- getColorAccent() --");
        return contains(COLOR_ACCENT) ? get(COLOR_ACCENT) : null;
    }

    public void setColorAccentAlternative(String color) {
        Log.d(TAG, "-- setColorAccentAlternative() --");
        set(COLOR_ACCENT_ALTERNATIVE, color);
    }

    public String getColorAccentAlternative() {
        Log.d(TAG, "-- getColorAccentAlternative() --");
        return contains(COLOR_ACCENT_ALTERNATIVE) ? get(COLOR_ACCENT_ALTERNATIVE) : null;
    }

    public void setColorWindowBackground(String color) {
        Log.d(TAG, "-- setColorWindowBackground() --");
        set(COLOR_WINDOW_BACKGROUND, color);
    }

    public String getColorWindowBackground() {
        Log.d(TAG, "-- getColorWindowBackground() --");
        return contains(COLOR_WINDOW_BACKGROUND) ? get(COLOR_WINDOW_BACKGROUND) : null;
    }

    public void setColorTextPrimary(String color) {
        Log.d(TAG, "-- setColorTextPrimary() --");
        set(COLOR_TEXT_PRIMARY, color);
    }

    public String getColorTextPrimary() {
        Log.d(TAG, "-- getColorTextPrimary() --");
        return contains(COLOR_TEXT_PRIMARY) ? get(COLOR_TEXT_PRIMARY) : null;
    }

    public void setColorTextSecondary(String color) {
        Log.d(TAG, "-- setColorTextSecondary() --");
        set(COLOR_TEXT_SECONDARY, color);
    }

    public String getColorTextSecondary() {
        Log.d(TAG, "-- getColorTextSecondary() --");
        return contains(COLOR_TEXT_SECONDARY) ? get(COLOR_TEXT_SECONDARY) : null;
    }

    /**
     * The edit-text colors are three separate keys, for text, highlight and hint, and each getter
     * reads only its own key.
     */
    public void setColorEdittextText(String color) {
        Log.d(TAG, "-- setColorEdittextText() --");
        set(COLOR_EDITTEXT_TEXT, color);
    }

    public String getColorEdittextText() {
        Log.d(TAG, "-- getColorEdittextText() --");
        return contains(COLOR_EDITTEXT_TEXT) ? get(COLOR_EDITTEXT_TEXT) : null;
    }

    public void setColorEdittextHighlightText(String color) {
        Log.d(TAG, "-- setColorEdittextHighlightText() --");
        set(COLOR_EDITTEXT_HIGHLIGHT_TEXT, color);
    }

    public String getColorEdittextHighlightText() {
        Log.d(TAG, "-- getColorEdittextHighlightText() --");
        return contains(COLOR_EDITTEXT_HIGHLIGHT_TEXT) ? get(COLOR_EDITTEXT_HIGHLIGHT_TEXT) : null;
    }

    public void setColorEdittextHintText(String color) {
        Log.d(TAG, "-- setColorEdittextHintText() --");
        set(COLOR_EDITTEXT_HINT_TEXT, color);
    }

    /**
     * Like every getter here, this returns null rather than a default when the hint color was
     * never set, so callers must supply their own fallback.
     */
    public String getColorEdittextHintText() {
        Log.d(TAG, "-- getColorEdittextHintText() --");
        return contains(COLOR_EDITTEXT_HINT_TEXT) ? get(COLOR_EDITTEXT_HINT_TEXT) : null;
    }
}
