/*
 * A Runnable that animates a sprite strip: on each tick it crops one frame from a vertically
 * stacked bitmap and shows that frame in the ImageView, but only while the view's tag still equals
 * this animator's key. It loops for mDuration + 1 ticks, sleeping half a second between them, then
 * removes its key from the shared animator map.
 */
package com.bradera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import java.util.Map;

public class StikerAnimator implements Runnable {

	public static final String TAG = "StikerAnimator";
	private int mDuration = 20;
	private Bitmap mImage = null;
    private ImageView mImageView = null;
    private int mFrameNumber = 0;
    private Map<String, StikerAnimator> mAnimatorMap = null;
    private String mKey = null;
    private int mClipWidth = 0;
    private int mClipHeight = 0;
    
    public StikerAnimator(ImageView iv, Bitmap image, int frameNumber, Map<String, StikerAnimator> animatorMap, String key, int clipWidth, int clipHeight) {
    	mImage = image;
    	mImageView = iv;
    	mFrameNumber = frameNumber;
    	mAnimatorMap = animatorMap;
    	mKey = key;
    	mClipWidth = clipWidth;
    	mClipHeight = clipHeight;
    }
    
    @Override
    public void run() {
        int tick = 0;
        while (tick <= mDuration) {
    	    // Frames cycle through the strip. With 4 frames, ticks 0 to 20 show frames 0, 1, 2, 3,
    	    // 0 and so on, ending on frame 0 at tick 20.
    	    int frame = tick % mFrameNumber;
    	    Bitmap newBitmap = this.getcropedBitmapFrame(frame);
		    String tag = (mImageView != null) ? (String)mImageView.getTag() : null;
		    Log.d(TAG,"tag=" + tag + " key=" + mKey + " frame=" + frame + " tick=" + tick);
		    // Once the view is tagged with another key, this check stops the drawing, but the loop
		    // keeps running until its ticks run out.
		    if((mImageView != null) && (tag != null) && (tag.compareTo(mKey) == 0)) {
		        mImageView.setImageBitmap(newBitmap);
		    }
		    tick++;
		    try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt ends the animation early, and the key is still removed from the map
				// below.
				break;
			}
        }
        
        mAnimatorMap.remove(mKey);
        
    }
    
    private Bitmap getcropedBitmapFrame(int frameNumber) {
		Bitmap bmOverlay = Bitmap.createBitmap(mClipWidth, mClipHeight, Bitmap.Config.ARGB_8888);
		
		int x1 = 0;
		// Frame n starts n*mClipHeight pixels down the strip. Drawing the whole image shifted up
		// by that amount into a clip-sized bitmap keeps only that frame; for example, frame 2 of
		// 64-pixel frames starts at y=128.
		int y1 = frameNumber * mClipHeight;
		int x2 = mClipWidth;
		int y2 = frameNumber * mClipHeight + mClipHeight;
		
		Paint p = new Paint();
	    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    
	    Canvas c = new Canvas(bmOverlay);
	    c.drawBitmap(mImage, 0, -y1, null);
	    
	    return bmOverlay;
    }
}
