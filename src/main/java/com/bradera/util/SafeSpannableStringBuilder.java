/*
 * A SpannableStringBuilder whose replace catches any exception and returns the builder unchanged,
 * so a replace that fails leaves the text as it was instead of throwing.
 */
package com.bradera.util;

import android.text.SpannableStringBuilder;

public class SafeSpannableStringBuilder extends SpannableStringBuilder {

	public SafeSpannableStringBuilder() {
        super("");
	}

	public SafeSpannableStringBuilder(CharSequence text) {
        // Copies the whole text. A null text throws here, when length() is called.
        super(text,0,text.length());
	}

	public SafeSpannableStringBuilder(CharSequence text, int start, int end) {
        super(text,start,end);
	}

	@Override
	public SpannableStringBuilder replace(int start, int end, CharSequence tb,int tbstart, int tbend) {
		SpannableStringBuilder sb = this;
		try {
		    sb = super.replace(start, end, tb, tbstart, tbend);
		} catch (Exception e) {
		}
		
		return sb;
	}
}
