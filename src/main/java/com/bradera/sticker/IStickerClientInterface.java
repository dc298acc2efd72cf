/*
 * Callback contract for one sticker request. The outcome comes back as a still bitmap, an icon, a
 * set of animation frames with a drawable, a waiting-for-download status or an error, and each
 * callback carries the StickerMessageObject it concerns. DefaultStickerClientInterface is a
 * delegating adapter that forwards every callback to a wrapped client and also carries a flag for
 * icon requests.
 */
package com.bradera.sticker;

import android.graphics.Bitmap;

import com.bradera.util.AnimationDrawable;

public interface IStickerClientInterface {
	/**
	 * Single-bitmap result for a static sticker.
	 */
	void onStickerReady(Bitmap bmpSticker, StickerMessageObject stickerMessage);

	/**
	 * Icon-sized result, a separate path from onStickerReady.
	 */
	void onStickerIconReady(Bitmap bmpStickerIcon,
			StickerMessageObject stickerMessage);

	/**
	 * Sticker is not ready, still need to download extra data
	 * 
	 * @param packageStatus
	 *            package download status
	 * @param stickerMessage
	 *            sticker information
	 */
	void onStickerWaitingForDownload(int packageStatus,
			StickerMessageObject stickerMessage);

	/**
	 * Animated variant of onStickerReady: the frames arrive as a Bitmap array together with an
	 * AnimationDrawable built for playback.
	 */
	void onStickerReady(Bitmap[] mSVGBytes, AnimationDrawable svgDrawable,
			StickerMessageObject stickerMessage);

	/**
	 * General error for sticker
	 * 
	 * @param errorCode
	 *            error code
	 * @param errorMessage
	 *            description about this error
	 * @param stickerMessage
	 *            this sticker
	 */
	void onStickerError(int errorCode, String errorMessage,
			StickerMessageObject stickerMessage);

	/**
	 * Forwards all five callbacks to the wrapped client with the same arguments. Subclasses can
	 * override a single callback and still pass the others through.
	 */
	class DefaultStickerClientInterface implements IStickerClientInterface {
		/**
		 * Public, mutable flag set from the constructor argument, so holders of this adapter can
		 * read or change it directly.
		 */
		public boolean isStickerIconRequested = false;
		/**
		 * Delegate target; if it is null, every forwarding callback throws NullPointerException.
		 */
		private IStickerClientInterface mStickerClient = null;

		public DefaultStickerClientInterface(
				IStickerClientInterface pStickerClientInterface,
				boolean pIsStickerIconRequested) {
			this.mStickerClient = pStickerClientInterface;
			this.isStickerIconRequested = pIsStickerIconRequested;
		}

		@Override
		public void onStickerReady(Bitmap bmpSticker,
				StickerMessageObject stickerMessage) {
			mStickerClient
					.onStickerReady(bmpSticker, stickerMessage);
		}

		@Override
		public void onStickerIconReady(Bitmap bmpStickerIcon,
				StickerMessageObject stickerMessage) {
			mStickerClient.onStickerIconReady(bmpStickerIcon, stickerMessage);
		}

		@Override
		public void onStickerWaitingForDownload(int packageStatus,
				StickerMessageObject stickerMessage) {
			mStickerClient.onStickerWaitingForDownload(packageStatus,
					stickerMessage);
		}

		@Override
		public void onStickerError(int errorCode, String errorMessage,
				StickerMessageObject stickerMessage) {
			mStickerClient.onStickerError(errorCode, errorMessage,
					stickerMessage);
		}

		@Override
		public void onStickerReady(Bitmap[] mSVGBytes,
				AnimationDrawable svgDrawable, StickerMessageObject stickerMessage) {
			mStickerClient.onStickerReady(mSVGBytes, svgDrawable,
					stickerMessage);
		}
	}
}
