package com.bradera.sticker;

import android.graphics.drawable.Drawable;

/**
 * A sticker drawable that tells what it shows: its frames and its package.
 */
public interface IStickerInfoProvider {
	String getProviderID();

	int getNumberOfFrames();

	Drawable getFirstFrame();

	String getStickerPackageID();

	String getStickerPackageName();

	String getStickerPackageDescription();

	String getStickerPackagePublisher();

	String getStickerPackagePriceInfo();
}
