/*
 * Holds sticker package data and single-sticker data in one mutable object, and recycles instances
 * through a static free list capped at 50. obtain pops a pooled object or allocates a new one.
 * Each holder that got the object from obtain or getRefCopy calls recycle once. Only the call that
 * drops the reference count to zero clears the fields with cleaningup and pushes the object back
 * onto the list.
 */
package com.bradera.sticker;

public class StickerMessageObject {

    /**
     * Head of the free list. Pooled objects are chained through their next field, and every access
     * to the list happens under sPoolSync.
     */
    private static StickerMessageObject sPool;
    private static final Object sPoolSync = new Object();
    private static int sPoolSize = 0;
    private static final int MAX_POOL_SIZE = 50;
    /**
     * This single static lock guards the reference counts of all instances, not just one.
     */
    private static final Object sRefCountSync = new Object();
    /**
     * A new object starts at 1. A pooled object sits at 0 until obtain raises it back to 1.
     */
    private int mObjectRefCount = 1;
    StickerMessageObject next;

    // Sticker 身價資料
    public String stickerPackageId;
    public String stickerPackageName;
    public String stickerPackagePublisher;
    public String stickerPackageDescription;
    public int stickerPackageType;
    public int stickerPackagePrice;
    public int stickerCount;
    public String stickerPackageIconId;
    public String[] stickerIds;
    public int[][] stickerFrameSize;
    public StickerMessageObject[] stickerObjects;
    public int stickerPackageVersion;
    // Sticker 本身
    public String stickerId;
    public String stickerName;
    public String stickerDescription;
    public int stickerFormatType;
    public int stickerType;
    public int stickerFrameCount;
    public boolean stickerPermanent;
    public int stickerBitmapWidth;      // 貼圖的寬度應該為已知
    public int stickerBitmapHeight;
    public int[] stickerFrameDuration;
    public String stickerFrameDurationArrayStr;
    public int[] stickerFrameIndex;
    public String stickerFrameIndexArrayStr;
    public int stickerLoopCount;
    /**
     * A new object starts at NOT_EXTRACTED. cleaningup sets this field and stickerFont to null, so
     * an object reused through obtain starts with both fields null.
     */
    public StickerService.StickerStatus stickerStatus = StickerService.StickerStatus.NOT_EXTRACTED;
    // Sticker 文字標示
    public String stickerFont = "";
    public int stickerFontSize;
    public int stickerFontType;
    public long timestamp;

    /**
     * Popping clears next so the returned object no longer links into the pool. When the pool is
     * empty, a fresh object is built outside the lock.
     */
    public static StickerMessageObject obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                StickerMessageObject m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                m.mObjectRefCount++;
                return m;
            }
        }
        return new StickerMessageObject();
    }

    /**
     * Example: obtain gives a count of 1 and getRefCopy raises it to 2. The first recycle leaves 1
     * and returns early. The second reaches 0, clears the fields and pools the object. When the
     * pool already holds 50 objects, the cleared object is left for the garbage collector.
     */
    public void recycle() {
        synchronized (sRefCountSync) {
            if (mObjectRefCount > 0)
                mObjectRefCount--;
            if (mObjectRefCount > 0)
                return;
            mObjectRefCount = 0;
        }
        cleaningup();
        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * Returns the same instance, not a copy, and the caller takes on one recycle call.
     */
    public StickerMessageObject getRefCopy() {
        synchronized (sRefCountSync) {
            mObjectRefCount++;
        }
        return this;
    }

    public static StickerMessageObject obtain(String pid) {
        StickerMessageObject m = obtain();
        m.stickerId = pid;
        return m;
    }

    /**
     * Resets every data field, including the nested stickerObjects reference, but leaves next and
     * the reference count untouched.
     */
    public void cleaningup() {
        // Sticker 身價資料
        stickerPackageId = null;
        stickerPackageName = null;
        stickerPackagePublisher = null;
        stickerPackageDescription = null;
        stickerPackageType = 0;
        stickerPackagePrice = 0;
        stickerCount = 0;
        stickerPackageIconId = null;
        stickerIds = null;
        stickerFrameSize = null;
        stickerObjects = null;
        stickerPackageVersion = 0;
        // Sticker 本身
        stickerId = null;
        stickerName = null;;
        stickerDescription = null;
        stickerFormatType = 0;
        stickerType = 0;
        stickerFrameCount = 0;
        stickerPermanent = false;
        stickerBitmapWidth = 0;
        stickerBitmapHeight = 0;
        stickerFrameDuration = null;
        stickerFrameDurationArrayStr = null;
        stickerFrameIndex = null;
        stickerFrameIndexArrayStr = null;
        stickerLoopCount = 0;
        stickerStatus = null;
        // Sticker 文字標示
        stickerFont = null;
        stickerFontSize = 0;
        stickerFontType = 0;
        timestamp = 0;
    }

}
