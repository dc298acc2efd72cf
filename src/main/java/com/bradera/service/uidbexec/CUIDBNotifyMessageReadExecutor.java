/*
 * Marks a conversation as read: clears the recipient's unread status in the friend list, then
 * queues an executor on the service handler that carries the message and the current server host.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.uisvcexec.UIClientNotifyMessageReadExecutor;
import com.bradera.util.Log;

public class CUIDBNotifyMessageReadExecutor extends CUIDatabaseExecutorBase {

	private final static String TAG = "CUIDBNotifyMessageReadExecutor";

	public CUIDBNotifyMessageReadExecutor(CatfishMessageObject msg) {
		// Built without binder or client, and run posts no response to any UI client.
		super(null, null, msg, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

		Log.d(TAG, "Set UNREAD STATUS to 0:" + this.mMessage.recipient);

		// no longer unread
		fds.setUnReadMessageStatus(this.mMessage.recipient, 0, 0L);

		getCatfishService().postToServiceHandler(
				new UIClientNotifyMessageReadExecutor(getCatfishService(), CatfishService.getCurrentServerHost(),
						this.mMessage));
	}

}
