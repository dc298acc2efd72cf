/*
 * Turns HTML into Spanned objects and memoizes them by a global sequence number string. The input
 * is either raw HTML or a message quote built by QuoteUtils. Both methods share one static
 * LruCache, held through a weak reference that is rebuilt whenever it is empty. A null key
 * bypasses the cache entirely.
 */
package com.dornebex.imagespan;

import android.support.v4.util.LruCache;
import android.text.Html;
import android.text.Spanned;

import com.dornebex.util.QuoteUtils;
import com.bradera.model.Message;
import com.bradera.util.Log;

import java.lang.ref.WeakReference;

public class HtmlSpanCache {

	private static final String TAG = "HtmlSpanCache";

	/**
	 * LruCache's default sizeOf counts each entry as one, so this caps the cache at 500 entries
	 * and evicts the least recently used.
	 */
	private static final int MAXIMUM_HTMLSPANNED_CACHE = 500;

	private static LruCache<String, Spanned> mCache = new LruCache<String, Spanned>(MAXIMUM_HTMLSPANNED_CACHE);

	/**
	 * mCache holds the first cache strongly, so this weak reference to it cannot be cleared while
	 * mCache still points at it.
	 */
	private static WeakReference<LruCache<String, Spanned>> mHtmlSpanCache = new WeakReference<LruCache<String, Spanned>>(mCache);

	public static Spanned fromHtml(String GlobalSeqNo, String str) {
		Spanned spannedResult = null;
		if (GlobalSeqNo == null) {
			return Html.fromHtml(str);
		}
		// A null reference and a cleared one both lead to a fresh, empty cache before the lookup.
		if (mHtmlSpanCache == null) {
			Log.d(TAG, "*** HTML LRU CREATE ***");
			LruCache<String, Spanned> cache = new LruCache<String, Spanned>(MAXIMUM_HTMLSPANNED_CACHE);
			mHtmlSpanCache = new WeakReference<LruCache<String, Spanned>>(cache);
		}
		if (mHtmlSpanCache.get() == null) {
			Log.d(TAG, "*** HTML LRU RE-CREATE ***");
			LruCache<String, Spanned> cache = new LruCache<String, Spanned>(MAXIMUM_HTMLSPANNED_CACHE);
			mHtmlSpanCache = new WeakReference<LruCache<String, Spanned>>(cache);
		}
		LruCache<String, Spanned> localcache = mHtmlSpanCache.get();
		spannedResult = localcache.get(GlobalSeqNo);
		if (spannedResult != null) {
			Log.d(TAG, "-- CACHE HIT: key=" + GlobalSeqNo + "---");
			return spannedResult;
		} else {
			Log.d(TAG, "-- CREATE: key=" + GlobalSeqNo + "---");
			spannedResult = Html.fromHtml(str);
			if (GlobalSeqNo == null || spannedResult == null) {
				return spannedResult;
			}
			// If storing throws, the whole cache is emptied instead of passing the exception to
			// the caller, and the newly parsed result is still returned.
			try {
				localcache.put(GlobalSeqNo, spannedResult);
			} catch (Exception e) {
				localcache.evictAll();
			}
		}
			return spannedResult;
	}

	public static Spanned formattedQuotedBuilder(String GlobalSeqNo, final Message message, boolean bimage) {
		Spanned spannedResult = null;
		if (GlobalSeqNo == null) {
			Log.d(TAG, "*** QUOTE NULL KEY ***");
			String str = QuoteUtils.formattedQuotedBuilder(message, bimage);
			return Html.fromHtml(str);
		}
		if (mHtmlSpanCache == null) {
			Log.d(TAG, "*** QUOTE LRU CREATE ***");
			LruCache<String, Spanned> cache = new LruCache<String, Spanned>(MAXIMUM_HTMLSPANNED_CACHE);
			mHtmlSpanCache = new WeakReference<LruCache<String, Spanned>>(cache);
		}
		if (mHtmlSpanCache.get() == null) {
			Log.d(TAG, "*** QUOTE LRU RE-CREATE ***");
			LruCache<String, Spanned> cache = new LruCache<String, Spanned>(MAXIMUM_HTMLSPANNED_CACHE);
			mHtmlSpanCache = new WeakReference<LruCache<String, Spanned>>(cache);
		}
		LruCache<String, Spanned> localcache = mHtmlSpanCache.get();
		spannedResult = localcache.get(GlobalSeqNo);
		if (spannedResult != null) {
			Log.d(TAG, "-- QUOTE CACHE HIT: key=" + GlobalSeqNo + "---");
			return spannedResult;
		} else {
			Log.d(TAG, "-- QUOTE CREATE: key=" + GlobalSeqNo + "---");
			// Builds the quote markup only on a miss; a hit returns the stored Spanned without
			// calling QuoteUtils.
			String str = QuoteUtils.formattedQuotedBuilder(message, bimage);
			spannedResult = Html.fromHtml(str);
			if (GlobalSeqNo == null || spannedResult == null) {
				return spannedResult;
			}
			try {
				localcache.put(GlobalSeqNo, spannedResult);
			} catch (Exception e) {
				localcache.evictAll();
			}
		}
			return spannedResult;
	}
}
