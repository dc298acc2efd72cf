/*
 * Runs one storage-backed request from the UI layer. run() switches on the operation given to the
 * constructor to read or change the chat, friend, pool, nic and fizzlink stores. It then either
 * hands results to postResponse under an action string, or posts follow-up executors to the
 * service, DB, main or long-message handler; some of those follow-ups are new instances of this
 * class. The request object in message is often rewritten in place before being passed on, so
 * those executors see the changed fields. Helpers delete the files listed by cursors, export
 * conversations to text and downscale images, and LongMessageRunnable splits, files or uploads
 * messages too long for one send.
 */
package com.bradera.service.uidbexec;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bradera.R;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.service.CatfishDataStorage;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.LongMessageExecutor;
import com.bradera.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;
import com.bradera.backup.FizzlinkInfoBackupManager;
import com.bradera.backup.LocalBackup;
import com.bradera.linkpreview.LinkViewUtils;
import com.bradera.linkpreview.SelfLinkPreviewChecker;
import com.bradera.notificationfront.NotificationFrontResponse;
import com.bradera.pool.PoolDataDeleteExecutor;
import com.bradera.pool.PoolDataStorage;
import com.bradera.pool.PoolDataUploadExecutor;
import com.bradera.pool.PoolLimitedDownloadExecutor;
import com.bradera.pool.PoolPrivilegeExecutor;
import com.bradera.pool.PoolServiceExecutor;
import com.bradera.pool.PoolTopicBackupExecutor;
import com.bradera.service.FizzlinkDataStorage;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.FriendListUpdateExecutor;
import com.bradera.service.NicUsernameExecutor;
import com.bradera.service.ServerMessageDataStorage;
import com.bradera.service.uiresponse.CUIDatabaseResponse;
import com.bradera.service.uiresponse.CUIDatabaseResponseDoubleCursor;
import com.bradera.service.uiresponse.CUIGroupIsMuteResponse;
import com.bradera.service.uiresponse.CUIObjectResponse;
import com.bradera.service.uiresponse.CUIOnHasLastTimeStamp;
import com.bradera.service.uiresponse.CUIResponseErrorExecutor;
import com.bradera.service.uiresponse.CUIResponseExecutor;
import com.bradera.service.uiresponse.CUISimpleResponse;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.service.uisvcexec.DeletePendingRequestFriendExecutor;
import com.bradera.service.uisvcexec.GetUserDataProfileExecutor;
import com.bradera.service.uisvcexec.UIClientSendMessageConvKeyExecutor;
import com.bradera.service.uisvcexec.UIClientSendMessageWTypeExecutor;
import com.bradera.service.uisvcexec.UpdateFriendExecutor;
import com.bradera.setting.CatfishPreferences;
import com.bradera.svcpersistent.CommonMessageInfo;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.json.JSONException;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.bradera.pool.LongMessageUploadExecutor;
import com.bradera.service.P2PUploadExecutor;
import com.bradera.service.uisvcexec.UIClientSendLongMessageExecutor;
import java.util.List;

public class CUIDatabaseRequestExecutor extends CUIDatabaseExecutorBase {
	private static final String TAG = "CUIDatabaseRequestExecutor";
    /**
     * Request object given to the four-argument constructor; run() reads it, and many cases
     * overwrite its fields before passing the same object to other executors. The three-argument
     * constructor leaves it null, so only operations that never read it may be run that way, as
     * UPDATE_STATUS_FRIENDS and UPDATE_PHOTO_FRIENDS are here.
     */
    private CatfishMessageObject message = null;
	/**
	 * The same name is written as a literal in the getSharedPreferences calls of
	 * REFRESH_ALL_GROUP_CONTACT and GET_GROUP_CONTACT.
	 */
	public static final String PREFERENCE_NAME = "com.bradera.preference";
	
	public CUIDatabaseRequestExecutor(ICatfishUIBinder ibinder,
			ICatfishClientInterface client, CatfishMessageObject msg,
			CatfishUIBinder.DatabaseRequestOP operation) {
		// The base class receives the binder, client, request and operation; the request is also
		// kept in message so run() can read and mutate its fields directly.
		super(ibinder, client, msg, operation);
		message = msg;		
	}
	public CUIDatabaseRequestExecutor(ICatfishUIBinder ibinder,
			ICatfishClientInterface client,
			CatfishUIBinder.DatabaseRequestOP operation) {
		// Leaves message null; used when queuing UPDATE_STATUS_FRIENDS and UPDATE_PHOTO_FRIENDS,
		// which need only the binder, client and service.
		super(ibinder, client, operation);		
	}
	
		
	/** 
		retrieve contactpin in json query
	 */
	public String getContactPin(String isi){
		// Parses isi as a JSON object and returns the "pin" of the first element of its "contacts"
		// array. Any failure, such as invalid JSON, an empty array or a missing "pin", is logged
		// and yields "-", and so does JSON without "contacts". Example:
		// {"contacts":[{"pin":"A1"}]} gives "A1", while {} gives "-". deletePromoteFriendImage
		// builds file names from this value.
		JSONObject jsonProfile = null;
		String contactPin = "-";
		try	{
		    jsonProfile = new JSONObject(isi);
		    if (jsonProfile.has("contacts")) {
		    	JSONArray contacts = jsonProfile.getJSONArray("contacts");
		    	contactPin = contacts.getJSONObject(0).getString("pin");
		    }
		} catch(Exception e) {
			Log.e(TAG, "Error: " + e.toString());
		}
		
		return contactPin;
	}
	
	/* delete promoted friend images */
	public void deletePromoteFriendImage(Cursor imagefiles, int imagefilecount){		
		// Expects a fresh cursor whose column 0 holds the contact JSON of each promoted-friend
		// row, and imagefilecount equal to its row count, as every caller passes getCount(). The
		// cursor is closed on both branches, so callers must not use it afterwards.
		if (imagefiles.getCount() <= 0){
			Log.e(TAG, "Deleting promoted friend imagefiles but 0 files found.");
			imagefiles.close();
		}
		else {
			// delete images
			imagefiles.moveToFirst();
			for (int i = 0; i < imagefilecount; i++) {
				// The file name is img<pin>.jpg in the image storage directory. A row holding
				// {"contacts":[{"pin":"A1"}]} maps to .../imgA1.jpg, and a row whose pin cannot be
				// read maps to .../img-.jpg.
				String tmpdata = CatfishPhotoStorage.getImageStorageDir(getCatfishService().getApplicationContext()) + "/img" + getContactPin(imagefiles.getString(0)) + ".jpg";
				File f = new File(tmpdata);
				if (f.exists())
					f.delete();
				imagefiles.moveToNext();
			}
			imagefiles.close();
		}		
	}
	
	/** write to the data */
	public void saveConversation(Cursor cursor) {
		// Exports the pool discussion rows of cursor to a text file in message.datafile_path,
		// named from message.title and the current local time. Column indexes are looked up once,
		// and the loop starts with moveToNext, so the cursor must be positioned before its first
		// row.
		int sendernameindex = cursor.getColumnIndex("sendername");
		int dateindex = cursor.getColumnIndex("sequence");
		int messageindex = cursor.getColumnIndex("message");
		Calendar c = Calendar.getInstance(); 
		int day  = c.get(Calendar.DATE);
		// Calendar.MONTH counts from 0, hence the +1 for a human-readable month number.
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute =  c.get(Calendar.MINUTE);
		String title = null;
		
		try {
			// URL-encoding makes the title usable as a file name, turning spaces into + and
			// reserved characters into %XX escapes. The character replacement below runs only if
			// encoding threw and left title null.
			title = URLEncoder.encode(message.title, "UTF-8");
		} catch (UnsupportedEncodingException e1) {			
			e1.printStackTrace();
		}
		if (title == null){
			title = message.title.replace(" ", "_").replace(":", "_").replace("/", "_").replace("\\", "_").replace("?", "_").replace("%", "_")
					.replace("*", "_").replace("|", "_").replace("\"", "_").replace(">", "_").replace("<", "_");
		} 
		// Parts are joined without separators or zero padding: day 5, month 3, hour 14 and minute
		// 7 give 53<year>_147.
		String currentDateTimeString = String.valueOf(day) + String.valueOf(month) + String.valueOf(year)+ "_" + String.valueOf(hour) + String.valueOf(minute);		
		final File messagefile = new File(message.datafile_path + "/" + title + "_" + currentDateTimeString + ".txt");

		// A file left by an export in the same minute is removed, so the new export starts empty
		// instead of appending to the old text.
		if(messagefile.exists()) 
			messagefile.delete();		

		try {			
			messagefile.createNewFile();
			// Each row reopens the file in append mode and closes it again, so rows already
			// written stay on disk if a later row fails.
			while(cursor.moveToNext()) {
				String sendername = cursor.getString(sendernameindex);
				Date date = new Date(cursor.getLong(dateindex));
				// Embedded newlines become the two characters backslash and n, keeping each
				// message body on one line under its header line.
				String message = cursor.getString(messageindex).replace("\n", "\\n");				
				// The deprecated Date getters give local time; getYear counts from 1900 and
				// getMonth from 0, hence the corrections. Minutes are not padded, so 9:05 is
				// written 9:5.
				String dateMessage = String.valueOf(date.getDate()) + "/" + 
						String.valueOf(date.getMonth() + 1) + "/" + 
						String.valueOf(date.getYear() + 1900) + " " + 
						String.valueOf(date.getHours()) + ":" +
						String.valueOf(date.getMinutes());
				BufferedWriter buf = new BufferedWriter(new FileWriter(messagefile, true));
				buf.append(sendername + " "+ dateMessage + "\n" + message + "\n");
				buf.newLine();
				buf.close();
			}			
			// The success toast comes only after every row has been written; any IOException skips
			// it and shows the failure toast instead.
			CatfishService.signalToast(getCatfishService().getString(R.string.conference_saved));
		} catch (IOException e) {
			e.printStackTrace();
			CatfishService.signalToast(getCatfishService().getString(R.string.save_failed));
		} 
	}
	
	/**
	 * Decodes dataFile at a reduced size. The first pass sets inJustDecodeBounds, so only the
	 * dimensions are read. The loop then doubles scale while both halved dimensions stay at least
	 * 240. Example: 1000x800 halves to 500x400 (scale 2); the next halving to 250x200 stops
	 * because 200 < 240, so the image is decoded at about 500x400.
	 */
	public Bitmap rescaleBitmap(File dataFile) {
		//decode image size only
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dataFile.getAbsolutePath(), o);
		
