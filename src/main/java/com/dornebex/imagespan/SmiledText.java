package com.dornebex.imagespan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import com.dornebex.util.BottomBarUtil;
import com.dornebex.view.ChatsBottomBarView;
import com.bradera.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the emoticon codes and emoji of a text into {@link EmoticonImageSpan}s, the pictures the
 * emoticon panel of ChatsBottomBarView inserts: the text codes of its first page and the emoji of
 * the other five, each paired by index with its drawable from BottomBarUtil. The pictures are
 * sized to the TextView's font. Results asked for under a cache key are kept in a shared cache.
 */
public class SmiledText {
	private static final String TAG = "SmiledText";

	private static final int MAXIMUM_SMILEDTEXT_CACHE = 500;
	// Pictures are a little taller than the letters.
	private static final float EMOTICON_SCALE = 1.2f;

	// Text codes of the built-in emoticons, in the order of BottomBarUtil.getEmoticon
	private static final String[] EMOTICON_CODES = new String[] {
			"(y)", "(n)",
			":hai", "B)", ":agent", ":p", ":evtongue", ":)", ":#", ":>",
			":vshy", ";)", ":D", ":))", ":dance", "({})", ":peace", "d^_^b",
			":puss", "<3<3", ":*", "({*})", "^__^", "':D", ":')", "-.-", ":|",
			":(", ">->", "':|", "-_-'", ":'(", ":=(", ":((", "</3", ":sosad",
			">:(", ":s", "X_X", "-o-'", "'-'/", ">:/", "3-|", ":O", ":9/",
			"8-O", ";;)", ":..", "$)", ":call", "O:)", "(=|", "|)", ":x", "DX",
			":oek", ":punch", ">:O", ">:@", ":hardshock", "^-^", ":payung",
			":poker", ":loveshot", ">:)<", ":salaman", ":nyerah",
			":-(*=", "(:)-0", ">-O-/", "oDo", ":cf", ":flower", "<3",
			"{@};-", "X--", "~O)", ":tea", ":gelas", ":meow", ">-)",
			":tengkorak", ":hh", ":idea", ":bom", "(!)", };

	private static Map<String, Integer> sCodeToResource = null;
	private static Pattern sPattern = null;

	private static final LruCache<String, CachedText> sCache = new LruCache<String, CachedText>(MAXIMUM_SMILEDTEXT_CACHE);

	private static class CachedText {
		final String text;
		final int size;
		final Spannable spannable;

		CachedText(String text, int size, Spannable spannable) {
			this.text = text;
			this.size = size;
			this.spannable = spannable;
		}
	}

	public static Spannable getSmiledText(Context context, CharSequence text, TextView textView) {
		if (text == null) {
			return null;
		}
		return buildSmiledText(context, text, pictureSize(textView));
	}

	/**
	 * As above, kept in the cache under cacheKey. A cached result is reused only for the same
	 * text at the same size.
	 */
	public static Spannable getSmiledText(Context context, String cacheKey, CharSequence text, TextView textView) {
		if (text == null) {
			return null;
		}
		final int size = pictureSize(textView);
		if (cacheKey == null) {
			return buildSmiledText(context, text, size);
		}
		final String plain = text.toString();
		CachedText cached = sCache.get(cacheKey);
		if (cached != null && cached.size == size && cached.text.equals(plain)) {
			return cached.spannable;
		}
		Spannable result = buildSmiledText(context, text, size);
		sCache.put(cacheKey, new CachedText(plain, size, result));
		return result;
	}

	public static void clearAllSmiledTextCache() {
		Log.d(TAG, "clearAllSmiledTextCache");
		sCache.evictAll();
	}

	private static int pictureSize(TextView textView) {
		return Math.round(textView.getTextSize() * EMOTICON_SCALE);
	}

	private static Spannable buildSmiledText(Context context, CharSequence text, int size) {
		Spannable spannable = new SpannableString(text);
		Matcher matcher = getPattern(context).matcher(text);
		while (matcher.find()) {
			Integer resId = sCodeToResource.get(matcher.group());
			Drawable drawable = ContextCompat.getDrawable(context, resId);
			if (drawable == null) {
				continue;
			}
			int width = size;
			if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
				width = size * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
			}
			drawable.setBounds(0, 0, width, size);
			spannable.setSpan(new EmoticonImageSpan(drawable, resId), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * Builds, once, the table from each code and emoji to its drawable and a pattern matching
	 * any of them, longest first so ":))" wins over ":)". Entries whose drawable is missing
	 * (id 0) are left out.
	 */
	private static synchronized Pattern getPattern(Context context) {
		if (sPattern != null) {
			return sPattern;
		}
		Map<String, Integer> table = new HashMap<String, Integer>();
		addEntries(table, EMOTICON_CODES, BottomBarUtil.getEmoticon(context));
		addEntries(table, decode(ChatsBottomBarView.emojiSmile), BottomBarUtil.getEmoticonSmile(context));
		addEntries(table, decode(ChatsBottomBarView.emojiTools), BottomBarUtil.getEmoticonTools(context));
		addEntries(table, decode(ChatsBottomBarView.emojiNature), BottomBarUtil.getEmoticonNature(context));
		addEntries(table, decode(ChatsBottomBarView.emojiCity), BottomBarUtil.getEmoticonCity(context));
		addEntries(table, decode(ChatsBottomBarView.emojiSymbol), BottomBarUtil.getEmoticonSymbol(context));

		List<String> keys = new ArrayList<String>(table.keySet());
		Collections.sort(keys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder regex = new StringBuilder();
		for (String key : keys) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			regex.append(Pattern.quote(key));
		}
		sCodeToResource = table;
		// With no drawables at all the pattern matches nothing.
		sPattern = Pattern.compile(keys.isEmpty() ? "(?!)" : regex.toString());
		return sPattern;
	}

	private static void addEntries(Map<String, Integer> table, String[] texts, List<Integer> resources) {
		int count = Math.min(texts.length, resources.size());
		for (int i = 0; i < count; i++) {
			Integer resId = resources.get(i);
			if (texts[i] != null && !texts[i].isEmpty() && resId != null && resId != 0 && !table.containsKey(texts[i])) {
				table.put(texts[i], resId);
			}
		}
	}

	/**
	 * The emoji tables of ChatsBottomBarView hold UTF-8 bytes; they are read the way the panel
	 * reads them when it inserts one.
	 */
	private static String[] decode(byte[][] table) {
		String[] texts = new String[table.length];
		for (int i = 0; i < table.length; i++) {
			try {
				texts[i] = new String(table[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				texts[i] = null;
			}
		}
		return texts;
	}
}
