package com.dornebex.themes.base;

/**
 * A fragment that restyles itself with the current theme; its activity calls applyTheme when
 * the theme is applied.
 */
public interface IBaseThemeFragment {
	void applyTheme();
}
