/*
 * Turns callbacks from the background service into deliveries to UI-side listeners. Database
 * results arrive in two forms: an already-built object under a string key, or raw Cursors that are
 * parsed here through CursorParser and then closed. transfromDBCursor and dispatchDBRequest build
 * typed results from a request operation and return them to the service. A delivery usually calls
 * onSuccess or onError on mCallback, then onData on whichever Callback subtype it is, while push
 * events become Signal calls on mBraderaInterface. Either listener field can be swapped at any
 * time through the setters, and one response type clears mCallback.
 */
package com.bradera.base;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.bradera.base.Callback.*;
import com.bradera.eventdialog.EventDialogModel;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.LinkPreview;
import com.bradera.model.Message;
import com.bradera.model.Notification;
import com.bradera.model.Update;
import com.bradera.model.User;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter from the service's ICatfishClientInterface events to two listeners. mCallback is a
 * single request callback, picked out by its Callback subtype at each event. mBraderaInterface
 * receives Signal events, some only when it implements a specific IBradera subinterface. Most
 * handlers ignore an event when mBradera is null or reports isFinish().
 */
public class ClientInterface implements ICatfishClientInterface {
	
	/**
	 * Log tag taken from the class's simple name. Every handler logs under it on entry, before any
	 * guard runs, so dropped events still show in the log.
	 */
	private static final String TAG = ClientInterface.class.getSimpleName();
    
    /**
     * Owner whose isFinish() gates most handlers. Once it reports finished, those handlers drop
     * the event. The cursor handlers still close their cursors first so the query resources are
     * released.
     */
    private Bradera mBradera = null; 
    /**
     * The one request callback for this instance. Handlers narrow it with instanceof before
     * passing data. setBraderaCallback can replace it, and the status-comment case of
     * onDatabaseResponse(Cursor) sets it to null.
     */
    private Callback mCallback = null;
    /**
     * Signal listener. Many handlers check its IBradera subinterface with instanceof, but some cast
     * it directly, so the listener must implement those subinterfaces.
     */
    private IBradera mBraderaInterface = null;

    /**
     * Leaves both listeners null. Until a setter attaches one, each handler that forwards to a
     * listener returns early or skips delivery, so events only reach the log.
     */
    public ClientInterface(Bradera bradera) {
    	mBradera = bradera;
    }
    
    /**
     * Used for one-off requests. Results go to callback, and no Signal listener is attached, so
     * push-style events such as new messages are not forwarded.
     */
    public ClientInterface(Bradera bradera, Callback callback) {
    	mBradera = bradera;
    	mCallback = callback;
    }

    /**
     * Used by signal listeners. mCallback stays null, so request results that need it are dropped,
     * and their cursors are still closed.
     */
    public ClientInterface(Bradera bradera, IBradera braderaInterface) {
        mBradera = bradera;
        mBraderaInterface = braderaInterface;
    }

    /**
     * Replaces the Signal listener in place. The next event is cast against the new object's
     * IBradera subinterfaces, so it must implement every subinterface that is cast without an
     * instanceof check.
     */
    public void setBraderaInterface(IBradera braderaInterface){
        mBraderaInterface = braderaInterface;
    }

    /**
     * Replaces the request callback in place. There is only one slot, so a late response to an
     * earlier request is delivered to whatever callback is installed when it arrives.
     */
    public void setBraderaCallback(com.bradera.base.Callback callback){
        mCallback = callback;
    }

	
	/**
	 * Only logs. It does not change what isFinish() reports, which comes from mBradera.
	 */
	@Override
	public void finish() {
		Log.d(TAG, " ---ClientInterface: finish --- ");
	}

	@Override
	public boolean isFinish() {
		Log.d(TAG, " ---ClientInterface: isFinish --- ");
		// Reports the owner's state and is not affected by finish() above. Most handlers in this
		// class use the same owner check as their guard.
		return mBradera.isFinish();
	}

	@Override
	public void onBCASTResponse() {
		Log.d(TAG, " ---ClientInterface: onBCASTResponse --- ");
		if(mBradera == null || mBradera.isFinish()) return;		

	}

