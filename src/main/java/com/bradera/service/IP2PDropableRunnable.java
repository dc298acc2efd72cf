package com.bradera.service;

/**
 * A P2P transfer step parked by channel id until the peer's data ready / delivered signal
 * arrives (CatfishService.putWaitP2PReceiver / putWaitP2PSender).
 */
public interface IP2PDropableRunnable {
	public String getChannelId();
	/** Creation time in milliseconds. */
	public long getAge();
	public boolean isInDeepWait();
	public void dropRunnable();
}
