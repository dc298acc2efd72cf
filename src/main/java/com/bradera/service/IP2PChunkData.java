package com.bradera.service;

/**
 * A P2P receiver told that the sender has stored the whole channel.
 */
public interface IP2PChunkData {
	public void setChannelCompleted(boolean completed);
}
