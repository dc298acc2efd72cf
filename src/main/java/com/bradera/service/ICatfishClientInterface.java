/*
 * Declares the callback contract a client object implements to work with CatfishService. The
 * client dispatches database request operations, turns one or two Cursors into result objects, and
 * reports a lifecycle through starting, finish and isFinish. It also receives many event
 * notifications whose payloads are strings, ids, status codes, Cursors, maps or lists. No method
 * has a body here, so every behaviour, including what each boolean return means, belongs to the
 * implementing class.
 */
package com.bradera.service;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Methods written with and without the public modifier behave alike, because interface methods are
 * implicitly public and abstract. An implementing class must therefore declare every one of them
 * public.
 */
public interface ICatfishClientInterface {
	// catfish dispatch operations
	public Object dispatchDBRequest(CatfishService catfishService, CatfishUIBinder.DatabaseRequestOP dbOP, int from);

	// transform for details Cursor
	public Object transfromDBCursor(CatfishUIBinder.DatabaseRequestOP request, Cursor cursor, int from);
	// transform for combined cursors
	public Object transfromDBCursor(CatfishUIBinder.DatabaseRequestOP request, Cursor cursor1, Cursor cursor2, int from, int nData);

	/**
	 * The interface does not fix how isFinish relates to starting and finish; any link between the
	 * three exists only in an implementing class.
	 */
	public void finish();
	public void starting();
	public boolean isFinish();
	
	public void onBCASTResponse();
	
	/**
	 * The callbacks that return boolean hand a value back to whoever raised the event, and the
	 * meaning of true or false is agreed between that caller and the implementation, not here.
	 */
	public boolean onVoiceChatReceived(String name);

	// after output data received to Client
	public void onData(Boolean isSuccess);

	// after listing data received...
	public void onDataCount(int n);

	// after getting query data...
	public void onDatabaseRecordResponse(String title, Cursor data, String notifyTitle, int id);
	
	// after getting details query data...
	public void onDatabaseResponse(String title, Cursor data, int id);
	/**
	 * Overloads the Cursor version of onDatabaseResponse. Java chooses by the static type of the
	 * argument, so a value typed as Cursor, or a bare null literal, goes to the Cursor overload,
	 * and any other Object goes here.
	 */
	public void onDatabaseResponse(String title, Object data, int id);

	public boolean onHasNewNicMessage(int id, String message);
	
	public void onHasLastTimeStamp(Cursor cur);
	
	public void onUpdateVersion(String currentVersion, String newVersion);

	public boolean onHasNewMessage(String message, int id, String name);
	
	public void onHasPoolDiscusUpdate();
	
	public void onHasObjectMessage(String msg);
	
	public void onHasNewPoolDiscuss(String message);
	
	public void onHasFriendUserActivityUpdate();
	
	public void onFriendUpdateStatus();
	
	public void onHasNewFriend();
	
	public void onNewGroupInvitation();
	
	public void onNewFriendAdded();

	// after getting details query data from two cursors...
	public void onDatabaseResponseDouble
		(String title, Cursor data1, Cursor data2, int id, int nData);
	
	// after getting details object data...
	public void onObjectResponse(int status, Object data, int id);
	
	// error msg from service
	public void onResponseError(String err, CatfishUIBinder.ServiceERRORCode errorCode);
	
	// phone was changed and registration needed
	void onSignalUserNeedToLogin();
	
	// phone registration error
	void onSignalRegistrationError();
	
	// phone registration complete
	void onSignalRegistrationComplete();
	
	// phone get information about whether has been registered or not
	void onPhoneRegistered(String number, boolean isRegistered);
	
	//special function to tell that we have contact to sync@server
	void onSignalHasContactToSync();
	
	//do when device id has been registered
	void onRegisterDeviceId();
	
	void onDeviceIdNPinRegistered(boolean isRegistered);
	
	//do when user need upgrade
	void onSignalUserNeedToUpgrade(String msg);
	