		final int REQUIRED_SIZE = 240;
		// If the bounds pass cannot read the file, outWidth and outHeight are -1, the loop stops
		// at once with scale 1, and the second decode returns null; SHARE_PHOTO_IN_CONFERENCE
		// checks for that null.
		int width_tmp = o.outWidth;
		int height_tmp = o.outHeight;
		int scale = 1;
		while(true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) 
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *=2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// The loop only ever doubles scale, so inSampleSize is always a power of two starting at
		// 1.
		o2.inSampleSize = scale;
		o2.inJustDecodeBounds = false;
		o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(dataFile.getAbsolutePath(), o2);
	}
	
	/** write chat conversation */
	public void saveChatConversation(Cursor cursor, String friendname) {
		// Writes a one-to-one chat to <datafile_path>/<title>_(d.m.yyyy).txt, with spaces in
		// message.title turned into underscores. Only rows whose messagetype is MESSAGE are
		// written; rows of other types are skipped. Sender lines say "You" for rows sent from the
		// current user's pin and friendname for all others.
		int senderpinindex = cursor.getColumnIndex("senderpin");
		int dateindex = cursor.getColumnIndex("timestamp");
		int messageindex = cursor.getColumnIndex("message");
		int messagetypeindex = cursor.getColumnIndex("messagetype");
		Date dates = new Date(System.currentTimeMillis());
		String tgl = String.valueOf(dates.getDate()) + "." + 
				String.valueOf(dates.getMonth() + 1) + "." + 
				String.valueOf(dates.getYear() + 1900);
		// Example: title "Ann B" on day 5 of month 3 gives Ann_B_(5.3.<year>).txt; the outer
		// replace catches any space left in the built string.
		String title = (message.title.replace(" ", "_") + "_(" + tgl + ")").replace(" ", "_");
		
		final File messagefile = new File(message.datafile_path + "/" + title + ".txt");
		
		if(messagefile.exists()) 
			messagefile.delete();
		// A failure to create the file is only printed; the loop below still tries every row and
		// prints each write failure separately.
		try {
			messagefile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		new CatfishDataStorage(getCatfishService());
		
		while(cursor.moveToNext()) {			
			if (cursor.getInt(messagetypeindex) == CatfishRESTAPI.MessageType.MESSAGE.ordinal()){
				String mpin = CatfishService.getUserPIN();
				// compareTo returns 0 only for identical strings, so rows are attributed by an
				// exact match between senderpin and CatfishService.getUserPIN().
				String sendername = (cursor.getString(senderpinindex).compareTo(mpin) == 0) ? 
							"You" : friendname;
				
				Date date = new Date(cursor.getLong(dateindex));
				String message = cursor.getString(messageindex);
				// A null message column is written as a single space so the record still has a
				// body line below its header.
				if (message == null)
					message = " ";
				
				String dateMessage = String.valueOf(date.getDate()) + "/" + 
						String.valueOf(date.getMonth() + 1) + "/" + 
						String.valueOf(date.getYear() + 1900) + " " + 
						String.valueOf(date.getHours()) + ":" +
						String.valueOf(date.getMinutes());
				try {
					BufferedWriter buf = new BufferedWriter(new FileWriter(messagefile, true));
					buf.append(sendername + " " + dateMessage + "\n" + message.replace("\n", "\\n") + "\n");
					buf.newLine();
					buf.close();
				} catch (IOException e) {					
					e.printStackTrace();
				}
			}		
		}
	}
	
	
	/* delete images thumbs */
	public boolean deleteImageThumbs(Cursor imagethumbs, int thumbcount){
		boolean isDeleted = false;
		if (imagethumbs.getCount() <= 0){
			Log.e(TAG, "Deleting imagethumbs but 0 files found.");
			imagethumbs.close();
		}
		else {
			imagethumbs.moveToFirst();
			// thumbcount is expected to equal the cursor's row count; every caller passes the
			// cursor's own getCount().
			for (int i = 0; i < thumbcount; i++) {
				Log.d(TAG, "Deleting: " + imagethumbs.getString(0));
				File f;
				URI uri;
				try {
					uri = new URI(imagethumbs.getString(0));
					f = new File(uri);
					if (f.exists()) {
						if (f.delete()){ 
							isDeleted = true;
						}					
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG,"Error: See the log");
				}
				imagethumbs.moveToNext();
			}
			imagethumbs.close();
		}
		return isDeleted;
	}
		
	
	
	/* delete voicefiles */
	public boolean deleteVoiceFiles(Cursor voicefiles, int voicefilecount){
		// Same pattern as deleteImageThumbs, except that column 0 holds a plain file path. Returns
		// true only if some listed file existed and was deleted; the cursor is closed on both
		// branches.
		boolean isDeleted = false;
		if (voicefiles.getCount() <= 0){
			Log.e(TAG, "Deleting voicefiles but 0 files found.");
			voicefiles.close();
		}
		else {
			// delete voicefiles
			voicefiles.moveToFirst();
			for (int i = 0; i < voicefilecount; i++) {
				Log.d(TAG, "to deleted voicefile:" + voicefiles.getString(0));
				File f = new File(voicefiles.getString(0));
				if (f.exists()) {
					if (f.delete()){
						isDeleted = true;
					}					
				}
				voicefiles.moveToNext();
			}
			voicefiles.close();
		}
		return isDeleted;
	}
	
	
	/* delete longmessage files */
	public boolean deleteLongMessageFiles(Cursor longmessagefiles, int longmessagefilecount){
		// Unlike the other delete helpers, this reads each row's "sequence" column and lets
		// LongMessageExecutor.deleteLongMessage remove the stored long message, so column 0 is
		// only logged. Returns true whenever the cursor had rows, whatever the per-row outcome,
		// and false for an empty cursor.
		boolean isDeleted = false;
		if (longmessagefiles.getCount() <= 0){
			Log.e(TAG, "Deleting imagefiles but 0 files found.");
			longmessagefiles.close();
		}
		else {
			longmessagefiles.moveToFirst();
			for (int i = 0; i < longmessagefilecount; i++) {
				Log.d(TAG, "to deleted longmessage:" + longmessagefiles.getString(0));
				final int nmessageseq = longmessagefiles.getColumnIndex("sequence");
				LongMessageExecutor.deleteLongMessage(longmessagefiles.getLong(nmessageseq));
				longmessagefiles.moveToNext();
			}
			longmessagefiles.close();
			isDeleted = true;
		}
		return isDeleted;
	}
	
	/* delete videofiles */
	public boolean deleteVideoFiles(Cursor videofiles, int videofilecount){
		// Deletes the plain file paths in column 0 of videofiles, returning true if at least one
		// file was removed. Closes the cursor on both branches.
		boolean isDeleted = false;
		if (videofiles.getCount() <= 0){
			Log.e(TAG, "Deleting imagefiles but 0 files found.");
			videofiles.close();
		}
		else {
			//delete videofiles
			videofiles.moveToFirst();
			for (int i = 0; i < videofilecount; i++) {
				Log.d(TAG, "to deleted imagefile:" + videofiles.getString(0));
				File f = new File(videofiles.getString(0));
				if (f.exists()) {
					if (f.delete()){ 
						isDeleted = true;
					}					
				}
				videofiles.moveToNext();
			}
			videofiles.close();
		}
		return isDeleted;
	}
	/* delete imagefiles */
	public boolean deleteImageFiles(Cursor imagefiles, int imagefilecount){
		// Deletes the plain file paths in column 0 of imagefiles; returns true if at least one
		// existed and was removed. Closes the cursor on both branches.
		boolean isDeleted = false;
		if (imagefiles.getCount() <= 0){
			Log.e(TAG, "Deleting imagefiles but 0 files found.");
			imagefiles.close();
		}
		else {
			//delete imagefiles
			imagefiles.moveToFirst();
			for (int i = 0; i < imagefilecount; i++) {
				Log.d(TAG, "to deleted imagefile:" + imagefiles.getString(0));
				File f = new File(imagefiles.getString(0));
				if (f.exists()) {
					if (f.delete()){ 
						isDeleted = true;
					}					
				}
				imagefiles.moveToNext();
			}
			imagefiles.close();
		}
		return isDeleted;
	}
	
	/* delete datafiles */
	public boolean deleteDataFiles(Cursor datafiles, int datafilecount){
		// Deletes the plain file paths in column 0 of datafiles; returns true if at least one was
		// removed, false for an empty cursor. Closes the cursor on both branches.
		boolean isDeleted = false;
		if (datafiles.getCount() <= 0){
			Log.e(TAG, "Deleting files but 0 files found.");
			datafiles.close();
		}
		else {
			// delete file
			datafiles.moveToFirst();
			for (int i = 0; i < datafilecount; i++) {
				Log.d(TAG, "deleted datafiles:" + datafiles.getString(0));
				File f = new File(datafiles.getString(0));
				if (f.exists()) {
					if (f.delete()){
						isDeleted = true;
					}					
				}
				datafiles.moveToNext();
			}
			datafiles.close();
		}
		return isDeleted;		
	}

    @Override
    public void run() {
        // One case per DatabaseRequestOP. An operation with no case here reaches default and gets
        // a SERVICEUNKNOWN error, posted to the main handler under "NotAllowed".
        switch (mOperation) {

            // Stores an SVG emoticon as a queued chat message, then sends it and refreshes the
            // conversation. Nothing is sent or posted to the UI if storeUserMessage fails.
            case SEND_SVGEMOTION: {
                /* Save SVG message in database */
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();
                ds_msg.userpin = message.userpin;
                ds_msg.recipient = message.recipient; /* put here the destination nic */
                ds_msg.username = message.username;
                if (mOperation == CatfishUIBinder.DatabaseRequestOP.SEND_SVGEMOTION)
                    ds_msg.messagetype = CatfishRESTAPI.MessageType.SVG_EMOTICONS;
                ds_msg.message = message.message;
                // Both timestamps take the sequence value the UI supplied, so ordering by either
                // field gives the same result.
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* sequence */
                ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;
                if (ds.storeUserMessage(ds_msg)) {
                    // Only after a successful store: the recipient's last activity, an activity
                    // count of 600 (99 + 501) and the last chat activity are updated.
                    // DELETE_CONVERSATION passes 99 and STORE_FIZZLINK_FROM_RECIPIENT passes 300
                    // or 100 to the same counter method.
                    fds.setFriendLastActivity(message.recipient, message.sequence);
                    /* get the activity count and update the counter */
                    fds.updateActivityCount(message.recipient, 99 + 501);
                    fds.updateLastChatActivity(message.recipient, message.sequence); /* set last time activity */
                    /* dispatch this chat message to the server */
                    switch (mOperation) {
                        case SEND_SVGEMOTION:
                            // The send executor gets the original request, not ds_msg, so it
                            // carries the fields the UI set rather than the storage copy.
                            getCatfishService().postToServiceHandler(
                                    new UIClientSendMessageWTypeExecutor(mIBinder, getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, message), 1);
                            break;
                        default:
                            break;
                    }

                    /* then update the conversation data */
                    ds_msg.conversation_key = message.userpin + ":" + message.recipient;
                    Cursor cursor = ds.getChatConversation(ds_msg);
                    /* dispatch the update */
                    postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", cursor));
                }
                break;
            }

            // The four notify cases share one body. message.recipient is replaced by all friend
            // pins joined with commas, and the ServiceOP matching the operation is sent only when
            // that list is not empty.
            case NOTIFYFRD_NAMEUPDATE:
            case NOTIFYFRD_STATUSUPDATE:
            case NOTIFYFRD_PROFILEUPDATE:
            case NOTIFYFRD_USERACTIVITYUPDATE: {

                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());

                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor cursor = fds.getFriendPINs();
                int pinindex = cursor.getColumnIndex("friendpin");

                int n = cursor.getCount();
                // The existing recipient is discarded. With pins A, B and C the loop builds
                // "A,B,C"; with no friends it stays "", so no request is sent.
                message.recipient = "";
                cursor.moveToFirst();

                /* comma separated list of all friend pins */
                for (int i = 0; i < n; i++){
                    if (i > 0) {message.recipient += ",";}
                    message.recipient += cursor.getString(pinindex);
                    cursor.moveToNext();
                }

                if (message.recipient.length() > 0) {
                    switch (mOperation) {
                        case NOTIFYFRD_NAMEUPDATE:
                            getCatfishService().postToServiceHandler(
                                    new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                        message, CatfishUIBinder.ServiceOP.SERVICEOP_NOTIFYFRDS_NAMEUPDATE));
                            break;

                        case NOTIFYFRD_STATUSUPDATE:
                            getCatfishService().postToServiceHandler(
                                    new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                            message, CatfishUIBinder.ServiceOP.SERVICEOP_NOTIFYFRDS_STATUSUPDATE));
                            break;

                        case NOTIFYFRD_PROFILEUPDATE:
                            getCatfishService().postToServiceHandler(
                                    new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                            message, CatfishUIBinder.ServiceOP.SERVICEOP_NOTIFYFRDS_PROFILEUPDATE));
                            break;

                        case NOTIFYFRD_USERACTIVITYUPDATE:
                            getCatfishService().postToServiceHandler(
                                    new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                            message, CatfishUIBinder.ServiceOP.SERVICEOP_NOTIFYFRDS_USERACTIVITYUPDATE));
                            break;

                        default:
                            break;
                    }
                }
                cursor.close();
                break;
            }

            // Looks up a nic profile in three steps: the friend table, then the profile cache,
            // then a server download when neither has a row. The last argument to
            // transfromDBCursor is 0 for friend rows and 1 for cache rows, and the two local
            // results reply under different tags, GET_NIC_PROFILE and GET_NIC_CACHE.
            case NIC_PROFILE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor user = fds.isThisOurFriend(message.userpin);

                if (user != null && user.getCount() > 0) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.NIC_PROFILE, user, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_NIC_PROFILE", objresult));
                }
                else {
                    Cursor cursor = ds.getNicProfileCache(message.userpin);
                    Log.d("CUIDatabaseRequestExecutor", "get nic profile from cache with size is " + cursor.getCount() + " and nic is " + message.userpin);
                    if(cursor != null && cursor.getCount() > 0){
                        Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.NIC_PROFILE, cursor, 1);
                        /* dispatch the update */
                        postResponse(
                                new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_NIC_CACHE", objresult));
                    }
                    else {
                        /* not cached: download the profile from the server */
                        message.recipient = message.userpin;
                        // With recipient already set to the looked-up pin, userpin becomes the
                        // current user's pin. SERVICEOP_NIC_PROFILE_DOWNLOAD receives the request
                        // in this form both here and in NIC_PROFILE_UPDATE.
                        message.userpin = CatfishService.getUserPIN();
                        getCatfishService().postToServiceHandler(
                                new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                        message, CatfishUIBinder.ServiceOP.SERVICEOP_NIC_PROFILE_DOWNLOAD));
                    }
                }
                break;
            }

            // Forces a server download without checking local tables; the pins are swapped the
            // same way as on the uncached NIC_PROFILE path.
            case NIC_PROFILE_UPDATE: {
                message.recipient = message.userpin;
                message.userpin = CatfishService.getUserPIN();
                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                message, CatfishUIBinder.ServiceOP.SERVICEOP_NIC_PROFILE_DOWNLOAD));
                break;
            }

            // Caches the base class's mMessage rather than the message field.
            case STORE_NIC_PROFILE_CACHE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                ds.storeNicProfileCache(mMessage);
                break;
            }

            // Replies through NotificationFrontResponse under "friendAlias", with the alias in
            // username and the looked-up pin in userpin.
            case GET_FRIEND_ALIAS: {
                FriendListDataStorage fs = new FriendListDataStorage(getCatfishService());
                String friendAlias = fs.getFriendAlias(message.senderpin);
                CatfishMessageObject cmo = new CatfishMessageObject();
                cmo.username = friendAlias;
                cmo.userpin = message.senderpin;
                postResponse(
                        new NotificationFrontResponse(mIfclient, "friendAlias", cmo));
                break;
            }

            // Stores the mute flag for the topic, then echoes the requested value to a live client
            // without rereading the store.
            case POOL_SET_MUTE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                pds.setMute(message.topic_key, message.isMute);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    postResponse(
                            new CUIGroupIsMuteResponse(mIfclient, message.isMute));
                }
                break;
            }

            // Reads the stored mute flag; a null or finished client gets no response.
            case POOL_IS_MUTE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                boolean isMute = pds.isMute(message.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    postResponse(
                            new CUIGroupIsMuteResponse(mIfclient, isMute));
                }
                break;
            }

            // A download is posted only when the friend store reports the data profile as missing,
            // with message.userpin passed for both pin arguments.
            case CEK_OUR_DATAPROFILE: {
                Log.d("CUIDatabaseRequestExecutor", "CEK_OUR_DATAPROFILE");
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.isDataProfileMissing(message.userpin)){
                    getCatfishService().postToServiceHandler(
                            new GetUserDataProfileExecutor (mIBinder, getCatfishService(),
                                    getCatfishService().getCurrentServerHost(),
                                    mIfclient, message.userpin,
                                    message.userpin));
                }
                break;
            }

            // Drafts are stored per recipient pin; nothing is posted back to the UI.
            case SET_CHAT_DRAFT: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                fds.setChatDraft(message.recipient, message.message);
                break;
            }

            // Posts straight to the main handler rather than through postResponse, passing -1 as
            // the response's int argument.
            case GET_CHAT_DRAFT: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                String draft = fds.getChatDraft(message.recipient);

                getCatfishService().postToMainHandler(
                        new CUIObjectResponse(mIfclient, draft, -1));
                break;
            }

            // Group drafts are keyed by topic_key instead of a pin.
            case SET_GROUP_CONV_DRAFT: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                pds.setGroupChatDraft(message.topic_key, message.message);
                break;
            }

            // Same reply path as GET_CHAT_DRAFT, keyed by topic_key.
            case GET_GROUP_CONV_DRAFT: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                String draft = pds.getGroupChatDraft(message.topic_key);

                getCatfishService().postToMainHandler(
                        new CUIObjectResponse(mIfclient, draft, -1));
                break;
            }

            // Creates a group topic locally. Only if storeSingleTopic succeeds does it tell the
            // server, refresh the topic list, store the member list, and queue a backup insert and
            // privilege creation.
            case CREATE_TOPIC_CONV: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: CREATE_TOPIC_CONV");
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();
                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;
                ds_msg.recipient = message.recipient;
                ds_msg.title = message.title;
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* message sequence */
                // The topic key is <creator pin>:<sequence>, e.g. "P1:1700". Other cases split it
                // back on ':' into object_owner and a numeric object_sequence.
                ds_msg.topic_key = message.userpin + ":" + message.sequence;
                ds_msg.rdcounter = 0;
                ds_msg.image_path = message.image_path;
                ds_msg.datafile_path = message.datafile_path;
                ds_msg.message = message.message;
                ds_msg.type = message.type;
                if (pds.storeSingleTopic(ds_msg)) {
                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                    ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_CREATE_TOPIC_CONV), 1);

                    /* dispatch the update */
                    Cursor cursor = pds.getAllTopic();
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.TOPIC", cursor));
                    /* Update Conference Friend List */
                    ArrayList<CatfishMessageObject> members = new ArrayList<CatfishMessageObject>();
                    // recipient must list the member pins separated by ':', including the creator;
                    // "P1:P2:P3" gives three members. The creator's name comes from the request
                    // and the others' from the friend list.
                    for (String member:message.recipient.split(":")) {
                        CatfishMessageObject cmo = new CatfishMessageObject();
                        cmo.topic_key = ds_msg.topic_key;
                        cmo.senderpin = member;
                        if (member.compareTo(message.userpin)==0){
                              cmo.sendername = message.username;
                        } else {
                              cmo.sendername=fds.getFriendname(member);
                        }
                        members.add(cmo);
                    }
                    pds.storeFriendList(ds_msg.topic_key, members);
                    /* Backup the create topic */
                    Log.d("CUIDatabaseRequestExecutor", "Pool CREATE_TOPIC_CONV PROCEED:" + ds_msg.topic_key);
                    getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), ds_msg.topic_key, ds_msg, PoolTopicBackupExecutor.ACTION_TYPE_INSERT_TOPIC_DETAIL));
                    getCatfishService().postToServiceHandler(new PoolPrivilegeExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, ds_msg, PoolPrivilegeExecutor.ACTION_TYPE_CREATE_PRIV), 1);
                }
                break;
            }

            // Renames a topic; the new title arrives in message.message. Owner and sequence are
            // parsed from topic_key, which must have the form owner:number, or the split or
            // parseLong throws.
            case CHANGE_POOL_TITLE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: CHANGE_POOL_TITLE");
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();

                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;

                ds_msg.topic_key = message.topic_key;
                ds_msg.title = message.message;
                ds_msg.messagetype = message.messagetype;

                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* message sequence */
                // updateTopicTitleNMessage receives ds_msg with title set and message still unset.
                // message is filled in only afterwards, so the server send and the backup see both
                // fields.
                pds.updateTopicTitleNMessage(ds_msg);
                ds_msg.message = message.message;
                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_MESSAGE_CONV), 1);

                Log.d("CUIDatabaseRequestExecutor", "Pool CHANGE_POOL_TITLE PROCEED:" + ds_msg.topic_key);
                getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), ds_msg.topic_key, ds_msg, PoolTopicBackupExecutor.ACTION_TYPE_UPDATE_TOPIC_DETAIL));
                break;
            }

            // Like CHANGE_POOL_TITLE, but message.message is stored as the topic message and title
            // stays unset.
            case CHANGE_POOL_TOPIC_MESSAGE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: CHANGE_POOL_TOPIC_MESSAGE");
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();

                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;

                ds_msg.topic_key = message.topic_key;
                ds_msg.message = message.message;
                ds_msg.messagetype = message.messagetype;

                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* message sequence */
                pds.updateTopicTitleNMessage(ds_msg);

                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_MESSAGE_CONV), 1);

                Log.d("CUIDatabaseRequestExecutor", "Pool CHANGE_POOL_TOPIC_MESSAGE PROCEED:" + ds_msg.topic_key);
                getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), ds_msg.topic_key, ds_msg, PoolTopicBackupExecutor.ACTION_TYPE_UPDATE_TOPIC_DETAIL));

                break;
            }

            // Stores a shared slink as a SHARE_SLINK_AT_POOL discussion entry and sends it; no
            // response goes to the UI.
            case SEND_POOL_SLINK: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();

                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;
                ds_msg.topic_key = message.topic_key;
                ds_msg.message = message.message;

                ds_msg.messagetype = CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL;

                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* message sequence */
                pds.storeSingleDiscuss(ds_msg);

                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_MESSAGE_CONV), 1);
                break;
            }

            // Changes a member's privilege type. The server update and the member-list refresh
            // follow only if the local update succeeds. The cursor is closed after
            // transfromDBCursor because the transformed object, not the cursor, is posted.
            case POOL_SET_ADMIN: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                if (pds.updateMemberPrivilegeType(message.topic_key, message.recipient, message.type)) {
                    getCatfishService().postToServiceHandler(new PoolPrivilegeExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, message, PoolPrivilegeExecutor.ACTION_TYPE_SET_PRIV_ID));
                    Cursor cursor = pds.getFriendList(message.topic_key);
                    if (mIfclient != null && !mIfclient.isFinish()) {
                        Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_CONFERENCE_MEMBER, cursor, 0);
                        /* dispatch the update */
                        postResponse(
                                new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.CONFERENCE_MEMBER", objresult));
                    }
                    if (cursor != null)
                        cursor.close();
                }
                break;
            }

            // Changes the group type locally first; the server change is posted only on success,
            // and no response is posted.
            case POOL_CHANGE_TYPE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                if (pds.updateGroupType(message.topic_key, message.type)) {
                    getCatfishService().postToServiceHandler(new PoolPrivilegeExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, message, PoolPrivilegeExecutor.ACTION_TYPE_CHANGE_GROUP_TYPE));
                }
                break;
            }

            // Sends a group message. Messages of at most 1024 UTF-8 bytes are stored, sent
            // directly and followed by a refresh; longer ones are stored as LONG_MESSAGE and
            // handed to LongMessageRunnable. The byte count decides: 400 characters of a script
            // needing three bytes each make 1200 bytes and take the long path.
            case SEND_CONV_MESSAGE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();

                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;

                ds_msg.topic_key = message.topic_key;
                ds_msg.message = message.message;
                ds_msg.messagetype = message.messagetype;

                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);


                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* message sequence */
                ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;

                // Sticker size is copied only for pool sticker messages; other types leave the new
                // object's sticker fields at their defaults.
                if (message.messagetype == CatfishRESTAPI.MessageType.STIKER_MESSAGE_POOL) {
                    Log.d("CUIDatabaseRequestExecutor", "&&&& pool sticker");
                    ds_msg.stickerheight = message.stickerheight;
                    ds_msg.stickerwidth = message.stickerwidth;
                    Log.d("CUIDatabaseRequestExecutor", "stickerheight:"+ds_msg.stickerheight);
                    Log.d("CUIDatabaseRequestExecutor", "stickerwidth:"+ds_msg.stickerwidth);
                }

                byte[] autf8bytes;
                try {
                    autf8bytes = ds_msg.message.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    // This fallback encodes with the platform default charset instead of UTF-8.
                    autf8bytes = ds_msg.message.getBytes();
                    uee.printStackTrace();
                }
                if (autf8bytes.length <= 1024) {
                    // Records the send as a task under mMessage.sequence with the POOL_MESSAGE
                    // context; the long path below makes no such call.
                    this.updateTaskState(
                            String.valueOf(mMessage.sequence),
                            message.topic_key,
                            ds_msg.messagetype.ordinal(),
                            CommonMessageInfo.MessageContext.POOL_MESSAGE.ordinal(),
                            null,
                            true);

                    // Stays true unless the payload is a GROUP_GENERAL_PURPOSE_MESSAGE whose JSON
                    // message_type is "admin_delete_message"; a payload that fails to parse keeps
                    // it true.
                    boolean store_message = true;

                    /* admin delete requests are only sent, not stored */
                    if (message.messagetype == CatfishRESTAPI.MessageType.GROUP_GENERAL_PURPOSE_MESSAGE) {
                        // This local shadows the message field inside the block, so the field is
                        // reached through this.message.
                        String message;
                        JSONObject object;
                        String subtype = "";
                        try {
                            message = this.message.message;
                            object = new JSONObject(message);
                            if (object.has("message_type")) {
                                subtype = object.getString("message_type");
                            }
                            if (subtype.equals("admin_delete_message") == true) {
                                store_message = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d("CUIDatabaseRequestExecutor", ">>>> Store message:" + store_message);
                    // The store is skipped when isResumeProcess() is true or store_message is
                    // false, but the send and refresh below happen either way. A link preview is
                    // queued only for a stored plain MESSAGE whose first captured link is not "".
                    if (!isResumeProcess() && store_message && pds.storeSingleDiscuss(ds_msg)) {
                        if (ds_msg.messagetype == CatfishRESTAPI.MessageType.MESSAGE) {
                            String firstlink = LinkViewUtils.getFirstLinkCapture(ds_msg.message);
                            Log.d("CUIDatabaseRequestExecutor", "SELF_GC, captured:"+firstlink);
                            if (!firstlink.equals("")) {
                                // The preview work gets a copy with senderpin set to the sender's
                                // own pin, leaving ds_msg unchanged for the send below.
                                CatfishMessageObject objMsg = ds_msg.getRefCopy();
                                objMsg.first_url = firstlink;
                                objMsg.senderpin = objMsg.userpin;
                                getCatfishService().postToDBHandler(
                                        new SelfLinkPreviewChecker(mIfclient, getCatfishService(), objMsg, SelfLinkPreviewChecker.ACTION_TYPE_ADD_MY_GROUP_CHAT_PREVIEW));
                            }
                        }
                    }

                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                    ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_MESSAGE_CONV), 1);
                    Cursor cursor = pds.getDiscuss(ds_msg.topic_key);
                    /* dispatch the update */
                    if (mIfclient != null && !mIfclient.isFinish()) {
                        Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.SEND_CONV_MESSAGE, cursor, 0);
                        postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } else {
                    /* need to write this as long message type to db */
                    ds_msg.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
                    if (!isResumeProcess()) {
                        pds.storeSingleDiscuss(ds_msg);
                    }
                    getCatfishService().postToLongMessageHandler(
                            new LongMessageRunnable(mIBinder, mIfclient, ds_msg, CatfishUIBinder.LongMessageOperation.CREATEJSONMESSAGE_POOL_SENDVIADS));
                }

                break;
            }

            // The cursor is passed open inside the response and is not closed here.
            case GET_ALL_TOPICS: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.getAllTopic();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.TOPIC", cursor));
                break;
            }


            // Pending topics reply under the same action tag as GET_ALL_TOPICS, so a receiver
            // cannot tell the two apart by tag.
            case GET_PENDING_TOPICS: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.getPendingTopic();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.TOPIC", cursor));

                break;
            }

            // Wraps the last-timestamp cursor in CUIOnHasLastTimeStamp for a live client; the
            // cursor is not closed here.
            case GET_LAST_TIMESTAMP: {
                Log.d("CUIDatabaseRequestExecutor", "try to get timestamp");
                CatfishDataStorage cds = new CatfishDataStorage(getCatfishService());
                Cursor cursor = cds.getLastTimeStamp();
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Log.d("CUIDatabaseRequestExecutor", "try to get timestamp with cursor count : "+cursor.getCount());
                    CUIOnHasLastTimeStamp cuiOnHasLastTimeStamp = new CUIOnHasLastTimeStamp(mIfclient, cursor);
                    postResponse(cuiOnHasLastTimeStamp);
                }
                break;
            }

            // Opening a topic: the member count is refreshed before the read. After the read, the
            // topic's unread count is set to 0 and its last-read mark is updated. The cursor is
            // closed after transformation on every path.
            case GET_POOL_DISCUSS: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());

                /* preprocess, set the member count of this topic */
                pds.setMemberCountToTopic(message.topic_key);

                /* now get the cursor */
                Cursor cursor = pds.getDiscuss(message.topic_key);
                /* the pool was read, set the unread message to this pool */
                pds.setUnReadItemInTopic(message.topic_key,0);
                pds.updateLastReadTopic(message.topic_key);
                /* dispatch the update */
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_POOL_DISCUSS, cursor, 0);
                    postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }

            // Same steps as GET_POOL_DISCUSS, but reads at most message.limit rows relative to
            // message.timestamp and replies under DISCUSSWITHLIMIT. Transformation still uses the
            // GET_POOL_DISCUSS operation.
            case GET_POOL_DISCUSS_WITH_LIMIT: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());

                /* preprocess, set the member count of this topic */
                pds.setMemberCountToTopic(message.topic_key);

                /* now get the cursor */
                Cursor cursor = pds.getDiscussWithLimit(
                        message.topic_key, message.timestamp, message.limit);
                /* the pool was read, set the unread message to this pool */
                pds.setUnReadItemInTopic(message.topic_key,0);
                pds.updateLastReadTopic(message.topic_key);
                /* dispatch the update */
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_POOL_DISCUSS, cursor, 0);
                    postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSSWITHLIMIT", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }

            // Replies with the topic's message count as an int.
            case GET_POOL_DISCUSS_COUNT: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                int count = pds.getDiscussMsgCount(message.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSSCOUNT", count));
                }
                break;
            }

            // Transforms the member list for a live client and closes the cursor on both paths.
            case GET_CONFERENCE_MEMBER: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.getFriendList(message.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objres = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_CONFERENCE_MEMBER, cursor, 0);
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.CONFERENCE_MEMBER", objres));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }


            // message.message is the search text; the open cursor goes to the response
            // unconverted, unlike GET_CONFERENCE_MEMBER.
            case SEARCH_CONFERENCE_MEMBER: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.searchFriendList(message.topic_key, message.message);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.CONFERENCE_MEMBER", cursor));
                break;
            }

            // Likes are looked up by topic and the liked discussion's sequence.
            case GET_POOL_LIKE_LIST: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.getLike(message.topic_key, message.sequence);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objres = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_POOL_LIKE_LIST, cursor, 0);
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.POOL_LIKE_LIST", objres));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }

            // Sets SENT on the request object itself, so anything else holding message sees the
            // new status, then updates the stored row and refreshes the topic.
            case UPDATEPOOLSTATUSTOSENT: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());

                message.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.SENT;
                pds.updateDiscussStatusToSent(message);
                Cursor cursor = pds.getDiscuss(message.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.UPDATEPOOLSTATUSTOSENT, cursor, 0);
                    postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }
            // Drops a topic. The topic and discussion cursors are taken before the local drop, so
            // their rows still exist when the PoolDataDeleteExecutor instances read them on the DB
            // handler.
            case DROP_CONFERENCE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: DROP_CONFERENCE");
                /* need to drop conference from server too */

                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor xcursor = pds.getTopic(message.topic_key);
                Log.d("CUIDatabaseRequestExecutor", "Pool DROP_CONFERENCE PROCEED!");
                /* send backup topic */
                getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), message.topic_key, message, PoolTopicBackupExecutor.ACTION_TYPE_DELETE_TOPIC_DETAIL));
                xcursor.getCount();
                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor (xcursor));
                xcursor = pds.getDiscuss(message.topic_key);
                /* delete pool data files */
                xcursor.getCount();
                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor (xcursor));
                // The local drop decides whether the UI gets DROPPED and the server gets the drop
                // and privilege removal; the backup delete and file deletions above are queued
                // either way.
                if (pds.dropTopicConverence(message.topic_key)) {
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DROPPED", null));
                    /* dispatch the server communication */
                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                    message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_DROP_TOPIC_CONV), 1);
                    getCatfishService().postToServiceHandler(new PoolPrivilegeExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, message, PoolPrivilegeExecutor.ACTION_TYPE_DELETE_ALL_PRIV), 1);
                }
                break;
            }

            // Accepting an invitation marks the topic CONFRCACCEPTED through a fresh object
            // carrying only topic_key and the status. The group-type request is posted with a null
            // client, so it reports to no UI.
            case ACCEPT_CONFERENCE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: ACCEPT_CONFERENCE");
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject msg = new CatfishMessageObject();
                msg.topic_key = message.topic_key;
                msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.CONFRCACCEPTED;
                pds.updateSingleTopicContent(msg);

                /* dispatch the update */
                Cursor cursor = pds.getAllTopic();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.TOPIC", cursor));
                getCatfishService().postToServiceHandler(new PoolPrivilegeExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), null, msg, PoolPrivilegeExecutor.ACTION_TYPE_GET_GROUP_TYPE));
                /* get rd counter to send to backup server */
                Cursor rdcounterCursor = pds.getRDCounter(msg.topic_key);
                // The message fetch and the backup delivery update run only if the topic has an
                // rdcounter row; otherwise only the cursor is closed.
                if (rdcounterCursor.moveToFirst()) {
                    msg.rdcounter = rdcounterCursor.getInt(rdcounterCursor.getColumnIndex("rdcounter"));
                    msg.object_owner = msg.topic_key.split(":")[0];
                    msg.object_sequence = Long.parseLong(msg.topic_key.split(":")[1]);
                    msg.userpin = message.userpin;
                    getCatfishService().postToServiceHandler(new PoolServiceExecutor (getCatfishService().getCurrentServerHost(), PoolServiceExecutor.ACTIONSERVICE_GETMESSAGE, getCatfishService(), msg.userpin, msg), 1);
                    // The backup gets a copy with data set to "1", leaving msg unchanged for the
                    // fetch posted just above.
                    CatfishMessageObject msgObj = msg.getRefCopy();
                    msgObj.data = "1";
                    getCatfishService().postRunnableToService(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), null, msgObj.userpin, msgObj.topic_key, msgObj, PoolTopicBackupExecutor.ACTION_TYPE_UPDATE_TOPIC_DELIVERY_STATE), 1);

                }


                rdcounterCursor.close();
                break;
            }

            // Like DROP_CONFERENCE, with four differences: the local drop's result is ignored,
            // DROPPED is always posted, the server gets a leave rather than a drop, and no
            // privileges are removed.
            case LEAVE_CONFERENCE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: LEAVE_CONFERENCE");
                /* need to drop conference from server too */

                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor xcursor = pds.getTopic(message.topic_key);
                Log.d("CUIDatabaseRequestExecutor", "Pool LEAVE_CONFERENCE PROCEED!");
                /* send backup topic */
                getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), message.topic_key, message, PoolTopicBackupExecutor.ACTION_TYPE_DELETE_TOPIC_DETAIL));
                xcursor.getCount();

                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor (xcursor));
                xcursor = pds.getDiscuss(message.topic_key);
                xcursor.getCount();
                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor (xcursor));
                pds.dropTopicConverence(message.topic_key);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DROPPED", null));
                /* dispatch the server communication */
                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_LEAVE_TOPIC_CONV), 1);
                break;
            }

            case DELETE_CONFERENCE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: DELETE_CONFERENCE");
                /* need to drop conference from server too */

                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                // The cursors are again taken before dropTopicConverence, so the delete executors
                // can still read the rows.
                Cursor xcursor = pds.getTopic(message.topic_key);
                Log.d("CUIDatabaseRequestExecutor", "Pool DELETE_CONFERENCE PROCEED!");
                /* send backup topic */
                getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), message.topic_key, message, PoolTopicBackupExecutor.ACTION_TYPE_DELETE_TOPIC_DETAIL));
                // Two backup requests are posted, the first with ACTION_TYPE_DELETE_TOPIC_DETAIL and
                // the second with ACTION_TYPE_DELETE_TOPIC_ENTRY. Unlike DROP and LEAVE, no drop or
                // leave request goes to the server from this case.
                getCatfishService().postToServiceHandler(new PoolTopicBackupExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), message.topic_key, message, PoolTopicBackupExecutor.ACTION_TYPE_DELETE_TOPIC_ENTRY));
                xcursor.getCount();

                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor (xcursor));
                xcursor = pds.getDiscuss(message.topic_key);
                xcursor.getCount();

                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor (xcursor));
                // The result is ignored; DROPPED is posted whether or not the drop succeeded.
                pds.dropTopicConverence(message.topic_key);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DROPPED", null));
                break;
            }

            // Only signals the deletion, together with the stored title; no rows or files are
            // removed in this case.
            case DELETE_INVALID_TOPIC: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: DELETE_INVALID_TOPIC");
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                getCatfishService().signalTopicConverenceDeleted(message.topic_key, pds.getTopicTitle(message.topic_key));

                break;
            }

            // Clears one message or a whole topic. With a non-zero sequence,
            // poolLastMessageBuilder reads the remaining rows ordered by "_id DESC" and its result
            // becomes the topic's last message. If no rows remain, the last message is left as it
            // was.
            case CLEAR_CONFERENCE: {
                Log.d("CUIDatabaseRequestExecutor", "Pool DB Request: CLEAR_CONFERENCE");
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                if (message.sequence == 0) {
                    /* sequence 0 clears the whole discussion */
                    Cursor cursortodel = pds.getDiscuss(message.topic_key);
                    cursortodel.getCount();

                    getCatfishService().postToDBHandler(new PoolDataDeleteExecutor(cursortodel));
                    pds.dropAllDiscussConverence(message.topic_key);
                }
                else {
                    // The single row's cursor is fetched before deleteSingleDiscussConverence
                    // removes the row, so the row's files can still be found.
                    Cursor cursortodel = pds.getSingleDiscuss(message.topic_key, message.sequence);
                    cursortodel.getCount();
                    getCatfishService().postToDBHandler(new PoolDataDeleteExecutor(cursortodel));
                    pds.deleteSingleDiscussConverence(message.topic_key, message.sequence);
                    Cursor messageRecord = pds.getDiscuss(message.topic_key, "_id DESC");
                    if (messageRecord != null && messageRecord.getCount() > 0) {
                        CatfishMessageObject msg = PoolDataStorage.poolLastMessageBuilder(messageRecord);
                        pds.setLastMessageNonCheckTImeStamp(
                                true,
                                message.topic_key,
                                msg.message,
                                msg.deliverystatus.ordinal(),
                                msg.type,
                                msg.rcvtimestamp,
                                msg.senderpin,
                                msg.sendername
                        );
                        // Last activity gets the cleared message's sequence, not the sequence of
                        // the new last message.
                        pds.setLastActivityToTopic(message.topic_key, message.sequence);
                    }
                }

                Cursor cursor = pds.getDiscuss(message.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.CLEAR_CONFERENCE, cursor, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }

                break;
            }
            // Deletes the files of every discussion, clears all conference messages, and replies
            // with the topic list.
            case CLEAR_ALL_CONFERENCE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursortodel = pds.getAllDiscuss();
                cursortodel.getCount();
                getCatfishService().postToDBHandler(new PoolDataDeleteExecutor(cursortodel));
                pds.clearAllConferenceMessage();

                Cursor cursor = pds.getAllTopic();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.TOPIC", cursor));
                break;
            }

            // Exports through saveConversation, which takes the file name from message.title and
            // the folder from message.datafile_path.
            case SAVE_CONFERENCE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.getDiscuss(message.topic_key);
                saveConversation(cursor);
                break;
            }

            // This refresh is queued by LongMessageRunnable after the long-message parts or the
            // upload have been posted.
            case AFTERSENDLONGMESSAGE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor cursor = pds.getDiscuss(message.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.AFTERSENDLONGMESSAGE, cursor, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }

            // Removes a member locally and replies with the open member cursor. It then resets the
            // removed member's privilege to 0 on the server and sends the removal. The removed pin
            // arrives in message.senderpin and becomes msg.recipient.
            case DELETE_CONFERENCE_MEMBER: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                pds.deleteMember(message);
                Cursor cursor = pds.getFriendList(message.topic_key);
                postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.CONFERENCE_MEMBER", cursor));
                /* update the member privilege on the server */
                CatfishMessageObject msg = CatfishMessageObject.obtain();
                msg.topic_key = message.topic_key;
                msg.userpin = message.userpin;
                msg.type = 0;
                msg.recipient = message.senderpin;
                getCatfishService().postToServiceHandler(new PoolPrivilegeExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, msg, PoolPrivilegeExecutor.ACTION_TYPE_SET_PRIV_ID));
                /* dispatch the server communication */
                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_DEL_CONF_MEMBER), 1);

                break;
            }
            // Starts a download. A local broadcast with progress 0 and the sequence lets listeners
            // show the start. The discussion row is then marked CONFRCDOWNLOADING and refreshed,
            // and the download executor is queued last with the byte range fields from the
            // request.
            case DOWNLOAD_CONFERENCE_DATA: {
                Intent pbrintent = new Intent("com.bradera.intents.action.DOWNLOAD_POOL");
                pbrintent.putExtra("progress", 0);
                pbrintent.putExtra("sequence", message.sequence);
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getCatfishService());
                lbm.sendBroadcast(pbrintent);
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject mo = new CatfishMessageObject();
                mo.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.CONFRCDOWNLOADING;
                mo.topic_key = message.topic_key;
                mo.sequence = message.sequence;
                pds.updateDiscussContent(mo);

                Cursor cursor = pds.getDiscuss(mo.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.DOWNLOAD_CONFERENCE_DATA, cursor, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }

                getCatfishService().postToServiceHandler(
                        new PoolLimitedDownloadExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), CatfishService.getUserPIN(), mo.topic_key, message.senderpin, message.message, message.sequence, message.data_sequence, 0L, true, message.bytestart, message.byteend, message.bytewritten, message.data_comment, CatfishRESTAPI.MessageType.BCASTCONFERENCE.ordinal())
                        , 2);

                break;
            }

            // Shares a friend contact in a group. message.message holds the friend's pin, and the
            // stored text is <pin>:<name>, e.g. "A1:Ann", with the name taken from the friend
            // list. The send and refresh happen only if the row is stored.
            case PROMOTE_FRIEND_IN_CONFERENCE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();
                String facebookid = fds.getFriendname(message.message);
                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;
                ds_msg.topic_key = message.topic_key;
                ds_msg.messagetype = CatfishRESTAPI.MessageType.PERSONCONTACT;

                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* sequence */
                ds_msg.message = message.message + ":" + facebookid;
                ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;

                if (pds.storeSingleDiscuss(ds_msg)) {

                    // Sets the same value as was stored above, again, before the send.
                    ds_msg.message = message.message + ":" + facebookid;

                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                    ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_PROMOTE_FRIEND_IN_CONFRC), 1);
                    Cursor cursor = pds.getDiscuss(ds_msg.topic_key);

                    if (mIfclient != null && !mIfclient.isFinish()) {
                        Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.PROMOTE_FRIEND_IN_CONFERENCE, cursor, 0);
                        /* dispatch the update */
                        postResponse(
                                new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                break;
            }

            // Shares a photo by writing a downscaled copy to the cache and queuing its upload on
            // the DB handler. Two cases end without an upload: a null cache file, or an image that
            // cannot be decoded, in which case the partial cache file is deleted first.
            case SHARE_PHOTO_IN_CONFERENCE: {

                CatfishMessageObject ds_msg = new CatfishMessageObject();
                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;
                ds_msg.topic_key = message.topic_key;
                ds_msg.messagetype = message.messagetype;
                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.datafile_path = message.datafile_path;
                ds_msg.message = message.message;

                String mFilename = ds_msg.datafile_path;
                File file = new File(mFilename);
                File mCacheFile = CatfishPhotoStorage.getCacheFile(getCatfishService().getApplicationContext(), file.getName());

                // Without a cache file there is nowhere to write the copy, so nothing is shared.
                if (mCacheFile == null)
                    break;
                // write the rescaled image to cache file
                FileOutputStream fo;
                try {
                    fo = new FileOutputStream(mCacheFile);
                    Bitmap bitmapimage = rescaleBitmap(new File(mFilename));
                    if (bitmapimage == null) {
                        try {
                            fo.close();
                        } catch (IOException e) {
                            // ignore
                        }
                        if (mCacheFile.exists())
                            mCacheFile.delete();
                        break;
                    }

                    // The extension check is case-sensitive and covers four spellings. .jpg,
                    // .jpeg, .JPG and .JPEG give JPEG at quality 60; any other name, such as a.Jpg
                    // or b.png, gives PNG, for which the quality value has no effect.
                    if (!(mFilename.endsWith(".jpg") || mFilename.endsWith(".jpeg")
                            || mFilename.endsWith(".JPG") || mFilename.endsWith(".JPEG"))) {
                        bitmapimage.compress(Bitmap.CompressFormat.PNG, 90, fo);
                    } else {
                        bitmapimage.compress(Bitmap.CompressFormat.JPEG, 60, fo);
                    }
                    try {
                        fo.flush();
                        fo.close();
                    } catch (IOException e) {
                        // ignore
                    }
                } catch (FileNotFoundException fnfe) {
                    // If the cache file cannot be opened, this is only logged, and the upload
                    // below is still posted with its path.
                    Log.e("CUIDatabaseRequestExecutor", "POOL PHOTO SHARE CACHE NOTFOUND " + fnfe.getMessage());
                    fnfe.printStackTrace();
                }
                // The upload uses the cache copy, not the original file, so the downscaled image
                // is what is sent.
                PoolDataUploadExecutor pdExec = new PoolDataUploadExecutor(mIfclient, getCatfishService(), getCatfishService().getCurrentServerHost(), ds_msg.userpin, ds_msg.username, ds_msg.topic_key, mCacheFile.getAbsolutePath(), PoolDataUploadExecutor.PoolDataType.FILE.ordinal(), ds_msg.message);
                getCatfishService().postToDBHandler(pdExec);
                break;
            }

            // Likes or unlikes a discussion. message.message holds the discussion key
            // <owner>:<sequence>, which is used for the local like row. Types other than LIKE and
            // UNLIKE change nothing locally but are still sent.
            case SEND_POOL_RESPONSE: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();
                ds_msg.userpin = message.userpin;
                ds_msg.username = message.username;

                ds_msg.topic_key = message.topic_key;
                ds_msg.senderpin = message.userpin;
                ds_msg.sendername = message.username;
                ds_msg.messagetype = message.messagetype;
                ds_msg.message = message.message;
                /* the message holds the key of the liked discussion */
                ds_msg.object_owner = ds_msg.message.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(ds_msg.message.split(":")[1]);

                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* message sequence */

                // LIKE adds a like row and marks the discussion as liked; UNLIKE removes this
                // user's like row and clears the mark.
                if (ds_msg.messagetype == CatfishRESTAPI.MessageType.LIKE) {
                    pds.addSingleLike(ds_msg);
                    pds.setILikeDiscuss(ds_msg.topic_key, ds_msg.object_sequence);
                }
                else if (ds_msg.messagetype == CatfishRESTAPI.MessageType.UNLIKE) {
                    pds.deleteSingleLike(ds_msg.topic_key, ds_msg.object_sequence, ds_msg.userpin);
                    pds.setIUnlikeDiscuss(ds_msg.topic_key, ds_msg.object_sequence);
                }

                // From here on, ds_msg identifies the topic rather than the liked discussion, and
                // the server executor receives it that way.
                ds_msg.object_owner = message.topic_key.split(":")[0];
                ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);


                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                ds_msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_POOL_RESPONSE), 1);

                Cursor cursor = pds.getDiscuss(ds_msg.topic_key);
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.SEND_POOL_RESPONSE, cursor, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.DISCUSS", objresult));
                }
                if (cursor != null) {
                    cursor.close();
                }
                break;
            }

            // The open cursor goes into the response unconverted.
            case GET_SERVER_MESSAGE: {
                ServerMessageDataStorage sds = new ServerMessageDataStorage(getCatfishService());
                Cursor cursor = sds.getServerMessage();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.SERVER_MESSAGE", cursor));
                break;
            }

            // Setting senderpin to userpin makes the pool update rename the user's own member
            // entries; the name change is then recorded as a recent update.
            case CONF_USERNAMECHAGED: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                message.senderpin = message.userpin;
                pds.updateFriendName(message);

                /* add the name recent update */
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                ds.addRecentupdatesSelfName(message);
                break;
            }


            // The slink is read before deleteSingleFizzlink removes the row and is given to the
            // backup manager for its node-list check. The delete call returns the cursor that is
            // sent as the new uploaded list.
            case DELETE_SINGLE_FIZZLINK: {
                FizzlinkDataStorage fls = new FizzlinkDataStorage(getCatfishService());
                String slink = fls.getSlinkFizzlink(message.object_sequence);
                Log.d("CUIDatabaseRequestExecutor", "Trying delete fizzlink:"+slink);
                CatfishMessageObject msg = CatfishMessageObject.obtain();
                msg.slink = slink;
                msg.type = FizzlinkInfoBackupManager.ACT_NODE_LIST_TO_DELETE;
                getCatfishService().postToServiceHandler(new FizzlinkInfoBackupManager (getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, msg, FizzlinkInfoBackupManager.ACTION_TYPE_CHECK_NODE_LIST));

                Cursor cursor = fls.deleteSingleFizzlink(message.object_sequence);
                /* dispatch the update */
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.ALL_UPLOADED_FIZZLINK", cursor));
                break;
            }
            // Replies under the same action tag as DELETE_SINGLE_FIZZLINK.
            case UPLOAD_FIZZLINK_LIST: {
                FizzlinkDataStorage fls = new FizzlinkDataStorage(getCatfishService());
                Cursor cursor = fls.getAllUploadedFizzlinkList();
                /* dispatch the update */
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.ALL_UPLOADED_FIZZLINK", cursor));
                break;
            }

            // The friend count goes both to the transformation and to the response.
            case GET_MY_PROFILE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor cursor = fds.getMyProfile(message);

                int friendCount = fds.getFriendCount();
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_MY_PROFILE, cursor, friendCount);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.USER_PROFILE", objresult, friendCount));
                }
                break;
            }

            // The open cursor goes into the response.
            case GET_ALL_CONTACTS: {
                FriendListDataStorage fls2 = new FriendListDataStorage(getCatfishService());
                Cursor cursor = fls2.getAllContacts();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_ALL_CONTACTS_KEY", cursor));
                break;
            }

            // Here conversation_key carries search text, not a conversation key; the reply uses
            // the same tag as GET_ALL_CONTACTS.
            case GET_CONTACTS_LIKE: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor cursor = fds.getContactsLike(message.conversation_key);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_ALL_CONTACTS_KEY", cursor));
                break;
            }

            // Searches one category (groupid, with the search text in conversation_key) and pairs
            // the result with all friends. The two 1 values are passed through to the
            // double-cursor response.
            case GET_CONTACTS_CATEGORY_LIKE: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor groupChild = fds.getGroupContactLike(Long.toString(message.groupid), message.conversation_key);
                Cursor friendlist = fds.getAllFriends();
                postResponse(new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", groupChild, friendlist, 1, 1));
                break;
            }

            case GET_USER_CATEGORIES: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor categoriesCursor = fds.getUserCategories(message.userpin);
                postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.USER_CATEGORIES", categoriesCursor));
                break;
            }

            case GET_ALL_PENDINGREQ: {
                FriendListDataStorage pnf = new FriendListDataStorage(getCatfishService());
                Cursor cursor = pnf.getAllPendingRequest();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.PENDINGREQLIST", cursor));
                break;
            }

            case GET_ALL_FRIENDREQ: {
                FriendListDataStorage frq = new FriendListDataStorage(getCatfishService());
                Cursor cursor = frq.getAllFriendRequest();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", cursor));

                break;
            }
            // Pending topics go as the first cursor and friend requests as the second, in one
            // response.
            case GET_ALL_NOTIFICATION: {

                FriendListDataStorage frA = new FriendListDataStorage(getCatfishService());
                PoolDataStorage frG = new PoolDataStorage(getCatfishService());

                Cursor cursor2 = frA.getAllFriendRequest();
                Cursor cursor = frG.getPendingTopic();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.NOTIFICATIONLIST", cursor,cursor2));
                break;
            }

            // A friend gets an ALLREADY_A_FRIEND error on the main handler; a non-friend gets a
            // success with a null payload under db_ADDFRIEND.
            case CHECK_IS_FRIEND: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Log.d("CUIDatabaseRequestExecutor", "is recipient friend? recipient : "+message.recipient);
                if (fds.isRecipientAPaytrenFriend(message)) {
                    /* already a friend: respond the error immediately */
                    Log.d("CUIDatabaseRequestExecutor", "is friend");
                    getCatfishService().postToMainHandler(
                            new CUIResponseErrorExecutor(mIfclient, message.recipient,
                                    CatfishUIBinder.ServiceERRORCode.ALLREADY_A_FRIEND));
                }
                else {
                    Log.d("CUIDatabaseRequestExecutor", "not friend");
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db_ADDFRIEND", null));
                }
                break;
            }

            // Always replies with a boolean telling whether the recipient is already a member of
            // the topic.
            case CHECK_PROMOTE_NIC: {
                boolean isMember = false;
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Log.d("CUIDatabaseRequestExecutor", "Check nic: " + message.recipient);
                if (pds.isMemberExist(message.topic_key, message.recipient)) {
                    Log.d("CUIDatabaseRequestExecutor", "is Member");
                    isMember = true;
                }
                getCatfishService().postToMainHandler(new CUISimpleResponse(mIfclient, isMember));
                break;
            }

            // A privilege of 0 is answered with MEMBER_NOT_ADMIN; any other value gets
            // ADMIN_STATUS.
            case IS_MEMBER_ADMIN: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Log.d("CUIDatabaseRequestExecutor", "Check admin: " + message.topic_key + " " + message.recipient);
                if (pds.getMemberPrivilege(message.topic_key, message.recipient) == 0) {
                    /* not an admin */
                    Log.d("CUIDatabaseRequestExecutor", "!!!!! NOT ADMIN");
                    getCatfishService().postToMainHandler(
                            new CUIResponseErrorExecutor(mIfclient, message.recipient,
                                    CatfishUIBinder.ServiceERRORCode.MEMBER_NOT_ADMIN));
                }
                else {
                    Log.d("CUIDatabaseRequestExecutor", "~~~~ OWNER - ADMIN");
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.ADMIN_STATUS", null));
                }
                break;
            }

            // If the recipient is not yet a friend, records the pending request and asks the
            // server to send it with the profile fetch. It also requests the recipient's username
            // using a copy whose userpin is the current user's pin; that executor has a null
            // client, so no UI is told.
            case ADDPENDINGREQ: {

                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.isRecipientAFriend(message)) {
                    getCatfishService().postToMainHandler(
                            new CUIResponseErrorExecutor(mIfclient, message.recipient,
                                    CatfishUIBinder.ServiceERRORCode.ALLREADY_A_FRIEND));
                }
                else {

                    fds.addPendingRequest(message);

                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient,
                                    getCatfishService().getCurrentServerHost(),
                                    message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_REQUESTFRIEND_GETPROFILE));
                    /* pending request is created, update the nick name */
                    CatfishMessageObject msg = message.getRefCopy();
                    msg.userpin = CatfishService.getUserPIN();
                    msg.recipient = msg.recipient;
                    getCatfishService().postToServiceHandler(new NicUsernameExecutor (getCatfishService(), getCatfishService().getCurrentServerHost(), null, msg, NicUsernameExecutor.ACTION_TYPE_GET_USERNAME), 1);
                }
                break;
            }

            // Sends the request again through the server with no local change.
            case RESENDINGADDREQ: {
                Log.d("CUIDatabaseRequestExecutor", "resending friendrequest");
                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient,
                                getCatfishService().getCurrentServerHost(),
                                message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_REQUESTFRIEND_GETPROFILE));

                break;
            }
            // Runs only with a non-empty recipientname. After the update, whatever its result, the
            // whole blocked list is re-read and signaled.
            case UPDATE_RECIPIENTNAME_BLACKLISTNIC: {
                if (message.recipientname != null && message.recipientname.length() > 0) {
                    CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                    Log.d("CUIDatabaseRequestExecutor", "sequence:"+message.sequence);
                    if (ds.updateRecipientNameBlockList(message)) {
                        Log.d("CUIDatabaseRequestExecutor", "Update BLOCKED NIC name: " + message.recipient + ", seq= " + String.valueOf(message.sequence) + ":SUCCESS");
                    }
                    else {
                        Log.e("CUIDatabaseRequestExecutor", "Update BLOCKED NIC name: " + message.recipient + ", seq= " + String.valueOf(message.sequence) + ":FAIL");
                    }
                    Cursor cursor = ds.getBlockedNicList();
                    getCatfishService().signalBlacklistNicNameReady(cursor);
                }
                break;
            }

            // Same as the blocked-list case, but for the nic message list.
            case UPDATE_RECIPIENTNAME_NICMSG: {
                if (message.recipientname != null && message.recipientname.length() > 0) {
                    CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                    if (ds.updateRecipientNameNicMsg(message)) {
                        Log.d("CUIDatabaseRequestExecutor", "Update NIC Message: " + message.senderpin + ", objseq= " + String.valueOf(message.object_sequence) + ":SUCCESS");
                    }
                    else {
                        Log.e("CUIDatabaseRequestExecutor", "Update NIC Message: " + message.senderpin + ", objseq= " + String.valueOf(message.object_sequence) + ":FAIL");
                    }
                    Cursor cursor = ds.getNicMessageList();
                    getCatfishService().signalNicMsgRecipientNameReady(cursor);
                }
                break;
            }

            // The pending list is refreshed only when the update succeeds; a failure is only
            // logged.
            case UPDATE_PENDINGREQ: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.updatePendingRequest(message)) {
                    Cursor cursor = fds.getAllPendingRequest();
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.PENDINGREQLIST", cursor));
                }
                else {
                    Log.e("CUIDatabaseRequestExecutor", "UPDATE PENDING REQUEST: FAIL");
                }
                break;
            }

            // messagetype is set to INVALID_REQUEST on the request before the update, so the
            // update receives that type.
            case DROP_PENDINGREQ: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                message.messagetype = CatfishRESTAPI.MessageType.INVALID_REQUEST;
                if (fds.updateDropPendingRequest(message)) {
                    Cursor cursor = fds.getAllPendingRequest();
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.PENDINGREQLIST", cursor));
                }
                else {
                    Log.e("CUIDatabaseRequestExecutor", "UPDATE PENDING REQUEST: FAIL");
                }
                break;
            }

            // The server deletion and refresh happen only when a row was deleted. The executor
            // receives message.recipient as a String reference, so cleaningup(), called on every
            // path, cannot change the value the executor already holds.
            case DELETEPENDINGREQ: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.deletePendingRequest(message) > 0) {
                    Cursor cursor = fds.getAllPendingRequest();
                    /* now send the delete server request */
                    getCatfishService().postRunnableToService(
                            new DeletePendingRequestFriendExecutor (mIBinder, getCatfishService(), getCatfishService().getCurrentServerHost(), mIfclient, CatfishService.getUserPIN(), message.recipient));
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.DELETE_PENDINGREQ", cursor));
                }
                message.cleaningup();
                break;
            }

            // Removes one friend request and refreshes the list when a row was deleted. The
            // sender's profile photo is deleted only if the sender is not a friend.
            case IGNORE_FRIEND: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.deleteFriendRequest(message) > 0) {
                    Cursor cursor = fds.getAllFriendRequest();
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", cursor));
                }
                /* the photo is only kept for friends */
                if(!fds.isSenderAFriend(message)){
                    File f = CatfishPhotoStorage.getFriendProfilePhotoFile(getCatfishService().getApplicationContext(), message.senderpin);
                    if (f != null) {
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                }
                message.cleaningup();
                break;
            }

            case IGNORE_ALL_FRIEND: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                // Read before deleteAllFriendRequest, so the sender pins are still known for the
                // photo cleanup afterwards.
                Cursor fotoCursor = fds.getAllFriendRequest();
                if (fds.deleteAllFriendRequest() > 0) {
                    Cursor cursor = fds.getAllFriendRequest();
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", cursor));
                }
                // For each former request, the photo is deleted only when that pin is not a
                // friend.
                for(int i = 0; i<fotoCursor.getCount(); i++){
                    fotoCursor.moveToPosition(i);
                    String pin = fotoCursor.getString(fotoCursor.getColumnIndex("senderpin"));
                    if(!fds.isPinAFriend(pin)) {
                        File f = CatfishPhotoStorage.getFriendProfilePhotoFile(getCatfishService().getApplicationContext(), pin);
                        if (f != null) {
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                }
                fotoCursor.close();
                break;
            }

            // Removes the request locally; only on success is the accept sent and the request list
            // refreshed.
            case ACCEPT_FRIEND_PARTIAL: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.deleteRecipientFromFriendRequest(message) > 0) {
                    /* now send the SERVICEOP_UICLIENT_ACCEPTFRIEND for server */
                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient,
                                    getCatfishService().getCurrentServerHost(),
                                    message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_ACCEPTFRIEND));
                    /* now reload the current friendrequest */
                    Cursor cursor = fds.getAllFriendRequest();
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", cursor));
                }
                break;
            }

            // Accepts every pending request. Each row gets a new object with the current user's
            // pin, the sender as recipient and the row's sequence. Rows with a null sender are
            // skipped, and an accept is sent only when that row was removed locally.
            case ACCEPT_ALL_FRIEND: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                /* withdraw all friend requests in client */
                Cursor cursor = fds.getAllFriendRequest();
                int nsenderpinindex = cursor.getColumnIndex("senderpin");
                int nseqindex = cursor.getColumnIndex("sequence");
                for (int i = 0; i < cursor.getCount(); i++) {
                    CatfishMessageObject msg = new CatfishMessageObject();
                    cursor.moveToPosition(i);
                    msg.userpin = CatfishService.getUserPIN();
                    msg.recipient = cursor.getString(nsenderpinindex);
                    msg.message = null;
                    msg.sequence = cursor.getLong(nseqindex);
                    if (cursor.getString(nsenderpinindex) != null) {
                        if (fds.deleteRecipientFromFriendRequest(msg) > 0) {
                            /* now send the SERVICEOP_UICLIENT_ACCEPTFRIEND for server */
                            getCatfishService().postToServiceHandler(
                                    new CUIServiceExecutor(mIBinder, mIfclient,
                                            getCatfishService().getCurrentServerHost(),
                                            msg, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_ACCEPTFRIEND));
                        }
                    }
                }
                if (cursor != null)
                    cursor.close();
                /* now reload the current friendrequest */
                cursor = fds.getAllFriendRequest();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", cursor));
                break;
            }

            // Once the friend is added, signals it, stores a new flist_timestamp from
            // uniqueMonotonicSequence, and queues a friend-list refresh from the server with a
            // null client.
            case ACCEPT_FRIEND_COMMIT: {

                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                if(fds.addRecipientAsNewFriend(message)) {
                    getCatfishService().signalNewFriendAdded();
                    long tmstamp = CatfishRESTAPI.uniqueMonotonicSequence();
                    getCatfishService().getCatfishPreferences()
                            .edit()
                            .putLong("flist_timestamp", tmstamp)
                            .commit();
                    /* the friend list update executor signals the client when the contacts are updated */
                    getCatfishService().postToServiceHandler(
                            new FriendListUpdateExecutor(
                                    null,
                                    getCatfishService(),
                                    getCatfishService().getCurrentServerHost(),
                                    message.userpin));

                }
                /* Clean up */
                message.cleaningup();
                break;
            }

            // Replies with the open nic message list cursor.
            case GET_NIC_MESSAGE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                Cursor cursor = ds.getNicMessageList();
                postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.NIC_MESAGE", cursor));
                break;
            }

            // Replies with the nic conversation selected by conversation_key.
            case GET_NIC_MESSAGE_CONV: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                Cursor cursor = ds.getNicMessageConv(message.conversation_key);
                postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.NIC_MESAGE_CONV", cursor));

                break;
            }

            // Deletes the nic message, then replies with the re-read list under the same tag as
            // GET_NIC_MESSAGE.
            case DELETE_NIC_MESSAGE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                ds.deleteNicMessage(message);
                Cursor cursor = ds.getNicMessageList();
                postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.NIC_MESAGE", cursor));
                break;
            }

            // Deletes a conversation together with its files. For each row, a temporary object
            // with the row's convkey and sequence selects that message's thumbs, voice, image,
            // data and long-message files. These are deleted before the rows themselves, because
            // the lookups need the rows.
            case DELETE_CONVERSATION: {

                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                /* delete the files of every message in the conversation */
                Cursor cursortodel = ds.getChatConversation(message);
                cursortodel.getCount();


                while (cursortodel.moveToNext()) {
                    CatfishMessageObject msg = CatfishMessageObject.obtain();
                    int convkey_idx = cursortodel.getColumnIndex("convkey");
                    int sequence_idx = cursortodel.getColumnIndex("sequence");
                    msg.conversation_key = cursortodel.getString(convkey_idx);
                    msg.sequence = cursortodel.getLong(sequence_idx);

                    Cursor imagethumbs = ds.getSingleImageThumbsInChat(msg);
                    int thumbcount = imagethumbs.getCount();
                    Cursor voicefiles = ds.getSingleVoiceFileInChat(msg);
                    int voicefilecount = voicefiles.getCount();
                    Cursor imagefile = ds.getSingleImageFileInChat(msg);
                    int imagecount = imagefile.getCount();

                    Cursor datafiles = ds.getSingleDataFileInChat(msg);
                    int datafilecount = datafiles.getCount();

                    Cursor longmessagefiles = ds.getLongMessageFileInChatStatcom(msg);
                    int longmessagecount = longmessagefiles.getCount();

                    deleteImageThumbs(imagethumbs, thumbcount);
                    deleteVoiceFiles(voicefiles, voicefilecount);
                    deleteImageFiles(imagefile, imagecount);
                    deleteDataFiles(datafiles, datafilecount);
                    deleteLongMessageFiles(longmessagefiles,longmessagecount);
                }

                // After the rows are deleted, the activity count is set with 99 and the last chat
                // activity of mMessage.recipient with 0.
                ds.deleteChatConversation(message);
                fds.updateActivityCount(message.recipient, 99);
                fds.updateLastChatActivity(mMessage.recipient, 0);

                Cursor cursor = ds.getChatConversation(message);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", cursor));
                break;
            }

            // Deletes one chat message. The file cursors are opened before deleteSingleChat
            // removes the row, and the files are deleted only after the refreshed conversation has
            // been posted.
            case DELETE_SINGGLE_MESSAGE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                Cursor imagethumbs = ds.getSingleImageThumbsInChat(message);
                int thumbcount = imagethumbs.getCount();
                Cursor voicefiles = ds.getSingleVoiceFileInChat(message);
                int voicefilecount = voicefiles.getCount();
                Cursor imagefile = ds.getSingleImageFileInChat(message);
                int imagecount = imagefile.getCount();

                Cursor datafiles = ds.getSingleDataFileInChat(message);
                int datafilecount = datafiles.getCount();

                Cursor longmessagefiles = ds.getLongMessageFileInChatStatcom(message);
                int longmessagecount = longmessagefiles.getCount();

                ds.deleteSingleChat(message);
                /* the newest remaining message becomes the friend's last message */
                Cursor messageRecord = ds.getChatConversation(message.conversation_key, "_id DESC");
                if ((messageRecord != null) && (messageRecord.getCount()> 0)) {
                    CatfishMessageObject msg = CatfishDataStorage.friendLastMessageBuilder(messageRecord);
                    fds.setLastMessage(message.userpin, msg.sequence, msg.message, msg.deliverystatus.ordinal(), msg.type, msg.datafile_path);
                    fds.updateLastChatActivity(message.userpin, msg.sequence);
                }

                Cursor cursor = ds.getChatConversation(message);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_CONVERSATION", cursor));
                deleteImageThumbs(imagethumbs, thumbcount);
                deleteVoiceFiles(voicefiles, voicefilecount);
                deleteImageFiles(imagefile, imagecount);
                deleteDataFiles(datafiles, datafilecount);
                deleteLongMessageFiles(longmessagefiles,longmessagecount);
                break;
            }

            // For a status-comment conversation, removes voice, image, promoted-friend image and
            // long-message files, but not thumbs or data files, then the rows. Replies under
            // GET_STATCOMM_CONVERSATION_KEY.
            case DELETE_STATCOMM_CONVERSATION: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                Log.d("CUIDatabaseRequestExecutor", "--- DELETE STATCOM CONVERSATION ---");

                Cursor voicefiles = ds.getVoiceFileInChat(message);
                int voicefilecount = voicefiles.getCount();

                Cursor imagefiles = ds.getImageFileInChat(message);
                int imagecount = imagefiles.getCount();

                Cursor imagepromotefiles = ds.getImagePromoteFileInChat(message);
                int imagepromotecount = imagepromotefiles.getCount();

                Cursor longmessagefiles = ds.getLongMessageFileInChatStatcom(message);
                int longmessagecount = longmessagefiles.getCount();

                deleteVoiceFiles(voicefiles,voicefilecount);
                deleteImageFiles(imagefiles, imagecount);
                deleteLongMessageFiles(longmessagefiles,longmessagecount);
                deletePromoteFriendImage(imagepromotefiles, imagepromotecount);

                ds.deleteChatConversation(message);
                Cursor cursor = ds.getChatConversation(message);

                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_STATCOMM_CONVERSATION_KEY", cursor));
                break;
            }

            // messagetype's ordinal is passed as the value to store; the result is only logged.
            case UPDATE_STICKER_AUTOPLAY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                Log.d("CUIDatabaseRequestExecutor", "--- UPDATE_STICKER_AUTOPLAY ---");
                if (ds.updateStickerAutoPlay(message.conversation_key, message.messagetype.ordinal())) {
                    Log.d("CUIDatabaseRequestExecutor", "--- UPDATE_STICKER_AUTOPLAY for convkey " + message.conversation_key + " Success ---");
                }
                else {
                    Log.d("CUIDatabaseRequestExecutor", "--- UPDATE_STICKER_AUTOPLAY for convkey " + message.conversation_key + " Fail/Nothing updated ---");

                }
                break;
            }

            // Pool variant keyed by topic_key; its result is ignored.
            case UPDATE_STICKER_AUTOPLAYPOOL: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                pds.updateStickerAutoPlay(message.topic_key, message.messagetype.ordinal());
                break;
            }
            /* add the status recent update... */
            case SETUSERSTATUS_DELETEOLDSTATUS: {

                // Replaces the user's status. The new status is recorded first, with a link
                // preview queued for its first link. Next, the comments of the old status are
                // deleted with their files, and finally the status is sent to the server.
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                /* delete old status, and insert new status */
                if (ds.addRecentupdatesSelfStatus(message)) {
                    String firstlink = LinkViewUtils.getFirstLinkCapture(message.message);
                    Log.d("CUIDatabaseRequestExecutor", "SETUSERSTATUS_DELETEOLDSTATUS, captured:"+firstlink);
                    if (!firstlink.equals("")) {
                        // The copy is made before conversation_key is overwritten below;
                        // rcvtimestamp and object_owner are filled from sequence and userpin for
                        // the preview.
                        CatfishMessageObject objMsg = message.getRefCopy();
                        objMsg.first_url = firstlink;
                        objMsg.rcvtimestamp = objMsg.sequence;
                        objMsg.object_owner = objMsg.userpin;
                        getCatfishService().postToDBHandler(
                                new SelfLinkPreviewChecker(mIfclient, getCatfishService(), objMsg, SelfLinkPreviewChecker.ACTION_TYPE_ADD_MY_STATUS_PREVIEW));
                    }
                }

                /* delete the comments of the old status */
                String convkey = "sc:" + message.userpin + ":" + String.valueOf(message.object_sequence);
                // Old status comments are stored under sc:<userpin>:<object_sequence>, e.g.
                // "sc:P1:42". Writing the key into message also means the server executor below
                // receives it.
                message.conversation_key = convkey;
                Cursor voicefiles = ds.getVoiceFileInChat(message);
                int voicefilecount = voicefiles.getCount();
                Cursor imagefiles = ds.getImageFileInChat(message);
                int imagecount = imagefiles.getCount();

                Cursor imagepromotefiles = ds.getImagePromoteFileInChat(message);
                int imagepromotecount = imagepromotefiles.getCount();

                Cursor longmessagefiles = ds.getLongMessageFileInChatStatcom(message);
                int longmessagecount = longmessagefiles.getCount();

                deleteVoiceFiles(voicefiles, voicefilecount);
                deleteImageFiles(imagefiles, imagecount);
                deleteLongMessageFiles(longmessagefiles,longmessagecount);
                deletePromoteFriendImage(imagepromotefiles, imagepromotecount);

                // Rows are removed by key only after their files are gone.
                ds.deleteChatConversation(convkey);

                /* update everything */
                getCatfishService().postToServiceHandler(
                        new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SETUSERSTATUS));
                break;
            }

            // Sends a nic message. Both ds_msg and message get the NIC_MESSAGE type and the key
            // nm:<userpin>:<recipient>, e.g. "nm:P1:P2", because the send executor receives
            // message, not ds_msg.
            case SEND_NIC_MESSAGE: {

                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();
                ds_msg.userpin = message.userpin; /* userpin */
                ds_msg.recipient = message.recipient; /* put here the destination nic */
                ds_msg.username = message.username; /* put here the username */
                ds_msg.messagetype = CatfishRESTAPI.MessageType.NIC_MESSAGE;
                ds_msg.message = message.message; /* message */
                ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                ds_msg.sequence = message.sequence; /* sequence */
                ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;
                ds_msg.conversation_key = "nm:" + message.userpin + ":" + message.recipient;

                message.conversation_key = "nm:" + message.userpin + ":" + message.recipient;
                message.messagetype = CatfishRESTAPI.MessageType.NIC_MESSAGE;


                Log.d("CUIDatabaseRequestExecutor", "----WRITE USER MESSAGE TO DB---");
                // Records the task under the message sequence with the NIC_MESSAGE context before
                // the resume check, so both paths register it.
                this.updateTaskState(String.valueOf(message.sequence),
                        message.recipient,
                        ds_msg.messagetype.ordinal(),
                        CommonMessageInfo.MessageContext.NIC_MESSAGE.ordinal(),
                        null,
                        true);
                // A fresh send stores the message, and only if that succeeds sends it and signals
                // the nic message list. A resumed send only sends and stops, skipping the
                // recipient-name step below.
                if (!isResumeProcess()) {

                    if (ds.storeUserMessage(ds_msg)) {
                        getCatfishService().postToServiceHandler(
                                new UIClientSendMessageConvKeyExecutor(mIBinder, getCatfishService(), getCatfishService().getCurrentServerHost(),
                                        mIfclient, message));

                        ds_msg.conversation_key = "nm:" + message.userpin + ":" + message.recipient + ":" + message.sequence;
                        Cursor cursor = ds.getNicMessageList();
                        getCatfishService().signalNicMsgRecipientNameReady(cursor);
                    } else {
                        Log.d("CUIDatabaseRequestExecutor", "----masuk else---");
                    }
                } else {
                    /* resumed task: the message is already stored, only send it */
                    getCatfishService().postToServiceHandler(
                            new UIClientSendMessageConvKeyExecutor(mIBinder, getCatfishService(), getCatfishService().getCurrentServerHost(),
                                    mIfclient, message), 1);
                    break;
                }

                /* retrieve the recipient name if the message has none */
                JSONObject jsonObj;
                // These locals shadow the message field; the JSON comes from this.message.message.
                String message, recipient;
                boolean getRecipientName = true;
                Log.d("CUIDatabaseRequestExecutor", "----get recipientname--- userpin" + ds_msg.userpin);
                try {

                    message = this.message.message;
                    jsonObj = new JSONObject(message);
                    // getString throws JSONException when "recipientname" is missing, so a missing
                    // key, like invalid JSON, leaves getRecipientName true and triggers the server
                    // lookup. Only a non-empty value skips it. This step also runs when the store
                    // above failed.
                    recipient = jsonObj.getString("recipientname");
                    if (recipient != null && recipient.compareTo("") != 0) {
                        getRecipientName = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (getRecipientName == true) {
                    mIBinder.getFriendNameFromServer(mIfclient, ds_msg.userpin, ds_msg.recipient, ds_msg.sequence, ds_msg.message);
                }

                break;
            }

            // message.source picks the target: 0 stores a direct chat under <userpin>:<recipient>,
            // 1 a status comment under sc:<recipient>:<object_sequence>, and 2 or more a
            // SHARE_SLINK_AT_POOL discussion in the topic. A negative source stores the message
            // with no conversation key.
            case STORE_FIZZLINK_FROM_RECIPIENT: {
                if (message.source < 2) {
                    CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                    FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                    CatfishMessageObject ds_msg = new CatfishMessageObject();
                    ds_msg.userpin = message.userpin; /* userpin */
                    ds_msg.recipient = message.recipient; /* put here the destination nic */
                    ds_msg.username = message.username; /* put here the username */
                    ds_msg.messagetype = message.messagetype;
                    ds_msg.message = message.message; /* message */
                    ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                    ds_msg.sequence = message.sequence; /* sequence */
                    ds_msg.deliverystatus = CatfishRESTAPI.MessageDeliveryStatus.QUEUEING;


                    if ((mOperation == CatfishUIBinder.DatabaseRequestOP.SENDMESSAGE) && (message != null) && (message.message != null)) {
                        byte[] autf8bytes;
                        try {
                            autf8bytes = message.message.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException uee) {
                            autf8bytes = message.message.getBytes();
                            uee.printStackTrace();
                        }
                        // More than 1024 UTF-8 bytes marks a long message, the same threshold
                        // SEND_CONV_MESSAGE uses.
                        if (autf8bytes.length > 1024) {
                            ds_msg.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
                        }
                    }

                    if (message.source == 0) {
                        /* direct chat message */
                        ds_msg.conversation_key = message.userpin + ":" + message.recipient;
                    }
                    else if
                    (message.source == 1) {
                        /* status comment */
                        ds_msg.conversation_key = "sc:" + message.recipient + ":" + String.valueOf(message.object_sequence);
                    }

                    // For a stored row, the friend's last activity is updated, and the activity
                    // count is set with 300 for a direct chat or 100 otherwise. The conversation
                    // cursor is then handed to signalFizzlinkUpload.
                    if (ds.storeUserMessage(ds_msg)) {
                        fds.setFriendLastActivity(message.recipient, message.sequence);
                        Cursor cursor=ds.getChatConversation(ds_msg.conversation_key);
                        if (message.source == 0)
                            fds.updateActivityCount(message.recipient, 300);
                        else
                            fds.updateActivityCount(message.recipient, 100);
                        CatfishService.signalFizzlinkUpload(cursor);
                    }
                }
                else {
                    /* store it as new activities */
                    PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                    CatfishMessageObject ds_msg = new CatfishMessageObject();
                    ds_msg.userpin = message.userpin;
                    ds_msg.username = message.username;
                    ds_msg.topic_key = message.topic_key;
                    ds_msg.message = message.message;
                    ds_msg.messagetype = CatfishRESTAPI.MessageType.SHARE_SLINK_AT_POOL;
                    ds_msg.object_owner = message.topic_key.split(":")[0];
                    ds_msg.object_sequence = Long.parseLong(message.topic_key.split(":")[1]);
                    ds_msg.rcvtimestamp = message.sequence; /* set the message timestamp to the current milli time stamp */
                    ds_msg.sequence = message.sequence; /* message sequence */
                    pds.storeSingleDiscuss(ds_msg);
                }
                break;
            }

            // The count is captured in the anonymous response, which calls onDataCount on the
            // client when it runs.
            case GET_UNREAD_STATUS_COMMENT_COUNT: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                int unreadStatusCommentCount = ds.getUnreadStatusCommentCount();
                postResponse(new CUIResponseExecutor(mIfclient) {
                    @Override
                    public void run() {
                        ifselfclient.onDataCount(unreadStatusCommentCount);
                    }
                });
                break;
            }

            // The status text and "downloading" go to setStatusDownloadFlag. A non-null
            // conversation key from it drives the status-conversation refresh; null posts nothing.
            case DISABLE_STATUS_BUTTON: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                CatfishMessageObject ds_msg = new CatfishMessageObject();
                ds_msg.message = message.message;
                String convokey = ds.setStatusDownloadFlag(ds_msg, "downloading");
                if (convokey != null) {
                    message.conversation_key = convokey;
                    Cursor cursor = ds.getChatConversation(message);
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_STATCOMM_CONVERSATION_KEY", cursor));
                }
                break;
            }

            // The client itself runs the query through dispatchDBRequest on this thread, and its
            // result is then posted back.
            case GET_ALL_RECENTUPDATES: {
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objres = mIfclient.dispatchDBRequest(getCatfishService(), CatfishUIBinder.DatabaseRequestOP.GET_ALL_RECENTUPDATES, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_ALL_RECENTUPDATES_KEY", objres));
                }
                break;
            }

            // Same pattern as GET_ALL_RECENTUPDATES, for deletion.
            case DELETE_ALL_RECENTUPDATES: {
                if (mIfclient != null && !mIfclient.isFinish()) {
                    Object objres = mIfclient.dispatchDBRequest(getCatfishService(), CatfishUIBinder.DatabaseRequestOP.DELETE_ALL_RECENTUPDATES, 0);
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.DELETE_ALL_RECENTUPDATES_KEY", objres));
                }
                break;
            }

            // Removes a friend. Chat thumbnails and the profile photo go first, and a failed photo
            // delete is only logged; then the friend row is removed. The server delete and
            // friend-list refresh follow only if that row was removed.
            case DELETE_FRIEND: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                Cursor imagethumbs = ds.getImageThumbsInChat(message);
                int thumbcount = imagethumbs.getCount();
                deleteImageThumbs(imagethumbs, thumbcount);

                boolean isSuccessful = CatfishPhotoStorage.delFriendFoto(getCatfishService(), message.recipient);
                if(!isSuccessful){ Log.e("CUIDatabaseRequestExecutor", "fail to deleteing friend photo: ignore");}
                if (ds.deleteRecipientFromFriend(message)) {

                    getCatfishService().postToServiceHandler(
                            new CUIServiceExecutor(mIBinder, mIfclient, getCatfishService().getCurrentServerHost(),
                                    message, CatfishUIBinder.ServiceOP.SERVICEOP_DELETE_FRIEND));

                    if (mIfclient != null && !mIfclient.isFinish()) {
                        Cursor cursor = fds.getAllFriendsForFriendlist();
                        Object objresult = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_ALL_FRIENDLIST, cursor, 0);
                        cursor.close();
                        /* dispatch the update */
                        postResponse(
                                new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDLIST", objresult));
                    }
                }
                break;
            }
            // otherData must be an ArrayList<String> of pins. For each pin, recipient and
            // conversation_key (<userpin>:<pin>) are rewritten, thumbs and photo are deleted, and
            // the friend row is removed locally; no server request is posted. The list is cleared
            // at the end, which empties the caller's list, because the cast does not copy it.
            case MULTIPLE_DELETE_FRIEND: {
                ArrayList<String> selected = (ArrayList<String>)message.otherData;

                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                for (int i= 0; i < selected.size(); i++) {
                    message.recipient = selected.get(i);
                    message.conversation_key = message.userpin + ":" + selected.get(i);

                    Cursor imagethumbs = ds.getImageThumbsInChat(message);
                    int thumbcount = imagethumbs.getCount();
                    deleteImageThumbs(imagethumbs, thumbcount);

                    boolean deleteSuccessful = CatfishPhotoStorage.delFriendFoto(getCatfishService().getApplicationContext(), message.recipient);
                    if(!deleteSuccessful){ Log.e("CUIDatabaseRequestExecutor", "fail to deleteing friend photo: ignore");}

                    if (ds.deleteRecipientFromFriend(message)) {}
                }

                Cursor cursor=fds.getGroupContact(false,Long.toString(message.groupid));
                Cursor friendlist = fds.getAllFriendsWHLimit();
                // The refreshed category view is posted only when message.message is null.
                if (message.message==null) {
                    postResponse(
                            new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                }
                selected.clear();
                break;
            }

                // Moves each selected pin into the category, showing a failure toast for each -99
                // result, and backs up the category list once after the loop.
                case MULTIPLE_MOVE_FRIEND: {
                    ArrayList<String> selected = (ArrayList<String>)message.otherData;
                    CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                    FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                    int idNow = -99;
                    for (int i= 0; i < selected.size(); i++) {
                        message.recipient = selected.get(i);
                        // groupid and grouptimestamp are long fields narrowed to int by the casts;
                        // values beyond the int range wrap.
                        idNow = fds.moveToCategory((int)message.groupid, (int)message.grouptimestamp, message.recipient);
                        if (idNow==-99) {
                            Toast.makeText(getCatfishService(), getCatfishService().getString(R.string.cannot_add_to_category), Toast.LENGTH_LONG).show();
                        }

                    }
                    LocalBackup locbackup = new LocalBackup();
                    locbackup.backupCategorylist(getCatfishService().getApplicationContext());
                    Cursor cursor=fds.getGroupContact(false,Long.toString(message.groupid));
                    Cursor friendlist = fds.getAllFriendsWHLimit();
                    if (message.message==null) {
                        postResponse(
                                new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                    }
                    selected.clear();
                break;
                }

            // Sets the recipient's unread message counters to 0.
            case SET_MESSAGES_AS_READ: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                fds.setUnReadMessageStatus(message.recipient, 0, 0);
                break;
            }


            // Sets the unread status-comment counters for object_owner to 0 and calls setFollow
            // for that owner.
            case SET_STATCOMM_AS_READ: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                fds.setUnReadStatCommStatus(message.object_owner, 0, 0);
                fds.setFollow(message.object_owner);
                break;
            }

            // Four guards: a null or empty senderpin or profile text ends the case with only a log
            // line.
            case SAVE_DATA_PROFILE: {
                Log.d("CUIDatabaseRequestExecutor", "----save profile for: " + message.senderpin);
                if (message.senderpin == null) {
                    Log.d("CUIDatabaseRequestExecutor", "----friendpin invalid");
                    break;
                }
                if (message.senderpin.length() <= 0){
                    Log.d("CUIDatabaseRequestExecutor", "----friendpin invalid");
                    break;
                }
                if (message.message == null) {
                    Log.d("CUIDatabaseRequestExecutor", "----profile invalid");
                    break;
                }
                if (message.message.length() <= 0){
                    Log.d("CUIDatabaseRequestExecutor", "----profile invalid");
                    break;
                }
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.updateFriendDataProfile(message)) {
                    Log.d("CUIDatabaseRequestExecutor", "----Receive Friend Profile Update: DB update success");
                    // For an accepted friend, a recent-update record for the sender is queued with
                    // flag 1.
                    if (message.isAcceptFriend) {
                        getCatfishService().postToDBHandler(
                                new CUIDBRecentUpdate(null, message.senderpin, 1));
                    }
                }

                else {
                    Log.d("CUIDatabaseRequestExecutor", "----Receive Friend Profile Update: DB update for " + message.userpin + " fail");
                }
                break;
            }

            // Runs only with a non-empty senderpin and message; otherwise nothing happens.
            case SAVE_DOWNLOADED_USER_ACTIVITY: {
                if (message.senderpin != null && message.senderpin.length() > 0){
                    if (message.message != null && message.message.length() > 0) {

                        Log.d("CUIDatabaseRequestExecutor", "----Receive Friend USERATIVITY Update: DB update success, message:" + message.message + " sender:" + message.senderpin);

                        FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                        if (fds.updateFriendUserActivity(message)) {
                            Log.d("CUIDatabaseRequestExecutor", "----Receive Friend USERATIVITY Update: DB update success");
                        } else {
                            Log.d("CUIDatabaseRequestExecutor", "----Receive Friend USERATIVITY Update: DB update for " + message.userpin + " fail");
                        }
                    }
                }
                break;
            }

            // Runs only with a non-empty username. senderpin is set from recipient for the update,
            // and the friend list is refreshed whatever the update returned.
            case UPDATE_FRIENDPROFILE: {
                if (message.username != null && message.username.length() > 0) {
                    FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                    message.senderpin = message.recipient;
                    if (fds.updateFriendProfile(message)) {
                        Log.d("CUIDatabaseRequestExecutor", "Update Friend Profile: " + message.senderpin + ", objseq= " + String.valueOf(message.object_sequence) + ":SUCCESS");
                    }
                    else {
                        Log.e("CUIDatabaseRequestExecutor", "Update Friend Profile: " + message.senderpin + ", objseq= " + String.valueOf(message.object_sequence) + ":FAIL");
                    }
                    if (mIfclient != null && !mIfclient.isFinish()) {
                        Cursor cursor = fds.getAllFriendsForFriendlist();
                        /* dispatch the update */
                        postResponse(
                                new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDLIST", cursor));
                    }
                }
                break;
            }

            // Wraps the stored "activity_status" string into JSON, sends it with the stored
            // username, and queues NOTIFYFRD_USERACTIVITYUPDATE with the same message object. That
            // later step overwrites message.recipient with the friend list, and the service
            // executor posted first holds the same object.
            case SAVE_USER_ACTIVITY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());

                CatfishPreferences mSharedPrefs = getCatfishService().getCatfishPreferences();

                String activityJson;
                activityJson = mSharedPrefs.getString("activity_status", null);
                String[][] activityData = new String[][] {
                        new String[] {
                                "activity_status", activityJson
                        }
                };
                // A stored value busy becomes {"activity_status":"busy"}. A missing value is null,
                // and JSONObject.put with null removes the key, giving {}.
                activityJson = createActivityJson(activityData);
                message.data_json = activityJson;
                message.username = mSharedPrefs.getString("username", null);
                Log.d("CUIDatabaseRequestExecutor", "activityJson:"+activityJson);
                getCatfishService().postToServiceHandler(new CUIServiceExecutor(
                        mIBinder,
                        mIfclient,
                        getCatfishService().getCurrentServerHost(),
                        message,
                        CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_USER_ACTIVITY));

                Log.d("CUIDatabaseRequestExecutor", "notify friend for user activity update");

                getCatfishService().postToDBHandler(
                        new CUIDatabaseRequestExecutor(
                                mIBinder,
                                mIfclient,
                                message,
                                CatfishUIBinder.DatabaseRequestOP.NOTIFYFRD_USERACTIVITYUPDATE));
                break;
            }

            /* saves the profile as requested by user */
            case SAVE_PROFILE: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                // Inserts when isDataExist is false and updates otherwise; only rdcounter 1 also
                // sends the profile to the server.
                if (!fds.isDataExist(message)) {
                    fds.storeProfile(message);
                }
                else {
                    fds.setProfile(message);
                }
                if (message.rdcounter == 1) {
                    Log.d("CUIDatabaseRequestExecutor", "SEND SAVED PROFILE TO SERVER");
                    getCatfishService().postToServiceHandler(new CUIServiceExecutor( mIBinder, mIfclient, getCatfishService().getCurrentServerHost(), message, CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SETUSERPROFILE));
                }
                break;
            }

            // Same insert-or-update split through the ManualByUser methods, with no server
            // request.
            case SAVE_PROFILE_BYUSER: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                if (!fds.isDataExist(message)) {

                    fds.storeProfileManualByUser(message);
                }
                else {

                    fds.setProfileManualByUser(message);
                }
                break;
            }

            // Marks a topic read without fetching its messages: the unread count is set to 0 and
            // the last-read mark updated.
            case SET_POOL_DISCUSS_AS_READ: {
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                pds.setUnReadItemInTopic(message.topic_key,0);
                pds.updateLastReadTopic(message.topic_key);
                break;
            }

            // The export uses message.sendername as the friend's display name, and message.title
            // and datafile_path for the file.
            case SAVE_CHAT: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                Cursor cursor = ds.getChatConversation(message);
                saveChatConversation(cursor,message.sendername);
                break;
            }

            // message.sequence is the time bound for every lookup and for the final delete with
            // "chat". Files are deleted before rows, and no response is posted.
            case DELETE_ALL_CHAT: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());

                /* delete the files of all chat messages up to the given time */
                long timemilis = message.sequence;
                Cursor imagethumbs = ds.getChatImageThumbsInChat(timemilis);
                int thumbcount = imagethumbs.getCount();

                Cursor voicefiles = ds.getChatVoiceFileInChat(timemilis);
                int voicefilecount = voicefiles.getCount();

                Cursor imagefile = ds.getChatImageFileInChat(timemilis);
                int imagecount = imagefile.getCount();

                Cursor datafiles = ds.getChatDataFileInChat(timemilis);
                int datafilecount = datafiles.getCount();

                Cursor longmessagefiles = ds.getLongMessageFileInChatStatcom(timemilis);
                int longmessagecount = longmessagefiles.getCount();

                deleteImageThumbs(imagethumbs, thumbcount);
                deleteVoiceFiles(voicefiles,voicefilecount);
                deleteImageFiles(imagefile, imagecount);
                deleteLongMessageFiles(longmessagefiles,longmessagecount);
                deleteDataFiles(datafiles, datafilecount);

                ds.deleteChatConversationAlls(timemilis, "chat");
                break;
            }

            // Status counterpart of DELETE_ALL_CHAT, using "status". It deletes promoted-friend
            // images instead of data files, resets every friend's status-comment unread count,
            // sets "likestatus" to 0, and sends the friend list to a live client.
            case DELETE_ALL_STATUSCOM: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                /* delete the files of all status comments up to the given time */
                long timemilis = message.sequence;
                Cursor imagethumbs = ds.getStatusImageThumbsInChat(timemilis);
                int thumbcount = imagethumbs.getCount();

                Cursor voicefiles = ds.getStatusVoiceFileInChat(timemilis);
                int voicefilecount = voicefiles.getCount();

                Cursor imagefile = ds.getStatusImageFileInChat(timemilis);
                int imagecount = imagefile.getCount();

                Cursor imagepromotefiles = ds.getImagePromoteFileInChat(timemilis);
                int imagepromotecount = imagepromotefiles.getCount();

                Cursor longmessagefiles = ds.getLongMessageFileInChatStatcom(timemilis);
                int longmessagecount = longmessagefiles.getCount();

                deleteImageThumbs(imagethumbs, thumbcount);
                deleteVoiceFiles(voicefiles,voicefilecount);
                deleteImageFiles(imagefile, imagecount);
                deleteLongMessageFiles(longmessagefiles,longmessagecount);
                deletePromoteFriendImage(imagepromotefiles, imagepromotecount);

                /* set status and comment unread to zero */
                fds.updateAllFriendStatCommUnread();

                // Resets the counter in the service preferences through commit().
                getCatfishService().getCatfishPreferences().edit().putInt("likestatus", 0).commit();

                ds.deleteChatConversationAlls(timemilis, "status");

                if (mIfclient != null && !mIfclient.isFinish()) {
                    Cursor cursor = fds.getAllFriends();
                    /* dispatch the update */
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDLIST", cursor));
                }
                break;
            }


            // If getGroupContact throws, the case ends with no response. A null message.message
            // asks for the category list; otherwise the text in message.message is broadcast to
            // every friendpin in the category.
            case GET_CHILD_GROUP_CONTACT: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor cursor;
                try {
                    cursor=fds.getGroupContact(false,Long.toString(message.groupid));
                } catch(Exception e){
                    e.printStackTrace();
                    break;
                }
                Cursor friendlist = fds.getAllFriendsCategoryWHLimit();
                if (message.message==null) {
                    postResponse(
                            new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                }
                else {
                    /* broadcast the message to all members of the category */
                    String path = null;
                    if (message.datafile_path != null)
                        path = message.datafile_path;

                    int numarray = cursor.getCount();



                    String datamessage;
                    String [] recipients = new String[numarray];
                    for (int i = 0; i < numarray; i++) {
                        cursor.moveToPosition(i);
                        recipients[i] = cursor.getString(cursor.getColumnIndex("friendpin"));
                    }

                    String usermessage = message.message;
                    datamessage = path;
                    String userpin =  CatfishService.getUserPIN();

                    // A non-null datafile_path sends a voice broadcast with the path as data and
                    // the text as message; otherwise a text broadcast is sent.
                    if (path != null) {
                        mIBinder.sendBroadcastVoice(mIfclient, userpin, recipients,datamessage,usermessage);
                    }
                    else {
                        mIBinder.sendBroadcastMessage(mIfclient, userpin, recipients,usermessage);
                    }
                    // The cursors are closed only on this branch; on the list branch they travel
                    // on inside the response.
                    cursor.close();
                    friendlist.close();
                }
                break;
            }

            // Builds the default categories when the table is empty; otherwise shows a toast and
            // always rebuilds them. Then replies with all categories.
            case REFRESH_ALL_GROUP_CONTACT: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                SharedPreferences pref = getCatfishService().getSharedPreferences("com.bradera.preference", getCatfishService().MODE_PRIVATE);
                if (fds.isGroupFriendTabelEmpty())
                {
                    fds.createFizzGroupContact();
                }

                else{
                    Toast.makeText(getCatfishService(), R.string.rebuild_alert, Toast.LENGTH_LONG).show();
                    fds.refreshContactCategory();
                }
                Cursor cursor = fds.getGroupContact(true, null);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GROUP_CONTACT_LIST", cursor));
                break;
            }

            // Like REFRESH_ALL_GROUP_CONTACT, but a non-empty table is rebuilt only when the
            // preferences hold a "rebuild_category" key.
            case GET_GROUP_CONTACT: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                SharedPreferences pref = getCatfishService().getSharedPreferences("com.bradera.preference", getCatfishService().MODE_PRIVATE);

                if (fds.isGroupFriendTabelEmpty())
                {
                    fds.createFizzGroupContact();
                }

                else if(pref.contains("rebuild_category")){
                    Toast.makeText(getCatfishService(), R.string.rebuild_alert, Toast.LENGTH_LONG).show();
                    fds.refreshContactCategory();
                }

                Cursor cursor = fds.getGroupContact(true, null);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GROUP_CONTACT_LIST", cursor));
                break;
            }

            // data_json must be non-null: "add" sets containNew and any other value clears it. The
            // backup runs after the response is posted.
            case ADD_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());

                boolean containNew;
                if (message.data_json.compareTo("add")==0) {
                    containNew = true;
                }
                else {
                    containNew = false;
                }
                fds.addNewContactCategory(message.groupname, containNew, message.groupdesc);

                Cursor cursor = fds.getGroupContact(true, null);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GROUP_CONTACT_LIST", cursor));

                LocalBackup locbackup1 = new LocalBackup();
                locbackup1.backupCategorylist(getCatfishService().getApplicationContext());
                break;
            }

            // A return of -99 from moveToCategory is treated as failure and shows a toast; any
            // other return is used as the category id for the refresh. The backup runs before the
            // result is checked.
            case MOVE_TO_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                int idNow = fds.moveToCategory((int)message.groupid, (int)message.grouptimestamp, message.recipient);
                LocalBackup locbackup2 = new LocalBackup();
                locbackup2.backupCategorylist(getCatfishService().getApplicationContext());
                if (idNow!=-99) {
                    Cursor cursor = fds.getGroupContact(false, Integer.toString(idNow));
                    Cursor friendlist = fds.getAllFriends();
                    postResponse(
                            new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                }
                else {
                    Toast.makeText(getCatfishService(), getCatfishService().getString(R.string.cannot_add_to_category), Toast.LENGTH_LONG).show();
                }
                break;
            }

            // The int returned by deleteFriendFromCategory is used as the id of the category whose
            // contacts are fetched.
            case REMOVE_FROM_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor cursor = fds.getGroupContact(false, Integer.toString(fds.deleteFriendFromCategory((int)message.groupid, message.userpin)));
                Cursor friendlist = fds.getAllFriends();
                postResponse(
                        new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                break;
            }

            // Removes each pin in message.recipients from groupid, then refreshes that category.
            case REMOVE_MULTIPLE_FROM_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                for (String pin : message.recipients) {
                    fds.deleteFriendFromCategory((int) message.groupid, pin);
                }
                Cursor cursor = fds.getGroupContact(false, Integer.toString((int) message.groupid));
                Cursor friendlist = fds.getAllFriends();
                postResponse(
                        new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                break;
            }

            // groupids needs at least one entry, since the refresh shows groupids[0]; the user pin
            // is removed from each listed category.
            case REMOVE_FROM_MULTIPLE_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                for (int pincategory : message.groupids) {
                    fds.deleteFriendFromCategory(pincategory, message.userpin);
                }
                Cursor cursor = fds.getGroupContact(false, Integer.toString(message.groupids[0]));
                Cursor friendlist = fds.getAllFriends();
                postResponse(
                        new CUIDatabaseResponseDoubleCursor(mIfclient, "com.bradera.db.CHILD_GROUP_CONTACT_LIST", cursor, friendlist));
                break;
            }

            // The outcome is reported only through toasts; no response goes to the client.
            case ADD_TO_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if (fds.addToCategory((int) message.groupid, message.recipient, message.recipientname)) {

                    Toast.makeText(getCatfishService(), getCatfishService().getString(R.string.friend_added), Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getCatfishService(), getCatfishService().getString(R.string.cannot_add_to_category), Toast.LENGTH_LONG).show();
                }
                break;
            }
            // The results are ignored, and no response, toast or backup follows.
            case ADD_MULTIPLE_TO_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                for (String pin : message.recipients) {
                    if (fds.addToCategory((int) message.groupid, pin, message.recipientname)) {

                    }

                }
                break;
            }

            // Adds message.userpin to each category in groupids; the results are ignored.
            case ADD_TO_MULTIPLE_CATEGORY: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                for (int pincategory : message.groupids) {
                    if (fds.addToCategory(pincategory, message.userpin, message.recipientname)) {

                    }

                }
                break;
            }

            case GET_CHAT_MULTIMEDIA: {
                CatfishDataStorage ds = new CatfishDataStorage(getCatfishService());
                Cursor cursorMultimedia = ds.getAllMultimediaMessage();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.MULTIMEDIA_MESAGE", cursorMultimedia));
                break;
            }
            // Gallery
            case GET_SINGLE_DISCUSS: {
                // Reads the topic row for topic_key with getTopic and replies under the gallery
                // SINGLE_DISCUSS tag.
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                Cursor singleDiscussCursor = pds.getTopic(message.topic_key);

                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.gallery.db.SINGLE_DISCUSS", singleDiscussCursor));
                break;
            }
            // Reads the friend row selected by conversation_key with getFriend.
            case GET_SINGLE_MESSAGE: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor singleMessageCursor = fds.getFriend(message.conversation_key);
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.gallery.db.SINGLE_MESAGE", singleMessageCursor));
                break;
            }
            // Replies with the open cursor of all multimedia data across pools.
            case GET_ALL_MULTIMEDIA_DATA_POOL: {
                Cursor AllMultimediaDataInPool;
                PoolDataStorage pds = new PoolDataStorage(getCatfishService());
                AllMultimediaDataInPool = pds.getAllMultimediaDataInPool();

                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.pool.db.ALL_MULTIMEDIA", AllMultimediaDataInPool));
                break;
            }

            // A failed delete shows a toast; success refreshes the categories and backs up the
            // list.
            case DELETE_CATEGORY: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                if(!fds.deleteCategory((int)message.groupid)) {
                    Toast.makeText(getCatfishService(), getCatfishService().getString(R.string.error_del__category), Toast.LENGTH_LONG).show();
                }
                else {
                    Cursor cursor = fds.getGroupContact(true, null);
                    postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.GROUP_CONTACT_LIST", cursor));

                    LocalBackup locbackup4 = new LocalBackup();
                    locbackup4.backupCategorylist(getCatfishService().getApplicationContext());
                }
                break;
            }

            /* just update the friend profile requester, transmitted in the bcast friendrequestinfo message */
            case UPDATE_FRIEND_REQUESTER_PROFILE: {
                // Refreshes the stored requester name for message.userpin, then replies with the
                // whole friend-request list.
                FriendListDataStorage frl = new FriendListDataStorage(getCatfishService());
                frl.updateNewFriendRequest(message.userpin, message.username, 0);

                Cursor cursor = frl.getAllFriendRequest();
                postResponse(
                        new CUIDatabaseResponse(mIfclient, "com.bradera.db.FRIENDREQLIST", cursor));

                break;
            }

            // Marks every friend for update, then queues UPDATE_STATUS_FRIENDS with the
            // constructor that has no request object.
            case UPDATE_ALL_FRIENDS: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                fds.setUpdateAllFriendMark();
                /* update status */
                getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor (
                        mIBinder,
                        mIfclient,
                        CatfishUIBinder.DatabaseRequestOP.UPDATE_STATUS_FRIENDS));
                break;
            }

            // Posts a STATUS update for each friend still marked. When no friend is marked, queues
            // UPDATE_PHOTO_FRIENDS instead.
            case UPDATE_STATUS_FRIENDS: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor statuscursor = fds.getFriendListNeedStatusUpdate();
                Log.d("CUIDatabaseRequestExecutor", "Update status cursor count = " + statuscursor.getCount());
                statuscursor.moveToFirst();
                if(statuscursor.getCount() > 0) {
                    for(int i=0;i < statuscursor.getCount() ; i++) {
                        statuscursor.moveToPosition(i);
                        int friendpin_index = statuscursor.getColumnIndex("friendpin");
                        String friendpin = statuscursor.getString(friendpin_index);
                        boolean lastupdate = false;
                        // Only the final row is flagged: with three rows the flags are false,
                        // false, true.
                        if(i == (statuscursor.getCount() - 1))
                            lastupdate = true;
                        Log.d("CUIDatabaseRequestExecutor", " request update status, friendpin = " + friendpin + " lastupdate = " + lastupdate);
                        getCatfishService().postToServiceHandler(
                                new UpdateFriendExecutor (
                                        mIBinder,
                                        getCatfishService(),
                                        getCatfishService().getCurrentServerHost(),
                                        mIfclient,
                                        CatfishService.getUserPIN(),
                                        friendpin,
                                        UpdateFriendExecutor.UpdateFriendAction.STATUS,
                                        lastupdate));
                    }
                }
                else {
                    /* statuses are done, continue with the photos */
                    getCatfishService().postToDBHandler(new CUIDatabaseRequestExecutor(
                            mIBinder,
                            mIfclient,
                            CatfishUIBinder.DatabaseRequestOP.UPDATE_PHOTO_FRIENDS));
                    Log.d("CUIDatabaseRequestExecutor", "Update status finish");
                }
                statuscursor.close();
                break;
            }

            // Photo counterpart of UPDATE_STATUS_FRIENDS. When no friend needs a photo update,
            // only a log line is written and the chain ends.
            case UPDATE_PHOTO_FRIENDS: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                Cursor photocursor = fds.getFriendListNeedPhotoUpdate();
                Log.d("CUIDatabaseRequestExecutor", "Update photo cursor count = " + photocursor.getCount());
                if(photocursor.getCount() > 0) {
                    for (int i = 0; i < photocursor.getCount(); i++) {
                        photocursor.moveToPosition(i);
                        int friendpin_index = photocursor.getColumnIndex("friendpin");
                        String friendpin = photocursor.getString(friendpin_index);
                        boolean lastupdate = false;
                        if (i == (photocursor.getCount() - 1))
                            lastupdate = true;
                        Log.d("CUIDatabaseRequestExecutor", " request update photo, friendpin = " + friendpin + " lastupdate = " + lastupdate);


                        Log.d("CUIDatabaseRequestExecutor", "ppf download save to db not downloaded yet");
                        getCatfishService().postToServiceHandler(
                                new UpdateFriendExecutor(
                                        mIBinder,
                                        getCatfishService(),
                                        getCatfishService().getCurrentServerHost(),
                                        mIfclient,
                                        CatfishService.getUserPIN(),
                                        friendpin,
                                        UpdateFriendExecutor.UpdateFriendAction.PHOTO,
                                        lastupdate));
                    }
                }
                else {
                    Log.d("CUIDatabaseRequestExecutor", "Update photo finish");
                }
                photocursor.close();
                break;
            }

            // Stores message.updatemark as the photo mark for the friend message.userpin.
            case UPDATE_FRIEND_PHOTOUPDATE_MARK: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                fds.setUpdatePhotoMark(message.userpin, message.updatemark);
                break;
            }

            // Stores message.updatemark as the status mark for the friend message.userpin.
            case UPDATE_FRIEND_STATUSUPDATE_MARK: {
                FriendListDataStorage fds = new FriendListDataStorage(getCatfishService());
                fds.setUpdateStatusMark(message.userpin, message.updatemark);
                break;
            }

            // Replies only when the lookup by senderpin and first_url returns rows; the cursor is
            // closed after transformation.
            case GET_LINK_PREVIEW_FROM_UPDATES_DATA: {
                CatfishDataStorage cds = new CatfishDataStorage(getCatfishService());
                Cursor cursor = cds.getLinkPreviewFromUpdatesData(message.senderpin, message.first_url);
                Log.d("CUIDatabaseRequestExecutor","GET_LINK_PREVIEW_FROM_UPDATES_DATA:"+message.senderpin + " " + cursor.getCount() + " " + message.first_url);
                if (cursor != null && cursor.getCount()>0) {
                    Object objres = mIfclient.transfromDBCursor(CatfishUIBinder.DatabaseRequestOP.GET_LINK_PREVIEW_FROM_UPDATES_DATA, cursor, 0);
                    postResponse(
                            new CUIDatabaseResponse(mIfclient, "com.bradera.db.LINK_PREVIEW_DATA", objres));
                }
                cursor.close();
                break;
            }

            default:
                getCatfishService().postToMainHandler(
                        new CUIResponseErrorExecutor(mIfclient, "NotAllowed",
                                CatfishUIBinder.ServiceERRORCode.SERVICEUNKNOWN));
                break;
        }
    }

    public List<ApplicationInfo> getApplicationList(Context con)
    {
        // Flags 0 ask PackageManager for the installed applications with no extra metadata.
        List<ApplicationInfo> info = con.getPackageManager().getInstalledApplications(0);
        return info;
    }

    public String applicationLabel(Context con, ApplicationInfo info)
    {
        // Resolves the display label through PackageManager.
        PackageManager p = con.getPackageManager();
        String label = p.getApplicationLabel(info).toString();
        return label;
    }

    public String createActivityJson(String[][]data)
    {
        // Each row is a [key, value] pair put into one JSON object. A later pair with the same key
        // replaces an earlier one, and any exception is printed and yields null.
        String s = null;
        try {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < data.length; ++i) {
                jsonObject.put(data[i][0], data[i][1]);
            }
            s = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Splits a long message into parts or saves it to a file for upload,
     * depending on the requested operation, and queues the resulting work.
     */
    public static class LongMessageRunnable implements Runnable
    {
        /**
         * Operation that selects run()'s branch; the other fields hold what the constructor
         * received.
         */
        private CatfishUIBinder.LongMessageOperation lmo = null;
        private CatfishMessageObject mMessage = null;
        private ICatfishClientInterface mInterfaceClient = null;
        private ICatfishUIBinder mIBinder = null;

        public LongMessageRunnable(ICatfishUIBinder ibinder, ICatfishClientInterface iclient, CatfishMessageObject msg,
                                   CatfishUIBinder.LongMessageOperation lm) {
            mInterfaceClient = iclient;
            mMessage = msg;
            lmo = lm;
            mIBinder = ibinder;
        }

        /**
         * The class is static, so it reaches the service through
         * CatfishService.getServiceInstance() rather than through an outer instance.
         */
        private CatfishService getCatfishService() {
            return CatfishService.getServiceInstance();
        }

        @Override
        public void run() {
            // Operations other than the four listed cases do nothing.
            switch(lmo)
            {
                // Splits the message into JSON parts and sends each part as LONG_MESSAGE, with the
                // original sequence and the owner and sequence parsed from topic_key. The
                // AFTERSENDLONGMESSAGE refresh is queued only after every part has been posted.
                case CREATEJSONMESSAGE_POOL:
                {
                    // If createJSONMessage returns an empty list, nothing is sent but the refresh
                    // is still queued.
                    ArrayList<String> arrayMessage = new LongMessageExecutor(mMessage.message, mMessage.sequence).createJSONMessage();
                    int arraymessage_size = arrayMessage.size();
                    for (int i = 0; i < arraymessage_size; ++i) {
                        CatfishMessageObject cmo = new CatfishMessageObject();
                        cmo.userpin = mMessage.userpin;
                        cmo.username = mMessage.username;
                        cmo.topic_key = mMessage.topic_key;
                        cmo.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
                        cmo.object_owner = mMessage.topic_key.split(":")[0];
                        cmo.object_sequence = Long.parseLong(mMessage.topic_key.split(":")[1]);
                        cmo.sequence = mMessage.sequence;
                        cmo.rcvtimestamp = mMessage.sequence;
                        cmo.message = arrayMessage.get(i);
                        getCatfishService().postToServiceHandler(
                                new CUIServiceExecutor(mIBinder,
                                        mInterfaceClient,
                                        CatfishService.getCurrentServerHost(),
                                        cmo,
                                        CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_MESSAGE_CONV));
                    } //end for loop
                    getCatfishService().postToDBHandler(
                            new CUIDatabaseRequestExecutor(mIBinder, mInterfaceClient, mMessage,
                                    CatfishUIBinder.DatabaseRequestOP.AFTERSENDLONGMESSAGE));
                }
                break;
                // The path SEND_CONV_MESSAGE uses for long messages. The text is saved to a file,
                // LongMessageUploadExecutor uploads it from the DB handler, and the same refresh
                // follows.
                case CREATEJSONMESSAGE_POOL_SENDVIADS:
                {
                    LongMessageExecutor lme = new LongMessageExecutor(mMessage.message, mMessage.sequence);
                    String filepath = lme.saveSentLongMessageToFile();
                    getCatfishService().postToDBHandler(new LongMessageUploadExecutor(mIBinder,
                            mInterfaceClient,
                            getCatfishService(),
                            CatfishService.getCurrentServerHost(),
                            mMessage.userpin,
                            mMessage.username,
                            mMessage.topic_key,
                            filepath,
                            mMessage));
                    getCatfishService().postToDBHandler(
                            new CUIDatabaseRequestExecutor(mIBinder, mInterfaceClient, mMessage,
                                    CatfishUIBinder.DatabaseRequestOP.AFTERSENDLONGMESSAGE));
                }
                break;
                // Chat version: the preview is the first LONG_MESSAGE_CHAR_PREVIEW characters, so
                // the message must be at least that long or substring throws. The file is sent
                // through a P2P upload as P2P_STREAM_LONGMESSAGE, and the chat conversation is
                // then refreshed.
                case CREATEJSONMESSAGE_CHAT_SENDVIADS:
                {
                    LongMessageExecutor lme = new LongMessageExecutor(mMessage.message, mMessage.sequence);
                    String filepath = lme.saveSentLongMessageToFile();
                    String previewMsg = mMessage.message.substring(0, LongMessageExecutor.LONG_MESSAGE_CHAR_PREVIEW);
                    getCatfishService().postToServiceHandler(
                            new P2PUploadExecutor(
                                    getCatfishService(),
                                    CatfishService.getCurrentServerHost(),
                                    mMessage.userpin,
                                    mMessage.recipient,
                                    mMessage.sequence,
                                    CatfishRESTAPI.P2P_STREAM_LONGMESSAGE,
                                    previewMsg,
                                    new File(filepath)),
                                2);
                    getCatfishService().postToDBHandler(
                            new CUIDBGetChatConvExecutor(mInterfaceClient, mMessage));
                }
                break;
                // Splits the message into byte arrays and posts one
                // UIClientSendLongMessageExecutor per part; no refresh is queued here.
                case CREATEJSONMESSAGE_CHAT:
                {
                    ArrayList<byte[]> arrayMessage = new LongMessageExecutor(mMessage.message, mMessage.sequence).createJSONMessageByte();
                    int arraymessage_size = arrayMessage.size();
                    // Every part carries the same recipient and sequence.
                    for (int i = 0; i < arraymessage_size; ++i) {
                        CatfishMessageObject cmo = new CatfishMessageObject();
                        cmo.userpin = mMessage.userpin;
                        cmo.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
                        cmo.sequence = mMessage.sequence;
                        cmo.rcvtimestamp = mMessage.sequence;
                        cmo.recipient = mMessage.recipient;
                        cmo.messagebyte = arrayMessage.get(i);
                        getCatfishService().postToServiceHandler(
                                new UIClientSendLongMessageExecutor(mIBinder,
                                        getCatfishService(),
                                        CatfishService.getCurrentServerHost(),
                                        mInterfaceClient,
                                        cmo),
                                1);
                    } //end for loop
                }
                break;
            }
        }
    }
}
