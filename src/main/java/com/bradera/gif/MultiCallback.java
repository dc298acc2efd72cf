/*
 * Lets one Drawable drive several Views by forwarding each invalidate, schedule and unschedule
 * callback to every View in the list. Views are held through weak references, so registering one
 * here does not keep it alive. Entries whose View has been collected are pruned whenever a method
 * walks the list, and views join or leave through addView and removeView.
 */
package com.bradera.gif;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiCallback implements Drawable.Callback {
    /**
     * Copy-on-write list, so the loops below can remove entries mid-iteration without a
     * ConcurrentModificationException; size() is re-read on each pass.
     */
    private final CopyOnWriteArrayList<ViewWeakReference> mViewList = new CopyOnWriteArrayList<>();

    private static final class ViewWeakReference extends WeakReference<View> {
        ViewWeakReference(View view) {
            super(view);
        }

        /**
         * Equality is identity of the referents, so two wrappers around the same View are equal;
         * addIfAbsent relies on this to keep one entry per View.
         */
        @Override
        public boolean equals(Object obj) {
            return this == obj
                    || (obj != null && this.getClass() == obj.getClass() && this.get() == ((ViewWeakReference) obj).get());
        }

        /**
         * Hash follows the referent and becomes 0 once the reference is cleared.
         */
        @Override
        public int hashCode() {
            View view = this.get();
            return (view != null) ? view.hashCode() : 0;
        }
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        for (int i = 0; i < mViewList.size(); i++) {
            ViewWeakReference viewWeakReference = mViewList.get(i);
            View view = viewWeakReference.get();
            if (view != null) {
                view.invalidateDrawable(who);
            } else {
                mViewList.remove(viewWeakReference);
            }
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        for (int i = 0; i < mViewList.size(); i++) {
            ViewWeakReference viewWeakReference = mViewList.get(i);
            View view = viewWeakReference.get();
            if (view != null) {
                view.scheduleDrawable(who, what, when);
            } else {
                mViewList.remove(viewWeakReference);
            }
        }
    }

    /**
     * Only the drawable is passed on, so the View unschedules every runnable it holds for that
     * drawable, not just what.
     */
    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        for (int i = 0; i < mViewList.size(); i++) {
            ViewWeakReference viewWeakReference = mViewList.get(i);
            View view = viewWeakReference.get();
            if (view != null) {
                view.unscheduleDrawable(who);
            } else {
                mViewList.remove(viewWeakReference);
            }
        }
    }

    public void addView(@NonNull View view) {
        // Scan and remove empty references
        for (int i = 0; i < mViewList.size(); i++) {
            ViewWeakReference viewWeakReference = mViewList.get(i);
            View v = viewWeakReference.get();
            if (v == null) {
                mViewList.remove(viewWeakReference);
            }
        }
        mViewList.addIfAbsent(new ViewWeakReference(view));
    }

    /**
     * Also prunes cleared references; with a null view the check v == view matches only cleared
     * ones, so nothing live is removed.
     */
    public void removeView(View view) {
        for (int i = 0; i < mViewList.size(); i++) {
            ViewWeakReference viewReference = mViewList.get(i);
            View v = viewReference.get();
            if (v == null || v == view) {
                mViewList.remove(viewReference);
            }
        }
    }
}
