/*
 * Tells the server that the messages between mMessage.userpin and mMessage.recipient have been
 * read. It extends the send-message base but leaves all its hooks empty, and run calls the REST
 * client directly. A failure result refreshes the server host and reschedules this instance, a
 * success result ends quietly, and any other result is logged.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;

public class UIClientNotifyMessageReadExecutor extends CUISendMessageBase implements Runnable {
    public static final String TAG = "UIClientNotifyMessageReadExecutor";


    public UIClientNotifyMessageReadExecutor(CatfishService service, String svr, CatfishMessageObject msg) {
        // No UI binder or client interface is given, so nothing is reported back to a UI.
        super(null, service, svr, null,  msg);
    }

    @Override
    protected CatfishRESTAPI.CatfishResult proceedSendMessage() {
        return null;
    }

    @Override
    protected void onSendSuccess() {

    }

    @Override
    protected void onNotifyUIClient(CatfishRESTAPI.CatfishResult result) {
    }

    @Override
    protected void onFailToSend() {

    }

    @Override
    public void dropRunnable() {

    }

    @Override
    public void run() {
        CatfishRESTAPI.CatfishResult result = this.catfishRestAPI.notifyMessagesRead(mSvr, mMessage.userpin, mMessage.recipient);
        if(result.hasFailure()) {
            mSvr = CatfishService.getServerHost();

            // The result is cleaned up before this instance is queued again, because the retry
            // makes a new request.
            result.cleaningup();

            this.mService.scheduleRunnableToService(this);
        }
        else if(!result.hasSuccess()){
            // Any result that is neither a failure nor a success is logged and not retried.
            Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
            result.cleaningup();
        }
    }


}
