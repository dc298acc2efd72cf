/*
 * Static helpers for the messenger: parsing contact and link JSON, formatting times, durations and
 * file sizes, decoding bitmaps, converting between dp and px, copying to the clipboard and to
 * files, and showing toasts. The outer class keeps no state beyond its log tag, and most methods
 * stand alone. A few form chains: getCompressedBitmap calls calculateInSampleSize, getSpannedText
 * calls removeUnecessaryHtmlTag, getMimeIcon goes through getmimetype to getDrawableForMimetype,
 * and both getLastTimeActivities overloads end in getTimeActivity. The nested AllLower class is an
 * InputFilter that drops characters from each edit according to a mode fixed at construction. Many
 * methods read strings, arrays or drawables through the passed Context, so that Context must
 * belong to this app.
 */
package com.dornebex.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.Time;
import android.util.Patterns;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bradera.model.User;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbusUtils
{
	/**
	 * Log tag shared by the outer methods and by AllLower's filter logging.
	 */
	private static final String TAG = "Utils";

	public static void gotoBraderaPS(Context context) {
		// The market: URI is tried first; if no activity handles it, the same store page is opened
		// as a web URL, and that fallback intent carries none of the flags set on the first one.
		Uri uri = Uri.parse("market://details?id=com.obbenex.paytrenmessenger");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
				Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			context.startActivity(goToMarket);
		} catch (ActivityNotFoundException e){
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.obbenex.paytrenmessenger")));
		}
	}
	
	/**
	 * Builds users from an object whose "contacts" array holds entries with "pin" (stored as the
	 * id) and/or "name". It returns null for null or empty text, for JSON with no "contacts" key
	 * and for any parse error, including an array element that is not an object. An empty array
	 * gives an empty list. An entry is kept when it has at least one of the two keys, so a user
	 * may lack an id or a name.
	 */
	public static List<User> getListUsersFromJSON(String jsonTxt) {
		List<User> listUsers 	= null;
		
		if(jsonTxt != null && jsonTxt.length() > 0) {
			try {
				JSONObject obj;
				obj = new JSONObject(jsonTxt);
				
				if(obj.has("contacts")) {
					JSONArray jsonArrContacts = obj.getJSONArray("contacts");
					User user;
					JSONObject jsonObjContact;
					boolean isOk;
					
					listUsers = new ArrayList<User>();
					
					for(int i=0; i<jsonArrContacts.length(); i++) {
						jsonObjContact	= jsonArrContacts.getJSONObject(i);
						isOk 			= false;
						user			= new User();
						
						if(jsonObjContact.has("pin")) {
							user.setId(jsonObjContact.getString("pin"));
							isOk 		= true;
						}
						
						if(jsonObjContact.has("name")) {
							user.setName(jsonObjContact.getString("name"));
							isOk 		= true;
						}
						
						if(isOk) listUsers.add(user);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Discards any users parsed before the error, so the caller gets null rather than
				// a partial list.
				listUsers = null;
			}
		}
		
		return listUsers;
	}
	
	public static boolean isLocale(String lang) {
		// Compares only the language code of the default locale, so "en" matches both en_US and
		// en_GB.
		return Locale.getDefault().getLanguage().equals(lang);
	}
	
	public static float dpFromPx(Context context, float px)
	{
		// Example: at density 2.0, 48 px gives 24 dp; pxFromDp below is the inverse.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float pxFromDp(Context context, float dp)
	{
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static Bitmap getCompressedBitmap(String imagePath)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the header, so outWidth and outHeight are filled without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		// The required size passed here is the image's own size, so the outer condition in
		// calculateInSampleSize is false and the sample size stays 1. Any memory saving therefore
		// comes from RGB_565, which uses 2 bytes per pixel instead of 4.
		options.inSampleSize = calculateInSampleSize(options, imgWidth, imgHeight);

		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inDither = true;
		return BitmapFactory.decodeFile(imagePath,options);
	}

	/**
	 * Doubles the sample size while a third of each dimension, divided by it, still exceeds the
	 * requested size in both directions. Example: a 3000x3000 image asked for 200x200 starts from
	 * 1000; 1000/1, 1000/2 and 1000/4 exceed 200, 1000/8 is 125, so 8 is returned. An image no
	 * larger than requested gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int requiredWidth,int requiredHeight)
	{
		int inSampleSize = 1;
		int imgHeight = options.outHeight;
		int imgWidth = options.outWidth;
		if(imgHeight>requiredHeight||imgWidth>requiredWidth)
		{
			int thirdHeight = imgHeight/3;
			int thirdWidth = imgWidth/3;
			while((thirdHeight/inSampleSize)>requiredHeight&&(thirdWidth/inSampleSize)>requiredWidth)
			{
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	public static int getDisplayHeight(Context context) 
	{
		// Returns the default display's height in pixels through the deprecated getter;
		// getDisplayWidth does the same for the width.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight(); // deprecated
		return height;
	}

	@SuppressWarnings("deprecation")
	public static int getDisplayWidth(Context context) 
	{
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		return width;
	}	

	public static boolean isNetworkAvailable(Context context) 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected; with no active
		// network the result is false.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	public static Spanned getSpannedText(String incomingMsg, final Context mContextHelper)
	{
		// Strips the listed wrapper tags, then renders the rest as HTML. Each img source such as
		// "icon.png" is resolved to the drawable resource named "icon" in this package and drawn
		// at half its minimum width and height.
		incomingMsg=removeUnecessaryHtmlTag(incomingMsg);
		Html.ImageGetter imageGetter = new Html.ImageGetter() 
		{  
			public Drawable getDrawable(String source) 
			{    
				source = source.replace(".png", "");
				String drawablePrefix = "drawable/";
				String path=drawablePrefix+source;
				int imageResource = mContextHelper.getResources().getIdentifier(path, null, mContextHelper.getPackageName());
				Drawable drawable = mContextHelper.getResources().getDrawable(imageResource);  
				drawable.setBounds(0, 0, drawable.getMinimumWidth()/2, drawable.getMinimumHeight()/2);     
				return drawable;    
			}
		}; 
		Spanned span = Html.fromHtml(incomingMsg, imageGetter, null);
		return span;
	}

	/**
	 * Removes only these exact tag spellings, including both ltr paragraph variants; any other
	 * markup is left for Html.fromHtml. The final trim drops whitespace left where a paragraph
	 * wrapper stood.
	 */
	public static String removeUnecessaryHtmlTag(String chatMessage) 
	{
		//now lets remove some of the html tags
		chatMessage = chatMessage.replace("<u>", "");
		chatMessage = chatMessage.replace("</u>", "");
		chatMessage = chatMessage.replace("<p dir=ltr>", "");
		chatMessage = chatMessage.replace("<p dir=\"ltr\">", "");
		chatMessage = chatMessage.replace("<p>", "");
		chatMessage = chatMessage.replace("</p>", "");
		chatMessage = chatMessage.replace("<font color =\"#000000\">", "");
		chatMessage = chatMessage.replace("</font>", "");
		chatMessage = chatMessage.trim();
		return chatMessage;
		}

	
	/**
	 * Get icon representation of a mimetype based on resolved intents.
	 * @param mimeType the mimetype to query the icon for.  May be {@code null}.
	 * @param container the activity context used to query the packagemanager.
	 */
	public static Drawable getDrawableForMimetype(Uri uri, String mimeType, Context container) {
		// A null mimetype returns null before the package manager is queried.
		if (mimeType == null)
			return null;
			
		final PackageManager pm = container.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_VIEW);

		intent.setDataAndType(uri, mimeType);
		List<ResolveInfo> lri = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				
		// When several activities can view the type, the icon of the last one in the resolved list
		// is used; no match gives null.
		if (lri != null && lri.size() > 0) {
			ResolveInfo ri = lri.get(lri.size() - 1);
			return ri.loadIcon(pm);
		}
		
		return null;
	}	

	public static String getmimetype(Uri file){
		return Utils.getmimetype(file);
	}

	public static Drawable getMimeIcon(String filePath, Context context) {

		// The whole path is lowercased before parsing, so the mimetype lookup sees a lowercase
		// extension ("clip.MP4" becomes "clip.mp4"). Locale.US keeps the result independent of the
		// device language, such as the Turkish dotted and dotless i.
		filePath = filePath.toLowerCase(Locale.US);


		final Uri uri = Uri.parse(filePath);
		Log.d("Utils", "uri=" + uri + " \n Path=" + filePath);
		Drawable dwIcon = getDrawableForMimetype(uri, getmimetype(uri), context);
		return dwIcon;

	}	

	public static String getLastTimeActivities(long lastvisit, Context context) {
		String activities 	= "";
		// Formats a past timestamp relative to the current clock through getTimeActivity.
		long milliseconds 	= System.currentTimeMillis();
		activities			= getTimeActivity(milliseconds, lastvisit, context);
		return activities;
	}
	public static String getTimeAndDate(long milliSeconds) {
		// Joins the 24-hour hour and minute with the day, month abbreviation and year. The date
		// pattern starts with a space, which separates the two parts; any exception leaves the
		// empty string.
		String DateAndTime = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(milliSeconds);
			SimpleDateFormat sdf = new SimpleDateFormat(" dd, MMM yyyy");
			Date currenTimeZone = calendar.getTime();
			String date = sdf.format(currenTimeZone);
			
			Time t = new Time();
	        t.set(milliSeconds);
	        String time = t.format("%H:%M");
			
			DateAndTime = time + date;
		} catch (Exception e) {}
		return DateAndTime;
		}

	public static String getFileSize(int sizeData) {
		long size = (long) sizeData;
		// Widens the int and hands it to Utils' formatter rather than to the long overload in this
		// class.
		String fileSize = Utils.getFileSize(size);
		return fileSize;
	}
	
	public static String getFileSize(File file)
	{
		// Delegates to the long overload; File.length() is 0 for a missing file, which formats as
		// "0".
		return getFileSize(file.length());
	}

	public static String getFileSize(long size) 
	{
		String filesize 		= "";
		String units[] 		= new String[] { "B", "kB", "MB", "GB", "TB"};;

		if (size <= 0) {
		    filesize = "0";
		} else {
		// Chooses the 1024-based unit from the base-1024 logarithm of the size and prints at most
		// one decimal. Example: 1536 gives a log of 1.06, digit group 1, and 1536/1024 = 1.5, so
		// "1.5 kB"; 1048576 gives "1 MB". Zero or a negative size gives "0" with no unit.
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));

		filesize = new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
		}
		
		return filesize;
	}
	/**
	 * Returns true when the file's size in whole kilobytes is strictly below sizeInK, that is,
	 * when the file is within the limit. Integer division rounds down, so a 2047-byte file counts
	 * as 1 kB, and a missing file has length 0 and passes.
	 */
	public static boolean fileSizeExceedCheck(String filePath, long sizeInK)
	{
		boolean returnValue = false;
		File file = new File(filePath);
		long numberOfKilobytes = file.length()/1024;
		Log.d(TAG,"fileSizeExceedCheck:"+numberOfKilobytes+" "+sizeInK);
		if(numberOfKilobytes < sizeInK){ returnValue=true;}
		return returnValue;
	}

	public static String getLastTimeActivities(String lastvisit, Context context) {
		long milliseconds 	= System.currentTimeMillis();
		// A value that is not a base-10 long leaves the visit time at 0. The difference is then
		// the whole time since the epoch, and the result is a full date with year.
		long lvisit			= 0;
		try {
			lvisit		= Long.parseLong(lastvisit, 10 );
		} catch (NumberFormatException nfe) {
		}

		return getTimeActivity(milliseconds, lvisit, context);
	}
	
	/**
	 * Splits the elapsed time into 365-day years, then days, hours and minutes of the remainder,
	 * and picks the coarsest label. A year or more gives day, month and year; more than 7 days
	 * gives day and month; 1 to 7 days gives a weekday name. An hour or more gives the clock time
	 * if the weekday matches today, else the weekday name. Over one minute gives a count such as
	 * "5 mins", with "s" added only in English; exactly one gives "1 min". Anything shorter,
	 * including a future visit time, keeps "now".
	 */
	private static String getTimeActivity (long milliseconds, long lvisit, Context context) {
		long diff 			= milliseconds - lvisit;
	    long secondsInMilli = 1000;
	    long minutesInMilli = secondsInMilli * 60;
	    long hoursInMilli 	= minutesInMilli * 60;
	    long daysInMilli 	= hoursInMilli * 24;
	    long yearInMilli 	= daysInMilli * 365;

	    long elapsedYear 	= diff / yearInMilli;
	    diff 				= diff % yearInMilli;

	    long elapsedDays 	= diff / daysInMilli;
	    diff 				= diff % daysInMilli;

	    long elapsedHours 	= diff / hoursInMilli;
	    diff 				= diff % hoursInMilli;

	    long elapsedMinutes = diff / minutesInMilli;
	    diff 				= diff % minutesInMilli;

	    long elapsedSeconds = diff / secondsInMilli;

	    String activities 	= context.getResources().getString(R.string.now);
	    
	    // listDay is indexed by DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so the
	    // array resource needs an entry at index 7; index 0 is never read.
	    String[] listDay 	= context.getResources().getStringArray(R.array.list_day);
	    Calendar cActivity 	= Calendar.getInstance();
	    cActivity.setTimeInMillis(lvisit);
	    
	    Calendar cNow 		= Calendar.getInstance();
	    cNow.setTimeInMillis(milliseconds);
	    
	    Time t = new Time();
        t.set(lvisit);
        
	    if (elapsedYear >= 1)
	    	activities = t.format("%d %b %Y");
	    else if (elapsedDays > 7)
	    	activities = t.format("%d %b");
	    else if (elapsedDays >= 1 && elapsedDays <= 7)
	    	activities = listDay[cActivity.get(Calendar.DAY_OF_WEEK)];
	    else if (elapsedHours == 1 || elapsedHours > 1) {
	    	// Example: at 00:30, a visit 90 minutes ago gives elapsedHours 1, but it fell on
	    	// yesterday's weekday, so the weekday name is shown instead of 23:00.
	    	if (cNow.get(Calendar.DAY_OF_WEEK) == cActivity.get(Calendar.DAY_OF_WEEK))
	    		activities = t.format("%H:%M");
	    	else
	    		activities = listDay[cActivity.get(Calendar.DAY_OF_WEEK)];
	    } else if (elapsedMinutes > 1) {
	    	if (isLocale("en"))
	    		activities = String.valueOf(elapsedMinutes) + " " + context.getString(R.string.min) + "s";
	    	else
	    		activities = String.valueOf(elapsedMinutes) + " " + context.getString(R.string.min);
	    } else if (elapsedMinutes == 1) {
	    	activities = "1" + " " + context.getString(R.string.min);
	    }
	    
	    return activities;
	}

	/**
	 * Uses the same elapsed-time breakdown as getTimeActivity, but the day-based labels also carry
	 * the clock time. With parseHour false, anything under an hour shows the clock time; with it
	 * true, minute counts and "now" are used as in getTimeActivity.
	 */
	public static String getLastChatTimeActivities(String lastvisit, Context context, boolean parseHour) {
		long milliseconds 	= System.currentTimeMillis();
		long lvisit			= 0;
		try {
			lvisit		= Long.parseLong(lastvisit, 10 );
		} catch (NumberFormatException nfe) {
		}

		long diff 			= milliseconds - lvisit;
	    long secondsInMilli = 1000;
	    long minutesInMilli = secondsInMilli * 60;
	    long hoursInMilli 	= minutesInMilli * 60;
	    long daysInMilli 	= hoursInMilli * 24;
	    long yearInMilli 	= daysInMilli * 365;

	    long elapsedYear 	= diff / yearInMilli;
	    diff 				= diff % yearInMilli;

	    long elapsedDays 	= diff / daysInMilli;
	    diff 				= diff % daysInMilli;

	    long elapsedHours 	= diff / hoursInMilli;
	    diff 				= diff % hoursInMilli;

	    long elapsedMinutes = diff / minutesInMilli;
	    diff 				= diff % minutesInMilli;

	    long elapsedSeconds = diff / secondsInMilli;

	    Calendar cActivity 	= Calendar.getInstance();
	    cActivity.setTimeInMillis(lvisit);
	    
	    Calendar cNow 		= Calendar.getInstance();
	    cNow.setTimeInMillis(milliseconds);
	    
	    Time t = new Time();
        t.set(lvisit);
        
	    String activities 	= context.getResources().getString(R.string.now);
	    
	    String[] listDay 	= context.getResources().getStringArray(R.array.list_day);
	    // Example: a message 3 days old shows as its weekday name followed by its HH:MM time.
	    if (elapsedYear >= 1)
	    	activities = t.format("%d %b %Y, %H:%M");
	    else if (elapsedDays > 7)
	    	activities = t.format("%d %b, %H:%M");
	    else if (elapsedDays >= 1 && elapsedDays <= 7)
	    	activities = listDay[cActivity.get(Calendar.DAY_OF_WEEK)] + " " + t.format("%H:%M");
	    else if (elapsedHours == 1 || elapsedHours > 1) {
	    	if (!parseHour) {
		    	if (cNow.get(Calendar.DAY_OF_WEEK) == cActivity.get(Calendar.DAY_OF_WEEK))
		    		activities = t.format("%H:%M");
		    	else
			    	activities = listDay[cActivity.get(Calendar.DAY_OF_WEEK)] + " " + t.format("%H:%M");
	    	} else {
		    	if (cNow.get(Calendar.DAY_OF_WEEK) == cActivity.get(Calendar.DAY_OF_WEEK))
		    		activities = t.format("%H:%M");
		    	else
			    	activities = listDay[cActivity.get(Calendar.DAY_OF_WEEK)] + " " + t.format("%H:%M");
	    	}
	    } else if (!parseHour) {
	    	activities = t.format("%H:%M");
	    } else if (elapsedMinutes > 1) {
	    	if (isLocale("en"))
	    		activities = String.valueOf(elapsedMinutes) + " " + context.getString(R.string.min) + "s";
	    	else
	    		activities = String.valueOf(elapsedMinutes) + " " + context.getString(R.string.min);
	    } else if (elapsedMinutes == 1) {
	    	activities = "1" + " " + context.getString(R.string.min);
	    }
		return activities;
	}
	
	/**
	 * Function to convert milliseconds time to Timer Format
	 * Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		   long hours = milliseconds / (1000*60*60);
		   // Example: 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds, so the result is
		   // "1:2:03". Minutes are not zero-padded, and the hour part appears only when at least
		   // one full hour has passed.
		   long minutes = (milliseconds % (1000*60*60)) / (1000*60);
		   long seconds = (milliseconds % (1000*60*60)) % (1000*60) / 1000;
		// Add hours if there
		if(hours > 0){
			finalTimerString = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if(seconds < 10){
			secondsString = "0" + seconds;
		}else if(seconds >= 0){
			secondsString = "" + seconds;
		}

		finalTimerString = finalTimerString + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	public static String millisToMinute(long timeVal) {
		String returnValue;
		long second = (timeVal / 1000) % 60;
		// Total minutes are not wrapped into hours, so 3,723,000 ms gives "62:03". Seconds are
		// padded to two digits, so 125,000 ms gives "2:05".
		long minute = timeVal / (1000 * 60);
		if(second<=9){
			returnValue=minute+":"+"0"+second;
		}else {
			returnValue=minute+":"+second;
		}
		return returnValue;
	}

    @SuppressLint("SimpleDateFormat")
    public static String getDate() {
        String returnVal;
        // Formats the current time with the device's default locale and time zone: hours and
        // minutes first, then day, month abbreviation and year.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm, dd MMM yyyy");
        String currentDateandTime = sdf.format(new Date());
        returnVal = currentDateandTime;
        return returnVal;
    }

    public static boolean isEmailValid(CharSequence target) {
        // Uses the platform's built-in email pattern, and matches() requires the whole sequence to
        // match, not just part of it.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
    
	@SuppressLint("NewApi")
	public static boolean copyToClipboard(Context context, String text) {
        boolean ret = true;
        try {
            // Below API 11 only the legacy text clipboard exists; newer versions get a ClipData
            // whose label comes from the copy_pin string. Any exception, such as a missing
            // clipboard service, is reported as false.
            if (Build.VERSION.SDK_INT < 11) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
            else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                        context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(context.getString(com.bradera.R.string.copy_pin), text);
                clipboard.setPrimaryClip(clip);
            }
        }
        catch (Exception e) {
            ret = false;
        }
        return ret;
    }
	
	/**
	 * Copies through a 1 KB buffer, and the destination is created or overwritten. The method
	 * returns true on success and otherwise throws, so callers handle an IOException rather than a
	 * false result.
	 */
	public static boolean copyFileUsingFileStreams(File source, File dest) throws IOException {
	    InputStream is 	= null;
	    OutputStream os = null;
	    try {
    		is 			= new FileInputStream(source);
	        os 			= new FileOutputStream(dest);
	        byte[] buffer = new byte[1024];
	        int length;
	        while ((length = is.read(buffer)) > 0) {
	            os.write(buffer, 0, length);
	        }
	    } finally {
	        // either stream may be null if opening failed
	        if (is != null) is.close();
	        if (os != null) os.close();
	    }
	    
	    return true;
	}
	
	public static String getSlinkFromJson(String json, String what) {
		String slink 	= null;
		
		// When what is "data", returns "imagepath" if present, otherwise "datapath"; any other key
		// is read directly. Null or empty arguments, a missing key and a parse error all give
		// null, and the error is logged.
		if(json!=null && json.length()>0 && what!=null && what.length()>0) {
			try {
				String TAG_DATA 			= "data";
				JSONObject jsonSlink 		= new JSONObject(json);
				
				if(what.compareTo(TAG_DATA) == 0) {
					if(jsonSlink.has("imagepath"))
						slink = jsonSlink.getString("imagepath");
					else if(jsonSlink.has("datapath"))
						slink = jsonSlink.getString("datapath");
				}
				else { 
					if(jsonSlink.has(what)) {
						slink = jsonSlink.getString(what);
						Log.e(TAG, "getSlinkFromJson[what="+what+"]:" + slink);
					}
				}
			} 
			catch (Exception ex) { 
				Log.e(TAG, "Error: "+ex.toString()); 
			}
		
		}
		
		return slink;
	}
	
	/**
	 * Keeps or drops the characters of each edit according to the mode; it never changes their
	 * case. Phone number mode lets every character through except a leading zero, and the other
	 * modes defer to isCharAllowed.
	 */
	public static class AllLower implements InputFilter 
	{  
		public static final int MODE_NONE					= 0;
		public static final int MODE_EMAIL 					= 1;
		public static final int MODE_USERNAME				= 2;
		public static final int MODE_PHONE_NUMBER			= 3;
		
	    private int mMode 	   								= MODE_NONE;
	    private String mAllowCharacterEmail 				= "@._-+%";
	    private String mAllowCharacterUsername 				= "@_";

	    public AllLower(int mode)
	    {  
	        mMode 											= mode; 
	    }  

	    private boolean isCharAllowed(char c, int position)
	    {
	    	boolean result 									= true;
	        if(!Character.isLetterOrDigit(c)) {
		        switch (mMode) {
		        	case MODE_NONE:
		        		result								= false;
			        	break;
		        	case MODE_EMAIL:
		                if (!mAllowCharacterEmail.contains(c + "")) {
		                	result						 	= false;
		                }
		        		break;
		        	case MODE_USERNAME:
		                if (!mAllowCharacterUsername.contains(c + "")) {
		                	result							= false;
		                }
		        		break;
		        	default:
		        		result 								= false;
		        		break;
		        }        	
	        }
	        
	        return result;
	    }
	    
	    @Override  
	    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
	    {  
	    	Log.d(TAG, "Filter:" +source + " " + start + " " + end+" "+dstart+" "+dend);
	        // Stays true while every character passes, and returning null then tells the framework
	        // to accept the source as typed, spans included. Once a character is dropped, the
	        // builder, which holds only the accepted characters, replaces the source. Example:
	        // typing "a!b" in username mode returns "ab".
	        boolean keepLowOrDigits   						= true;  
	        StringBuilder sb 								= new StringBuilder(end - start);
	        Character currentCharFilter 					= null;
	        
	        for (int i = start; i < end; i++) {
	        	currentCharFilter 							= source.charAt(i);
	            if (mMode == MODE_PHONE_NUMBER) {
	                // Only a '0' at the very start is dropped, so a phone number can't begin
	                // with 0; the zeros later in a pasted number stay.
	                if (dstart == 0 && i == start && currentCharFilter.equals('0')) {
	                	keepLowOrDigits   					= false;  
	                } else {
	    	            sb.append(currentCharFilter);  
	                }
	            }
	            else {
		            if (isCharAllowed(currentCharFilter, dstart)) {
		            	Log.d(TAG, "Allow:" +currentCharFilter);
		                sb.append(currentCharFilter);  
		            } else {  
		            	Log.d(TAG, "Dont Allow:" + currentCharFilter);
			        	keepLowOrDigits   					= false;  
		            }         	
	            }
	        } 
	        
	        return keepLowOrDigits ? null : sb;
	    } 
	} 
	
	public static void setToastView(Context context, String message) {
		int duration 									= Toast.LENGTH_SHORT;
		// Pads the message with three spaces on each side; where the toast still has a text view,
		// that text is centred.
		Toast mToast 									= Toast.makeText(context, "   " + message + "   ", duration);
		
		// A text toast has no view from API 30 on (target 30+), and findViewById can return null;
		// either way the default gravity stays.
		TextView v 										= mToast.getView() == null ? null : (TextView) mToast.getView().findViewById(android.R.id.message);
	    if( v != null) v.setGravity(Gravity.CENTER);
		
		mToast.show();
	}
	
	public static int getIconFileThumb(String filepath) {
		// Maps the type code from Utils.getFileTypeFromPath to a thumbnail drawable; any code not
		// listed here, including 3 and 7, gets the generic file icon.
		int type = Utils.getFileTypeFromPath(filepath);
		int res = -1;

		switch(type){
			case 1:
				res=R.drawable.ic_tumb_image;
				break;
			case 6:
				res=R.drawable.ic_tumb_video;
				break;
			case 2:
				res=R.drawable.ic_tumb_audio;
				break;
			case 4:
				res=R.drawable.ic_tumb_pdf;
				break;
			case 5:
				res=R.drawable.ic_tumb_doc;
				break;
			case 8:
				res=R.drawable.ic_tumb_apk;
				break;
			default :
				res=R.drawable.ic_tumb_file;
				break;
		}
		return res;
	}
	/**
	 * Returns true if grantResults is not empty and every result in it is
	 * PERMISSION_GRANTED, false otherwise.
	 * @param grantResults the permission request results
	 */
	public static boolean verifyPermissions(int[] grantResults) {
		// If the permissions are cancelled, the result arrays are empty
		boolean result 										= false;
		if (grantResults.length >= 1) {
			result 											= true;
			for(int permission : grantResults) {
				if(permission != PackageManager.PERMISSION_GRANTED) {
					result 									= false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Function To edit transparency level of any hex color code.
	 * alpha is required as double range from 0 to 1.
	 * hex may be String in format #AARRGGBB or #RRGGBB
	 * <p>
	 * Returns edited result hex-String in format #AARRGGBB
	 */
	public static String editTransparency(double alpha, String hex) throws Exception {
		String ret = null;
		// Checks run in this order: alpha range, leading '#', then length 7 or 9. Each failure
		// throws a plain Exception with its own message.
		if (!(alpha < 0 || alpha > 1)) {
			if (hex.startsWith("#")) {
				if (hex.length() == 9 || hex.length() == 7) {

					// Alpha is rounded to two decimals, then scaled to 0-255. Example: 0.5 gives
					// 127.5, rounded to 128, hex "80", so both "#FF112233" and "#112233" become
					// "#80112233". A single hex digit gets a leading zero: 0.02 gives 5, written
					// "05".
					alpha = Math.round(alpha * 100) / 100d;
					int nAlpha = (int) Math.round((255 * alpha));
					String strAlpha = Integer.toHexString(nAlpha);
					if (strAlpha.length() == 1) {
						strAlpha = "0" + strAlpha;
					}

					// For the 9-character form, the old alpha pair at positions 1-2 is skipped.
					// The colour digits are kept exactly as given, while the new alpha is always
					// lowercase hex, such as "bf" for 0.75.
					ret = "#" + strAlpha + (hex.length() == 9 ? hex
							.substring(3) : hex.substring(1));
				} else {
					throw new Exception("invalid hex string format. (#AARRGGBB or #RRGGBB).");
				}
			} else {
				throw new Exception("invalid hex string format. must be started with '#'.");
			}
		} else {
			throw new Exception("alpha must be range from 0-1.");
		}
		return ret;
	}  
}
