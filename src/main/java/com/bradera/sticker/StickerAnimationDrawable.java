/*
 * Frame animation for a sticker that also answers IStickerInfoProvider queries from the metadata
 * handed to it; the package getters return "Unknown" when no metadata was given.
 */
package com.bradera.sticker;

import android.graphics.drawable.Drawable;

import com.bradera.util.AnimationDrawable;

public class StickerAnimationDrawable extends AnimationDrawable implements IStickerInfoProvider {
    private static final String TAG =  "StickerAnimationDrawable";
    
    private StickerMessageObject mMeta = null;

    public StickerAnimationDrawable(String data, IStickerClientInterface task, 
            StickerMessageObject meta, boolean play) {
        // attachFramesToView passes the sticker id as data, with no task and play off.
        super(data, task, play);
        mMeta = meta;
    }

    public String getProviderID() {
        return String.valueOf(TAG);
    }

    public int getNumberOfFrames() {
        return super.getNumberOfFrames();
    }
    
    public Drawable getFirstFrame()
    {
        // Whatever frame was added first; for attachFramesToView animations that is the bitmap at
        // stickerFrameIndex[0].
        return super.getFrame(0);
    }

    public String getStickerPackageID() {
        return (mMeta==null)? "Unknown" : mMeta.stickerPackageId; 
    }

    public String getStickerPackageName() {
        return (mMeta==null)? "Unknown" : mMeta.stickerPackageName; 
    }

    public String getStickerPackageDescription() {
        return (mMeta==null)? "Unknown" : mMeta.stickerPackageDescription; 
    }

    public String getStickerPackagePublisher() {
        return (mMeta==null)? "Unknown" : mMeta.stickerPackagePublisher; 
    }

    public String getStickerPackagePriceInfo() {
        if(mMeta==null)
        {
            return "Unknown";
        }
        // stickerPackagePrice is used as the ordinal into StickerPackageType, e.g. 0 selects the
        // enum's first constant.
        switch(StickerService.StickerPackageType.values()[mMeta.stickerPackagePrice])
        {
            case FREE: return "Free";
            case BUILT_IN: return "Builtin Free";
            case PAID: return "Paid";
            default: return "Unknown";
        }
    }
}
