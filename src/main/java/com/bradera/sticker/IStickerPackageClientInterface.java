package com.bradera.sticker;

import java.util.List;

/**
 * Receives the outcome of a GET_ALL_PACKAGE request queued through
 * BraderaSticker.getAllStickerPackage.
 */
public interface IStickerPackageClientInterface {
	void onNoDataSticker();

	/**
	 * Update a specific sticker object of a package.
	 * 
	 * @param stickerObj
	 *            updated sticker object
	 */
	void onStickerPackageUpdate(StickerMessageObject stickerObj);

	/**
	 * Sticker package is still downloading.
	 * 
	 * @param packageStatus
	 *            download status of this package
	 */
	void onStickerPackageWaiting(int packageStatus);

	/**
	 * Sticker package list is ready.
	 * 
	 * @param proposeStickers
	 *            stickers of the package
	 */
	void onStickerPackageReady(List<StickerMessageObject> proposeStickers);
}
