/*
 * Background task that turns one SVG asset path into a Bitmap. doInBackground reads the whole
 * asset into memory and renders the bytes with StickerSvgUtil.convertSVGToBitmap. When built with
 * isSmall true it scales the result by StickerSvgUtil.SVGBITMAP_THUMB_SCALE. A read failure yields
 * a null Bitmap instead of an exception.
 */
package com.bradera.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bradera.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StatusStickerMaker extends AsyncTask<String, Integer, Bitmap> {
	private static final String TAG = "StatusStickerMaker";
	private Context mContext = null;

	private boolean mSmallThumb = false;
	private StickerService.StickerStatus mStatusSticker = null;

	public StatusStickerMaker(Context mContext, StickerService.StickerStatus pStatusSticker) {
		this.mContext = mContext;
		this.mStatusSticker = pStatusSticker;
	}

	public StatusStickerMaker(Context mContext, boolean isSmall,
			StickerService.StickerStatus pStatusSticker) {
		this.mContext = mContext;
		this.mSmallThumb = isSmall;
		this.mStatusSticker = pStatusSticker;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Exactly one path must be passed to execute; zero or two arguments throw on the
		// background thread.
		if (params.length != 1) {
			throw new IllegalArgumentException(
					"We expect to process only one Uri");
		}
		String path = params[0];

		Log.d("StatusStickerMaker", "path=" + path);

		Bitmap retval = null;

		InputStream stickerStatus = null;
		try {
			// load the SVG from the assets and render it to a bitmap
			stickerStatus = this.mContext.getAssets().open(path);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Reads in 32 KB chunks until read returns -1, and the output stream grows to hold the
			// full asset.
			byte[] buf = new byte[32768];
			while (true) {
				int len = stickerStatus.read(buf);
				if (len == -1) {
					break;
				}
				baos.write(buf, 0, len);
			}
			baos.flush();
			// Hands the renderer the collected bytes along with their count.
			retval = StickerSvgUtil.convertSVGToBitmap(mContext,
					baos.toByteArray(), baos.size());
		} catch (IOException e) {
			// On an IOException retval stays null, so the task completes with a null result.
			Log.e(TAG, "error = " + e.getMessage());
			e.printStackTrace();
		} finally {
			// The stream is closed in finally whether or not rendering succeeded.
			if (stickerStatus != null) {
				try {
					stickerStatus.close();
				} catch (IOException ignored) {
				}
			}
		}

		// Thumbnails scale both sides and truncate to int; for example, a 200x100 render with a
		// factor of 0.5 becomes 100x50.
		if (mSmallThumb && retval != null)
			retval = Bitmap
					.createScaledBitmap(
							retval,
							(int) (retval.getWidth() * StickerSvgUtil.SVGBITMAP_THUMB_SCALE),
							(int) (retval.getHeight() * StickerSvgUtil.SVGBITMAP_THUMB_SCALE),
							true);
		return retval;

	}
}
