/*
 * Runs one step of the device's PIN lifecycle against the server for each instance: generating a
 * PIN, registering it with the device id and a user key, looking up or restoring a PIN, restoring
 * profile, data and groups, changing the user key, and broadcasting PIN changes or friend
 * deletions. A PinManager is posted to the service handler and receives its REST client through
 * setRestAPI. Its run() then dispatches on the chosen operation. Most branches chain follow-up
 * work by posting new PinManager, executor or database runnables. On network failure a branch
 * switches to CatfishService.getServerHost() and reschedules the same instance, so its fields
 * carry over to the retry. The inner database runnable either turns the friend list into broadcast
 * operations or stores restored profile data.
 */
package com.bradera.service;

import android.content.Intent;
import android.database.Cursor;

import com.bradera.R;
import com.bradera.pool.PoolTopicBackupExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements IDropableRunnable so the scheduler can count retries through scheduleNum, read the
 * queueing age and drop the instance. Each branch of run() that calls the server needs setRestAPI
 * to have been called first.
 */
public class PinManager implements Runnable, IDropableRunnable {
	private final static String TAG = "PinManager";
	/**
	 * Selects the branch run() executes. Several branches post a new PinManager with a different
	 * value, forming chains such as RESTORE_USER_PROFILE, then RESTORE_USER_DATA, then
	 * RESTORE_GROUP_DATA.
	 */
	public enum PinServiceOperation {
		CHECK_ISDEVICEID_REGISTERED,
		CHECK_ISPIN_EXISTS,
		REGISTER_PIN_DEVICEID,
		GENERATE_PIN,
		BROADCAST_CHANGE_PIN,
		GETPINFROMDEVID,
		RESTORE_USER_PROFILE,
		CHANGE_USER_KEY,
		BROADCAST_DELETE_FRIENDS,
		GETPINTORESTORE,
                RESTORE_USER_DATA,
                UPDATE_PIN,
                RESTORE_GROUP_DATA
	}
	
	public static boolean isRestoringFriendlist = false;
	
	private ICatfishUIBinder mUIBinder = null;
	private CatfishService mService = null;
	private CatfishRESTAPI catfishRestAPI = null;
	private PinServiceOperation operation = null;
	private String deviceid = null;
	private String userpin = null;
	private long liveAge = 0;	// When was the Runnable is inserted to the Handler

	private CatfishMessageObject message = null; // Need a message
	private String mServerHost = null;
	
	/**
	 * Retry counter raised by incraseScheduleNum and reset to zero by dropRunnable. GENERATE_PIN
	 * and GETPINTORESTORE stop rescheduling themselves on unexpected results once it reaches 50.
	 */
	public int scheduleNum = 0;
	
	/**
	 * Leaves message null, so it suits only operations that never read message, such as
	 * CHECK_ISDEVICEID_REGISTERED, GENERATE_PIN, GETPINTORESTORE, RESTORE_USER_PROFILE,
	 * RESTORE_USER_DATA and UPDATE_PIN.
	 */
	public PinManager(CatfishService service, PinServiceOperation op, String devid, String pin) {
		this.mService = service;
		this.operation = op;
		this.deviceid = devid;
		this.userpin = pin;

		this.liveAge = System.currentTimeMillis();
		Log.d(TAG,"PinManager constructor, userpin"+userpin);
	}	
	
	/**
	 * Carries the message object that REGISTER_PIN_DEVICEID, GETPINFROMDEVID and CHANGE_USER_KEY
	 * read for credentials, and that the two broadcast operations send as their payload.
	 */
	public PinManager(CatfishService service, PinServiceOperation op, String devid, String pin, CatfishMessageObject mo) {
		this.mService = service;
		this.operation = op;
		this.deviceid = devid;
		this.userpin = pin;

		this.liveAge = System.currentTimeMillis();
		this.message = mo;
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
		return this.liveAge;
	}

	@Override
	public void dropRunnable() {
          // no pin yet: reuse this runnable and post it again
          if(CatfishService.getUserPIN() == null){
              // Resetting the counter and the age makes getScheduleNum and getAge report the
              // reposted instance as newly queued. When a PIN already exists, the instance is only
              // logged and not reposted.
              this.scheduleNum = 0;
              this.liveAge = System.currentTimeMillis();
              mService.postToServiceHandler(this);
          }
		Log.d(TAG," --- Drop Runnable PinManager --- ");
	}
	
