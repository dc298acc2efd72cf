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

public class CUIDatabaseRequestExecutor extends CUIDatabaseExecutorBase {
	private static final String TAG = "CUIDatabaseRequestExecutor";
	private CatfishMessageObject message = null;
	public static final String PREFERENCE_NAME = "com.bradera.preference";
	
	public CUIDatabaseRequestExecutor(ICatfishUIBinder ibinder,
			ICatfishClientInterface client, CatfishMessageObject msg,
			CatfishUIBinder.DatabaseRequestOP operation) {
		super(ibinder, client, msg, operation);
		message = msg;		
	}
	/**
	 * Leaves message null; saveConversation and saveChatConversation read message.title and
	 * message.datafile_path, so only use them with the other constructor.
	 */
	public CUIDatabaseRequestExecutor(ICatfishUIBinder ibinder,
			ICatfishClientInterface client,
			CatfishUIBinder.DatabaseRequestOP operation) {
		super(ibinder, client, operation);		
	}
	
		
	/** 
		retrieve contactpin in json query
	 */
	public String getContactPin(String isi){
		// Returns "-" when there is no "contacts" key, the array is empty or the JSON does not
		// parse. Only the first contact's pin is used.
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
		if (imagefiles.getCount() <= 0){
			Log.e(TAG, "Deleting promoted friend imagefiles but 0 files found.");
			imagefiles.close();
		}
		else {
			// delete images
			imagefiles.moveToFirst();
			// Runs imagefilecount times whatever the cursor size, so the count must not exceed the
			// cursor's rows. Every delete method keeps this rule and closes the cursor on both
			// branches.
			for (int i = 0; i < imagefilecount; i++) {
				// A row whose JSON yields no pin gives the name "img-.jpg".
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
		int sendernameindex = cursor.getColumnIndex("sendername");
		int dateindex = cursor.getColumnIndex("sequence");
		int messageindex = cursor.getColumnIndex("message");
		Calendar c = Calendar.getInstance(); 
		int day  = c.get(Calendar.DATE);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute =  c.get(Calendar.MINUTE);
		String title = null;
		
		try {
			// URL encoding turns spaces into "+" and "/" into %2F, so the title cannot add path
			// segments.
			title = URLEncoder.encode(message.title, "UTF-8");
		} catch (UnsupportedEncodingException e1) {			
			e1.printStackTrace();
		}
		// Only reached if encoding threw; swaps characters not allowed in file names for
		// underscores.
		if (title == null){
			title = message.title.replace(" ", "_").replace(":", "_").replace("/", "_").replace("\\", "_").replace("?", "_").replace("%", "_")
					.replace("*", "_").replace("|", "_").replace("\"", "_").replace(">", "_").replace("<", "_");
		} 
		// Parts are not zero-padded, so different times can give the same name: day 1 of month 11
		// and day 11 of month 1 both give "111".
		String currentDateTimeString = String.valueOf(day) + String.valueOf(month) + String.valueOf(year)+ "_" + String.valueOf(hour) + String.valueOf(minute);		
		final File messagefile = new File(message.datafile_path + "/" + title + "_" + currentDateTimeString + ".txt");

		// The writer below opens in append mode, so an existing file must be removed first or the
		// old text would stay in front.
		if(messagefile.exists()) 
			messagefile.delete();		

		try {			
			messagefile.createNewFile();
			// moveToNext starts after the current position, so the cursor must be before its first
			// row or that row is skipped.
			while(cursor.moveToNext()) {
				String sendername = cursor.getString(sendernameindex);
				Date date = new Date(cursor.getLong(dateindex));
				// This local shadows the message field from here to the end of the loop. Newlines
				// are escaped so each entry is a header line, one text line and a blank line.
				String message = cursor.getString(messageindex).replace("\n", "\\n");				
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
			CatfishService.signalToast(getCatfishService().getString(R.string.conference_saved));
		} catch (IOException e) {
			e.printStackTrace();
			CatfishService.signalToast(getCatfishService().getString(R.string.save_failed));
		} 
	}
	
	/**
	 * Picks the largest power-of-two sample size that keeps both sides at least 240. Example:
	 * 2000x1500 halves to 1000x750 (scale 2), then 500x375 (scale 4); the next halving gives 187 <
	 * 240, so scale 4. Sides under 480 keep scale 1.
	 */
	public Bitmap rescaleBitmap(File dataFile) {
		//decode image size only
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dataFile.getAbsolutePath(), o);
		
		final int REQUIRED_SIZE = 240;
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
		o2.inSampleSize = scale;
		o2.inJustDecodeBounds = false;
		o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(dataFile.getAbsolutePath(), o2);
	}
	
	/** write chat conversation */
	public void saveChatConversation(Cursor cursor, String friendname) {
		int senderpinindex = cursor.getColumnIndex("senderpin");
		int dateindex = cursor.getColumnIndex("timestamp");
		int messageindex = cursor.getColumnIndex("message");
		int messagetypeindex = cursor.getColumnIndex("messagetype");
		Date dates = new Date(System.currentTimeMillis());
		String tgl = String.valueOf(dates.getDate()) + "." + 
				String.valueOf(dates.getMonth() + 1) + "." + 
				String.valueOf(dates.getYear() + 1900);
		String title = (message.title.replace(" ", "_") + "_(" + tgl + ")").replace(" ", "_");
		
		final File messagefile = new File(message.datafile_path + "/" + title + ".txt");
		
		// Removed first because rows are appended; a second save on the same day replaces the
		// earlier file, since the name holds only the date.
		if(messagefile.exists()) 
			messagefile.delete();
		try {
			messagefile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		new CatfishDataStorage(getCatfishService());
		
		while(cursor.moveToNext()) {			
			// The column holds enum ordinals, so reordering MessageType changes which rows are
			// written. Only plain messages are saved.
			if (cursor.getInt(messagetypeindex) == CatfishRESTAPI.MessageType.MESSAGE.ordinal()){
				String mpin = CatfishService.getUserPIN();
				String sendername = (cursor.getString(senderpinindex).compareTo(mpin) == 0) ? 
							"You" : friendname;
				
				Date date = new Date(cursor.getLong(dateindex));
				String message = cursor.getString(messageindex);
				// A null text is written as a single space.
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
			for (int i = 0; i < thumbcount; i++) {
				Log.d(TAG, "Deleting: " + imagethumbs.getString(0));
				File f;
				URI uri;
				try {
					// Column 0 must hold an absolute "file:" URI; any other value throws, is
					// logged, and the loop moves on.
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
		// True if at least one file was removed.
		return isDeleted;
	}
		
	
	
	/* delete voicefiles */
	public boolean deleteVoiceFiles(Cursor voicefiles, int voicefilecount){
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
			// True for any non-empty cursor, whatever deleteLongMessage did.
			isDeleted = true;
		}
		return isDeleted;
	}
	
	/* delete videofiles */
	public boolean deleteVideoFiles(Cursor videofiles, int videofilecount){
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
}
