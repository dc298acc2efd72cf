/*
 * Runs as a queued task on CatfishService to start a sticker download. Depending on mAction, it
 * asks the server for package or single-sticker info. On success it posts a
 * StickerPackageDownloadExecutor or a StickerDownloadExecutor that receives the reported datasize.
 * On failure it switches to the current server host and reschedules itself. It also holds shared
 * constants: sticker type flags, error codes, format, status, package and action enums, and status
 * asset paths.
 */
package com.bradera.sticker;

import android.content.Context;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.IDropableRunnable;

public class StickerService implements Runnable, IDropableRunnable {
	private volatile long mAge = System.currentTimeMillis();
	public int scheduleNum = 0;
	/**
	 * Static, so each constructor call and each retry sets the host used by all StickerService
	 * tasks.
	 */
	private static String mServer = null;
	private CatfishService mService = null;
	private Context mContext = null;
	private CatfishRESTAPI catfishRestAPI = null;
	private StickerServiceAction mAction = null;
	private StickerMessageObject mStickerObject = null;
	/**
	 * Package downloads pass this client on, and sticker downloads pass mBraderaStickerClient on.
	 * The constructor used must therefore match the action, or the executor receives null.
	 */
	private ICatfishClientInterface mBraderaClient = null;
	private IStickerClientInterface mBraderaStickerClient = null;

    // Sticker 類別 Attributes
    public static final int STICKER_TYPE_ANIMATION          = 0x01;
    public static final int STICKER_TYPE_STILL              = 0x02;
    public static final int STICKER_TYPE_SINGLE             = 0x04;
    public static final int STICKER_TYPE_MULTI              = 0x08;
    public static final int STICKER_TYPE_ICON               = 0x10;
    public static final int STICKER_TYPE_FIRSTFRAME         = 0x20;

    /**
     * Error codes spaced by 100, kept apart from the bit flags above.
     */
    public static final int STICKER_ERROR_STATUS_LOCALSTORAGE             = 100;
    public static final int STICKER_ERROR_STATUS_STICKER_BUILTIN_NOTFOUND = 200;
    public static final int STICKER_ERROR_STATUS_STICKER_DATABASE_NOTFOUND = 300;

    public enum StickerFormatType {
        FORMAT_BITMAP,
        FORMAT_SVG
    }

    public enum StickerStatus {
        READY,
        DOWNLOADING,
        EXTRACTING,
        ERROR,
        NOT_EXTRACTED

    }

    public enum StickerPackageType {
        FREE,
        PAID,
        BUILT_IN

    }

    public enum StickerServiceAction {
        DOWNLOAD_STICKER_PACKAGE,
        DOWNLOAD_STICKER

    }

    // Sticker 資料
    public static final String BRADERA_STICKER_EXTENSION = ".cfs";

    /**
     * Only mBraderaClient is set; mBraderaStickerClient stays null.
     */
    public StickerService(ICatfishClientInterface iClient, CatfishService svc, String svr, Context context, StickerMessageObject so, StickerServiceAction action) {
        this.mBraderaClient = iClient;
        this.mContext = context;
        this.mService = svc;
        this.mServer = svr;
        this.mAge = System.currentTimeMillis();
        this.mStickerObject = so;
        this.mAction = action;
    }

    /**
     * Only mBraderaStickerClient is set; mBraderaClient stays null.
     */
    public StickerService(IStickerClientInterface iClient, CatfishService svc, String svr, Context context, StickerMessageObject so, StickerServiceAction action) {
        this.mBraderaStickerClient = iClient;
        this.mContext = context;
        this.mService = svc;
        this.mServer = svr;
        this.mAge = System.currentTimeMillis();
        this.mStickerObject = so;
        this.mAction = action;
    }

	@Override
	public long getAge() { return mAge; }

	@Override
	public void dropRunnable() {

	}

	@Override
	public void incraseScheduleNum() {
		this.scheduleNum++;
	}

	@Override
	public int getScheduleNum() {
		return this.scheduleNum;
	}

	@Override
	public void setRestAPI(CatfishRESTAPI api) {
		this.catfishRestAPI = api;
	}

	@Override
	public void run() {
        // A null mAction throws NullPointerException at this switch. The info request gives the
        // archive size the download executor needs; it is posted on lane 2 with this client and
        // object. A failed info request retries against another host.
        CatfishRESTAPI.CatfishResult info = null;
        switch (mAction) {
            case DOWNLOAD_STICKER_PACKAGE:
                // The user PIN comes from CatfishService's static state, not from this task.
                info = catfishRestAPI.getStickerPackageInfo(mServer, CatfishService.getUserPIN(), mStickerObject.stickerPackageId);
                if (info.hasSuccess())
                    mService.postToServiceHandler(new StickerPackageDownloadExecutor(mBraderaClient, mService, mServer, mContext, mStickerObject, info.datasize), 2);
                break;
            case DOWNLOAD_STICKER:
                info = catfishRestAPI.getStickerInfo(mServer, CatfishService.getUserPIN(), mStickerObject.stickerId);
                if (info.hasSuccess())
                    mService.postToServiceHandler(new StickerDownloadExecutor(mBraderaStickerClient, mService, mServer, mContext, mStickerObject, info.datasize), 2);
                break;
            default:
                break;
        }
        // info stays null in the default branch, so no retry happens there. A result that is
        // neither success nor failure also ends the task with nothing posted.
        if (info != null && info.hasFailure()) {
            mServer = CatfishService.getServerHost();
            mService.scheduleRunnableToService(this, 2);
        }
	}

	/**
	 * The status paths below are relative to this root, for example status_sticker/waiting.cvg.
	 * The _CHAT variants name separate files under the same root.
	 */
	public static final String STATUS_STICKER_ASSET_PATH_ROOT         = "status_sticker";

    public static final String STATUS_STICKER_ASSET_PATH_WAITING              = STATUS_STICKER_ASSET_PATH_ROOT + "/waiting.cvg";
    public static final String STATUS_STICKER_ASSET_PATH_ERROR                = STATUS_STICKER_ASSET_PATH_ROOT + "/error.cvg";
    public static final String STATUS_STICKER_ASSET_PATH_EXTRACT_DOWNLOAD     = STATUS_STICKER_ASSET_PATH_ROOT + "/extract_download.cvg";
    public static final String STATUS_STICKER_ASSET_PATH_WAITING_CHAT         = STATUS_STICKER_ASSET_PATH_ROOT + "/waiting_chat.cvg";
    public static final String STATUS_STICKER_ASSET_PATH_ERROR_CHAT           = STATUS_STICKER_ASSET_PATH_ROOT + "/error_chat.cvg";
    public static final String STATUS_STICKER_ASSET_PATH_EXTRACT_DOWNLOAD_CHAT = STATUS_STICKER_ASSET_PATH_ROOT + "/extract_download_chat.cvg";

}