	// catfish alias
	public void onSetFriendAlias(String frId, String aliasName, int id);
	public void onGetFriendAlias(String frId, String aliasName);
	public void onEmailRegistered(int status, String email);
	public void onUserEmailActivated(int status, String email);
	void onDeliveryStatusUpdate(int status);
	public void onEmailRegCheck(int status, String email, int id);
	public void onFriendProfileUpdate(String friendID, String name, String picture, long activetime, boolean isgetpicture);
	public void onGetUserProfileResult(boolean success, String name, String picture, String status);
	
	public void onPingServerResponse(boolean isUp);
	
	public void onGetSlinkInfoResult(String name,String title,int status,String args[]);
	
	public void onPaytrenGetIDMitraSuccess(String result);
	public void onPaytrenGetIDMitraFailed(String result,String msg);
	public void onPaytrenLoginMessage();
	public boolean onHasGroupDelete(String who);
	public void onRequestFriendSent(boolean success);
	public void onNewFriendRequest();
	public void onMainViewFriendProfileUpdate(String friendID,
			String name, String picture, long activetime, boolean isgetpicture);
	void onResetPassword(int id, String email);
	public void onGetThemeList(String themeList[][]);
	void onPoolTopicDeleted(String sender);
	void onResendActivation(int id, String email);
	public void onFifUserVerified(String friendID, int status, int id);
	public void onStreamHasThumbnail(String streamID, int id);
	/**
	 * Both maps hold boxed Integer values, so reading a missing key returns null and an
	 * implementation must check for it before unboxing to int.
	 */
	public void onHasProgressUploadDownNUpload(Map<String,Integer> mupload,Map<String,Integer> mdownload);
	public void onUpdateProgresbar(int progress);
	public void onUpdateProgressDownloadNUpload(String name,int opt , int percent);
	public boolean onHasResponseOnStatus();
	public boolean onHasCommentOnStatus();
	public boolean onHasResponseNetralOnStatus();
	public void onStatusResponse(boolean isSuccess);
	public void onStatusLikeResult(int result);
	public void onBlacklistNameReady();
	public void onTopicMemberUpdated(String from);
	public void onResetPasswordActivation(int stat, String msg);
	public void onDeletedByFriend(String userID);
	public void onNicPictureComplete();
	void onIsMute(boolean isTrue);
	public void onSuccess();
	public void onPaytrenActivated(CatfishRESTAPI.CatfishResult cr);
	public void onUpdateNicEmail(int id, String message);
	public boolean onImageFileReceived();
	public void onUploadStartSending();
	public void onNicProfile(CatfishMessageObject cc);
	public void onNicProfileNotFound();
	/**
	 * getTagAction and setTagAction form a getter and setter pair, so an implementation needs to
	 * keep the string between the two calls.
	 */
	public String getTagAction();
	public void setTagAction(String string);
	public void onUpdatesIncoming(int count, String tag);

	public boolean onDataFileReceived(String ext);
	
	/**
	 * Two onError overloads exist, one carrying a message and an int code and one carrying
	 * nothing; the caller picks between them by the number of arguments it passes.
	 */
	public void onError(String string, int int1);
	public void onError();
	
	public boolean onPingReceived();
	
	public void onRestoreFromServer(String echo); 
	public void onMusicFileReceived();
	public void onFriendIsTyping(String display, boolean isTyping);
	// Finish downloading all SVGs
	public void onSvgDownloadfinish();
	public void onRepoDownloadPreview(Drawable drawable, int id);
	/**
	 * Nothing in the signature makes the four lists the same length, so any pairing of entries by
	 * index is a contract between caller and implementation.
	 */
	public void onRepoDownloadList(ArrayList<String> id,
			ArrayList<String> name, ArrayList<String> time,
			ArrayList<String[]> preview);
	public void onFizzlinkThumbReady(String fullpath, String linkPath);
}
