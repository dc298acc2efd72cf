package com.bradera.service;

/**
 * A job for the service queue. Before each run the service hands it a CatfishRESTAPI
 * (setRestAPI); when it is rescheduled too often or has grown too old, the service drops it
 * (dropRunnable) instead of running it again.
 */
public interface IDropableRunnable extends Runnable {
	/** Called when the service gives the job up (too old, scheduled too often, or service destroyed). */
	public void dropRunnable();
	/** Creation time (or time of the last progress) in milliseconds; 0 when the job keeps none. */
	public long getAge();
	public int getScheduleNum();
	public void incraseScheduleNum();
	public void setRestAPI(CatfishRESTAPI restApi);
}
