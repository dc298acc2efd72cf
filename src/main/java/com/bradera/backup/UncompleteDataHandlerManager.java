/*
 * Detects and repairs incomplete local data (friend names, the pool topic list, the user's own
 * profile) by posting runnables to the service's handlers. run() branches on the action code. The
 * check action registers callbacks on a shared static EventHelper, which fires the friend or group
 * fix once its interval has passed, and also launches each fix once, guarded by a preference flag.
 * The fix actions inspect the local database and either set a "fixed" preference or post a
 * refresh. The group fix first asks the server for a count through PoolBackupCountCheckExecutor,
 * which then posts a new manager carrying that count.
 */
package com.bradera.backup;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.format.Time;

import com.bradera.pool.PoolDataStorage;
import com.bradera.pool.PoolTopicBackupExecutor;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.uidbexec.CUIDatabaseRequestExecutor;
import com.bradera.service.uiresponse.CUISimpleResponse;
import com.bradera.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each instance performs one action chosen by the code given to the constructor; follow-up steps
 * are done by posting new instances with other action codes.
 */
public class UncompleteDataHandlerManager extends BraderaBackupHelper implements Runnable {
	public final static String TAG = UncompleteDataHandlerManager.class.getSimpleName();
	
	/**
	 * Static, so the interval timestamps survive across separate check runs; it is created on
	 * first use by getEventHelperInstance.
	 */
	private static EventHelper mEventHelper = null;
	private CatfishService mService = null;
	private ICatfishClientInterface mIfclient = null;
	private ICatfishUIBinder mIbinder = null;
	private int mActionType = -1;
	/**
	 * Read only by the FIX_GROUPLIST_EMPTY branch, where datasize holds the server's count; the
	 * friend fix is posted with null here.
	 */
	private CatfishMessageObject mMessage = null;
	
	/**
	 * Any code other than the four below reaches the default branch of run(), which only logs.
	 */
	public final static int ACTION_TYPE_UNKNOWN = -1;
	public final static int ACTION_TYPE_CHECK_UNCOMPLETE_DATA = 0;
	public final static int ACTION_TYPE_FIX_FRIENDLIST_NULL = 1;
	public final static int ACTION_TYPE_FIX_GROUPLIST_EMPTY = 2;
	public final static int ACTION_TYPE_CHECK_EMPTY_PROFILE = 3;
	
	public UncompleteDataHandlerManager(ICatfishUIBinder ibinder, CatfishService service, ICatfishClientInterface client,
			CatfishMessageObject message, int action) {
		mIbinder = ibinder;
		mService = service;
		mMessage = message;
		mIfclient = client;
		mActionType = action;
		
		Log.d(TAG, TAG + ": "+mActionType);
	}
	