	@Override
	public boolean onDataFileReceived(String dataname) {
		Log.d(TAG, " ---ClientInterface: onDataFileReceived --- ");
		// The result tells the service whether anyone was there to hear it. It is false when the
		// owner is gone or no listener is attached. It is true otherwise, even if the listener
		// lacks IBraderaNewMessage and is never called.
		if(mBradera == null || mBradera.isFinish()) return false;
		if(mBraderaInterface == null) return false;
		
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage){
			// The data name is wrapped in a User and sent as a CHAT_MESSAGE signal with message
			// type 0 and empty text, so listeners treat a received data file like a new chat
			// message.
			User user = new User(dataname); 
			((com.bradera.base.IBradera.IBraderaNewMessage)mBraderaInterface).onSignalEventNewMessage(Signal.CHAT_MESSAGE, user , 0, "");
		}
		return true;
	}
	
	@Override
	public Object dispatchDBRequest(CatfishService endpoint, com.bradera.service.CatfishUIBinder.DatabaseRequestOP reqOperation,int flag) {
        // Runs without the owner or callback guards, because the result is returned to the service
        // rather than delivered here.
        Log.d(TAG, " ---ClientInterface: dispatchDBRequest:" + reqOperation + "--- ");
		// Stays null for unsupported operations and for a failed delete. A null return therefore
		// means failure or nothing to do.
		List<Update> result=null;
		switch (reqOperation) {
		case GET_ALL_RECENTUPDATES:
			// A storage helper is created per call on the given service endpoint. Invalid recent
			// updates are deleted before the read, so the read runs after that cleanup.
			CatfishDataStorage ds=new CatfishDataStorage(endpoint);
			ds.deleteInvalidRecentUpdates();
            Cursor cursor = ds.getAllRecentUpdates();
            result = CursorParser.parseUpdates(cursor);
            // Closed only after parseUpdates has read it. The parsed list is independent of the
            // cursor, so it stays usable after the close.
            if (cursor != null ) {
                cursor.close();
            }
			break;
		case DELETE_ALL_RECENTUPDATES:
			CatfishDataStorage ds2=new CatfishDataStorage(endpoint);
			// A successful delete returns an empty list rather than null. The
			// DELETE_ALL_RECENTUPDATES_KEY case of onDatabaseResponse(Object) reports onError only
			// for null, so an empty list there means success.
			if(ds2.deleteAllRecentUpdates()==true){
				result = new ArrayList<Update>();
			}
			break;
		default:
			break;
		}
		
		return result;
	}

	@Override
	public Object transfromDBCursor(
			com.bradera.service.CatfishUIBinder.DatabaseRequestOP reqOperation,
			android.database.Cursor cursor,int flag) {
        // The cursor belongs to the caller: no path in this method closes it. The parsed objects
        // returned here are built from its rows.
        Log.d(TAG, " ---ClientInterface: transfromDBCursor(Cursor):" + reqOperation + "--- ");
        Object objresult = null;

        // Without a callback nothing is parsed, and null is returned for every operation. This
        // ties parsing to a request that is still listening.
        if (mCallback == null)  return objresult;

        switch(reqOperation) {
			// The active list uses the same no-media parser as the full list. Unlike
			// GET_ALL_FRIENDLIST, it is not passed to setFriendListHelper.
			case GET_ALL_ACTIVE_FRIENDLIST:
                objresult = CursorParser.parseUsersNoMedia(cursor);
				break;
			case GET_ALL_FRIENDLIST: {
                List<User> users = CursorParser.parseUsersNoMedia(cursor);
                // Side effect: the parsed full friend list is also stored through
                // Bradera.setFriendListHelper before it is returned.
                Bradera.setFriendListHelper(users);
				objresult = users;
				break;
            }
            // Official accounts have their own parser. The result is a user list like the friend
            // cases, so the FRIENDLIST response case can hand it to UserFetchOfficalsCallback.
            case GET_ALL_OFFICIALS:
                objresult = CursorParser.parseUsersOfficial(cursor);
                break;
            case GET_CONVERSATION:
                objresult = CursorParser.parseMessages(cursor);
                break;
            // Each of these operations turns its cursor into a message list with the same parser
            // as GET_CONVERSATION. Adding another message-returning operation only needs one more
            // case label here.
            case SEND_CONV_MESSAGE:
            case GET_POOL_DISCUSS:
            case CLEAR_CONFERENCE:
            case DOWNLOAD_CONFERENCE_DATA:
            case PROMOTE_FRIEND_IN_CONFERENCE:
            case SEND_POOL_RESPONSE:
            case UPDATEPOOLSTATUSTOSENT:
            case AFTERSENDLONGMESSAGE:
                objresult = CursorParser.parseMessages(cursor);
                break;
            // Returns one Group parsed from the cursor, not a list.
            case GET_SINGLE_TOPICS:
                objresult = CursorParser.parseGroup(cursor);
                break;
            // A liker is marked as a friend when its id equals the signed-in user's PIN or when
            // Bradera.matchFriendData finds a record for it. Other likers keep whatever isFriend
            // value the parser gave them. Example: likers [own PIN, known friend, stranger] leaves
            // only the first two marked.
            case GET_USER_LIKE_LIST: {
                List<User> users = CursorParser.parseStatusLikes(cursor);
                for (User user : users) {
                    if (user.getId().equals(CatfishService.getUserPIN())) {
                        user.setIsFriend(true);
                    } else if (Bradera.matchFriendData(user.getId()) != null) {
                        user.setIsFriend(true);
                    }
                }
                objresult = users;
                break;
            }
        // Event dialogs come back as the list that the GET_EVENT_DIALOG response case casts to
        // List<EventDialogModel>.
        case GET_EVENT_DIALOG:
            objresult = CursorParser.parseEventDialogs(cursor);
            break;
        // Only the friend lookup applies here; the signed-in user's own PIN is not checked.
        // Example: members [own PIN, known friend] marks only the friend, unless the own PIN is
        // also found by matchFriendData.
        case GET_CONFERENCE_MEMBER: {
            List<User> users = CursorParser.parseUsersNoMedia(cursor);
            for (User user : users) {
                if (Bradera.matchFriendData(user.getId()) != null) {
                    user.setIsFriend(true);
                }
            }
            objresult = users;
            break;
        }
            // Same marking rule as GET_USER_LIKE_LIST, including the own-PIN check, applied to
            // users parsed from a conference like list.
            case GET_POOL_LIKE_LIST: {
                List<User> users = CursorParser.parseUsersLikeConference(cursor);
                for (User user : users) {
                    if (user.getId().equals(CatfishService.getUserPIN())) {
                        user.setIsFriend(true);
                    } else if (Bradera.matchFriendData(user.getId()) != null) {
                        user.setIsFriend(true);
                    }
                }
                objresult = users;
                break;
            }
            // The own profile is read through the JSON parser instead of the no-media user parser
            // used for other profiles.
            case GET_MY_PROFILE:
                objresult = CursorParser.parseUserJson(cursor);
                break;
            // flag picks the parser. 0 returns a User, 1 returns the result of parseNicLink, and
            // any other value leaves the result null.
            case NIC_PROFILE:
                if (flag == 0) {
                    objresult = CursorParser.parseUserNoMedia(cursor);
                } else if (flag == 1) {
                    objresult = CursorParser.parseNicLink(cursor);
                }
                break;
            // Contacts waiting to be synced are parsed into the external-user list form.
            case GET_CONTACT_TO_SYNC:
                objresult = CursorParser.parseListUserExternal(cursor);
                break;
            case GET_LINK_PREVIEW_FROM_UPDATES_DATA:
                objresult = CursorParser.parseLinkPreviewData(cursor);
                break;
            // Any operation not listed returns null, the same as when no callback is set.
            default:
                break;
        }

        return objresult;
	}

	@Override
	public Object transfromDBCursor(
			com.bradera.service.CatfishUIBinder.DatabaseRequestOP reqOperation,
			android.database.Cursor cursor,
			android.database.Cursor cursor2,int flag,int flag2) {
        Log.d(TAG, " ---ClientInterface: transfromDBCursor(Cursor):" + reqOperation + "---");
		return null;
	}

	@Override
	public void onDatabaseResponse(String key, Object objresult, int flag) {
        // No owner check here, unlike the cursor variant. A response is delivered whenever
        // mCallback is set, even after the owner reports finished.
        Log.d(TAG, " ---ClientInterface: DatabaseResponse(Object):" + key + "---");
        if (mCallback == null) return;

        // Keys are matched with String.equals, so a key must match a case label exactly; any other
        // key is ignored without calling the callback.
        switch(key) {

            // A null list becomes onError. Otherwise onSuccess fires, and the list goes to
            // whichever of the three friend-list callback types mCallback is. Any other callback
            // type gets onSuccess alone.
            case "com.bradera.db.FRIENDLIST": {
                List<User> result = (List<User>) objresult;
                if (result == null) {
                    mCallback.onError();
                } else {
                    mCallback.onSuccess();
                    if (mCallback instanceof UserFetchFriendsCallback) {
                        UserFetchFriendsCallback callback = (UserFetchFriendsCallback) mCallback;
                        callback.onData((List<User>) objresult);
                    } else if (mCallback instanceof PrivateFetchActiveFriendsCallback) {
                        PrivateFetchActiveFriendsCallback callback = (PrivateFetchActiveFriendsCallback) mCallback;
                        callback.onData((List<User>) objresult);
                    } else if (mCallback instanceof UserFetchOfficalsCallback) {
                        UserFetchOfficalsCallback callback = (UserFetchOfficalsCallback) mCallback;
                        callback.onData((List<User>) objresult);
                    }
                }
                break;
            }
            // There is no null check here, unlike FRIENDLIST. onSuccess always fires, and whatever
            // object arrived is handed on as it is.
            case "com.bradera.db.GET_CONVERSATION": {
                List<Message> result = (List<Message>) objresult;
                this.mCallback.onSuccess();
                if (this.mCallback instanceof PrivateFetchMessagesCallback) {
                    PrivateFetchMessagesCallback callback = (PrivateFetchMessagesCallback) this.mCallback;
                    callback.onData((List<Message>) objresult);
                }
                break;
            }
            // The list is reversed in place before delivery, so the callback sees it in the
            // opposite order from the stored order. Example: [m3, m2, m1] arrives as [m1, m2, m3].
            // The cast argument is the same list object, already reversed.
            case "com.bradera.db.GET_CONVERSATION_WITHLIMIT": {
                List<Message> result = (List<Message>) objresult;
                Collections.reverse(result);
                mCallback.onSuccess();
                if (mCallback instanceof PrivateFetchMessagesCallback) {
                    PrivateFetchMessagesCallback callback = (PrivateFetchMessagesCallback) mCallback;
                    callback.onData((List<Message>) objresult);
                }
                break;
            }
            // The count arrives boxed as an Integer and is unboxed to an int before it is passed
            // on.
            case "com.bradera.db.GET_CONVERSATION_COUNT": {
                int result = (Integer) objresult;
                mCallback.onSuccess();
                if (mCallback instanceof PrivateFetchMessagesCountCallback) {
                    PrivateFetchMessagesCountCallback callback = (PrivateFetchMessagesCountCallback) mCallback;
                    callback.onData(result);
                }
                break;
            }
            // Reversed like GET_CONVERSATION_WITHLIMIT. After the callback, the Signal listener,
            // if attached, also gets GROUP_MESSAGE_WITH_LIMIT, so both listeners hear of the same
            // result in that order.
            case "com.bradera.pool.db.DISCUSSWITHLIMIT": {
                List<Message> result = (List<Message>) objresult;
                Collections.reverse(result);
                mCallback.onSuccess();
                if (mCallback instanceof FetchGroupMessagesWithLimitCallback) {
                    FetchGroupMessagesWithLimitCallback callback = (FetchGroupMessagesWithLimitCallback) mCallback;
                    callback.onData((List<Message>) objresult);
                }
                Log.d(TAG, "on signal prepare");
                if (mBraderaInterface != null) {
                    Log.d(TAG, "on signal");
                    mBraderaInterface.onSignalEvent(Signal.GROUP_MESSAGE_WITH_LIMIT);
                }
                break;
            }
            // Not reversed. The callback gets the list first, then the Signal listener gets
            // GROUP_MESSAGE.
            case "com.bradera.pool.db.DISCUSS": {
                Log.d(TAG, "GET_DISCUSS_MESSAGE_CONVERSATION_KEY");
                List<Message> result = (List<Message>) objresult;
                this.mCallback.onSuccess();
                if (this.mCallback instanceof FetchGroupMessagesCallback) {
                    FetchGroupMessagesCallback callback = (FetchGroupMessagesCallback) this.mCallback;
                    callback.onData((List<Message>) objresult);
                }
                Log.d(TAG, "GET_DISCUSS_MESSAGE_CONVERSATION_KEY: on signal prepare");
                if (mBraderaInterface != null) {
                    Log.d(TAG, "GET_DISCUSS_MESSAGE_CONVERSATION_KEY: on signal");
                    mBraderaInterface.onSignalEvent(Signal.GROUP_MESSAGE);
                }
                break;
            }
            // The friend profile goes through onDataFriend on a NicProfileCallback or an
            // AddFriendCallback. Both checks run, so a callback implementing both receives the
            // user twice.
            case "com.bradera.db.GET_NIC_PROFILE": {
                User user = (User) objresult;
                mCallback.onSuccess();
                if (mCallback instanceof NicProfileCallback) {
                    ((NicProfileCallback) mCallback).onDataFriend(user);
                }
                if (mCallback instanceof AddFriendCallback) {
                    ((AddFriendCallback) mCallback).onDataFriend(user);
                } else {
                    mCallback.onSuccess();
                }
                break;
            }
            // A cached profile of someone who is not a friend goes to onDataNotFriendCache. Other
            // callback types get only onSuccess.
            case "com.bradera.db.GET_NIC_CACHE": {
                User user = (User) objresult;
                mCallback.onSuccess();
                if (mCallback instanceof NicProfileCallback) {
                    ((NicProfileCallback) mCallback).onDataNotFriendCache(user);
                }
                break;
            }
            // The liker list built by GET_USER_LIKE_LIST, with friends already marked, goes to a
            // status-like callback.
            case "com.bradera.db.USER_LIKE_LIST": {
                List<User> result = (List<User>) objresult;
                mCallback.onSuccess();
                if (mCallback instanceof UserFetchStatusLike) {
                    UserFetchStatusLike callback = (UserFetchStatusLike) mCallback;
                    Log.d(TAG, "get who like data");
                    callback.onData((List<User>) objresult);
                }
                break;
            }
            // Object form of the conference member list, with friends marked by transfromDBCursor.
            // The cursor form of the same key in onDatabaseResponse(Cursor) parses and marks the
            // members itself.
            case "com.bradera.pool.db.CONFERENCE_MEMBER": {
                List<User> result = (List<User>) objresult;
                mCallback.onSuccess();
                if (mCallback instanceof UserFetchGroupMembersCallback) {
                    UserFetchGroupMembersCallback callback = (UserFetchGroupMembersCallback) mCallback;
                    callback.onData((List<User>) objresult);
                }
                break;
            }
            // Likes on a group message are delivered as the user list built by GET_POOL_LIKE_LIST.
            case "com.bradera.pool.db.POOL_LIKE_LIST": {
                List<User> result = (List<User>) objresult;
                mCallback.onSuccess();
                if (mCallback instanceof FetchGroupMessageLikesCallback) {
                    FetchGroupMessageLikesCallback callback = (FetchGroupMessageLikesCallback) mCallback;
                    callback.onData((List<User>) objresult);
                }
                break;
            }
            // The break after the closing brace still belongs to this case, so control does not
            // fall into the next label.
            case "com.bradera.db.USER_PROFILE":{
                mCallback.onSuccess();
                if (mCallback instanceof UserFetchProfileCallback) {
                    Log.d(TAG, "Get User Profile-Callback UserFetchProfileCallback");
                    UserFetchProfileCallback callback = (UserFetchProfileCallback) mCallback;
                    callback.onData((User) objresult);
                }
            }
                break;
            // null means the read failed and becomes onError. A list, even an empty one, is
            // success and is passed to a recent-news callback.
            case "com.bradera.db.GET_ALL_RECENTUPDATES_KEY":{
                List<Update> result = (List<Update>) objresult;
                if (result == null) {
                    mCallback.onError();
                } else {
                    mCallback.onSuccess();
                    if (mCallback instanceof UpdatesFetchRecentNews) {
                        UpdatesFetchRecentNews callback = (UpdatesFetchRecentNews) mCallback;
                        callback.onData((List<Update>) objresult);
                    }
                }
            }
                break;
            // Only success or failure is reported. dispatchDBRequest returns null for a failed
            // delete and an empty list for a successful one, so only null leads to onError.
            case "com.bradera.db.DELETE_ALL_RECENTUPDATES_KEY": {
                List<Update> result = (List<Update>) objresult;
                if (result == null) {
                    mCallback.onError();
                } else {
                    mCallback.onSuccess();
                }
                break;
            }
            // onSuccess fires only inside the type check. A callback of another type gets neither
            // onSuccess nor onError for this key.
            case "com.bradera.db.LINK_PREVIEW_DATA": {
                LinkPreview objLink = (LinkPreview) objresult;
                if (this.mCallback instanceof FetchLinkPreviewCallback) {
                    this.mCallback.onSuccess();
                    FetchLinkPreviewCallback callback = (FetchLinkPreviewCallback) this.mCallback;
                    callback.onData(objLink);
                }
                break;
            }
            // The group's own id is passed as the second argument. A callback that is not a
            // FetchGroupCallback is told onError instead, so a mismatched request still ends.
            case "com.bradera.db.GET_GROUP_KEY": {
                Group objGroup = (Group) objresult;
                Log.d(TAG, "~~~ GET_GROUP_KEY:" + objGroup.getName() + " " + objGroup.getType());
                if (mCallback instanceof FetchGroupCallback) {
                    mCallback.onSuccess();
                    FetchGroupCallback callback = (FetchGroupCallback) mCallback;
                    callback.onData((Group) objresult, objGroup.getGroupID());
                } else {
                    mCallback.onError();
                }
                break;
            }
            // onSuccess is sent first for any callback type. The list is passed on only when
            // mCallback is a FetchSyncCallback and the object really is a List; otherwise nothing
            // more happens.
            case "com.bradera.db.GET_EXTERNAL_CONTACT": {
                this.mCallback.onSuccess();
                Log.d(TAG, "~~~Client Interface done ~~~");
                if (this.mCallback instanceof FetchSyncCallback) {
                    if (objresult instanceof List) {
                        List listEx = (List) objresult;
                        FetchSyncCallback callback = (FetchSyncCallback) this.mCallback;
                        callback.onData(listEx);
                    }
                }
                break;
            }
            // Like GET_GROUP_KEY, a callback of the wrong type gets onError rather than being left
            // waiting.
            case "com.bradera.db.GET_EVENT_DIALOG": {
                List<EventDialogModel> result2 = (List<EventDialogModel>) objresult;
                if (mCallback instanceof FetchEventDialogCallback) {
                    mCallback.onSuccess();
                    FetchEventDialogCallback callback = (FetchEventDialogCallback) mCallback;
                    callback.onData(result2);
                } else {
                    mCallback.onError();
                }
                break;
            }
            default:
                break;
            }
		}

	@Override
	public void onHasNewPoolDiscuss(String topicKey) {
        Log.d(TAG, " ---ClientInterface: onHasNewPoolDiscuss: topic_key ---");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		// New group messages go only to listeners that implement IBraderaNewMessageGroup.
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessageGroup){
			((com.bradera.base.IBradera.IBraderaNewMessageGroup)mBraderaInterface).onSignalEventNewMessageGroup(Signal.GROUP_MESSAGE, topicKey);
		}
	}

	@Override
	public void onHasPoolDiscusUpdate() {
        // No owner check: the GROUP_MESSAGE signal is sent whenever a listener is attached, even
        // after the owner reports finished.
        Log.d(TAG, " ---ClientInterface: onHasPoolDiscusUpdate---");
        if (mBraderaInterface != null) {
            Log.d(TAG, "on signal");
            mBraderaInterface.onSignalEvent(Signal.GROUP_MESSAGE);
        }
	}

	@Override
	public void onDatabaseResponse(String key, android.database.Cursor cursor, int flag) {
        Log.d(TAG, " ---ClientInterface: onDatabaseResponse(Cursor)[" + key + "] ---  " + mBradera.isFinish());
		
        // When the owning Bradera is gone, the cursor is still closed so the query's resources are
        // released.
        if(mBradera == null || mBradera.isFinish()) {
        	if (cursor != null ) { cursor.close(); }
        	return;
        }
		
		// Every case returns early when mCallback is null, closing the cursor first. Cases that
		// deliver break out to the single close at the end. Parsers read the cursor before their
		// onData call, so callbacks receive lists and never hold the open cursor.
		switch(key) {
			// For this key the cursor is not parsed; only onSuccess is sent, and the cursor is
			// closed at the end.
			case "com.bradera.db.GET_CONVERSATION":
				if (this.mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				this.mCallback.onSuccess();
				break;
			// Two keys share one body: neither cursor is read, and only onSuccess is reported.
			case "com.bradera.db_ADDFRIEND":
            case "com.bradera.db.ADMIN_STATUS":
				if (this.mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				this.mCallback.onSuccess();
				break;
            // onSuccess comes before parsing, so a blacklist callback is told of success before it
            // receives the parsed users.
            case "com.bradera.db.GET_BLACKLISTNIC":
                if (this.mCallback == null) {
                    if (cursor != null) cursor.close();
                    return;
                }
                this.mCallback.onSuccess();
                if (this.mCallback instanceof UserFetchBlackListCallback) {
                    UserFetchBlackListCallback callback = (UserFetchBlackListCallback) this.mCallback;
                    callback.onData(CursorParser.parseUsersBlack(cursor));
                }
                break;
			// Uses the same request parser as PENDINGREQLIST, so both keys deliver the same user
			// list shape.
			case "com.bradera.db.DELETE_PENDINGREQ":
				if (this.mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				this.mCallback.onSuccess();
                if (this.mCallback instanceof UserDeletePendingRequestCallback) {
                    UserDeletePendingRequestCallback callback = (UserDeletePendingRequestCallback) this.mCallback;
                    callback.onData(CursorParser.parseUsersReq(cursor));
                }
                break;
			// A friend-request callback gets the parsed users. An AcceptFriendCallback gets only
			// the cursor's row count; for example, 3 remaining rows are delivered as 3.
			case "com.bradera.db.FRIENDREQLIST":
				if (this.mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				this.mCallback.onSuccess();
                if (this.mCallback instanceof UserFetchFriendsRequestCallback) {
                    UserFetchFriendsRequestCallback callback = (UserFetchFriendsRequestCallback) this.mCallback;
                    callback.onData(CursorParser.parseUsersReceiveReq(cursor));
                } else if (this.mCallback instanceof AcceptFriendCallback) {
                    AcceptFriendCallback callback = (AcceptFriendCallback) this.mCallback;
                    callback.onData(cursor.getCount());
                }
                break;
			// Topics are parsed into a group list for UserFetchGroupsCallback.
			case "com.bradera.pool.db.TOPIC":
                if (mCallback == null) {
                    if (cursor != null) cursor.close();
                    return;
                }
                mCallback.onSuccess();
                if (mCallback instanceof UserFetchGroupsCallback) {
                    UserFetchGroupsCallback callback = (UserFetchGroupsCallback) mCallback;
                    callback.onData(CursorParser.parseGroups(cursor));
                }
                break;
			// Members are parsed and marked as friends before onSuccess, using only
			// Bradera.matchFriendData. The signed-in user's own PIN is not treated as a friend
			// here.
			case "com.bradera.pool.db.CONFERENCE_MEMBER": {
                if (mCallback == null) {
                    if (cursor != null) cursor.close();
                    return;
                }
                List<User> members = CursorParser.parseUsersNoMedia(cursor);
                for (User member : members) {
                    if (Bradera.matchFriendData(member.getId()) != null) {
                        member.setIsFriend(true);
                    }
                }
                mCallback.onSuccess();
                if (mCallback instanceof UserFetchGroupMembersCallback) {
                    UserFetchGroupMembersCallback callback = (UserFetchGroupMembersCallback) mCallback;
                    callback.onData(members);
                }
                break;
            }
			// Both category keys use parseCategories, but each goes to a different callback type:
			// FetchCategoryCallback here, FetchUserCategoriesCallback for USER_CATEGORIES.
			case "com.bradera.db.GROUP_CONTACT_LIST":
                if (mCallback == null) {
                    if (cursor != null) cursor.close();
                    return;
                }
                mCallback.onSuccess();
                if (mCallback instanceof FetchCategoryCallback) {
                    FetchCategoryCallback callback = (FetchCategoryCallback) mCallback;
                    Log.d(TAG, "get category data");
                    callback.onData(CursorParser.parseCategories(cursor));
                }
                break;
			case "com.bradera.db.USER_CATEGORIES":
				if (this.mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				this.mCallback.onSuccess();
                if (this.mCallback instanceof FetchUserCategoriesCallback) {
                    FetchUserCategoriesCallback callback = (FetchUserCategoriesCallback) this.mCallback;
                    Log.d(TAG, "get category data");
                    callback.onData(CursorParser.parseCategories(cursor));
                }
                break;
			// All contacts are parsed with the full parser, not the no-media one used for friend
			// lists.
			case "com.bradera.db.GET_ALL_CONTACTS_KEY":
				if (this.mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				this.mCallback.onSuccess();
                if (this.mCallback instanceof UserFetchContactListCallback) {
                    Log.d(TAG, "parse contacts cursor : " + cursor.getCount());
                    UserFetchContactListCallback callback = (UserFetchContactListCallback) this.mCallback;
                    callback.onData(CursorParser.parseUsers(cursor));
                }
                break;
			// After this case delivers, mCallback is set to null. Later responses of any kind on
			// this instance are dropped until setBraderaCallback installs a new callback.
			case "com.bradera.db.GET_STATCOMM_CONVERSATION_KEY":
				if (mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				mCallback.onSuccess();
				Log.d(TAG, "request status comment" + cursor.getCount());
				if (mCallback instanceof FetchStatusComment) {
					FetchStatusComment callback = (FetchStatusComment) mCallback;
					callback.onData(CursorParser.parseStatusComments(cursor));
				}
				// the status comment callback is delivered only once
				mCallback = null;
				break;
			// The count comes in flag, not from the cursor. The cursor is never read here and is
			// only closed at the end.
			case "com.bradera.pool.db.DISCUSSCOUNT":
				if (mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				Log.d(TAG, "GET_DISCUSS_MESSAGE_CONVERSATION_COUNT:" + flag);
				this.mCallback.onSuccess();
                if (this.mCallback instanceof GroupMessageCountCallback) {
                    GroupMessageCountCallback callback = (GroupMessageCountCallback) this.mCallback;
                    callback.onData(flag);
                }
                break;
			// Outgoing pending requests use the same parser as DELETE_PENDINGREQ.
			case "com.bradera.db.PENDINGREQLIST":
				if (mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				mCallback.onSuccess();
                if (mCallback instanceof UserFetchPendingRequestCallback) {
                    UserFetchPendingRequestCallback callback = (UserFetchPendingRequestCallback) mCallback;
                    callback.onData(CursorParser.parseUsersReq(cursor));
                }
                break;
			// The uploaded fizzlink list goes to a FizzlinkUploadedList callback.
			case "com.bradera.db.ALL_UPLOADED_FIZZLINK":
				if (mCallback == null) {
					if (cursor != null) cursor.close();
					return;
				}
				mCallback.onSuccess();
                if (mCallback instanceof FizzlinkUploadedList) {
                    FizzlinkUploadedList callback = (FizzlinkUploadedList) mCallback;
                    Log.d(TAG, "get fizzlink data");
                    callback.onData(CursorParser.parseFizzlinks(cursor));
                }
                break;
			// An empty cursor yields a new Fizzlink marked with setNoData(true) instead of a
			// parsed detail, so the callback gets an object in both cases and can check the flag.
			case "com.bradera.db.GET_SLINKCHACE":
				if (mCallback ==null){
					if (cursor != null) cursor.close();
					return;
				}
				mCallback.onSuccess();
                if (mCallback instanceof FizzlinkDownloadDetails) {
                    FizzlinkDownloadDetails callback = (FizzlinkDownloadDetails) mCallback;
                    Log.d(TAG, "cursor:" + cursor.getCount());
                    if (cursor.getCount() <= 0) {
                        Fizzlink fizz = new Fizzlink();
                        fizz.setNoData(true);
                        callback.onData(fizz);
                    } else {
                        callback.onData(CursorParser.parseFizzlinkDetail(cursor));
                    }
                }
                break;

			default:
				break;
		}

		// The one close for every case that breaks, including keys that match no case.
		if(cursor != null ) {
            cursor.close();
        }
	}

	@Override
	public void onDatabaseResponseDouble(String key,android.database.Cursor groupCursor, android.database.Cursor friendCursor, int flag, int flag2) {
        // Both cursors are owned here and closed on every path: the owner guard, the
        // missing-callback returns and the end of the method each close them.
        Log.d(TAG, " ---ClientInterface: onDatabaseResponseDouble(Cursor):" + key + "--- ");

        if(mBradera == null || mBradera.isFinish()) {
            if (groupCursor != null ) { groupCursor.close(); }
            if (friendCursor != null ) { friendCursor.close(); }
        	return;
        }
		
		switch(key) {
			// Friend requests come from friendCursor and group invitations from groupCursor. They
			// are merged into one notification list with friends first, then groups. Example: 2
			// requests and 1 invitation give 3 items, ordered friend, friend, group.
			case "com.bradera.db.NOTIFICATIONLIST":
				if (mCallback == null) {
					if (groupCursor != null) groupCursor.close();
					if (friendCursor != null) friendCursor.close();
					return;
				}
				mCallback.onSuccess();
				if (mCallback instanceof FetchNotificationCallback) {
					FetchNotificationCallback callback = (FetchNotificationCallback) mCallback;
					List<User> friends = CursorParser.parseUsersReceiveReq(friendCursor);
					List<Group> groups = CursorParser.parseGroups(groupCursor);
					Log.d(TAG, "friendscount:" + friends.size() + " groupcount:" + groups.size());

					List<Notification> result = new ArrayList<Notification>();

					for (User user : friends) {
						// Each friend item carries the user's status under the key status, plus
						// its nic name.
						Notification item = new Notification(user.getId(), user.getName(), Constant.FriendsType.FRIEND);
						Map<String, String> param = new HashMap<String, String>();
						param.put("status", user.getStatus());
						item.setParams(param);
						item.setNicName(user.getNicName());
						result.add(item);
					}

					for (Group group : groups) {
						Notification item = new Notification(group.getGroupID(), group.getName(), Constant.FriendsType.GROUP);
						Map<String, String> param = new HashMap<String, String>();
						String invitor = group.getInvitor();
						// The invitor entry is added only when it is non-empty, so a group item
						// can have an empty parameter map, but never a null one.
						if (invitor != null && !invitor.isEmpty()) {
							param.put("invitor", group.getInvitor());
						}
						item.setParams(param);
						result.add(item);
					}

					callback.onData(result);
				}
				break;
			// Keeps the users from friendCursor whose id also appears in groupCursor, in
			// friendCursor's order. The inner break stops at the first match, so each user is
			// added at most once. Example: all [a, b, c] and group [c, a] give [a, c].
			case "com.bradera.db.CHILD_GROUP_CONTACT_LIST":
				if (mCallback == null) {
					if (groupCursor != null) groupCursor.close();
					if (friendCursor != null) friendCursor.close();
					return;
				}
				mCallback.onSuccess();
                if (mCallback instanceof FetchUserCategoryCallback) {
                    FetchUserCategoryCallback callback = (FetchUserCategoryCallback) mCallback;
                    Log.d(TAG, "get category friends data count = " + groupCursor.getCount());
                    List<User> allUser = CursorParser.parseUsersCategory(friendCursor);
                    List<User> groupUser = CursorParser.parseUsersNoMedia(groupCursor);

                    List<User> resultUser = new ArrayList<User>();
                    for (User user : allUser) {
                        for (User userGroup : groupUser) {
                            // compareTo returning 0 means the two id strings are equal.
                            if (userGroup.getId().compareTo(user.getId()) == 0) {
                                resultUser.add(user);
                                Log.d(TAG, "name:" + user.getName());
                                break;
                            }
                        }
                    }
                    callback.onData(resultUser);
                }

                break;
			default:
				break;
		}

		// Closed after both lists have been built, so the parsers and the matching loop above
		// never see a closed cursor.
		if(groupCursor != null ) {groupCursor.close();}
		if(friendCursor != null ) {friendCursor.close();}
		
	}

	@Override
	public void onDatabaseRecordResponse(String key,android.database.Cursor cursor, String idData, int flag) {
        Log.d(TAG, " ---ClientInterface: onDatabaseRecordResponse(Cursor):" + key + " " + idData + "--- ");

		// No owner check; only mCallback decides whether this response is handled.
		if (mCallback == null) {
			if(cursor != null) cursor.close();
			return;
		}

		// A null cursor is reported as onError for any key, before the key is looked at.
		if(cursor == null ){
			mCallback.onError();
			return;
		}
		
		switch(key) {
			// A single group is parsed from the cursor, and idData is passed through beside it. A
			// callback of the wrong type gets onError.
			case "com.bradera.db.GET_GROUP_KEY": {
                if (mCallback instanceof FetchGroupCallback) {
                    FetchGroupCallback callback = (FetchGroupCallback) mCallback;
                    callback.onData(CursorParser.parseGroup(cursor), idData);
                } else {
                    mCallback.onError();
                }
                // Each handled key closes the cursor and returns here, so the trailing close and
                // onError below run only for unknown keys.
                cursor.close();
                return;
            }
            // The single friend record is parsed without media, and idData is passed with it. A
            // callback of the wrong type is logged and gets onError.
            case "com.bradera.db.GET_FRIEND_KEY": {
                if (mCallback instanceof FetchFriendCallback) {
                    Log.d(TAG, " ---ClientInterface: onDatabaseRecordResponse: Invoke callback --- ");
                    FetchFriendCallback callback = (FetchFriendCallback) this.mCallback;
                    callback.onData(CursorParser.parseUserNoMedia(cursor), idData);
                } else {
                    Log.e(TAG, "Invalid Callback: Callback.FetchFriendCallback expected");
                    mCallback.onError();
                }
                cursor.close();
                return;
            }
			default:
				break;
		}
		
		// An unknown key is reported as an error after the cursor is closed.
		cursor.close();
		mCallback.onError();
	}
	
	@Override
	public void onDeletedByFriend(String userid) {
		Log.d(TAG, " ---ClientInterface: onDeletedByFriend --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onDeliveryStatusUpdate(int msgid) {
		// msgid is not passed on. The listener gets CHAT_DELIVERY_UPDATE with a User built from an
		// empty string, message type 0 and empty text.
		Log.d(TAG, " ---ClientInterface: onDeliveryStatusUpdate --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage){
			User user = new User("");
			((com.bradera.base.IBradera.IBraderaNewMessage)mBraderaInterface).onSignalEventNewMessage(Signal.CHAT_DELIVERY_UPDATE, user , 0, "");
		}
		
	}

	@Override
	public void onDeviceIdNPinRegistered(boolean registered) {
		// The registered argument is not read; the signal depends on the service's registration
		// state. NEW_REGISTER sends ACCOUNT_REGISTERED. RESTORE_REGISTER sends ACCOUNT_RESTORED
		// only once the owner's own state is COMPLETE. Any other state sends nothing.
		Log.d(TAG, " ---ClientInterface: onDeviceIdNPinRegistered --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		if(CatfishService.getRegistrationState()== CatfishService.RegistrationState.NEW_REGISTER)
			mBraderaInterface.onSignalEvent(Signal.ACCOUNT_REGISTERED);
		
		if(CatfishService.getRegistrationState() == CatfishService.RegistrationState.RESTORE_REGISTER) {
            if (mBradera.getRegistrationState() == Constant.RegistrationState.COMPLETE) {
                mBraderaInterface.onSignalEvent(Signal.ACCOUNT_RESTORED);
            }
		}
		
	}

	@Override
	public void onFizzlinkThumbReady(String fizzlink, String thumb) {
		Log.d(TAG, " ---ClientInterface: onFizzlinkThumbReady --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onFriendIsTyping(String userpin, boolean istyping) {
        Log.d(TAG, " ---ClientInterface: onFriendIsTyping --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		// The typing flag rides on a User built from the pin, and is sent as CHAT_TYPING with type
		// 0 and empty text.
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage){
			User user = new User(userpin); 
			user.setIsTyping(istyping);
			((com.bradera.base.IBradera.IBraderaNewMessage)mBraderaInterface).onSignalEventNewMessage(Signal.CHAT_TYPING, user , 0, "");
		}
		
	}

	@Override
	public void onFriendProfileUpdate(String userpin, String name, String status, long statusid, boolean changestatus) {
		Log.d(TAG, " ---ClientInterface: onFriendProfileUpdate:" + userpin + "," + name + "," + status+ ", "+statusid + "--- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		// A null name or status is not copied onto the User. statusid is always copied, and
		// changestatus is not forwarded at all.
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage){
			User user = new User(userpin);
			if (name != null) {
				user.setName(name);
			}
			if(status != null) {
				user.setStatus(status);
			}
			user.setStatusSequence(statusid);
			((com.bradera.base.IBradera.IBraderaNewMessage)mBraderaInterface).onSignalEventNewMessage(Signal.FRIEND_PROFILE_UPDATE, user , 0, "");
		}
		
	}
	
	@Override
	public void onMainViewFriendProfileUpdate(String userpin, String name,	String status, long statusid, boolean changestatus) {
        // Builds the User the same way as onFriendProfileUpdate and differs only in the signal,
        // FRIEND_PROFILE_UPDATE_MAINVIEW, so a listener can tell the two sources apart.
        Log.d(TAG, " ---ClientInterface: onMainViewFriendProfileUpdate:" + userpin + "," + name + "," + status+ ", "+statusid + "--- ");

		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage){
			User user = new User(userpin); 
			if (name != null) {
				user.setName(name);
			}
			if (status != null) {
				user.setStatus(status);
			}
			
			user.setStatusSequence(statusid);
			((com.bradera.base.IBradera.IBraderaNewMessage)mBraderaInterface).onSignalEventNewMessage(Signal.FRIEND_PROFILE_UPDATE_MAINVIEW, user , 0, "");
		}
	}

	@Override
	public void onFriendUpdateStatus() {
        Log.d(TAG, " ---ClientInterface: onFriendUpdateStatus --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onGetFriendAlias(String userpin, String alias) {
        Log.d(TAG, " ---ClientInterface: onGetFriendAlias --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onGetSlinkInfoResult(String name, String title, int parts,
			String[] parttitle) {
        Log.d(TAG, " ---ClientInterface: onGetSlinkInfoResult --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		if(mCallback == null) return;
		// Only an all-empty result is a failure: both strings null, zero parts and no part titles.
		// Any one value present counts as success. For example, a non-null title with zero parts
		// still reaches FizzlinkInfo.
		if(name == null && title == null && parts == 0 && parttitle ==null){
			this.mCallback.onError();
		} else {
			this.mCallback.onSuccess();
			if (this.mCallback instanceof FizzlinkInfo) {
				FizzlinkInfo callback = (FizzlinkInfo) this.mCallback;
				callback.onData(name, title, parts, parttitle);
			}
		}
		
	}

	@Override
	public void onGetThemeList(String[][] arg0) {
        Log.d(TAG, " ---ClientInterface: onGetThemeList --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onGetUserProfileResult(boolean result, String userpin, String stat, String status) {
        Log.d(TAG, " ---ClientInterface: onGetUserProfileResult --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public boolean onHasCommentOnStatus() {
        // Returns true only when the STATUS_COMMENT_MESSAGE signal was actually sent, which needs
        // a live owner and an attached listener.
        boolean result = false;
        Log.d(TAG, " ---ClientInterface: onHasCommentOnStatus --- ");
        if (mBradera == null || mBradera.isFinish()) {
            Log.d(TAG, " ---ClientInterface: onHasCommentOnStatus mBradera null or mBradera finish --- ");
        } else{
            if (mBraderaInterface == null) {
                Log.d(TAG, " ---ClientInterface: onHasCommentOnStatus mBraderaInterface null --- ");
            } else {
                mBraderaInterface.onSignalEvent(Signal.STATUS_COMMENT_MESSAGE);
                result = true;
            }
        }

        return result;
	}
	
	@Override
	public void onHasFriendUserActivityUpdate() {
        Log.d(TAG, " ---ClientInterface: onHasFriendUserActivityUpdate --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onHasLastTimeStamp(Cursor cursor) {
        Log.d(TAG, " ---ClientInterface: onHasLastTimeStamp --- ");
		if(mBradera == null || mBradera.isFinish()) {
			if(cursor != null) {cursor.close();}
			return;
		}
	}

	@Override
	public void onHasNewFriend() {
        Log.d(TAG, " ---ClientInterface: onHasNewFriend --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	/**
	 * Returns true whenever a listener is attached, even if it does not implement
	 * IBraderaNewMessage and so gets nothing.
	 */
	@Override
	public boolean onHasNewMessage(String dataname, int msgtype, String message) {
        boolean result = false;
        Log.d(TAG, " ---ClientInterface: onHasNewMessage: " + dataname + " " + msgtype + " " + message + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mBraderaInterface == null) {

            } else {
                if (mBraderaInterface instanceof IBradera.IBraderaNewMessage) {
                    Log.d(TAG, " ---ClientInterface: onHasNewMessage OK");
                    // The sender name, message type and text are passed through unchanged, unlike
                    // onDataFileReceived, which sends type 0 and empty text.
                    User user = new User(dataname);
                    ((IBradera.IBraderaNewMessage) mBraderaInterface).onSignalEventNewMessage(Signal.CHAT_MESSAGE, user, msgtype, message);
                }
                result = true;
            }
        }
        return result;
	}

	@Override
	public void onHasObjectMessage(String arg0) {
        Log.d(TAG, " ---ClientInterface: onHasObjectMessage --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onHasProgressUploadDownNUpload(Map<String, Integer> uploadProgress, Map<String, Integer> downloadProgress) {
        // No owner guard here. The progress maps go to the listener through each progress
        // interface it implements, then to the callback after onSuccess. One update can therefore
        // reach up to three receivers.
        Log.d(TAG, " ---ClientInterface: onHasProgressUploadDownNUpload --- ");

        if (mBraderaInterface != null) {
            if (mBraderaInterface instanceof IBradera.IBraderaUpdateProgress) {
                ((IBradera.IBraderaUpdateProgress) mBraderaInterface).onSignalUpdateProgress(Signal.CHAT_PROGRESS_UPDATE, uploadProgress, downloadProgress);
            }
            if (mBraderaInterface instanceof IBradera.IBraderaUploadDownloadProgress) {
                ((IBradera.IBraderaUploadDownloadProgress) mBraderaInterface).onHasProgressUploadDownNUpload(uploadProgress, downloadProgress);
            }
        }

        if (mCallback != null) {
            mCallback.onSuccess();
            if (mCallback instanceof ProgressUploadDownload) {
                ProgressUploadDownload callback = (ProgressUploadDownload) mCallback;
                callback.onHasProgressUploadDownNUpload(uploadProgress, downloadProgress);
            }
        }
		
	}

	@Override
	public boolean onHasResponseNetralOnStatus() {
        // Sends the same STATUS_COMMENT_MESSAGE as onHasCommentOnStatus, so listeners cannot tell
        // the two events apart by signal.
        boolean result = false;
        Log.d(TAG, " ---ClientInterface: onHasResponseNetralOnStatus --- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mBraderaInterface == null) {

            } else {
                mBraderaInterface.onSignalEvent(Signal.STATUS_COMMENT_MESSAGE);
                result = true;
            }
        }

        return result;
	}

	@Override
	public boolean onHasResponseOnStatus() {
        // Same shape as the neutral-response handler, but sends STATUS_COMMENT_RESPONSE instead.
        boolean result = false;
        Log.d(TAG, " ---ClientInterface: onHasResponseOnStatus --- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mBraderaInterface == null) {

            } else {
                mBraderaInterface.onSignalEvent(Signal.STATUS_COMMENT_RESPONSE);
                result = true;
            }
        }

        return result;
	}

	@Override
	public boolean onImageFileReceived() {
        Log.d(TAG, " ---ClientInterface: onImageFileReceived --- ");
		if (mBradera == null || mBradera.isFinish()) {
			
		} else {
			
		}
		return false;
	}

	@Override
	public void onIsMute(boolean isMute) {
		Log.d(TAG, " ---ClientInterface: onIsMute --- :" + isMute);
		// Any callback gets onSuccess. Only an IsGroupMute callback also receives the mute flag.
		if(mBradera == null || mBradera.isFinish()){
            Log.d(TAG, " ---onIsMute mcatfiz finish or null--- ");
        } else if (mCallback != null) {
            mCallback.onSuccess();
            if (mCallback instanceof IsGroupMute) {
                Log.d(TAG, " ---onIsMute set callback--- ");
                IsGroupMute callback = (IsGroupMute) mCallback;
                callback.onGroupMute(isMute);
            }
        }

	}

	@Override
	public void onMusicFileReceived() {
        Log.d(TAG, " ---ClientInterface: onMusicFileReceived --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onNewFriendAdded() {
        Log.d(TAG, " ---ClientInterface: onNewFriendAdded --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onNewFriendRequest() {
        Log.d(TAG, " ---ClientInterface: onNewFriendRequest --- ");
		if(mBradera == null || mBradera.isFinish()) return;
        // Sends USER_FRIEND_REQUEST to any attached listener; no IBradera subinterface is
        // required.
        if (mBraderaInterface == null) return;

        mBraderaInterface.onSignalEvent(Signal.USER_FRIEND_REQUEST);
		
	}

	@Override
	public void onNewGroupInvitation() {
        Log.d(TAG, " ---ClientInterface: onNewGroupInvitation --- ");
		if(mBradera == null || mBradera.isFinish()) return;
        // Sends GROUP_NEW_INVITATION to any attached listener; no IBradera subinterface is
        // required.
        if (mBraderaInterface == null) return;

        mBraderaInterface.onSignalEvent(Signal.GROUP_NEW_INVITATION);
		
	}

	/**
	 * The three profile handlers below check only mCallback, not mBradera, so they deliver even
	 * after the owner reports finished.
	 */
	@Override
	public void onNicPictureComplete() {
        Log.d(TAG, " ---ClientInterface: onNicPictureComplete--- ");
		if(mCallback == null ){
			return;
		} else {
			mCallback.onSuccess();
			if(mCallback instanceof NicProfileCallback) {
				NicProfileCallback callback = (NicProfileCallback)mCallback;
				callback.onPictureSuccess();
			} 
		}
		
	}

	@Override
	public void onNicProfile(CatfishMessageObject data) {
        Log.d(TAG, " ---ClientInterface: onNicProfile--- ");
		if(mCallback == null ){
			return;
		} else {
			mCallback.onSuccess();
			if(mCallback instanceof NicProfileCallback) {
				NicProfileCallback callback = (NicProfileCallback)mCallback;
				// Only name and status are copied from the message object into a new User, which
				// then goes to onDataNotFriend.
				User user = new User();
				user.setName(data.username);
				user.setStatus(data.userstatus);
				callback.onDataNotFriend(user);
			}
		}
		
	}
	
	@Override
	public void onNicProfileNotFound() {
        Log.d(TAG, " ---ClientInterface: onNicProfileNotFound--- ");
		if(mCallback == null ){
			return;
		} else {
			mCallback.onSuccess();
			if(mCallback instanceof NicProfileCallback) {
				NicProfileCallback callback = (NicProfileCallback)mCallback;
				callback.onNicProfileNotfound();
			}
		}
		
	}

	@Override
	public void onPhoneRegistered(String phone, boolean registered) {
        Log.d(TAG, " ---ClientInterface: onPhoneRegistered --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public boolean onPingReceived() {
        Log.d(TAG, " ---ClientInterface: onPingReceived --- ");
		if(mBradera == null || mBradera.isFinish()) return false;
		
		if(mBraderaInterface == null) return false;
		
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage){
			User user = new User("");
			((com.bradera.base.IBradera.IBraderaNewMessage)mBraderaInterface).onSignalEventNewMessage(Signal.CHAT_BLITZ, user , 0, "");
		}
		
		return true;
	}
	
	@Override
	public void onPingServerResponse(boolean result) {
        Log.d(TAG, " ---ClientInterface: onPingServerResponse --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onPoolTopicDeleted(String groupid) {
        Log.d(TAG, " ---ClientInterface: onPoolTopicDeleted --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		// The signal goes out first. The callback then receives only onSuccess, with no group id.
		if(mBraderaInterface != null) {
			mBraderaInterface.onSignalEvent(Signal.GROUP_TOPIC_DELETED);
		}
		// The callback of a drop or leave request is an OnGroupDeleted; the signal client (a group
		// dropped by its owner) has none.
		OnGroupDeleted callback = mCallback instanceof OnGroupDeleted ? (OnGroupDeleted) mCallback : null;
		if (callback != null) callback.onSuccess();
	}

	@Override
	public void onRegisterDeviceId() {
        Log.d(TAG, " ---ClientInterface: onRegisterDeviceId --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onRepoDownloadList(ArrayList<String> arg0, ArrayList<String> arg1, ArrayList<String> arg2, ArrayList<String[]> arg3) {
        Log.d(TAG, " ---ClientInterface: onRepoDownloadList --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onRepoDownloadPreview(Drawable arg0, int arg1) {
        Log.d(TAG, " ---ClientInterface: onRepoDownloadPreview --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onRequestFriendSent(boolean result) {
        Log.d(TAG, " ---ClientInterface: onRequestFriendSent --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onResponseError(String arg0, com.bradera.service.CatfishUIBinder.ServiceERRORCode arg1) {
        Log.d(TAG, " ---ClientInterface: onResponseError --- ");
		// Neither argument is passed on; every error response becomes a plain onError on the
		// current callback.
		if(mBradera == null || mBradera.isFinish()) return;
		if(mCallback == null ) return;
		
		mCallback.onError();
	}

	@Override
	public void onRestoreFromServer(String arg0) {
        Log.d(TAG, " ---ClientInterface: onRestoreFromServer --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onSetFriendAlias(String result, String input, int success) {
        Log.d(TAG, " ---ClientInterface: onSetFriendAlias --- ");
		// None of the three arguments is read; any response counts as success.
		if(mBradera == null || mBradera.isFinish() || mCallback == null) return;
        mCallback.onSuccess();
		
	}

	@Override
	public void onStatusLikeResult(int result) {
        Log.d(TAG, " ---ClientInterface: onStatusLikeResult --- ");
		if(mBradera == null || mBradera.isFinish() || mCallback == null) return;
        mCallback.onSuccess();
        // The raw result code is passed unchanged to an OnSendLikeCallback after onSuccess.
        if (mCallback instanceof OnSendLikeCallback) {
            OnSendLikeCallback callback = (OnSendLikeCallback) mCallback;
            callback.onData(result);
        }

	}

	@Override
	public void onStatusResponse(boolean success) {
        Log.d(TAG, " ---ClientInterface: onStatusResponse --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mCallback == null) {
			return;
		}
		
		// On success the profile_complete preference is written only if it is not already true,
		// and onSuccess follows. The callback therefore runs after the write call has returned.
		if(success){
            CatfishPreferences prefs = CatfishService.getCatfishPreferences();
            if (!prefs.getBoolean("profile_complete", false)) {
                prefs.edit().putBoolean("profile_complete", true).commit();
            }
            mCallback.onSuccess();
		} else {
			mCallback.onError();
		}		
	}

	@Override
	public void onSvgDownloadfinish() {
        Log.d(TAG, " ---ClientInterface: onSvgDownloadfinish --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onTopicMemberUpdated(String groupId) {
        Log.d(TAG, " ---ClientInterface: onTopicMemberUpdated:" + groupId + "--- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		if(mBraderaInterface == null) return;
		
		// Forwarded only to listeners that implement IBraderaGroupMemberUpdate.
		if(mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaGroupMemberUpdate){
			((com.bradera.base.IBradera.IBraderaGroupMemberUpdate)mBraderaInterface).onSignalEventGroupMemberUpdated(Signal.GROUP_MEMBER_UPDATED, groupId);
		}
		
	}

	@Override
	public void onUpdateProgresbar(int arg0) {
        Log.d(TAG, " ---ClientInterface: onUpdateProgresbar --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onUpdateProgressDownloadNUpload(String key, int progress, int flag) {
        Log.d(TAG, " ---ClientInterface: onUpdateProgressDownloadNUpload --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
		// Per-key progress goes only to the Signal listener's progress interfaces. Unlike the
		// map-based handler, it has an owner guard and never reaches mCallback.
		if(mBraderaInterface != null) {
            if (mBraderaInterface instanceof IBradera.IBraderaUpdateProgress) {
                ((IBradera.IBraderaUpdateProgress) mBraderaInterface).onSignalUpdateProgress(Signal.CHAT_PROGRESS_UPDATE, key, progress, flag);
            }
            if (mBraderaInterface instanceof IBradera.IBraderaUploadDownloadProgress) {
                ((IBradera.IBraderaUploadDownloadProgress) mBraderaInterface).onUpdateProgressDownloadNUpload(key, progress, flag);
            }
		}
		
	}

	@Override
	public void onUpdateVersion(String arg0, String arg1) {
        Log.d(TAG, " ---ClientInterface: onUpdateVersion --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public void onUploadStartSending() {
        Log.d(TAG, " ---ClientInterface: onUploadStartSending --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}

	@Override
	public boolean onVoiceChatReceived(String useridfrom) {
        Log.d(TAG, " ---ClientInterface: onVoiceChatReceived:" + useridfrom + "--- ");
		if(mBradera == null || mBradera.isFinish()) return false;
		
		return false;
	}

	@Override
	public void starting() {
        Log.d(TAG, " ---ClientInterface: starting --- ");
		if(mBradera == null || mBradera.isFinish()) return;
		
	}
	
	@Override
	public void onEmailRegCheck(int result, String message, int user_error_code) {
        Log.d(TAG, " ---ClientInterface: onEmailRegCheck: " + result + " " + message + " " + user_error_code + "--- ");

        if (mBradera != null && !mBradera.isFinish()) {
            if (mCallback == null) {
                return;
            }

            // result is used as an index into RegistrationResult.values(), so the service's
            // numbering must follow the enum's declaration order. A value outside that range
            // throws ArrayIndexOutOfBoundsException.
            Constant.RegistrationResult resultCode = Constant.RegistrationResult.values()[result];
            if (resultCode == Constant.RegistrationResult.REGISTRATION_SUCCESS) {
                CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                prefs.edit().putBoolean("email_register", true).commit();
                // A user_error_code of 1 also records email_activation. Both preference writes
                // happen before onSuccess.
                if (user_error_code == 1) {
                    prefs.edit().putBoolean("email_activation", true).commit();
                }
                mCallback.onSuccess();
            } else {
                mCallback.onError();
            }
        }
		
	}

	@Override
	public void onEmailRegistered(int result, String message) {

        Log.d(TAG, " ---ClientInterface: onEmailRegistered: " + result + " " + message + "--- ");

        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mCallback == null) {
                return;
            }
            // The already-registered branch needs a RegistrationCallback. Any other callback type
            // gets onError before the result is even read.
            if (!(mCallback instanceof RegistrationCallback)) {
                Log.e(TAG, "REGISTRATION ERROR: Expect RegistrationCallback class");
                mCallback.onError();
            } else {
                Constant.RegistrationResult resultCode = Constant.RegistrationResult.values()[result];
                if (resultCode == Constant.RegistrationResult.REGISTRATION_SUCCESS) {
                    CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                    prefs.edit().putBoolean("email_register", true).commit();
                    mCallback.onSuccess();
                } else if (resultCode == Constant.RegistrationResult.REGISTRATION_ALREADY_REGISTERED) {
                    CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                    prefs.edit().putBoolean("email_register", true).commit();
                    RegistrationCallback callback = (RegistrationCallback) mCallback;
                    callback.onAlreadyRegistered();
                } else {
                    Log.e(TAG, "REGISTRATION ERROR: Server send code: " + resultCode.toString());
                    mCallback.onError();
                }
            }
        }
	}

	@Override
	public void onFifUserVerified(String userid, int flag, int result) {
        Log.d(TAG, " ---ClientInterface: onFifUserVerified: "+userid+" "+flag+" "+result+"--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {

        }

	}

	@Override
	public void onResendActivation(int result, String message) {

        Log.d(TAG, " ---ClientInterface: onResendActivation: " + result + " " + message + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mCallback == null) {
                return;
            }

            // Only REGISTRATION_SUCCESS counts as success; every other code becomes onError. The
            // two password-reset handlers and onUserEmailActivated use the same mapping.
            Constant.RegistrationResult resultCode = Constant.RegistrationResult.values()[result];
            if (resultCode == Constant.RegistrationResult.REGISTRATION_SUCCESS) {
                mCallback.onSuccess();
            }
            else {
                mCallback.onError();
            }
        }
	}
	
	@Override
	public void onResetPassword(int result, String message) {
        Log.d(TAG, " ---ClientInterface: onResetPassword: " + result + " " + message + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mCallback == null) {
                return;
            }

            // Same ordinal lookup as onEmailRegCheck, with no preference written for either
            // outcome.
            Constant.RegistrationResult resultCode = Constant.RegistrationResult.values()[result];
            if (resultCode == Constant.RegistrationResult.REGISTRATION_SUCCESS) {
                mCallback.onSuccess();
            }
            else {
                mCallback.onError();
            }
        }
	}

	@Override
	public void onResetPasswordActivation(int result, String message) {
        Log.d(TAG, " ---ClientInterface: onResetPasswordActivation: " + result + " " + message + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mCallback == null) {
                return;
            }

            // Same mapping as onResetPassword; only REGISTRATION_SUCCESS leads to onSuccess.
            Constant.RegistrationResult resultCode = Constant.RegistrationResult.values()[result];
            if (resultCode == Constant.RegistrationResult.REGISTRATION_SUCCESS) {
                mCallback.onSuccess();
            }
            else {
                mCallback.onError();
            }
        }
	}
	
	@Override
	public void onUpdateNicEmail(int result, String message) {
        Log.d(TAG, " ---ClientInterface: onUpdateNicEmail: " + result + " " + message + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
        }
	}

	@Override
	public void onUserEmailActivated(int result, String message) {
        Log.d(TAG, " ---ClientInterface: onUserEmailActivated: " + result + " " + message + "--- ");

        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mCallback == null) {
                return;
            }

            // email_activation is written before onSuccess, so the callback can read it as already
            // set.
            Constant.RegistrationResult resultCode = Constant.RegistrationResult.values()[result];
            if (resultCode == Constant.RegistrationResult.REGISTRATION_SUCCESS) {
                CatfishPreferences prefs = CatfishService.getCatfishPreferences();
                prefs.edit().putBoolean("email_activation", true).commit();
                mCallback.onSuccess();
            } else {
                mCallback.onError();
            }
        }
	}


	@Override
	public boolean onHasGroupDelete(String arg0) {
        boolean result = false;
        Log.d(TAG, " ---ClientInterface: onHasGroupDelete:" + arg0 + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mBraderaInterface == null) {

            } else {
                // Only the id is set on the new Group before it is sent with GROUP_DELETED. The
                // method returns true whenever a listener is attached, even if the listener is
                // never called.
                if (mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaGroupDelete) {
                    Group group = new Group();
                    group.setGroupID(arg0);
                    ((com.bradera.base.IBradera.IBraderaGroupDelete) mBraderaInterface).onSignalEventGroupDelete(Signal.GROUP_DELETED, group);
                }
                result = true;
            }
        }

        return result;
	}

	@Override
	public boolean onHasNewNicMessage(int messageType, String pin) {
        boolean result = false;
        Log.d(TAG, " ---ClientInterface: onHasNewMessage:" + messageType + " " + pin + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mBraderaInterface == null) {

            } else {
                // Reuses CHAT_MESSAGE with the pin as the User and empty text, and messageType is
                // passed through.
                if (mBraderaInterface instanceof com.bradera.base.IBradera.IBraderaNewMessage) {
                    User user = new User(pin);
                    ((com.bradera.base.IBradera.IBraderaNewMessage) mBraderaInterface).onSignalEventNewMessage(Signal.CHAT_MESSAGE, user, messageType, "");
                }
                result = true;
            }
        }
        return result;
	}
	
	
	@Override
	public void onDataCount(int count) {
        Log.d(TAG, " ---ClientInterface: onDataCount:" + count + "--- ");
		if(mBradera == null || mBradera.isFinish()) return;
		if(mCallback == null) return;
        // No onSuccess here; a GetCountCallback receives only the count.
        if (mCallback instanceof GetCountCallback) {
            GetCountCallback callback = (GetCountCallback) mCallback;
            callback.onData(count);
        }
	}

	@Override
	public void onStreamHasThumbnail(String fizzlink, int code) {
		Log.d(TAG, " ---ClientInterface: onStreamHasThumbnail:" + fizzlink +" "+code + "--- ");
		if(mBradera == null || mBradera.isFinish()) return;
		if(mCallback == null) return;
		// No onSuccess here either; the fizzlink and code go straight to a
		// StreamHasThumbnailCallback.
		if (mCallback instanceof StreamHasThumbnailCallback) {
            StreamHasThumbnailCallback callback = (StreamHasThumbnailCallback) mCallback;
            callback.onStreamHasThumbnail(fizzlink, code);
        }
	}
	
	/**
	 * There is no instanceof check here. An attached listener must implement
	 * IBradera.IBraderaUpdates, or the cast throws ClassCastException.
	 */
	@Override
	public void onUpdatesIncoming(int key, String data) {
        Log.d(TAG, " ---ClientInterface: onUpdatesIncoming:" + key+" "+data + "--- ");
        if (mBradera == null || mBradera.isFinish()) {

        } else {
            if (mBraderaInterface == null) {

            } else {
                ((com.bradera.base.IBradera.IBraderaUpdates) mBraderaInterface).onSignalEventNewUpdates(key, data);
            }
        }
	}

	@Override
	public void onBlacklistNameReady() {
        Log.d(TAG, " ---ClientInterface: onBlacklistNameReady--- ");
		if(mBradera == null || mBradera.isFinish()) {
            Log.d(TAG, "mcatfiz null");
        } else{
			if(mBraderaInterface == null) {
                Log.d(TAG, "mBraderaInterface null");
            } else{
                // The listener must implement IBradera.IBraderaBlacklist because of the cast that
                // follows.
                Log.d(TAG, "on black list name ready - not return");
				((com.bradera.base.IBradera.IBraderaBlacklist)mBraderaInterface).onSignalNameReady();
			}
		}
	}
	
	/**
	 * The four registration signals below cast directly, so the listener must implement
	 * IBradera.IBraderaRegistration.
	 */
	@Override
	public void onSignalRegistrationError() {
		Log.d(TAG, " ---ClientInterface: onSignalRegistrationError--- ");
        if (mBradera == null || mBradera.isFinish() || mBraderaInterface == null )
		{
			return;
		}
		((com.bradera.base.IBradera.IBraderaRegistration)mBraderaInterface).onSignalRegistrationError();
	}

	@Override
	public void onSignalRegistrationComplete() {
		Log.d(TAG, " ---ClientInterface: onSignalRegistrationComplete--- ");
        if (mBradera == null || mBradera.isFinish() || mBraderaInterface == null )
		{
			return;
		}
		((com.bradera.base.IBradera.IBraderaRegistration)mBraderaInterface).onSignalRegistrationComplete();
	}

	@Override
	public void onSignalUserNeedToLogin() {
		Log.d(TAG, " ---ClientInterface: onSignalUserNeedToLogin--- ");
        if (mBradera == null || mBradera.isFinish() || mBraderaInterface == null )
		{
			return;
		}
		((com.bradera.base.IBradera.IBraderaRegistration)mBraderaInterface).onSignalUserNeedToLogin();
	}

	@Override
	public void onSignalUserNeedToUpgrade(String update) {
		Log.d(TAG, " ---ClientInterface: onSignalUserNeedToUpgrade--- ");
        if (mBradera == null || mBradera.isFinish() || mBraderaInterface == null )
		{
			return;
		}

		((com.bradera.base.IBradera.IBraderaRegistration)mBraderaInterface).onSignalUserNeedToUpgrade(update);
	}

    // Internal Callback
    @Override
    public void onSuccess() {
        // Forwards the service's own success to the current callback, under the same owner and
        // null checks as the other handlers.
        Log.d(TAG, " ---ClientInterface: onSuccess --- ");
        if (mBradera == null || mBradera.isFinish() || mCallback == null) {

        } else {
            mCallback.onSuccess();
        }
    }

    @Override
    public void onError() {
        Log.d(TAG, " ---ClientInterface: onError --- ");
        // Forwards the service's own failure to the current callback, under the same guards.
        if (mBradera == null || mBradera.isFinish() || mCallback == null)
        {

        } else {
            Log.d(TAG, "ClientInterface error");
            mCallback.onError();
        }
    }

	@Override
	public String getTagAction() {
		// No tag is kept: this returns null, and setTagAction discards its argument.
		return null;
	}

	@Override
	public void setTagAction(String arg0) {}

    @Override
    public void onObjectResponse(int type, Object objresult, int flag) {

        Log.d(TAG, " ---ClientInterface: onObjectResponse: "+type+" "+flag+"--- ");
        if (mBradera == null || mBradera.isFinish() || mCallback == null) {

        } else {
            // type picks the expected payload: -1 any object, 0 a String, 1 an Integer, and 2 or
            // 99 a List for FetchSyncCallback. onSuccess is sent after the switch for every type,
            // unknown ones included, so here data arrives before the success notice.
            switch (type) {
                case -1:
                    if (mCallback instanceof FetchObjectCallback) {
                        FetchObjectCallback callback = (FetchObjectCallback) this.mCallback;
                        callback.onData(objresult);
                    }
                    break;
                case 0:
                    if (mCallback instanceof FetchStringObjectCallback) {
                        FetchStringObjectCallback callback = (FetchStringObjectCallback) this.mCallback;
                        callback.onData((String) objresult);
                    }
                    break;
                case 1:
                    if (mCallback instanceof FetchIntegerObjectCallback) {
                        FetchIntegerObjectCallback callback = (FetchIntegerObjectCallback) this.mCallback;
                        callback.onData((Integer) objresult);
                    }
                    break;
                case 2:
                    if (this.mCallback instanceof FetchSyncCallback) {
                        if (objresult instanceof List) {
                            List listEx = (List) objresult;
                            FetchSyncCallback callback = (FetchSyncCallback) this.mCallback;
                            callback.onData(listEx);
                        }
                    }
                    break;
                case 99:
                    if(this.mCallback instanceof FetchSyncCallback) {
                        if(objresult instanceof List) {
                            List listEx = (List) objresult;
                            FetchSyncCallback callback = (FetchSyncCallback) this.mCallback;
                            callback.onData(listEx);
                        }
                    }
                    break;
                default:
                    break;
            }
            this.mCallback.onSuccess();
        }
    }

    @Override
    public void onData(Boolean data) {
        Log.d(TAG, " ---ClientInterface: onData " + data +  "--- ");
        if (mBradera == null || mBradera.isFinish() || mCallback == null) {
        } else {
            // mCallback must be a FetchConnectedCallback, because the cast has no instanceof
            // check.
            FetchConnectedCallback callback = (FetchConnectedCallback)mCallback;
            callback.onData(data);
        }
    }

	@Override
	public void onSignalHasContactToSync() {
		if(mBradera == null || mBradera.isFinish() || mBraderaInterface == null)
		{
			return;
		}
		
		// The contact-sync signal is sent as a null Signal, so every attached IBradera must accept
		// null in onSignalEvent.
		mBraderaInterface.onSignalEvent(null);
		
	}

    @Override
    public void onPaytrenActivated(CatfishRESTAPI.CatfishResult result) {
        // The result object is not read; any activation response becomes onSuccess.
        if (mBradera == null || mBradera.isFinish() || mCallback == null)
        {

        } else {
            mCallback.onSuccess();
        }

    }

    @Override
    public void onPaytrenGetIDMitraFailed(String msg, String idmitra) {
        if (mBradera == null || mBradera.isFinish() || mCallback == null)
        {

        } else {
            // onError comes first; an ID callback then also gets the message and the id through
            // onFailed.
            mCallback.onError();
            if (mCallback instanceof FetchIDMitraCallback) {
                ((FetchIDMitraCallback) mCallback).onFailed(msg, idmitra);
            }
        }
    }

    @Override
    public void onPaytrenGetIDMitraSuccess(String idname) {
        if (mBradera == null || mBradera.isFinish() || mCallback == null)
        {

        } else {
            // onSuccess comes first; an ID callback then also gets the returned name.
            mCallback.onSuccess();
            if (mCallback instanceof FetchIDMitraCallback) {
                ((FetchIDMitraCallback) mCallback).onSuccess(idname);
            }
        }
    }

    @Override
    public void onPaytrenLoginMessage() {
        Log.d(TAG, " ---ClientInterface: onPaytrenLoginMessage --- ");
        // Only a PaytrenLoginCallback is told. Other callback types get nothing, not even
        // onSuccess.
        if (mBradera == null || mBradera.isFinish() || mCallback == null ) {

        } else if ( mCallback instanceof PaytrenLoginCallback ){
            ((PaytrenLoginCallback) mCallback).onSuccessLoginToPaytren();
        }
    }

    @Override
    public void onError(String message, int error) {
        Log.d(TAG, " ---ClientInterface: onError with msg --- ");
        // Only a PaytrenLoginCallback receives the message and code. Other callbacks are not sent
        // the plain onError().
        if (mBradera == null || mBradera.isFinish() || mCallback == null ) {

        }else if ( mCallback instanceof PaytrenLoginCallback ) {
            ((PaytrenLoginCallback) mCallback).onError(message, error);
        }
    }
}
