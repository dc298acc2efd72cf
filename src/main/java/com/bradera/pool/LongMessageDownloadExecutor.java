/*
 * Downloads a long message's data file from the server in byte ranges of at most 16 KB, then
 * updates the stored pool message. run checks that external storage is mounted, creates the target
 * directory and requests the data size. On success it opens the file and posts
 * GetDataStorageChunks, which fetches one range at a time into the shared stream and posts itself
 * again until the bytes written reach that size. On completion the stream is closed and
 * PoolNotifyDownloadCompleate is posted to the database thread to set the preview text and the
 * unread state.
 */
package com.bradera.pool;

import android.os.Environment;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.IDropableRunnable;
import com.bradera.service.LongMessageExecutor;
import com.bradera.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LongMessageDownloadExecutor implements Runnable, IDropableRunnable
{
    private static final String TAG = "LongMessageDownloadExecutor";

    private CatfishService mService = null;

    /**
     * Static, so each new executor overwrites the server and user pin used by every instance,
     * including downloads already under way.
     */
    private static String mServer = null;
    private static String mUserpin = null;
    private String mSenderpin = null;
    private String mDataPath = null;

    private long mSequence = 0;
    private long mObjSequence = 0;

    private int mDatasize = 0;
    /**
     * Running total of the chunk sizes the REST call reported; compared with mDatasize to decide
     * when to stop.
     */
    private int mWriten = 0;
    private static final int mChunkMaxSize = 16384; //16KB FOR REQUEST CHUNK...

    private byte[] mChunkbuffer = null;
    private FileOutputStream mChunkstream = null;
    private File mDataFile = null;

    /**
     * Inclusive byte range for the next chunk request; an end of 0 means no range has been set
     * yet.
     */
    private int mBytestart = 0;
    private int mByteend = 0;

    private String topic_key = null;

    private CatfishRESTAPI catfishRestAPI = null;
    private long mAge = 0;
    /**
     * Shared by the info request and the chunk requests, so retries used in run still count in the
     * chunk phase until a chunk succeeds and resets the counter.
     */
    private int mTryToDownload = 0;

    public int scheduleNum = 0;

    public LongMessageDownloadExecutor(CatfishService svc, String server, String userpin, String topic_key, String senderpin,
                                       long msgsequence, long objsequence)
    {
        mService = svc;
        mServer = server;
        mUserpin = userpin;
        this.topic_key = topic_key;
        mSenderpin = senderpin;
        mSequence = msgsequence;
        mObjSequence = objsequence;

        // The file name is the message sequence appended to the text directory path; sequence 42
        // gives that path followed by "42".
        mDataPath = LongMessageExecutor.getTextDirPath() + mSequence;
        mDataFile = new File(mDataPath);

        mAge = System.currentTimeMillis();
    }

    public void incraseScheduleNum()
    {
        scheduleNum++;
    }

    public int getScheduleNum()
    {
        return scheduleNum;
    }

    public long getAge()
    {
        return mAge;
    }

    public void dropRunnable()
    {
    }

    public void run()
    {
        String state = Environment.getExternalStorageState();

        // Without mounted external storage the download is dropped, with no retry.
        if (!state.equals(Environment.MEDIA_MOUNTED))
        {
            Log.e(TAG, "VBCAST RECEIVE: media not mounted in is state: " + state+ ":DROP !!!");
            return;
        }

        File directory = mDataFile.getParentFile();

        if (!directory.exists())
        {
            if (!directory.mkdirs())
            {
                return;
            }

            // Created only together with a new directory; an empty .nomedia file tells Android
            // media scanners to skip the folder.
            File noscan = new File(directory, ".nomedia");

            if (!noscan.exists())
            {
                try
                {
                    noscan.createNewFile();
                }
                catch (IOException ioe)
                {
                    ioe.printStackTrace();
                }
            }
        }

        Log.d(TAG, "REQUEST INFOOO mObjSequence = " + mObjSequence + " mSeq = " + mSequence);
        CatfishRESTAPI.CatfishResult result = catfishRestAPI.getDataStorageInfo (mServer, mUserpin, mSenderpin, mObjSequence);

        if (result.hasFailure())
        {
            Log.e(TAG, "FAILURE");
            mServer = CatfishService.getServerHost();

            // The counter goes from 0 to 4 here, so there are at most five reschedules before the
            // request is given up.
            if (mTryToDownload < 5)
            {
                mService.scheduleRunnableToService(this, 0);
                mTryToDownload += 1;
            }
            else
            {
                dropRunnable();
            }

            result.cleaningup();
        }
        else if (result.hasNotFound())
        {
            Log.e(TAG, "NOT FOUND");

            // Unlike the failure branch, not found retries with the same server.
            if (mTryToDownload < 5)
            {
                mService.scheduleRunnableToService(this, 0);
                mTryToDownload += 1;
            }

            result.cleaningup();
        }
        else if (result.hasSuccess())
        {
            mDatasize = result.datasize;

            // On the first success the range becomes 0 to 16383.
            if (mByteend == 0)
            {
                mByteend = mChunkMaxSize - 1;
            }

            try
            {
                Log.d(TAG, "GetDataStorageChunks");

                // Opens the file from the start, so any earlier content is replaced and each chunk
                // is written after the bytes already written by this download.
                mChunkstream = new FileOutputStream(mDataFile, false);
                // Posted only after the stream opens; if opening throws, nothing more runs.
                mService.postRunnableToService(new GetDataStorageChunks());
            }
            catch (FileNotFoundException e)
            {
                Log.e(TAG, "VBCAST RECEIVE: " + e.toString());
            }
        }
        else
        {
            Log.e(TAG, "VBCAST RECEIVE: ERROR: DROP !!!");
            Log.e(TAG, "NOT SUCCESS");

            result.cleaningup();
        }
    }

    public void setRestAPI(CatfishRESTAPI restApi)
    {
        catfishRestAPI = restApi;
    }

    /**
     * Works on the outer executor's range, counter and stream fields, so each run continues from
     * where the previous run stopped.
     */
    private class GetDataStorageChunks implements Runnable, IDropableRunnable
    {
        private long mAge = System.currentTimeMillis();
        private CatfishRESTAPI catfishRestAPI = null;

        public int scheduleNum = 0;

        public void incraseScheduleNum()
        {
            scheduleNum++;
        }

        public int getScheduleNum()
        {
            return scheduleNum;
        }

        public long getAge()
        {
            return mAge;
        }

        public void dropRunnable()
        {

        }

        public void run()
        {
            CatfishRESTAPI.CatfishResult result = catfishRestAPI.downloadDataChunk(mServer,
                                                                   mUserpin,
                                                                   mSenderpin,
                                                                   mObjSequence,
                                                                   mBytestart,
                                                                   mByteend,
                                                                   mChunkstream);

            if (result.hasSuccess())
            {
                if (result.chunksize > 0)
                {
                    mWriten += result.chunksize;
                }

                if (mWriten < mDatasize)
                {
                    // The next range follows the last one and spans the smaller of 16384 and the
                    // bytes left. For a datasize of 40000 the ranges are 0..16383, 16384..32767
                    // and 32768..39999; after that mWriten is 40000 and the download completes.
                    mBytestart = mByteend + 1;
                    mByteend = mBytestart + ((mDatasize - mWriten) > mChunkMaxSize ? mChunkMaxSize : mDatasize - mWriten) - 1;
                    mTryToDownload = 0;

                    // Posts this same instance again, so chunks are requested one after another.
                    mService.postRunnableToService(this);
                    result.cleaningup();
                    return;
                }

                proceedToCompleted();
                result.cleaningup();
                return;
            }
            else if (result.hasFailure())
            {
                // A failed request may still have written part of its range; those bytes are
                // counted and the next range starts at mWriten. With 5000 bytes written into a
                // range starting at 16384, mWriten becomes 21384 and the new range is
                // 21384..37767.
                if (result.chunksize > 0)
                {
                    mWriten += result.chunksize;

                    if (mWriten >= mDatasize)
                    {
                        proceedToCompleted();
                        result.cleaningup();
                        return;
                    }

                    mBytestart = mWriten;
                    mByteend = mWriten + mChunkMaxSize - 1;
                }

                mServer = CatfishService.getServerHost();

                if (mTryToDownload < 5)
                {
                    mService.scheduleRunnableToService(this, 0);
                    mTryToDownload += 1;
                }
                else
                {
                    dropRunnable();
                }

                result.cleaningup();
                return;
            }
            else if (result.hasNotFound())
            {
                if (mTryToDownload < 5)
                {
                    mServer = CatfishService.getServerHost();
                    mService.scheduleRunnableToService(this, 0);
                    mTryToDownload += 1;
                }

                result.cleaningup();
                return;
            }
            else
            {
                // Any other result closes the stream and stops without posting the completion
                // task.
                try
                {
                    mChunkstream.flush();
                    mChunkstream.close();
                }
                catch (IOException e)
                {

                }

                mChunkbuffer = null;
            }

            result.cleaningup();
        }

        /**
         * Closes the file before the completion task is posted to the database thread.
         */
        public void proceedToCompleted()
        {
            try
            {
                mChunkstream.flush();
                mChunkstream.close();
            }
            catch (IOException e)
            {
                Log.e(TAG, "VBCAST RECEIVE: " + e.toString());
            }

            mService.postRunnableToDbThread(new PoolNotifyDownloadCompleate());
        }

        public void setRestAPI(CatfishRESTAPI restApi)
        {
            catfishRestAPI = restApi;
        }
    }

    // RUN ON DATABASE THREAD
    private class PoolNotifyDownloadCompleate implements Runnable
    {
        public void run()
        {
            PoolDataStorage ds = new PoolDataStorage(mService);

            CatfishMessageObject msg = new CatfishMessageObject();

            msg.topic_key = topic_key;
            msg.sequence = mSequence;

            // The stored preview is at most LONG_MESSAGE_CHAR_PREVIEW characters of the text read
            // back for this sequence; a null or empty result stores an empty message.
            String msgText = LongMessageExecutor.getLongMessage(mSequence);

            if (msgText == null || msgText.isEmpty())
            {
                msgText = "";
            }
            else
            {
                msgText = msgText.substring(0, Math.min(LongMessageExecutor.LONG_MESSAGE_CHAR_PREVIEW, msgText.length()));
            }

            msg.message = msgText;

            Log.d(TAG, "TOPICKEY LONG MESSAGE IN = " + msg.topic_key + mSequence);

            // Only topic_key, sequence and message are set on this object before it is passed on.
            ds.updateDiscussMessage(msg);

            // Sets the topic's unread value to 1 and then tells the service that a pool message
            // arrived for this topic.
            ds.setUnReadItemInTopic(topic_key, 1);
            mService.signalNewPoolMessageReceived(msg.topic_key);
        }
    }
}