	@Override
	public void run() {
		// Both values are filled lazily. mServerHost is kept between retries of this instance, so
		// once a failure branch sets it to CatfishService.getServerHost(), the retry talks to that
		// host and not the current one.
		if ( this.mService == null )
			this.mService = CatfishService.getServiceInstance();
		if ( this.mServerHost == null)
			this.mServerHost = CatfishService.getCurrentServerHost();
		
		switch(operation) {
			case CHECK_ISDEVICEID_REGISTERED:
				Log.d(TAG, "CHECK_ISDEVICEID_REGISTERED");
				
				CatfishPreferences prefs = this.mService.getCatfishPreferences();
			
				// Only a device with no PIN goes on to GENERATE_PIN. With a PIN, this operation
				// does nothing further.
				if (this.userpin == null) {
					mService.postToServiceHandler(new PinManager(mService, PinServiceOperation.GENERATE_PIN, deviceid, userpin));
				}
					
				break;
				
			case CHECK_ISPIN_EXISTS:
				Log.d(TAG, "CHECK_ISPIN_EXISTS");
				// Success and not-found only log. Only a failure reschedules this check and tells
				// the UI about a network problem.
				CatfishRESTAPI.CatfishResult result = catfishRestAPI.isUserpinExists(mServerHost, this.userpin);
				if (result.hasSuccess()) {
					Log.d(TAG, "CHECK_ISPIN_EXISTS sukses");
					break;
				}
				if (result.hasNotFound()) {
					Log.d(TAG, "CHECK_ISPIN_EXISTS notfound");
					break;
				}
				if (result.hasFailure()) {
					Log.d(TAG, "CHECK_ISPIN_EXISTS Failure");
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
					sendNetworkProblemBroadcast();
				}
				break;
				
			case REGISTER_PIN_DEVICEID:
				Log.d(TAG, "REGISTER_PIN_DEVICEID");
				String regpin = this.userpin;
				CatfishPreferences mSharedPrefs = this.mService.getCatfishPreferences();
				// A PIN parked under newpin_temporary takes precedence over the constructor's PIN.
				// Registration then uses it, while userpin keeps the previous PIN for the
				// comparison below.
				if (mSharedPrefs.contains("newpin_temporary")) {
					regpin = mSharedPrefs.getString("newpin_temporary", this.userpin);
				}
				// derive the key from the password, or take the given user key
				String key = null;
				try {
					// A password without a username, or any exception while deriving or storing
					// the key, ends the process with exit code 1 before the server is contacted.
					if (message.password != null) {
						if (message.username == null) {
							System.exit(1);
						}
						key = calcHmac(message.password, message.username);
					} else
						key = message.userkey;
					mService.setUserKey(key);
				} catch  (Exception ex) {
					ex.printStackTrace();
					System.exit(1);
				}
				result = catfishRestAPI.registerDevidNPin(mServerHost, regpin, deviceid, key);
				// A device that is already registered counts as success. The long PIN from the
				// response and the key are then stored.
				if (result.hasSuccess() || result.hasDeviceAlreadyRegistered()) {
					Log.d(TAG, "REGISTER_PIN_DEVICEID sukses");
					this.mService.setLongPIN(result.longpin);
					this.mService.setUserKey(key);
					// Example: if userpin is "A" and newpin_temporary is "B", friends are told
					// that A changed to B through the database runnable, the temporary entry is
					// removed and B becomes the user PIN. When the two are equal, nothing is
					// broadcast.
					if (regpin.compareTo(userpin) != 0) {
						this.mService.postToDBHandler(new PinManagerDatabaseRunnable(PinManager.PinDatabaseOperation.BROADCAST_CHANGE_PIN, this.userpin, regpin));
						if (mSharedPrefs.contains("newpin_temporary")) {
							mSharedPrefs.edit().remove("newpin_temporary").commit();
						}
						this.mService.setUserPIN(regpin);
					}
					if (mSharedPrefs.contains("is_newuserpending")) {
						mSharedPrefs.edit().remove("is_newuserpending").commit();
					}
					if (mSharedPrefs.contains("is_registerpending")) {
						mSharedPrefs.edit().remove("is_registerpending").commit();
					}
					this.mService.signalDeviceIdNPinRegistered(false);
					break;
				}
				if (result.hasFailure()) {
					Log.d(TAG, "REGISTER_PIN_DEVICEID Failure");
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
					sendNetworkProblemBroadcast();
					break;
				}
				
				/*
				 *  Pin already exists: restore the pin for this device
				 *  unless a long pin is already set
				 */
 				if (result.hasPinAlreadyExists()) {
					// A null long PIN and an empty one both count as missing. The restore request
					// uses getDeviceId_2() and not this instance's deviceid.
					if (this.mService.getLongPIN() == null || this.mService.getLongPIN().compareTo("") == 0) {
						this.mService.postToServiceHandler(new PinManager(this.mService, PinServiceOperation.GETPINTORESTORE, this.mService.getDeviceId_2(), this.userpin));
						break;
					}
					break;
				}
				// Any result that is not success, failure or pin-exists still clears the pending
				// flags and signals registration. The key was already stored before the request,
				// but no long PIN is saved here.
				if (mSharedPrefs.contains("is_newuserpending")) {
					mSharedPrefs.edit().remove("is_newuserpending").commit();
				}
				if (mSharedPrefs.contains("is_registerpending")) {
					mSharedPrefs.edit().remove("is_registerpending").commit();
				}
				this.mService.signalDeviceIdNPinRegistered(false);
				break;
				
			case GENERATE_PIN:
				Log.d(TAG,"GENERATE_PIN");
				result = catfishRestAPI.generatePIN(mServerHost);

				if (result.hasSuccess()) {
					Log.d(TAG, "GENERATE_PIN sukses");
					// A PIN already held is kept. Only a device without one adopts the generated
					// PIN, stores it and signals.
					if (this.userpin == null) {
						this.userpin = result.userpin;
						this.mService.setUserPIN(this.userpin);
						this.mService.signalDeviceIdNPinRegistered(false);
					}
					prefs = this.mService.getCatfishPreferences();
					
					// Register
					String email = prefs.getString("email", "");
					String userKey = prefs.getString("userkey", "");
					
					// With a stored email, the generated PIN from the result is sent with the
					// email and user key to the registration server. The outcome of that call is
					// not checked.
					if (!email.equals("")) {
						catfishRestAPI.updateNicEmailRegister(CatfishService.getRegistrationServer(), email, userKey, result.userpin);
					}
					
					break;
				}
				if (result.hasFailure()) {
					Log.d(TAG, "GENERATE_PIN Failure");
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
					sendNetworkProblemBroadcast();
					break;
				}

				// Reached when the result is neither success nor failure.
				Log.d(TAG, "GENERATE_PIN exception");
				// re-schedule again while fewer than 50 schedules
				if (this.scheduleNum < 50) {
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
				}
				sendNetworkProblemBroadcast();
				break;
				
			case UPDATE_PIN:
				// Re-sends the stored email, user key and this PIN to the registration server.
				// Success does nothing more. Failure retries through the fallback host without a
				// UI broadcast, and any other result is only logged. cleaningup runs in all three
				// cases.
				prefs = this.mService.getCatfishPreferences();
				String email = prefs.getString("email", "");
				String userKey = prefs.getString("userkey", "");
				
				result = catfishRestAPI.updateNicEmailRegister(CatfishService.getRegistrationServer(), email, userKey, userpin);
				if (result.hasSuccess()) {
					
				}
				else if (result.hasFailure()) {
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
				} else {
					Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");	
				}
				result.cleaningup();
				break;
				
			case BROADCAST_CHANGE_PIN:
				// Without a message, nothing is sent and the operation ends silently. The message
				// type goes to the server as its enum ordinal, so reordering MessageType changes
				// what is sent.
				if (this.message != null) {
					Log.d(TAG, "BROADCAST_CHANGE_PIN");
					result = catfishRestAPI.sendBroadcast(mServerHost, this.userpin, this.message.recipient, this.message.message, this.message.messagetype.ordinal(), this.message.sequence);
					if (result.hasSuccess()) {
					
					} else if (result.hasFailure()) {
						mServerHost = CatfishService.getServerHost();
						this.mService.scheduleRunnableToService(this);
					} else {
						
					}
				}
				
				break;
				
			case GETPINFROMDEVID: 
				Log.d(TAG, "GETPINFROMDEVID");
				
				// A given user key takes precedence over deriving one. If the HMAC throws, a
				// single space is sent as the key.
				if (this.message.userkey != null) {
					key = this.message.userkey;
				} else {
					try {
						key = calcHmac(this.message.password, this.message.username);
					} catch (Exception ex) {
						key = " ";
						ex.printStackTrace();
					}
				}
							
				result = catfishRestAPI.getPinFromDevId(mServerHost, this.deviceid, key);
				Log.d(TAG,"userpin = "+this.message.username);
				// Success clears the pending new-user, pending restore and temporary-PIN entries
				// before adopting the server's PIN, long PIN and key. Because of this, a later
				// REGISTER_PIN_DEVICEID will not pick up a stale temporary PIN.
				if (result.hasSuccess()) {
					Log.d(TAG, "GETPINFROMDEVID success");
					
					prefs = this.mService.getCatfishPreferences();
					if (prefs.contains("is_newuserpending")) {
						prefs.edit().remove("is_newuserpending").commit();
					}
					if (prefs.contains("is_restorepending")) {
						prefs.edit().remove("is_restorepending").commit();
					}
					if(prefs.contains("newpin_temporary")){
						prefs.edit().remove("newpin_temporary").commit();
					}
					this.userpin = result.userpin;
					this.mService.setUserPIN(userpin);
					this.mService.setLongPIN(result.longpin);
					
					
					this.mService.setUserKey(key);
					
					break;
				}
				if (result.hasFailure()) {
					Log.d(TAG, "GETPINFROMDEVID failure");
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
					
					sendNetworkProblemBroadcast();
					
				} else {
					// No pin found for this device id, try to restore the pin instead
					this.mService.postToServiceHandler(new PinManager(this.mService, PinServiceOperation.GETPINTORESTORE, this.mService.getDeviceId_2(), this.userpin));
					
				}
				break;
			case RESTORE_USER_PROFILE:
				Log.d(TAG, "RESTORE_USER_PROFILE, getUserProfileInfo " + this.userpin);
				// The same PIN is passed as both requester and target, so the request fetches the
				// user's own profile.
				result = catfishRestAPI.getUserProfileInfo(mServerHost, this.userpin, this.userpin); // to see -self- profile
				if (result.hasSuccess()) {
					Log.d(TAG, "RESTORE_USER_PROFILE, success ");

					
					// A missing or empty username leaves the stored profile untouched, but the
					// data restore and the photo download are still posted. The download is posted
					// with 2 as the second argument.
					if(result.username != null && result.username.length() > 0) {
						Log.d(TAG, "RESTORE_USER_PROFILE, success username = " + result.username);
						this.mService.setUserProfile(result.username, result.userstatus, result.object_sequence);
					}

					this.mService.postToServiceHandler(new PinManager(mService, PinServiceOperation.RESTORE_USER_DATA, this.mService.getDeviceId_2(), this.userpin));
				
					
					if (result.photoavailable == true) { //download photo
						this.mService.postToServiceHandler(new PPFDownloadExecutor(mService, mServerHost, this.userpin, this.userpin, true), 2);
					}
					
				} else {
					// On failure the branch reschedules and breaks before signalling. Any other
					// non-success result signals with false and skips the friend-list restore.
					if (result.hasFailure()) {
						result.cleaningup();
						mServerHost = CatfishService.getServerHost();
						this.mService.scheduleRunnableToService(this);
						sendNetworkProblemBroadcast();
						break;
					} else if (result.hasSuccess()){
						
					
					} else {
						Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");	
					}
					result.cleaningup();
					this.mService.signalDeviceIdNPinRegistered(false);
					break;
				}
				Log.d(TAG, "RESTORE_USER_PROFILE, signalDeviceIdNPinRegistered");
				// Reached only on success. It signals with true, then restores the friend list
				// from the server using the callback registered for the device-registered action.
				this.mService.signalDeviceIdNPinRegistered(true);
				
				this.mUIBinder = new CatfishUIBinder(this.mService);
				this.mUIBinder.restoreAllFriendPinFromServer(this.mService.getCallBack("com.bradera.action.DEVICEIDREGISTERED"), this.userpin);
				
				break;

                        case RESTORE_USER_DATA:
                                Log.d(TAG, "----- RESTORE_USER_DATA -----");
                                result = catfishRestAPI.getUserDataProfile(mServerHost, this.userpin, this.userpin); // to see -self- profile
                                // The returned PIN, timestamp and data JSON are packed into a
                                // message object for the database thread. That thread stores it
                                // only if both the sender PIN and the data are non-empty. The
                                // group restore is chained with the PIN the server returned.
                                if (result.hasSuccess()) {
                                    Log.d(TAG,"----GET USER DATA PROFILE---" + result.data_json + " " + result.toString());
                                    Log.e(TAG,"Saving data profile to db, friendpin:" + result.userpin + " data:" + result.data_json);
                                    CatfishMessageObject msg = new CatfishMessageObject();
                                    msg.senderpin = result.userpin;
									msg.rcvtimestamp = result.timestamp;
                                    msg.message = result.data_json;

			            this.mService.postToDBHandler(new PinManagerDatabaseRunnable(PinManager.PinDatabaseOperation.STORE_USER_DATA, this.userpin, msg));

									this.mService.postToServiceHandler(new PinManager(this.mService, PinServiceOperation.RESTORE_GROUP_DATA, null, result.userpin));

                                } else if (result.hasNotFound()) {
                                    Log.d(TAG, "----GET USER DATA PROFILE: " + result.userpin + " NOT FOUND ----");
                                } else if (result.hasFailure()) {
                                    mServerHost = CatfishService.getServerHost();
                                    this.mService.scheduleRunnableToService(this);
                                } else {
                                    Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
                                }
	                            result.cleaningup();
				
				break;

			case RESTORE_GROUP_DATA:
				Log.d(TAG, "----- RESTORE_GROUP_DATA -----");
				// The group restore is delegated entirely to PoolTopicBackupExecutor in
				// restore-all mode, with an empty message object.
				this.mService.postToServiceHandler(new PoolTopicBackupExecutor(this.mService, mServerHost, null, this.userpin, null, new CatfishMessageObject(), PoolTopicBackupExecutor.ACTION_TYPE_RESTORE_ALL));
				break;
				
			case CHANGE_USER_KEY:
				String olduserkey = null;
				String newuserkey = null;
				try {
					// Both keys are derived with the current user PIN as HMAC data, not a username
					// as in registration. message.password holds the old password and
					// message.message holds the new one. If calcHmac throws, the keys stay null
					// and are still sent.
					olduserkey = calcHmac(this.message.password, CatfishService.getUserPIN());
					newuserkey = calcHmac(this.message.message, CatfishService.getUserPIN());
				} catch (Exception ex ) {
					ex.printStackTrace();
				}
				result = catfishRestAPI.changeUserKey(this.mServerHost, this.message.longpin, olduserkey, newuserkey);
				// Success stores the new long PIN and key and shows the password-changed toast.
				// Failure retries without a toast. Any other result shows the change-failed toast.
				if (result.hasSuccess()) {
					this.mService.setLongPIN(result.longpin);
					this.mService.setUserKey(newuserkey);
					CatfishService.signalToast(this.mService.getString(R.string.password_changed));
					break;
				}
				if (result.hasFailure()) {
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
					break;
				}
				CatfishService.signalToast(this.mService.getString(R.string.change_pass_failed));
				break;
				
			case BROADCAST_DELETE_FRIENDS:
				if (this.message != null) {
					Log.d(TAG, "BROADCAST_DELETE_FRIENDS");
					// The recipients arrive as one semicolon-joined string, built by the database
					// runnable from the friend list.
					result = catfishRestAPI.sendBroadcast(mServerHost, this.userpin, this.message.recipient, this.message.message, this.message.messagetype.ordinal(), this.message.sequence);
					if (result.hasSuccess()) {
					
					} else if (result.hasFailure()) {
						mServerHost = CatfishService.getServerHost();
						this.mService.scheduleRunnableToService(this);
					} else {
						
					}
				}
				break;

			case GETPINTORESTORE:
				Log.d(TAG, "GETPINTORESTORE");
				// The lookup uses this.deviceid, which the branches in this class that post
				// GETPINTORESTORE fill from getDeviceId_2().
				result = catfishRestAPI.getPinToRestore(mServerHost, this.deviceid);
				if (result.hasSuccess()) {
					Log.d(TAG, "GETPINTORESTORE success");
					this.userpin = result.userpin;
					// On success the restore-pending flag and the temporary PIN are written and
					// then removed again, together with the new-user flag. The branch ends with
					// those entries cleared and the server's PIN and long PIN stored.
					prefs = this.mService.getCatfishPreferences();
					
					prefs.edit().putBoolean("is_restorepending", true).commit();
					prefs.edit().putString("newpin_temporary", this.userpin).commit();
					
					
					prefs = this.mService.getCatfishPreferences();
					if (prefs.contains("is_newuserpending")) {
						prefs.edit().remove("is_newuserpending").commit();
					}
					if (prefs.contains("is_restorepending")) {
						prefs.edit().remove("is_restorepending").commit();
					}
					if(prefs.contains("newpin_temporary")){
						prefs.edit().remove("newpin_temporary").commit();
					}
					this.userpin = result.userpin;
					this.mService.setUserPIN(userpin);
					this.mService.setLongPIN(result.longpin);
					
					break;
				}
				if (result.hasFailure()) {
					Log.d(TAG,"GETPINTORESTORE failure");
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
					sendNetworkProblemBroadcast();
					break;
				}
				Log.d(TAG, "GETPINTORESTORE exception");
				// re-schedule again while fewer than 50 schedules
				if (this.scheduleNum < 50) {
					mServerHost = CatfishService.getServerHost();
					this.mService.scheduleRunnableToService(this);
				}
				sendNetworkProblemBroadcast();
				break;				
		}
	}	
	