	@Override
	public void run() {
		final SharedPreferences prefs = getUncompleteHandlerPreferences();

		if(mActionType == ACTION_TYPE_CHECK_EMPTY_PROFILE) {
			launchFixEmptyProfileRunnable();
		} else if(mActionType == ACTION_TYPE_CHECK_UNCOMPLETE_DATA) {
			// Each check run replaces the callback on the shared helper. A callback launches its
			// fix only when the base-class restored check returns false.
			getEventHelperInstance().setOnEventCheck(new EventHelper.OnEventCheck() {
				
				@Override
				public void tryFetchAllGroupData() {
					Log.d(TAG, "___ tryFetchAllGroupData");
					if(!isGroupListRestored()) {
						launchFixGroupListEmptyRunnable();
					} else {
						Log.d(TAG, "___ tryFetchAllGroupData RESTORED");
					}
				}
				
				@Override
				public void tryFetchAllFriendData() {
					Log.d(TAG, "___ tryFetchAllFriendData");
					if(!isFriendListRestored()) {
						launchFixNullFriendListRunnable();
					} else {
						Log.d(TAG, "___ tryFetchAllFriendData RESTORED");
					}
				}
			});
			// Fires at most one of the two callbacks per call, and only the one whose interval has
			// elapsed.
			getEventHelperInstance().doCheckEvent();
			
			// Each fix is launched once on the very first check, regardless of the timers. The
			// flag is set right after posting, not after the fix succeeds, so later launches
			// depend only on the timers.
			int firstFriendListNullFix = prefs.getInt(PREFS_FIRST_TRY_FIX_NULL_FRIENDLIST, 0);
			if(firstFriendListNullFix == 0) {
				launchFixNullFriendListRunnable();
				prefs.edit().putInt(PREFS_FIRST_TRY_FIX_NULL_FRIENDLIST, 1).commit();
			}
			
			int firstGroupListEmptyFix = prefs.getInt(PREFS_FIRST_TRY_FIX_EMPTY_GROUPLIST, 0);
			if(firstGroupListEmptyFix == 0) {
				launchFixGroupListEmptyRunnable();
				prefs.edit().putInt(PREFS_FIRST_TRY_FIX_EMPTY_GROUPLIST, 1).commit();
			}
		} else {
			switch(mActionType) {
			case ACTION_TYPE_FIX_FRIENDLIST_NULL:
				{
					// Once this flag is 1 the friend fix does nothing on every later run; it is
					// set only when the count below falls under the minimum.
					int isFriendListRestored = prefs.getInt(PREFS_NULL_FRIENDLIST_FIXED, 0);
					if(isFriendListRestored == 0) {
						Log.d(TAG, "UNCOMPLETE: friendlist_null_safe 0 @ First");
						final FriendListDataStorage fds
						= new FriendListDataStorage(mService);
						Cursor c = fds.getAllFriendName();
						int uncomplete = 0;

						// Counts rows whose friendname is null or empty.
						for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
							final int nameidx = c.getColumnIndex("friendname");
							final String name = c.getString(nameidx);
							if(name == null) {
								uncomplete++;
							} else if(name.isEmpty()) {
								uncomplete++;
							}
						}

						c.close();
						Log.d(TAG, ">>> Uncomplete Data:"+uncomplete + ", min match:" + NUMBER_OF_NULL_FRIENDLIST_MIN);
						// For example, with 2 empty names and a minimum of 5, the list is marked
						// fixed. With 5 or more, a full friend update is requested and the flag
						// stays 0, so the next run counts again.
						if(uncomplete < NUMBER_OF_NULL_FRIENDLIST_MIN) {
							prefs.edit().putInt(PREFS_NULL_FRIENDLIST_FIXED, 1).commit();
						} else {
							mService.postToDBHandler(new CUIDatabaseRequestExecutor(mIbinder, mIfclient, CatfishUIBinder.DatabaseRequestOP.UPDATE_ALL_FRIENDS));
						}
					} else {
						Log.d(TAG, "UNCOMPLETE: Everything in friendlist is All Right");
					}
				}
				break;
				
			case ACTION_TYPE_FIX_GROUPLIST_EMPTY:
				{
					int isGroupListRestored = prefs.getInt(PREFS_EMPTY_GROUPLIST_FIXED, 0);
					if(isGroupListRestored == 0) {
						Log.d(TAG, "UNCOMPLETE: grouplist_empty_safe 0 @ First");
						PoolDataStorage pds = new PoolDataStorage(mService);
						final int dbDataCount = pds.getAllTopicCount();
						Log.d(TAG, ">>> Uncomplete Data:" + dbDataCount + ", server size:"+mMessage.datasize);

						// Traced cases: server 7 and local 3 marks the list fixed; server 0 marks
						// it fixed whatever the local count; server 7 and local 0 requests a full
						// restore, and so does a negative server count.
						if(mMessage.datasize > 0 && dbDataCount > 0) {
							prefs.edit().putInt(PREFS_EMPTY_GROUPLIST_FIXED, 1).commit();
						} else if(mMessage.datasize == 0) {
							prefs.edit().putInt(PREFS_EMPTY_GROUPLIST_FIXED, 1).commit();
						} else  {
							// The restore request carries only the user PIN in its message.
							CatfishMessageObject msg = CatfishMessageObject.obtain();
							msg.userpin = CatfishService.getUserPIN();
							mService.postToServiceHandler(new PoolTopicBackupExecutor(mService, 
									CatfishService.getCurrentServerHost(), null,
									CatfishService.getUserPIN(), null, msg, PoolTopicBackupExecutor.ACTION_TYPE_RESTORE_ALL));
						}
					} else {
						Log.d(TAG, "UNCOMPLETE: Everything in grouplist is All Right");
					}
				}
				break;

			default:
				Log.d(TAG, "!!!!!!!!!!!!!!!!!!! Action undefined");
			}//first switch end
		}//first if end
	}
	
	/**
	 * The friend fix needs no server call, so a new manager runs directly on the DB handler.
	 */
	public void launchFixNullFriendListRunnable() {
		mService.postToDBHandler(
				new UncompleteDataHandlerManager(mIbinder, mService, mIfclient, null, 
								UncompleteDataHandlerManager.ACTION_TYPE_FIX_FRIENDLIST_NULL));
	}
	
	/**
	 * The group fix needs the server's count first, so it starts on the service handler and posts
	 * the DB step afterwards.
	 */
	public void launchFixGroupListEmptyRunnable() {
		mService.postToServiceHandler(new PoolBackupCountCheckExecutor(mIbinder, mService, mIfclient));
	}
	
	public void launchFixEmptyProfileRunnable() {
		mService.postToServiceHandler(new EmptyProfileExecutor(mIbinder, mService, mIfclient));
	}
	
	/**
	 * run() dereferences mCatfishRestAPI, so setRestAPI must be called before it runs. mLiveAge is
	 * never changed, so getAge returns 0.
	 */
	private class PoolBackupCountCheckExecutor implements Runnable, IDropableRunnable {
		private CatfishService mService = null;
		private CatfishRESTAPI mCatfishRestAPI;
		private String mServer = null;
		private long mLiveAge = 0;
		private int mScheduleNum = 0;
		private ICatfishClientInterface mIfclient = null;
		private ICatfishUIBinder mIbinder = null;

		public PoolBackupCountCheckExecutor(ICatfishUIBinder ibinder, CatfishService service, ICatfishClientInterface client) {
			mIbinder = ibinder;
			mService = service;
			mIfclient = client;
			mServer = CatfishService.getCurrentServerHost();
		}
		
		@Override
		public long getAge() {
			return mLiveAge;
		}

		@Override
		public void dropRunnable() {

		}

		@Override
		public void incraseScheduleNum() {
			mScheduleNum++;
		}

		@Override
		public int getScheduleNum() {
			return mScheduleNum;
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			mCatfishRestAPI = restApi;
		}
		@Override
		public void run() {
			Log.d(TAG, "----Trying get data count---");
			// Asks for the number of stored entries under the name "backupconf" for this user.
			CatfishRESTAPI.CatfishResult result = mCatfishRestAPI.storageGetDataCount(mServer,
					CatfishService.getUserPIN(),
					"backupconf");

			if(result.hasSuccess()) {
				Log.d(TAG, "----Success with data---:"+result.count);
				CatfishMessageObject msg = CatfishMessageObject.obtain();
				msg.datasize = result.count;
				mService.postToDBHandler(
						new UncompleteDataHandlerManager(mIbinder,
								mService, mIfclient, msg, 
								UncompleteDataHandlerManager.ACTION_TYPE_FIX_GROUPLIST_EMPTY));
			} else if(result.hasNotFound()) {
				Log.d(TAG, "----NOTFOUND insert data with CODE---");
			} else if(result.hasFailure()) {
				Log.d(TAG, "----FAIL---");
				// On failure the host is switched to getServerHost() and this same executor is
				// rescheduled with zero delay.
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
			} else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
			}
			// Called after every outcome, including the reschedule case.
			result.cleaningup();
		}
	}
	
	/**
	 * Fetches the user's own profile, passing the PIN both as the requester and as the profile
	 * owner.
	 */
	private class EmptyProfileExecutor implements Runnable, IDropableRunnable {
		private CatfishService mService = null;
		private CatfishRESTAPI mCatfishRestAPI;
		private String mServer = null;
		private long mLiveAge = 0;
		private int mScheduleNum = 0;
		private ICatfishClientInterface mIfclient = null;
		private ICatfishUIBinder mIbinder = null;

		public EmptyProfileExecutor(ICatfishUIBinder ibinder, CatfishService service, ICatfishClientInterface client) {
			mIbinder = ibinder;
			mService = service;
			mIfclient = client;
			mServer = CatfishService.getCurrentServerHost();
		}

		@Override
		public long getAge() {
			return mLiveAge;
		}

		@Override
		public void dropRunnable() {

		}

		@Override
		public void incraseScheduleNum() {
			mScheduleNum++;
		}

		@Override
		public int getScheduleNum() {
			return mScheduleNum;
		}

		@Override
		public void setRestAPI(CatfishRESTAPI restApi) {
			mCatfishRestAPI = restApi;
		}

		@Override
		public void run() {
			final String userPIN = CatfishService.getUserPIN();
			Log.d(TAG,">>> Check:" + userPIN);
			CatfishRESTAPI.CatfishResult result = mCatfishRestAPI.getUserDataProfile(mServer, 
					userPIN, userPIN);

			// On success the flag is set and the UI gets a true response. The profile text and
			// timestamp go to the DB handler through the getRefCopy result, while the local
			// message is recycled here.
			if(result.hasSuccess()) {
				final SharedPreferences prefs = getUncompleteHandlerPreferences();
				prefs.edit().putInt(BraderaBackupHelper.PREFS_EMPTY_MY_PROFILE_FIXED, 1).commit();
				mService.postToMainHandler(new CUISimpleResponse(mIfclient, true));
				CatfishMessageObject msg = CatfishMessageObject.obtain();
				msg.senderpin = userPIN;
				msg.rcvtimestamp = result.timestamp;
				msg.message = result.data_json;
				mService.postToDBHandler(new StoreUserProfileToDB(mService, msg.getRefCopy()));
				msg.recycle();
			} else if(result.hasNotFound()) {
				// The UI gets a false response, and the flag is left unset.
				mService.postToMainHandler(new CUISimpleResponse(mIfclient, false) );
				Log.d(TAG, "----NOTFOUND insert data with CODE---");
			} else if(result.hasFailure()) {
				Log.d(TAG, "----FAIL---");
				mServer = CatfishService.getServerHost();
				mService.scheduleRunnableToService(this, 0);
			} else {
				Log.e(TAG, "Please Check, Server tell that something wrong in our parameter");
			}
			result.cleaningup();
		}
	}
	
	/**
	 * Writes a fetched profile into friend storage and recycles its message on every path,
	 * including the early returns.
	 */
	private static class StoreUserProfileToDB implements Runnable {
		private CatfishService mService = null;
		private CatfishMessageObject mMsg = null;
		
		public StoreUserProfileToDB(CatfishService service, CatfishMessageObject msg) {
			mService = service;
			mMsg = msg;
		}
		
		@Override
		public void run() {
			// An empty or missing sender PIN or profile text is dropped without touching storage.
			if( (mMsg.senderpin == null) || (mMsg.senderpin.length() <= 0) ) {
				mMsg.recycle();
				return;
			}			
			if( (mMsg.message == null) || (mMsg.message.length() <= 0) ) {
				mMsg.recycle();
				return;
			}
			FriendListDataStorage fds
				= new FriendListDataStorage(mService);

			fds.updateFriendDataProfile(mMsg);
			mMsg.recycle();
		}
	}
	
	/**
	 * Lazily creates the single helper; later runs reuse it and its timestamps.
	 */
	private static EventHelper getEventHelperInstance() {
		if(mEventHelper == null) {
			mEventHelper = new EventHelper();
		}
		return mEventHelper;
	}
	
	public static class EventHelper {
		public interface OnEventCheck {
			public void tryFetchAllFriendData();
			public void tryFetchAllGroupData();
		}
		
		/**
		 * COUNT is not a real check. Its ordinal (2) sizes the timestamp and threshold arrays.
		 */
		public static enum CheckSequence {
			CHECK_10_MINUTE, //Friend List Null
			CHECK_4_MINUTE, //Group List Empty
			COUNT;
		}

		/**
		 * Start times are set at construction, so neither callback can fire until its full
		 * interval has passed after the helper is created.
		 */
		public EventHelper() {
			mLastSec = new long[CheckSequence.COUNT.ordinal()];
			mSecToCompare = new long[CheckSequence.COUNT.ordinal()];

			for(int i = 0; i < mLastSec.length; i++) {
				mLastSec[i] = System.currentTimeMillis();
			}
			
			// Thresholds are in seconds: 600 for the friend check and 240 for the group check.
			mSecToCompare[CheckSequence.CHECK_10_MINUTE.ordinal()] = 600l;
			mSecToCompare[CheckSequence.CHECK_4_MINUTE.ordinal()] = 240l;
		}
		
		public void setOnEventCheck(OnEventCheck event) {
			mOnEventCheck = event;
		}

		private OnEventCheck mOnEventCheck = null;
		private long[] mLastSec;
		private long[] mSecToCompare;
		
		/**
		 * mOnEventCheck must be set before this is called; run() does so every time.
		 */
		public void doCheckEvent() {
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			String currentTime = sdf.format(new Date());

			final long current = System.currentTimeMillis();
			Log.d(TAG, "doCheckEvent Uncomplete data:"+current + " " + currentTime);
			
			for(int i = 0; i < CheckSequence.COUNT.ordinal(); i++) {
				Time t = new Time();
				t.set(mLastSec[i]);
				Log.d(TAG, "Check time:"+i + ", " + t.format("%H:%M:%S"));
				
				// Elapsed milliseconds are converted to whole seconds. For example, 700,000 ms
				// gives 700, which exceeds 600 and fires the friend check; exactly 600 does not,
				// because the test is strict.
				long check = current - mLastSec[i]; check /= 1000;

				if(check > mSecToCompare[i]) {
					//if this time passed the check, then set new last time
					Log.d(TAG, "passed:"+i +", update seq");
					// Only the check that fires gets its timestamp reset, so an overdue check
					// keeps its old time.
					mLastSec[i] = current;
					
					// The break means the friend check wins when both are due. The group check's
					// timestamp is not reset, so it fires on the next call.
					if(i == CheckSequence.CHECK_10_MINUTE.ordinal()) {
						mOnEventCheck.tryFetchAllFriendData();
						break;
					} else if(i == CheckSequence.CHECK_4_MINUTE.ordinal()) {
						mOnEventCheck.tryFetchAllGroupData();
						break;
					}
				}//end if
			}//end for
		}//doCheckEvent()
	}//end EventHelper
}
