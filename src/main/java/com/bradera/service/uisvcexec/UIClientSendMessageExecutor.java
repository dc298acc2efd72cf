/*
 * Sends one chat message to the server and turns the result into a delivery status for the UI. run
 * calls proceedSendMessage and then onSendSuccess and onNotifyUIClient, or reschedules itself, or
 * calls onFailToSend, so subclasses change only the REST call or the status reporting. A success
 * result deletes the message's task-state entry and posts SENT. A failure result refreshes the
 * server host and reschedules with the task state kept. Any other result deletes the state and
 * posts DROP.
 */
package com.bradera.service.uisvcexec;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIResponseErrorExecutor;
import com.bradera.util.Log;

public class UIClientSendMessageExecutor extends CUISendMessageBase implements Runnable {
    public static final String TAG = "UIClientSendMessageExecutor";



    public UIClientSendMessageExecutor(ICatfishUIBinder ibinder, CatfishService service, String svr, ICatfishClientInterface ifclient, CatfishMessageObject msg) {
        super(ibinder, service, svr, ifclient,  msg);

        // The log guards against a null message here because run reports that case later.
        Log.d(TAG, "Conv Key: " + (this.mMessage == null ? null : this.mMessage.conversation_key));
    }

    @Override
    public void dropRunnable() {
        // remove the state of this message from the task state table
        deleteTaskState(String.valueOf(mMessage.sequence), false);
        dropExecution();
    }

    @Override
    protected CatfishRESTAPI.CatfishResult proceedSendMessage() {
        return catfishRestAPI.sendMessage(mSvr, mMessage.userpin, mMessage.recipient, mMessage.message, mMessage.sequence);
    }

    @Override
    protected void onSendSuccess() {
        deleteTaskState(String.valueOf(mMessage.sequence), false);
        Log.d(TAG, "onSendSuccess: postUpdateDeliveryStatus");
        postUpdateDeliveryStatus(mIBinder, mIfclient, mMessage, CatfishRESTAPI.MessageDeliveryStatus.SENT);
    }

    @Override
    protected void onNotifyUIClient(CatfishRESTAPI.CatfishResult result) {
    }

    @Override
    protected void onFailToSend() {
        deleteTaskState(String.valueOf(mMessage.sequence), false);
        postUpdateDeliveryStatus(mIBinder, mIfclient, mMessage, CatfishRESTAPI.MessageDeliveryStatus.DROP);
    }

    @Override
    public void run() {
        // A null message is reported to the client as a MESSAGENULL error on the main handler, and
        // nothing is sent or scheduled.
        if(mMessage == null) {
            Log.d(TAG, "----NULL MESSAGE!!!---");
            mService.postToMainHandler(
                    new CUIResponseErrorExecutor(mIfclient, "NULL Message", CatfishUIBinder.ServiceERRORCode.MESSAGENULL)
            );
        } else {
            Log.d(TAG, "-- sendMessage to server");
            CatfishRESTAPI.CatfishResult result = proceedSendMessage();
            Log.d(TAG, "-- sendMessage to server done, get result");
            if(result.hasSuccess()){
                onSendSuccess();
                // The UI hook runs after the task state is deleted and the status is posted. Here
                // it is empty, and subclasses can override it.
                onNotifyUIClient(result);
            }
            else if(result.hasFailure()){
                Log.d(TAG, "----SEND MESSAGE FAIL: Reschedule!!!---");
                // The host is read again before the retry. The task-state entry is not deleted on
                // this path, so the message stays tracked while it waits for another attempt.
                mSvr = CatfishService.getServerHost();
                this.mService.scheduleRunnableToService(this, 1);
            }
            else {
                Log.d(TAG, "----SEND MESSAGE ERROR: DROP!!!---");
                onFailToSend();
            }
            // The result is cleaned up on every branch of a non-null message, including after
            // rescheduling.
            result.cleaningup();
        }
    }
}
