/*
 * Deletes the on-disk files that belong to pool message rows in a cursor. run resolves the column
 * indexes once, then calls delete for each row with that row's sender pin. delete chooses by
 * message type. Contact rows lose a thumbnail, long message rows lose their stored text, and data
 * or broadcast rows lose their voice, data, image, thumbnail, slink and pool thumbnail files. The
 * executor owns the cursor and closes it when done.
 */
package com.bradera.pool;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bradera.media.CatfishPhotoStorage;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.LongMessageExecutor;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;

import java.io.File;

public class PoolDataDeleteExecutor implements Runnable
{
	private static final String TAG                   = "PoolDataDeleteExecutor";
	/**
	 * Computed once at class load; the parent, cache and thumbnail paths get a trailing "/", and
	 * the pool thumbnail path is used as a parent directory.
	 */
	private static final String mParentPath;
	private static final String mCacheImagePath;
	private static final String mThumbPath;
	private static final String mPoolThumbPath;
	private File mFile                                = null;
	private Cursor mCursor                            = null;

	private Context mContext                          = null;

	/**
	 * Column indexes stay -1 until initIdColumnDB; getColumnIndex also returns -1 for a column the
	 * cursor lacks.
	 */
	private int mIdvoicepath                          = -1;
	private int mIddatapath                           = -1;
	private int mIdimagepath                          = -1;
	private int mIdimagethumburi                      = -1;
	private int mIdmessage                            = -1;
	private int mIdmessagetype                        = -1;
	private int mIdmessageseq                         = -1;
	private int mIdsenderpin                          = -1;
	private int mIdslink                              = -1;

	static
	{
		mParentPath      = CatfishPhotoStorage.mPoolParentPath+"/";
		mCacheImagePath  = CatfishPhotoStorage.getCacheStorageDir( null) + "/";
		mThumbPath       = CatfishPhotoStorage.getThumbnailStorageDir( null)+"/";
		mPoolThumbPath   = CatfishPhotoStorage.mPoolThumbnailPath ;
	}
	public PoolDataDeleteExecutor(  Context context, Cursor cursor)
	{
		mCursor = cursor;
		mContext = context;
	}

    public PoolDataDeleteExecutor(Cursor cursor) {
        mCursor = cursor;
    }

    /**
     * All rows share the same columns, so the indexes are looked up once per cursor.
     */
    private void initIdColumnDB()
	{
		mIdvoicepath     = mCursor.getColumnIndex("voicefilepath" );
		mIddatapath      = mCursor.getColumnIndex("datafilepath"  );
		mIdimagepath     = mCursor.getColumnIndex("imagepath"     );
		mIdimagethumburi = mCursor.getColumnIndex("imagethumburi" );
		mIdmessage       = mCursor.getColumnIndex("message"       );
		mIdmessagetype   = mCursor.getColumnIndex("messagetype"   );
		mIdmessageseq    = mCursor.getColumnIndex("sequence"      );
		mIdsenderpin     = mCursor.getColumnIndex("senderpin"     );
		mIdslink         = mCursor.getColumnIndex("slink"         );
	}

