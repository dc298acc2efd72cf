/*
 * Fetches server settings for a repository through the REST API and passes the returned host,
 * push, stream and registration endpoints to the service. A failed request reschedules this
 * instance against the service's server host. Any other non-success result is dropped. setRestAPI
 * must supply the API before run.
 */
package com.bradera.service;

import android.preference.PreferenceManager;

import com.bradera.util.Log;

public class SettingDownloadExecutor implements Runnable, IDropableRunnable {

	private static final String TAG = "SettingDownloadExecutor";

	private CatfishService mService = null;
	private String mServer = null;
	private String mRepo = null;
	private String[] hostName = null;
	private String[] hostPort = null;
	private String[] pushName = null;
	private int[] pushPort = null;
	private CatfishRESTAPI catfishRestAPI = null;
	private long mAge = 0;
	public int scheduleNum = 0;
	
	public SettingDownloadExecutor(CatfishService service, String server,
			String repo) {
		super();
		this.mService = service;
		this.mServer = server;
		this.mRepo = repo;
		// The creation time is returned by getAge to whatever schedules this runnable.
		this.mAge = System.currentTimeMillis();
	}

	@Override
	public void incraseScheduleNum() {
		scheduleNum++;
	}

	@Override
	public int getScheduleNum() {
		return scheduleNum;
	}
	
	@Override
	public long getAge() {
		return mAge;
	}
	
	
	@Override
	public void dropRunnable() {

	}

	public void onDownloadSettingFail() {

	}

	public void onDownloadSettingSuccess() {

	}

	@Override
	public void run() {
		PreferenceManager
				.getDefaultSharedPreferences(mService);
		// When a test server is configured, it overrides the server on every run, including
		// retries, with port 8080 appended.
		if (CatfishService.SERVER_TEST != null) {
			Log.d(TAG,"Trace: Using Server Test " + TAG);
			mServer = CatfishService.SERVER_TEST+":8080";
		}

		CatfishRESTAPI.CatfishResult result = catfishRestAPI.getServerSetting(mServer, mRepo);
		if (result.hasFailure()) {
			Log.d(TAG, "Setting Download: FAIL: Re schedule");
			mServer = CatfishService.getServerHost();
			mService.scheduleRunnableToService(this);
			result.cleaningup();
			return;
		} else {
			// Results that are neither failures nor successes are dropped without a retry.
			if (!result.hasSuccess()) {
				Log.d(TAG, "Setting Download: ERROR: DROP");
				result.cleaningup();
				return;
			}
		}

		hostName = result.hostName;
		hostPort = result.hostPort;
		pushName = result.pushName;
		pushPort = result.pushPort;
		
		// The name and port arrays are passed on as returned by the API.
		mService.setServerSetting(hostName,hostPort,pushName,pushPort);	
		mService.setStreamServerSetting(result.streamHostName, result.streamPort);
		
		mService.setRegistrationServerSetting(result.registrationHostName, result.registrationPort);
		
		Log.d(TAG, "OTA Setting is loaded.");
	}

	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}

}
