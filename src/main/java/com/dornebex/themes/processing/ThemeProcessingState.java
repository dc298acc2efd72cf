package com.dornebex.themes.processing;

/**
 * One step of installing a downloaded theme (download, extract, resize, move). doAction runs the
 * step on the shared context, and getResult tells whether it succeeded.
 */
public interface ThemeProcessingState {
	void doAction(ThemeProcessingContext context);

	boolean getResult();
}
