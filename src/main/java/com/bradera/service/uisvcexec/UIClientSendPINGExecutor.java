/*
 * Overrides the send step of UIClientSendMessageExecutor so the message goes out as a ping to one
 * friend, built from the message's sender pin, recipient and sequence.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;

public class UIClientSendPINGExecutor extends UIClientSendMessageExecutor {

	final public static String TAG = "UIClientSendPINGExecutor";

	public UIClientSendPINGExecutor(ICatfishUIBinder ibinder,
			CatfishService svc,
			String svr,
			ICatfishClientInterface client,
			CatfishMessageObject message
			) {
		super(ibinder,
				svc,
				svr,
				client,
				message);

	}

	//send a ping to a user
	@Override
	protected CatfishRESTAPI.CatfishResult proceedSendMessage (){
		// The result is returned without being checked; this method handles neither success nor
		// failure.
		return catfishRestAPI.pingFriend(mSvr, mMessage.userpin, mMessage.recipient, mMessage.sequence);
	}
}
