/*
 * Provides a baseline ICatfishClientInterface in which most callbacks do nothing and every
 * value-returning method except isFinish answers null or false. The only state is a finish flag,
 * which finish() sets, starting() clears and isFinish() reads, all three synchronized on the
 * instance. The three database response callbacks that receive cursors close every non-null cursor
 * they are given, without reading any rows. No method here calls another.
 */
package com.bradera.service;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Map;

public class CatfishClientInterface implements ICatfishClientInterface {
    /**
     * False on construction and after starting(), true after finish(); it is read and written only
     * inside synchronized(this) blocks.
     */
    private boolean bfinish = false;
    @Override
    public Object dispatchDBRequest(CatfishService catfizsvc, CatfishUIBinder.DatabaseRequestOP reqOperation, int argInt) {
        // Performs no request and returns null for every operation and argument.
        return null;
    }

    @Override
    public Object transfromDBCursor(CatfishUIBinder.DatabaseRequestOP reqOperation, Cursor cursor, int argInt) {
        // Returns null without reading, moving or closing the cursor.
        return null;
    }

    @Override
    public Object transfromDBCursor(CatfishUIBinder.DatabaseRequestOP reqOperation, Cursor cursor, Cursor cursor2, int argInt0, int argInt1) {
        // Same as the single-cursor overload: neither cursor is read or closed, and null is
        // returned.
        return null;
    }

    @Override
    public void onPingServerResponse(boolean success) {

    }

    @Override
    public void onStatusResponse(boolean success) {
    }

    @Override
    public void onBCASTResponse() {
    }

    @Override
    public void onRequestFriendSent(boolean success) {
    }

    @Override
    public void onDeliveryStatusUpdate(int deliverystatus) {
    }

    @Override
    public boolean onHasNewMessage(String senderpin, int messagetype, String objectOwnerPin) {
        // Returns false for every sender, message type and owner.
        return false;
    }

    @Override
    public boolean onPingReceived() {
        // Returns false; no ping state is kept.
        return false;
    }

    @Override
    public void onNewFriendRequest() {
    }

    @Override
    public void onFriendUpdateStatus() {
    }

    @Override
    public void onNewFriendAdded() {
    }

    @Override
    public void onHasNewFriend() {
    }

    @Override
    public void onFriendProfileUpdate(String frdpin, String frdname, String frdstatus, long frdstatusseq,
                                      boolean frdphoto) {
    }

    @Override
    public void onMainViewFriendProfileUpdate(String frdpin, String frdname, String frdstatus, long frdstatusseq,
                                              boolean frdphoto) {
    }

    @Override
    public void onDeletedByFriend(String frdpin) {
    }

    @Override
    public void onGetUserProfileResult(boolean bfound, String usrpin, String usrname, String usrstatus) {
    }

    @Override
    public void onUploadStartSending() {
    }

    @Override
    public boolean onImageFileReceived() {
        // Returns false, as do the voice chat and data file callbacks below.
        return false;
    }

    @Override
    public boolean onVoiceChatReceived(String senderpin) {
        return false;
    }

    @Override
    public boolean onDataFileReceived(String senderpin) {
        return false;
    }

    @Override
    public void onMusicFileReceived() {
    }

    @Override
    public void onNewGroupInvitation() {
    }

    /**
     * Ignores both the message and the error code.
     */
    @Override
    public void onResponseError(String s, CatfishUIBinder.ServiceERRORCode errcode) {
    }

    @Override
    public void finish() {
        // Locking on this pairs with starting() and isFinish(), so a thread reading the flag sees
        // the latest write made by either setter.
        synchronized (this) {
            bfinish = true;
        }
    }

    @Override
    public void starting() {
        synchronized (this) {
            // Clears the flag so isFinish() returns false again; a later finish() sets it back to
            // true, so the last of the two calls wins.
            bfinish = false;
        }
    }

    @Override
    public boolean isFinish() {
        // Reads under the same lock as finish() and starting(); for example, finish() followed by
        // starting() makes this return false.
        synchronized (this) {
            return bfinish;
        }
    }

    @Override
    public void onDatabaseResponse(String key, Cursor result,int argint0) {
        // Closes the cursor so its resources are released without its rows being read; a null
        // cursor is skipped.
        if (result != null)
            result.close();
    }

    /**
     * The Object overload does nothing, since there is no cursor to close.
     */
    @Override
    public void onDatabaseResponse(String key, Object result,int argint0) {

    }

    @Override
    public void onHasNewPoolDiscuss(String topic_key) {

    }

    @Override
    public void onHasPoolDiscusUpdate() {

    }

    @Override
    public void onDatabaseRecordResponse(String key, Cursor result, String recordId, int argint0) {
        // Closes the cursor the same way as onDatabaseResponse; recordId and argint0 are ignored.
        if (result != null)
            result.close();
    }

    @Override
    public boolean onHasCommentOnStatus() {
        // Returns false, as do the two status response queries below.
        return false;
    }

    @Override
    public void onSetFriendAlias(String friendpin, String friendalias, int usealias) {
    }

    @Override
    public void onPoolTopicDeleted(String topic_key) {

    }

    @Override
    public boolean onHasResponseOnStatus() {
        return false;
    }

