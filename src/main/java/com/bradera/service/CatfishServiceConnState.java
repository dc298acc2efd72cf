/*
 * Holds two process-wide flags for the push executor, guarded by the class lock: "running" marks a
 * channel being opened or held, and "posted" is cleared whenever a run starts or ends.
 */
package com.bradera.service;

public class CatfishServiceConnState {
	public static final int STATE_INIT = 1;
	public static final int STATE_CONNECTED = 2;
	public static final int STATE_DISCONNECTED = 3;

	private static boolean mPushExecutorRunning = false;
	private static boolean mPushExecutorPosted = false;

	public synchronized static boolean isPushExecutorRunning() {
		return mPushExecutorRunning;
	}

	public synchronized static void setExecutorRunning(boolean running) {
		mPushExecutorRunning = running;
	}

	public synchronized static boolean isPushExecutorPosted() {
		return mPushExecutorPosted;
	}
	public synchronized static void setExecutorPosted(boolean posted) {
		mPushExecutorPosted = posted;
	}
}
