/*
 * Records a broadcast message's delivery outcome: stamps its receive time, writes the delivery
 * status into the friend-list entry of each recipient, then updates the stored sent status.
 */
package com.bradera.service.uidbexec;

import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIBCASTGenericResponse;

public class CUIBCASTDeliveryStatusUpdater extends CUIDatabaseExecutorBase {

	public CUIBCASTDeliveryStatusUpdater(ICatfishUIBinder uibinder, ICatfishClientInterface client,
			CatfishMessageObject msg) {
		super(uibinder, client, msg, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
	}

	@Override
	public void run() {
		CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
		FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

		// Update receive timestamp
		this.mMessage.rcvtimestamp = this.mMessage.sequence;

		// Passes the enum ordinal, so reordering the delivery status constants changes the stored
		// numbers.
		for (String rcpt : this.mMessage.recipients)
			fds.setLastMessageStatus(true, rcpt, this.mMessage.deliverystatus.ordinal());

		// No response is posted when the update returns false, so the client hears nothing on
		// failure.
		if (ds.updateBCASTSentStatus(this.mMessage))
			postResponse(new CUIBCASTGenericResponse(this.mIfclient));

	}

}