    @Override
    public boolean onHasResponseNetralOnStatus() {
        return false;
    }

    @Override
    public void onStatusLikeResult(int count) {

    }

    @Override
    public void onDatabaseResponseDouble(String key, Cursor result, Cursor result2,int argint0, int argint1) {
        // Each cursor is checked and closed separately, so a null first cursor does not stop the
        // second from being closed.
        if(result != null)
            result.close();

        if(result2 != null)
            result2.close();
    }

    @Override
    public void onDeviceIdNPinRegistered(boolean isOnRestore) {

    }

    @Override
    public void onRegisterDeviceId() {

    }

    @Override
    public void onRestoreFromServer(String userpin) {

    }

    @Override
    public void onUpdateVersion(String packageName, String datapath) {

    }

    @Override
    public void onUpdateProgresbar(int percentage) {

    }

    @Override
    public void onTopicMemberUpdated(String topic_key) {

    }


    /**
     * None of the four lists is read.
     */
    @Override
    public void onRepoDownloadList(ArrayList<String> name, ArrayList<String> repo, ArrayList<String> packageName, ArrayList<String[]> installed) {

    }

    @Override
    public void onRepoDownloadPreview(Drawable prev, int pos) {

    }

    @Override
    public void onSvgDownloadfinish() {

    }

    @Override
    public void onFriendIsTyping(String userpin, boolean istyping) {

    }

    @Override
    public void onHasFriendUserActivityUpdate() {

    }

    @Override
    public void onUpdateProgressDownloadNUpload(String id, int progress, int state) {

    }

    /**
     * Neither map is read, so null or empty maps are accepted.
     */
    @Override
    public void onHasProgressUploadDownNUpload(Map<String, Integer> progress, Map<String, Integer> state) {

    }

    @Override
    public void onGetSlinkInfoResult(String dataname, String datapath, int dataSize, String[] dataInfo) {

    }

    @Override
    public void onHasLastTimeStamp(Cursor cursor) {

    }

    @Override
    public void onHasObjectMessage(String convkey) {

    }

    @Override
    public void onIsMute(boolean isMute) {

    }

    @Override
    public void onNicProfile(CatfishMessageObject cmo) {

    }

    @Override
    public void onFizzlinkThumbReady(String sling, String thumbUri) {

    }

    @Override
    public void onNicPictureComplete() {

    }

    @Override
    public void onNicProfileNotFound() {

    }

    @Override
    public void onGetThemeList(String[][] data) {

    }

    @Override
    public void onGetFriendAlias(String friendAlias, String friendPin) {

    }

    @Override
    public void onPhoneRegistered(String phoneNumber, boolean success) {

    }

    @Override
    public void onEmailRegistered(int code, String message) {

    }

    @Override
    public void onUserEmailActivated(int code, String message) {

    }

    @Override
    public void onEmailRegCheck(int code, String message, int status) {

    }

    @Override
    public void onUpdateNicEmail(int code, String message) {

    }

    @Override
    public void onResetPassword(int code, String message) {

    }

    @Override
    public void onResetPasswordActivation(int code, String message) {

    }

    @Override
    public void onResendActivation(int code, String message) {

    }

    @Override
    public void onFifUserVerified(String userId, int appId, int success) {

    }

    @Override
    public boolean onHasGroupDelete(String topicKey) {
        // Returns false for every topic key.
        return false;
    }

    /**
     * Returns false for every message type and owner.
     */
    @Override
    public boolean onHasNewNicMessage(int messagetype, String objectOwnerPin){ return false;}

    @Override
    public void onDataCount(int dataCount) {

    }

    @Override
    public void onStreamHasThumbnail(String fizzlink, int status) {

    }

    @Override
    public void onUpdatesIncoming(int updateType, String key) {

    }

    @Override
    public void onSignalRegistrationError() {

    }

    @Override
    public void onSignalRegistrationComplete() {

    }

    @Override
    public void onSignalUserNeedToLogin() {

    }

    @Override
    public void onSignalUserNeedToUpgrade(String currentpin) {

    }

    @Override
    public void onSuccess(){
    }

    @Override
    public void onError() {
    }

    @Override
    public void onBlacklistNameReady() {

    }

    /**
     * Discards the value, so getTagAction() never sees it.
     */
    @Override
    public void setTagAction(String tagAction) {

    }

    @Override
    public String getTagAction() {
        // Always returns null, whatever was passed to setTagAction().
        return null;
    }

    @Override
    public void onObjectResponse(int key, Object result, int param) {

    }

    /**
     * Ignores the Boolean, including null.
     */
    @Override
    public void onData(Boolean data) {

    }

    @Override
    public void onSignalHasContactToSync() {

    }

    @Override
    public void onPaytrenActivated(CatfishRESTAPI.CatfishResult result) {

    }

    @Override
    public void onPaytrenGetIDMitraSuccess(String idMitra) {

    }

    @Override
    public void onPaytrenGetIDMitraFailed(String errorMsg, String idMitra) {

    }

    @Override
    public void onPaytrenLoginMessage() {

    }

    /**
     * This overload takes a message and a state and, like the no-argument onError(), does nothing.
     */
    @Override
    public void onError(String errormsg, int errorState) {

    }
}
