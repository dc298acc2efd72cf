/*
 * A TextView that makes ClickableImageSpan items in its text tappable. onTouchEvent lets the
 * TextView handle every event first. On ACTION_DOWN and ACTION_UP it maps the touch to a character
 * offset, finds the first span there, and asks getRectClickedSpan for that span's on-screen box. A
 * touch inside the box claims the event and, on release, calls the span's onClick with the view
 * and the box. performLongClick and onTouchEvent share mDiscardNextActionUp, so the release that
 * ends a handled long press does not also click a span.
 */
package com.dornebex.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.dornebex.imagespan.ClickableImageSpan;
import com.bradera.util.Log;

public class EmoTextView extends TextView {
    private static final String TAG = "EmoTextView";

    private boolean mDiscardNextActionUp = false;

    public EmoTextView(Context context) {
        super(context);
    }

    public EmoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performLongClick() {
        final boolean handled = super.performLongClick();
        if (handled) {
            mDiscardNextActionUp = true;
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        final int action = event.getActionMasked();

        // Called before any span check, so text selection and the view's own click handling still
        // see every event.
        final boolean textHandled = super.onTouchEvent(event);

        if (mDiscardNextActionUp && action == MotionEvent.ACTION_UP) {
            mDiscardNextActionUp = false;
            return textHandled;
        }

        // Move, cancel and other events are left entirely to the TextView.
        if (!(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN)) {
            return textHandled;
        }

        final Layout layout = getLayout();
        if (isEnabled() && (getText() instanceof Spanned) && layout != null) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // Converts the touch from view coordinates into layout coordinates by removing padding
            // and adding scroll, which is what the Layout lookups expect.
            final int tempX = x - getTotalPaddingLeft();
            final int tempY = y - getTotalPaddingTop();

            final int scrolledX = tempX + getScrollX();
            final int scrolledY = tempY + getScrollY();

            final int line = layout.getLineForVertical(scrolledY);
            final int off = layout.getOffsetForHorizontal(line, scrolledX);

            // A zero-width range at off returns the spans that cover that character; when several
            // overlap, only links[0] is used.
            final ClickableImageSpan[] links = ((Spanned) getText()).getSpans(off, off, ClickableImageSpan.class);

            if (links.length > 0) {
                Spanned completeText = (Spanned) this.getText();
                double startOffsetOfClickedText = completeText.getSpanStart(links[0]);
                double endOffsetOfClickedText = completeText.getSpanEnd(links[0]);

                Rect rect = getRectClickedSpan(startOffsetOfClickedText, endOffsetOfClickedText);
                // In right-to-left text the span's end lies left of its start; for example, start
                // x 200 and end x 80 give right = left − 120, and the swap restores a box that
                // contains can test.
                if (rect.left > rect.right) {
                    Log.d(TAG, "Rectangle coordinat is right to left orientation: swap");
                    int temp = rect.left;
                    rect.left = rect.right;
                    rect.right = temp;
                }

                int coordinates[] = new int[2];
                getLocationOnScreen(coordinates);

                // rect is in screen coordinates, so the touch is shifted by the view's screen
                // position before the test.
                if (rect.contains(coordinates[0] + x, coordinates[1] + y)) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(EmoTextView.this, rect);
                    }
                    // ACTION_DOWN inside the span is claimed too, so the rest of the gesture,
                    // including the ACTION_UP, keeps coming to this view.
                    handled = true;
                }
            }

        }

        if (handled) {
            return true;
        }

        return textHandled;
    }

    /**
     * The offsets arrive as doubles and are cast back to int for each Layout call.
     */
    private Rect getRectClickedSpan(double startOffsetOfClickedSpan, double endOffsetOfClickedSpan) {
        Rect clickedTextViewRect = new Rect();

        Layout textViewLayout = this.getLayout();
        double startXCoordinatesOfClickedText = textViewLayout.getPrimaryHorizontal((int) startOffsetOfClickedSpan);
        double endXCoordinatesOfClickedText = textViewLayout.getPrimaryHorizontal((int) endOffsetOfClickedSpan);
        int currentLineStartOffset = textViewLayout.getLineForOffset((int) startOffsetOfClickedSpan);
        int currentLineEndOffset = textViewLayout.getLineForOffset((int) endOffsetOfClickedSpan);
        boolean keywordIsInMultiLine = currentLineStartOffset != currentLineEndOffset;
        // Starts from the bounds of the span's first line, then moves them to screen coordinates
        // by adding the view's screen y and top compound padding and subtracting scroll.
        textViewLayout.getLineBounds(currentLineStartOffset, clickedTextViewRect);

        int[] parentTextViewLocation = {0,0};
        this.getLocationOnScreen(parentTextViewLocation);

        double parentTextViewTopAndBottomOffset = (parentTextViewLocation[1] - this.getScrollY() + this.getCompoundPaddingTop());
        clickedTextViewRect.top += parentTextViewTopAndBottomOffset;
        clickedTextViewRect.bottom += parentTextViewTopAndBottomOffset;

        // For a wrapped span the box covers one line only. It keeps the first line, from span
        // start to line right, when more space lies above than below; otherwise it uses the last
        // line from its left edge to span end. For example, a top of 1200 on a 1920-pixel screen
        // leaves about 670 below, so the first line is kept.
        if (keywordIsInMultiLine) {
            WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

            final int dyTop = clickedTextViewRect.top;
            final int dyBottom = screenHeight - clickedTextViewRect.bottom;
            final boolean onTop = dyTop > dyBottom;

            if (onTop) {
                endXCoordinatesOfClickedText = textViewLayout.getLineRight(currentLineStartOffset);
            } else {
                clickedTextViewRect = new Rect();
                textViewLayout.getLineBounds(currentLineEndOffset, clickedTextViewRect);
                clickedTextViewRect.top += parentTextViewTopAndBottomOffset;
                clickedTextViewRect.bottom += parentTextViewTopAndBottomOffset;
                startXCoordinatesOfClickedText = textViewLayout.getLineLeft(currentLineEndOffset);
            }
        }

        clickedTextViewRect.left += (parentTextViewLocation[0] + startXCoordinatesOfClickedText + this.getCompoundPaddingLeft() - this.getScrollX());
        // The width is the distance between the two chosen x positions, added after left has been
        // moved to screen coordinates.
        clickedTextViewRect.right = (int) (clickedTextViewRect.left + endXCoordinatesOfClickedText - startXCoordinatesOfClickedText);
        // Moves the top edge down 3 pixels, shrinking the box from above.
        clickedTextViewRect.top += 3;

        return clickedTextViewRect;
    }
}
