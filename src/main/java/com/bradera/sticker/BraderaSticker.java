/*
 * Static entry points for sticker lookups that never do the work on the calling thread. Each
 * method wraps the client callback, a StickerDatabaseExecutor action and an id (or manifest
 * buffer) into one executor and posts it to the DB handler of the shared CatfishService instance.
 * It then returns at once, and the result reaches the client later through its callback interface.
 * Overloads with and without the UI binder queue the same request.
 */
package com.bradera.sticker;

import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.util.Log;

public class BraderaSticker {
	private static final String TAG = BraderaSticker.class.getSimpleName();

	/**
	 * Queues a GET_STICKER request for stickerId, and the client goes into the executor with the
	 * action. Nothing is returned here; the outcome arrives through the IStickerClientInterface
	 * callbacks.
	 */
	public static void getSticker(IStickerClientInterface pClientInterface,
			String stickerId, ICatfishUIBinder pUiBinder) {
		Log.d("BraderaSticker", " getSticker with id = " + stickerId);
		// Takes the process-wide service through its static accessor, so every request in this
		// class shares one DB handler queue.
		CatfishService svc = CatfishService.getServiceInstance();

		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_STICKER, stickerId));
	}

	public static void getStickerIcon(IStickerClientInterface pClientInterface,
			String stickerId, ICatfishUIBinder pUiBinder) {
		Log.d("BraderaSticker", " getSticker with id = " + stickerId);
		CatfishService svc = CatfishService.getServiceInstance();

		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_STICKER_ICON, stickerId));

	}

	/**
	 * Binder-free overload that queues the same GET_STICKER_ICON request as the three-argument
	 * version.
	 */
	public static void getStickerIcon(IStickerClientInterface pClientInterface,
			String stickerId) {
		Log.d("BraderaSticker", " getSticker with id = " + stickerId);
		CatfishService svc = CatfishService.getServiceInstance();

		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_STICKER_ICON, stickerId));

	}

	/**
	 * The id here names a sticker package, not a single sticker, and it is sent with the
	 * GET_STICKER_PACKAGE_ICON action.
	 */
	public static void getStickerPackageIcon(
			IStickerClientInterface pClientInterface, String stickerPackageId,
			ICatfishUIBinder pUiBinder) {
		CatfishService svc = CatfishService.getServiceInstance();

		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_STICKER_PACKAGE_ICON,
				stickerPackageId));

	}

	public static void getStickerPackageIcon(
			IStickerClientInterface pClientInterface, String stickerPackageId) {
		CatfishService svc = CatfishService.getServiceInstance();

		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_STICKER_PACKAGE_ICON,
				stickerPackageId));

	}

	/**
	 * Convenience form that forwards a null manifest buffer.
	 */
	public static void getAllStickerPackage(
			IStickerPackageClientInterface pClientInterface) {
		getAllStickerPackage(pClientInterface, null);
	}

	/**
	 * The StringBuilder takes the executor argument slot that the other methods fill with an id. A
	 * null value is passed through unchanged, and package results go to an
	 * IStickerPackageClientInterface.
	 */
	public static void getAllStickerPackage(
			IStickerPackageClientInterface pClientInterface,
			StringBuilder manifestData) {
		Log.d(TAG, "on getAllStickerPackage");
		CatfishService svc = CatfishService.getServiceInstance();
		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_ALL_PACKAGE, manifestData));
	}

	/**
	 * Queues GET_FIRST_FRAME for stickerId, which asks for a single frame rather than the full
	 * sticker.
	 */
	public static void getStickerFirstFrame(
			IStickerClientInterface pClientInterface, String stickerId,
			ICatfishUIBinder pUiBinder) {
		CatfishService svc = CatfishService.getServiceInstance();

		svc.postToDBHandler(new StickerDatabaseExecutor(pClientInterface,
				StickerDatabaseExecutor.StickerDatabaseAction.GET_FIRST_FRAME, stickerId));

	}
}