	/**
	 * Computes HMAC-SHA1 with the bytes of pass as the key and the bytes of uname as the data. It
	 * returns the 20-byte digest as 40 lowercase hex characters. Both strings are encoded with the
	 * platform default charset, and a null argument throws.
	 */
	public String calcHmac(String pass, String uname) throws Exception{
		SecretKeySpec sk = new SecretKeySpec(pass.getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(sk);

		byte[] result = mac.doFinal(uname.getBytes());

		StringBuffer hash = new StringBuffer(); 
		for (int i = 0; i < result.length; i++) { 
			// Masking with 0xFF turns the signed byte into 0..255. Values up to 0xF get a leading
			// zero so each byte yields two characters; for example, byte 10 gives "0a" and byte -1
			// gives "ff".
			int b = result[i] & 0xFF; 
			if (b <= 0xF) hash.append("0"); 
			hash.append(Integer.toHexString(b)); 
		} 
		return hash.toString();
	}
	
	/**
	 * Notifies the UI through an implicit broadcast with a fixed action. The PIN-check,
	 * registration, generation, lookup, restore and profile branches send it when they reschedule
	 * after failure.
	 */
	private void sendNetworkProblemBroadcast() {
		Intent intent = new Intent("com.bradera.ui.ACTION_UI_REGISTER_NETWORKPROBLEM");
		this.mService.sendBroadcast(intent);
	}
	
	/**
	 * Must be called before run() for operations that call the server. The client stays on the
	 * instance, so rescheduled retries reuse it.
	 */
	@Override
	public void setRestAPI(CatfishRESTAPI catfishRestAPI) {
		this.catfishRestAPI = catfishRestAPI;
	}

	/**
	 * Names the work done on the database handler by PinManagerDatabaseRunnable, kept apart from
	 * the network operations.
	 */
	enum PinDatabaseOperation {
		STORE_USER_DATA,
		BROADCAST_CHANGE_PIN,
		BROADCAST_DELETE_FRIENDS
	}

	/**
	 * A non-static inner class, so it uses the enclosing PinManager's mService and deviceid. It
	 * does its database work, then hands any network step back to the service handler as a new
	 * PinManager.
	 */
	class PinManagerDatabaseRunnable implements Runnable {
		
		private PinDatabaseOperation operation = null;
		private String oldpin = null;
		private String newpin = null;
		private CatfishMessageObject msg = null;
		private String userpin = null;
		
		/**
		 * Used for STORE_USER_DATA, where cmo carries the profile data and pin is the user's PIN.
		 * oldpin and newpin stay null.
		 */
		public PinManagerDatabaseRunnable(PinDatabaseOperation op, String pin, CatfishMessageObject cmo) {
			this.operation = op;
			this.userpin = pin;
			this.msg = cmo;
		}
		
		/**
		 * Used for BROADCAST_CHANGE_PIN: the old PIN becomes the broadcast sender and the new PIN
		 * becomes its body. userpin and msg stay null.
		 */
		public PinManagerDatabaseRunnable(PinDatabaseOperation op, String pinold, String pinnew) {
			this.operation = op;
			this.oldpin = pinold;
			this.newpin = pinnew;
		}
		
		@Override
		public void run() {
			switch(this.operation) {
			//store profile data
                case STORE_USER_DATA:
                    
                    Log.d(TAG, "----save profile for: " + msg.senderpin);
                        // A missing or empty sender PIN or data JSON ends the case without
                        // touching the database.
                        if (msg.senderpin == null) {
                            Log.d(TAG, "----friendpin invalid");
                            break;
                        }
                        if (msg.senderpin.length() <= 0) {
                            Log.d(TAG, "----friendpin invalid");
                            break;
                        }
                        if (msg.message == null) {
                            Log.d(TAG, "----profile invalid");
                            break;
                        }

                        if (msg.message.length() <=0 ) {
                            Log.d(TAG, "----profile invalid");
                            break;
                        }
                        CatfishDataStorage cds = new CatfishDataStorage(mService);
                        FriendListDataStorage fds = new FriendListDataStorage(mService);
                        // Only a successful update marks the profile complete in preferences and
                        // signals registration with true. A failed update is only logged.
                        if(fds.updateFriendDataProfile(msg)){
                            Log.d(TAG, "----Receive Friend Profile Update: DB update success");
							CatfishPreferences prefs = CatfishService.getCatfishPreferences();
							prefs.edit().putBoolean("profile_complete", true).commit();
							mService.signalDeviceIdNPinRegistered(true);
                        }else{
                            Log.d(TAG, "---- Receive Friend Profile Update: DB update for " + msg.senderpin + " fail");
                        }
                    break;
			case BROADCAST_DELETE_FRIENDS:
				cds = new CatfishDataStorage(mService);
				fds = new FriendListDataStorage(mService);
				Cursor cursor = fds.getAllFriends();
				String recipient = null;
				// Joins the PIN of each friend with ";"; for example, friends P1, P2 and P3 give
				// "P1;P2;P3". With no friends, recipient stays null and nothing is posted.
				while (cursor.moveToNext()) {
					if (recipient == null) 
						recipient = cursor.getString(cursor.getColumnIndex("friendpin"));
					else
						recipient = recipient + ";" + cursor.getString(cursor.getColumnIndex("friendpin"));
				}
				
				if (recipient != null) {
					CatfishMessageObject cmo = new CatfishMessageObject();
					cmo.userpin = this.userpin;
					cmo.messagetype = CatfishRESTAPI.MessageType.DELETEFRD;
					cmo.message = "";
					cmo.recipient = recipient;
					// The sequence comes from uniqueMonotonicSequence. The broadcast is posted
					// with this runnable's userpin as the sender.
					cmo.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
					mService.postToServiceHandler(new PinManager(mService, PinServiceOperation.BROADCAST_DELETE_FRIENDS, deviceid, userpin, cmo));
				}
				break;
			case BROADCAST_CHANGE_PIN:
				cds = new CatfishDataStorage(mService);
				fds = new FriendListDataStorage(mService);
				cursor = fds.getAllFriends();
				recipient = null;
				while (cursor.moveToNext()) {
					if (recipient == null) 
						recipient = cursor.getString(cursor.getColumnIndex("friendpin"));
					else
						recipient = recipient + ";" + cursor.getString(cursor.getColumnIndex("friendpin"));
				}
				
				if (recipient != null) {
					CatfishMessageObject cmo = new CatfishMessageObject();
					// The broadcast is sent under the old PIN, with the new PIN as the message
					// body and a fresh monotonic sequence.
					cmo.userpin = this.oldpin;
					cmo.messagetype = CatfishRESTAPI.MessageType.BCASTCHANGEPIN;
					cmo.message = this.newpin;
					cmo.recipient = recipient;
					cmo.sequence = CatfishRESTAPI.uniqueMonotonicSequence();
					mService.postToServiceHandler(new PinManager(mService, PinServiceOperation.BROADCAST_CHANGE_PIN, deviceid, this.oldpin, cmo));
				}
				break;
					
			}
		}
		
	} 
}
