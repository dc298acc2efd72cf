package com.bradera.service;

import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Environment;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.service.uidbexec.CUIDBIsThisFriendExecutor;
import com.bradera.service.uidbexec.CUIDBPoolAddRecipient;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CatfishUIBinder extends Binder implements ICatfishUIBinder {
	private static final String TAG = CatfishUIBinder.class.getSimpleName();

	/**
	 * Starts null, and in this class only requestAllFriendPinFromServerFromService assigns it.
	 * Every other method dereferences it, so it must be set before any of them is called.
	 */
	private CatfishService catfish_service = null;

	@Override
	public void requestAllFriendPinFromServer(ICatfishClientInterface clientInterface, final String userpin) {
		CatfishMessageObject MO = CatfishMessageObject.obtain();

		MO.userpin = userpin;

		// Each executor is given its own getRefCopy() of MO rather than MO itself, and MO is
		// recycled only after both copies have been taken.
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, MO.getRefCopy(),
				DatabaseRequestOP.CEK_OUR_DATAPROFILE));
		CUIServiceExecutor exec = new CUIServiceExecutor(this, clientInterface, catfish_service.getCurrentServerHost(),
				MO.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN);

		catfish_service.postToServiceHandler(exec);

		MO.recycle();
	}

	/**
	 * Sets catfish_service from the given service, so this is the one entry here that can run on a
	 * fresh binder. It posts the service request before the database request, the reverse of
	 * requestAllFriendPinFromServer; the two go to separate handlers.
	 */
	public void requestAllFriendPinFromServerFromService(CatfishService service,
			ICatfishClientInterface clientInterface, final String userpin) {
		CatfishMessageObject MO = CatfishMessageObject.obtain();

		MO.userpin = userpin;
		this.catfish_service = service;

		// run exec request from service friend pin
		CUIServiceExecutor exec = new CUIServiceExecutor(this, clientInterface, catfish_service.getCurrentServerHost(),
				MO.getRefCopy(), ServiceOP.SERVICEOP_UICLIENT_REQUEST_ALL_FRIENDPIN);

		catfish_service.postToServiceHandler(exec);

		// run exec data profile
		CUIDatabaseRequestExecutor download_data_profile = new CUIDatabaseRequestExecutor(this, clientInterface,
				MO.getRefCopy(), DatabaseRequestOP.CEK_OUR_DATAPROFILE);

		catfish_service.postToDBHandler(download_data_profile);

		MO.recycle();
	}

	@Override
	public void registerDeviceId(final ICatfishClientInterface clientInterface, final String userPin, String userName,
			String userPassword) {
		// user name and password

		CatfishMessageObject cmo = new CatfishMessageObject();
		cmo.username = userName;
		// userPassword is not used here; the password slot carries getDeviceId_2() instead, and
		// the same id is also passed to PinManager.
		cmo.password = catfish_service.getDeviceId_2(); // masukin device 2 ke password

		catfish_service.postToServiceHandler(new PinManager(catfish_service,
				PinManager.PinServiceOperation.REGISTER_PIN_DEVICEID, catfish_service.getDeviceId_2(), userPin, cmo));
	}

	@Override
	public void restoreFromServer(ICatfishClientInterface clientInterface, final String userPin, String userName,
			String userPassword) {

		CatfishMessageObject cmo = new CatfishMessageObject();
		cmo.username = userName;
		// Unlike registerDeviceId, restore sends the caller's password, while the device id still
		// goes to PinManager.
		cmo.password = userPassword; // restore pakek password

		catfish_service.postToServiceHandler(new PinManager(catfish_service,
				PinManager.PinServiceOperation.GETPINFROMDEVID, catfish_service.getDeviceId_2(), userPin, cmo));

	}

	@Override
	public void changeUserKey(ICatfishClientInterface clientInterface, String sha512_pin, String oldPassword,
			String newPassword) {
		CatfishMessageObject cmo = new CatfishMessageObject();
		// The fields are reused: longpin holds the hashed PIN, password the old key and message
		// the new key. The PIN passed to PinManager comes from the service, not from the caller.
		cmo.longpin = sha512_pin;
		cmo.password = oldPassword;
		cmo.message = newPassword;

		catfish_service.postToServiceHandler(new PinManager(catfish_service,
				PinManager.PinServiceOperation.CHANGE_USER_KEY, catfish_service.getDeviceId_2(),
				catfish_service.getUserPIN(), cmo));

	}

	@Override
	public void updateProgresBar(ICatfishClientInterface clientInterface, int id, int percentage) {

	}

	@Override
	public void isThisFriend(ICatfishClientInterface clientInterface, String userpin, int postype) {
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.senderpin = userpin;
		mo.binarytype = postype;

		// postype travels in binarytype and the friend's PIN in senderpin.
		catfish_service.postToDBHandler(new CUIDBIsThisFriendExecutor(clientInterface, mo));
	}

	@Override
	public void requestLastTimeStamp(ICatfishClientInterface clientInterface) {
		// GET_LAST_TIMESTAMP needs no arguments, so no message object is built.
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, null,
				DatabaseRequestOP.GET_LAST_TIMESTAMP));
	}

	@Override
	public void deleteWalpaperChat(String deleteType) {
		boolean proses = true;
		String mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/com.obbenex.paytrenmessenger/bg/background.jpg";

		// Only an exact, case-sensitive "pool" selects the pool background; any other value
		// deletes the chat background. A null deleteType throws here.
		if (deleteType.compareTo("pool") == 0) {
			mDataPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/com.obbenex.paytrenmessenger/bg/pool_background.jpg";
		}

		File mDataFile = new File(mDataPath);
		final String state = Environment.getExternalStorageState();

		// When storage is not mounted, the delete is skipped, but the directory check below still
		// runs.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			Log.e(TAG, "SVG Emoticon Adapter: media not mounted in is state: " + state + ":DROP !!!");
			proses = false;
		}

		File directory = mDataFile.getParentFile();

		// The parent directory is created if it is missing; if that fails, the delete is skipped.
		// The result of delete() is ignored, so a missing file gives no error.
		if (!directory.exists() && !directory.mkdirs()) {
			Log.e(TAG, "SVG Emoticon Adapter: Path to file could not be created.");
			proses = false;
		}

		if (proses) {
			mDataFile.delete();
		}

	}

	@Override
	public Drawable getTemptDrawable() {
		return CatfishService.getStoredDrawable();
	}

	@Override
	public void storeTemptDrawable(Drawable drawable) {
		CatfishService.setStoredDrawable(drawable);
	}

	@Override
	public void resetTemptDrawable() {
		CatfishService.resetStoredDrawable();
	}

	@Override
	public void requestSingleDiscus(ICatfishClientInterface client, String tempKey) {
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.topic_key = tempKey;

		// The discussion key travels in topic_key, while requestSingleMessage uses
		// conversation_key.
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, mo,
				DatabaseRequestOP.GET_SINGLE_DISCUSS));
	}

	@Override
	public void requestSingleMessage(ICatfishClientInterface client, String tempKey) {
		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.conversation_key = tempKey;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client, mo,
				DatabaseRequestOP.GET_SINGLE_MESSAGE));
	}

	@Override
	public boolean isFriendOnTyping(String userpin) {
		return CatfishService.mFriendOnTypingList.contains(userpin);
	}

	@Override
	public void requestAllMultimediaDataInPool(ICatfishClientInterface clientInterface) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface,
				DatabaseRequestOP.GET_ALL_MULTIMEDIA_DATA_POOL));

	}

	@Override
	public void getChatMultimedia(ICatfishClientInterface client) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, client,
				DatabaseRequestOP.GET_CHAT_MULTIMEDIA));

	}

	// ===========================================================================================
	// Function : multiple action friend
	// execute to the database action
	// ===========================================================================================

	@Override
	public void deleteMultipleFriend(ICatfishClientInterface clientInterface, String mUserPin,
			ArrayList<String> friendpin, int grouptable) {

		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.userpin = mUserPin;
		mo.message = null;
		// The list of friend PINs travels in otherData, and message is cleared to null.
		mo.otherData = friendpin;
		mo.groupid = grouptable;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, mo,
				DatabaseRequestOP.MULTIPLE_DELETE_FRIEND));
	}

	@Override
	public void moveMultipleFriendToCategoryGroup(ICatfishClientInterface clientInterface, int destinationGroup,
			int tableId, ArrayList<String> friendpin) {

		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.groupid = destinationGroup;
		// the table id travels in the grouptimestamp field
		mo.grouptimestamp = tableId;

		mo.otherData = friendpin;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, mo,
				DatabaseRequestOP.MULTIPLE_MOVE_FRIEND));
	}

	@Override
	public void requestAllGallery(ICatfishClientInterface clientInterface) {
	}

	@Override
	public void removeAllGallery(ICatfishClientInterface clientInterface) {
	}

	@Override
	public void sendNicMessage(ICatfishClientInterface clientInterface, String mUserPIN, String recipient, String senderpin,
			String message) {
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.userpin = mUserPIN;
		// Locale.US keeps the upper-casing independent of the device locale. A null recipient
		// throws here, before anything is posted.
		msobj.recipient = recipient.toUpperCase(Locale.US);
		msobj.message = message;
		msobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		// username carries the sender PIN, and sequence comes from uniqueMonotonicSequence so each
		// note gets its own value.
		msobj.username = senderpin;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.SEND_NIC_MESSAGE));
	}

	@Override
	public void requestNicMessage(ICatfishClientInterface clientInterface){
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface,
				DatabaseRequestOP.GET_NIC_MESSAGE));
	}

	@Override
	public void requestNicMessageConv(ICatfishClientInterface clientInterface, String CK){
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.conversation_key = CK;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.GET_NIC_MESSAGE_CONV));
	}

	@Override
	public void deleteNicMessage(ICatfishClientInterface clientInterface, String nNICNote){
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		// The note id travels in conversation_key.
		msobj.conversation_key = nNICNote;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.DELETE_NIC_MESSAGE));
	}

	@Override
	public void changePoolImage(ICatfishClientInterface clientInterface, String userPin, String groupTopicId,
			String groupName, String image_path) {

		catfish_service.postToDBHandler(new PoolDataUploadExecutor(clientInterface, catfish_service,
				catfish_service.getCurrentServerHost(), userPin, groupTopicId, groupName, image_path,
				PoolDataUploadExecutor.PoolDataType.TOPIC_IMAGE.ordinal(), null));

		CatfishMessageObject mo = CatfishMessageObject.obtain();
		mo.userpin = userPin;
		mo.username = groupTopicId;
		mo.topic_key = groupName;
		mo.image_path = image_path;

		// The upload above and this PHOTO recipient entry go to the same DB handler. The object
		// reuses username for the topic id and topic_key for the group name, the same mapping as
		// changePoolTitle.
		catfish_service.postToDBHandler(new CUIDBPoolAddRecipient(clientInterface, mo,
				CUIDBPoolAddRecipient.PoolRecipient.PHOTO));

	}

	@Override
	public void downloadSlinkData(ICatfishClientInterface clientInterface, String userpin, String slink, int size,
			String mFilePath, String fileName) {

		Log.d(TAG, "GET SLINK DATA FROM SERVER");
		SlinkDataDownloadExecutor dde = new SlinkDataDownloadExecutor(catfish_service, catfish_service.getCurrentServerHost(),
				userpin, slink, clientInterface, size, mFilePath, fileName, true);

		catfish_service.postRunnableToService(dde, 2);
	}

	@Override
	public void downloadMessageSlinkData(ICatfishClientInterface clientInterface, long sequence, String userpin,
			String slink, int size, String mFilePath, String fileName, String senderpin, String topickey) {

		Log.d(TAG, "GET SLINK DATA FROM SERVER");
		MessageSlinkDataDownloadExecutor dde = new MessageSlinkDataDownloadExecutor(catfish_service,
				catfish_service.getCurrentServerHost(), userpin, slink, clientInterface, size, mFilePath, fileName, true,
				sequence, senderpin, topickey);

		catfish_service.postRunnableToService(dde, 2);
	}

	@Override
	public void changePoolAttachFile(ICatfishClientInterface clientInterface, String userPin, String groupID,
			String groupName, String filepath) {
		catfish_service.postToDBHandler(new PoolDataUploadExecutor(clientInterface, catfish_service,
				catfish_service.getCurrentServerHost(), userPin, groupID, groupName, filepath,
				PoolDataUploadExecutor.PoolDataType.TOPIC_ATTACH.ordinal(), null));
	}

	@Override
	public void changePoolTitle(ICatfishClientInterface clientInterface, String mUserPIN, String groupID,
			String groupName, String message) {

		// userpin : mUserPIN;
		// username : groupID;
		// topicKey : groupName

		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.userpin = mUserPIN;
		msobj.username = groupID;
		msobj.topic_key = groupName;
		msobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		msobj.message = message;
		// The message type marks this as a title change. changePoolMessage builds the same fields
		// with a different type and also adds a DESC recipient entry.
		msobj.messagetype = CatfishRESTAPI.MessageType.NEW_POOL_TITLE;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.CHANGE_POOL_TITLE));

	}

	@Override
	public void changePoolMessage(ICatfishClientInterface clientInterface, String mUserPIN, String groupID,
			String groupName, String message) {
		// userpin : mUserPIN;
		// username : groupID;
		// topicKey : groupName

		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		msobj.userpin = mUserPIN;
		msobj.username = groupID;
		msobj.topic_key = groupName;
		msobj.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
		msobj.message = message;
		msobj.messagetype = CatfishRESTAPI.MessageType.NEW_POOL_TOPIC_MESSAGE;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.CHANGE_POOL_TOPIC_MESSAGE));

		// The same msobj instance is handed to both executors, not separate copies, so neither may
		// recycle or change it while the other can still read it.
		catfish_service.postToDBHandler(new CUIDBPoolAddRecipient(clientInterface, msobj,
				CUIDBPoolAddRecipient.PoolRecipient.DESC));
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// BIND UNBIND FIZZLINK DOWNLOAD AND UPLOAD ACTION
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////////////
	// bind action
	// /////////////////////////////////////
	@Override
	public void bindUploadFizzlink(ICatfishClientInterface clientInterface) {
		// Each action string must match its unBind counterpart exactly, or the callback stays
		// bound. FIZZLINKUPLOAD, FIZZLINKDOWNLOAD and SYNCFROMCONTACT carry the "action." segment;
		// the others do not.
		this.catfish_service.bindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD", clientInterface);
	}

	@Override
	public void bindUploadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.UPLOAD_POOL", clientInterface);
	}

	@Override
	public void bindUploadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.UPLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void bindUploadChat(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.UPLOAD_CHAT", clientInterface);
	}
	
	@Override
	public void bindDownloadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.DOWNLOAD_POOL",
				clientInterface);
	}

	@Override
	public void bindDownloadFizzlink(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.action.FIZZLINKDOWNLOAD",
				clientInterface);
	}

	@Override
	public void bindDownloadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.DOWNLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void bindFromContactEmail(ICatfishClientInterface clientInterface) {
		this.catfish_service.bindCallBackToAction("com.bradera.action.SYNCFROMCONTACT", clientInterface);
	}

	// //////////////////////////////////////
	// unbind action
	// /////////////////////////////////////
	@Override
	public void unBindDownloadFizzlink(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.action.FIZZLINKDOWNLOAD",
				clientInterface);
	}

	@Override
	public void unBindUploadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.UPLOAD_POOL", clientInterface);
	}

	@Override
	public void unBindUploadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.UPLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void unBindUploadChat(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.UPLOAD_CHAT", clientInterface);
	}

	@Override
	public void unBindDownloadPool(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.DOWNLOAD_POOL",
				clientInterface);
	}

	@Override
	public void unBindDownloadStatus(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.DOWNLOAD_STATUS",
				clientInterface);
	}

	@Override
	public void unBindUploadFizzlink(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.action.FIZZLINKUPLOAD", clientInterface);
	}

	@Override
	public void unBindFromContactEmail(ICatfishClientInterface clientInterface) {
		this.catfish_service.unBindCallBackToAction("com.bradera.action.SYNCFROMCONTACT", clientInterface);
	}

	@Override
	public void requestAllProgressUploadDownload(ICatfishClientInterface clientInterface) {
		this.catfish_service.requestAllProgressUploadDownload(clientInterface);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// GET SLINK FILE INFO DATA
	// ////////////////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void getSlinkInfo(ICatfishClientInterface clientInterface, String userPin, String slink) {

		SlinkFileInfoDownloadExecutor sfier = new SlinkFileInfoDownloadExecutor(catfish_service,
				catfish_service.getCurrentServerHost(), userPin, slink, clientInterface);

		catfish_service.postRunnableToService(sfier, 2);
	}

	@Override
	public void getMessageSlinkInfo(ICatfishClientInterface clientInterface, long sequence, String userPin,
			String slinkcode, boolean isGroup) {

		// This executor is not given clientInterface or userPin, unlike the one in getSlinkInfo.
		SlinkFileInfoExecutor sfier = new SlinkFileInfoExecutor(catfish_service, sequence,
				catfish_service.getCurrentServerHost(), slinkcode, false, isGroup);

		catfish_service.postRunnableToService(sfier, 2);
	}

	@Override
	public void requestUploadFizzlinkList(ICatfishClientInterface clientInterface) {
		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface,
				DatabaseRequestOP.UPLOAD_FIZZLINK_LIST));
	}

	@Override
	public void uploadFizzlinkToServer(ICatfishClientInterface clientInterface, String file_path, String message) {
		catfish_service.postToDBHandler(new FizzlinkUploadExecutor(catfish_service, clientInterface, catfish_service
				.getCurrentServerHost(), file_path, message));

	}

	@Override
	public void deleteSingleUploadFizzlink(ICatfishClientInterface clientInterface, long object_sequence) {
		CatfishMessageObject msobj = CatfishMessageObject.obtain();
		// object_sequence names the fizzlink row to delete.
		msobj.object_sequence = object_sequence;

		catfish_service.postToDBHandler(new CUIDatabaseRequestExecutor(this, clientInterface, msobj,
				DatabaseRequestOP.DELETE_SINGLE_FIZZLINK));

	}

}
