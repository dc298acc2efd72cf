package com.bradera.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.bradera.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MimeTypeManager {

	private static final String TAG = "MimeTypeManager";

	private static MimeTypeManager instance = null;

	private static MimeTypes mMimeTypes = null;

	private MimeTypeManager() {

	}

	/**
	 * Creates the singleton on first call and loads the MIME table from R.xml.mimetypes only then.
	 * The method is synchronized so two first calls cannot both parse the resource.
	 */
	public synchronized static MimeTypeManager getInstance(Context context) {
		if (instance == null) {
			instance = new MimeTypeManager();
			if (mMimeTypes == null) {
				getMimeTypes(context);
			}
		} else {
			// Dump a text of instance exists message
			Log.d(TAG, "instance exist");
		}
		return instance;
	}

	/**
	 * Get the MIME type from a file name
	 * 
	 * @param filename
	 * @return String containing the MIME type or "*&#47;*" if it's unknown
	 */
	public String getMimeType(String filename) {
		return mMimeTypes.getMimeType(filename);
	}

	/**
	 * Insert a new file extension/MIME type pair into the data structure
	 * 
	 * @param mimeType
	 * @param extension
	 */
	public void put(String mimeType, String extension) {
		mMimeTypes.put(mimeType, extension);
	}

	/**
	 * Any XML or read error is rethrown unchecked, so getInstance fails instead of returning an
	 * instance with no table behind it.
	 */
	private static void getMimeTypes(Context context) {
		MimeTypeParser p = new MimeTypeParser();
		XmlResourceParser in = context.getResources().getXml(R.xml.mimetypes);
		try {
			mMimeTypes = p.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e(TAG, "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
	}

}
