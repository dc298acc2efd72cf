package com.bradera.sticker;

/**
 * Implemented by sticker clients whose work can be dropped: the executors skip a client that asks
 * to exit early or is canceled.
 */
public interface IStickerExitTaskEarly {
	boolean isExitTaskEarly();

	boolean isCanceled();
}
