/*
 * Base for queued message-sending tasks that the service can schedule, rerun and drop. Subclasses
 * supply the send itself through proceedSendMessage, plus the success, failure and UI-notify
 * hooks. The base holds the message, client, binder, server host, a creation timestamp reported as
 * age, and a count of how often the task was scheduled. UI results go through the service's main
 * handler. Delivery-status changes are written into the message and then persisted through the
 * service's database handler. catfishRestAPI stays null until setRestAPI supplies it.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uidbexec.CUIBCASTDeliveryStatusUpdater;
import com.bradera.service.uidbexec.CUIMessageDeliveryStatusUpdater;
import com.bradera.service.uidbexec.CUIMessageDeliveryStatusUpdaterWithConvkey;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.svcpersistent.CommonPersistentExecutorBase;

public abstract class CUISendMessageBase extends CommonPersistentExecutorBase implements IDropableRunnable {
	private static final String TAG = "CUISendMessageBase";
	protected CatfishService mService = null;
	protected String mSvr = null;
	protected ICatfishClientInterface mIfclient = null;
	protected ICatfishUIBinder mIBinder = null;
	/**
	 * Set to the wall-clock time in milliseconds at construction, so getAge returns a timestamp
	 * rather than an elapsed duration.
	 */
	private long mLiveAge = 0;
	/**
	 * Public, and raised by one on each incraseScheduleNum call.
	 */
	public int mScheduleNum = 0;
	protected CatfishRESTAPI catfishRestAPI = null;
	
	protected final CatfishMessageObject mMessage;

	public CUISendMessageBase(ICatfishUIBinder ibinder, CatfishService svc, String svr, ICatfishClientInterface ifclient, CatfishMessageObject message) {
		mService = svc;
		mSvr = svr;
		mIfclient = ifclient;
		mIBinder = ibinder;
		mMessage = message;
		mLiveAge = System.currentTimeMillis();
	}
	
	@Override
	public long getAge() {
		return mLiveAge;
	}
	
	abstract protected void onFailToSend();
	abstract protected void onSendSuccess();
	abstract protected void onNotifyUIClient(CatfishRESTAPI.CatfishResult result);
	abstract protected CatfishRESTAPI.CatfishResult proceedSendMessage();
	
	@Override
	public void incraseScheduleNum() {
		mScheduleNum ++;
	}

	@Override
	public int getScheduleNum() {
		return mScheduleNum;
	}
	
	@Override
	public void setRestAPI(CatfishRESTAPI restApi) {
		catfishRestAPI = restApi;
	}
	
	protected void dropExecution() {
		// Marks the message as dropped and persists that status through the same path as other
		// delivery updates.
		postUpdateDeliveryStatus(mIBinder , mIfclient, mMessage, CatfishRESTAPI.MessageDeliveryStatus.DROP);
	}
	
	protected void postResponse(CUIResponseExecutor viewResult) {
		this.mService.postToMainHandler(viewResult);
	}
	
	/**
	 * The status is written into the shared message object before the updater is queued. The
	 * updater gets that same object and sees the new status, and so does anyone else holding the
	 * message.
	 */
	protected void postUpdateDeliveryStatus(ICatfishUIBinder svr,ICatfishClientInterface ifclient, CatfishMessageObject message, CatfishRESTAPI.MessageDeliveryStatus status) {
		message.deliverystatus = status;
		mService.postToDBHandler(new CUIMessageDeliveryStatusUpdater(svr,ifclient, message));
	}
	
	/**
	 * Same as postUpdateDeliveryStatus, but queues the broadcast updater.
	 */
	protected void postUpdateBCASTDeliveryStatus(ICatfishUIBinder svr,ICatfishClientInterface ifclient, CatfishMessageObject message, CatfishRESTAPI.MessageDeliveryStatus status) {
		message.deliverystatus = status;
		mService.postToDBHandler(new CUIBCASTDeliveryStatusUpdater(svr,ifclient, message));
	}
	
	/**
	 * Same as postUpdateDeliveryStatus, but queues the WithConvkey updater.
	 */
	protected void postUpdateDeliveryStatusWithConvkey(ICatfishUIBinder svr,ICatfishClientInterface ifclient, CatfishMessageObject message, CatfishRESTAPI.MessageDeliveryStatus status) {
		message.deliverystatus = status;
		mService.postToDBHandler(new CUIMessageDeliveryStatusUpdaterWithConvkey(svr,ifclient, message));
	}
}
