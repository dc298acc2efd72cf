package com.dornebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that tells a listener when it has been laid out, once its line count is known (the
 * quote preview of the chat bottom bar limits itself to six lines that way). The listener is
 * told when the bounds or the line count changed, so a listener that sets max lines does not
 * start a new layout pass every frame.
 */
public class CustomTextView extends TextView {

    public interface OnLayoutListener {
        void onLayouted(TextView view);
    }

    private OnLayoutListener mOnLayoutListener;
    private int mNotifiedLineCount = -1;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        mOnLayoutListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int lineCount = getLineCount();
        if (mOnLayoutListener != null && (changed || lineCount != mNotifiedLineCount)) {
            mNotifiedLineCount = lineCount;
            mOnLayoutListener.onLayouted(this);
        }
    }
}