	private void delete(String senderpin)
	{
		// The messagetype column stores a MessageType ordinal. An out-of-range value throws, which
		// run catches, and the remaining rows are skipped. Types with no case here delete nothing.
		switch( CatfishRESTAPI.MessageType.values()[ mCursor.getInt( mIdmessagetype )] )
		{
			case PERSONCONTACT:
				// Only the first ':'-separated part is used; e.g. "123:Name" maps to "pff123.jpg"
				// under the parent path.
				String s[] = mCursor.getString( mIdmessage ).split(":");
				s[ 0 ] = "pff"+s[ 0 ]+".jpg";
				mFile = new File( mParentPath, s[ 0 ] );
				if ( mFile.exists() )
				{
					if ( mFile.delete() )
					{
						Log.d( TAG, "Success delete promote thumb @:"+s[0]);
					}
				}
				break;
			// Long message rows only have their stored text removed, then break before the file
			// deletion below.
			case LONG_MESSAGE:
            case BCASTCONFERENCE_LONGMESSAGE:
				long seq = mCursor.getLong(mIdmessageseq);
				Log.d( TAG, "Delete Long Message:"+seq);
				LongMessageExecutor.deleteLongMessage( seq );
				break;
			// These three types share the file deletion that follows.
			case DATASEND_WCOMMENT:
			case BCASTCONFERENCE:
			case BCASTCONFERENCE_VIDEO:

			// VOICE FILE
			String path = mCursor.getString( mIdvoicepath );
			if ( path != null && !path.isEmpty() )
			{
				mFile = new File( path );
				if ( mFile.exists() )
				{
					if ( mFile.delete() )
					{
						Log.d( TAG, "Succcess delete voice @:"+path);
					}
				}
			}

			// DataFilePath
			path = mCursor.getString( mIddatapath );
			if ( path != null && !path.isEmpty() )
			{
				boolean doDelete = false;
				// Own messages (null sender pin or the user's pin) keep their data file unless it
				// sits under the cache directory; other senders' files are always deleted.
				if ( senderpin == null || senderpin.equals( CatfishService.getUserPIN() ))
				{
					doDelete = false;
				}
				else
				{
					doDelete = true;
				}
				if ( !doDelete && path.contains( mCacheImagePath ))
				{
					doDelete = true;
				}
				if ( doDelete )
				{
					mFile = new File( path );
					if ( mFile.exists() )
					{
						if ( mFile.delete() )
						{
							Log.d( TAG, "Success delete data @:"+path);
						}
					}
				}
			}

			// ImageFile
			path = mCursor.getString( mIdimagepath );
			if ( path != null && !path.isEmpty() )
			{
				boolean doDelete = false;
				if ( senderpin == null || senderpin.equals( CatfishService.getUserPIN() ))
				{
					doDelete = false;
				}
				else
				{
					doDelete = true;
				}
				if ( !doDelete && path.contains( mCacheImagePath ))
				{
					doDelete = true;
				}
				if ( doDelete )
				{
					mFile = new File( path );
					if ( mFile.exists() )
					{
						if ( mFile.delete() )
						{
							Log.d( TAG, "Success delete image @:"+path);
						}
					}
				}
			}

			// ImageThumbUri
			{
				path = null;
				String uri = mCursor.getString( mIdimagethumburi );
				if ( uri != null && !uri.isEmpty() )
				{
					Uri pict = Uri.parse( uri );
					if ( mContext != null )
					{
						// The cast requires the context to be an Activity; any other Context
						// throws ClassCastException.
						path = MediaFilePath.getPath((android.app.Activity )mContext, pict );
					}
					else
					{
						// Remove: file:// from URI
						if ( !uri.contains( "file://" ) )
						{
							path = uri;
						}
						else
						{
							path = uri.replace( "file://", "" );
						}
					}
				}

				if ( path != null && !path.isEmpty() )
				{
					mFile = new File( path );
					if ( mFile.exists() )
					{
						if ( mFile.delete() )
						{
							Log.d( TAG, "Succcess delete thumb @:"+path);
						}
					}
				}
			}

			// Slink thumbnail
			path = mCursor.getString( mIdslink );
			if ( path != null && !path.isEmpty() )
			{
				// The slink value plus ".png" names a file in the thumbnail directory.
				path += ".png";
				mFile = new File( mThumbPath, path );
				if ( mFile.exists() )
				{
					if ( mFile.delete() )
					{
						Log.d( TAG, "Success delete thumb slink @:"+path);
					}
				}
			}
            // The pool thumbnail is named by the sequence value with no extension; a null sequence
            // makes the File constructor throw, and run catches it.
            path = mCursor.getString( mIdmessageseq );
            mFile = new File( mPoolThumbPath, path );
            if ( mFile.exists() )
            {
                if ( mFile.delete() )
                {
                    Log.d( TAG, "Success thumb pool @:"+path);
                }
            }
				break;
		}
	}

	public void run()
	{
        if (mCursor != null) {
            Log.d(TAG, "POOL DATA DELETE DIJALANKAN:" + mCursor.getCount());
            try {
                // The first row is handled before the loop, and moveToNext handles each later row.
                mCursor.moveToFirst();
                initIdColumnDB();
                String senderpin = mCursor.getString(mIdsenderpin);
                delete(senderpin);
                while (mCursor.moveToNext()) {
                    senderpin = mCursor.getString(mIdsenderpin);
                    delete(senderpin);
                }
                Log.d(TAG, "POOL DATA DELETE DONE.");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "FAIL TO DELETE DATA. SEE PRINT STACK TRACE LOG.");
            } finally {
                try {
                    // The cursor is closed even after a failure, and nulling it makes a second run
                    // do nothing.
                    mCursor.close();
                } catch (Exception e) {
                }
                mCursor = null;
            }
        }
	}
}
