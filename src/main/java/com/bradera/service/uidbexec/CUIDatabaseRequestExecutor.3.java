package com.bradera.service.uidbexec;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import com.bradera.pool.LongMessageUploadExecutor;
import com.bradera.service.CatfishMessageObject;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.LongMessageExecutor;
import com.bradera.service.P2PUploadExecutor;
import com.bradera.service.uisvcexec.CUIServiceExecutor;
import com.bradera.service.uisvcexec.UIClientSendLongMessageExecutor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class CUIDatabaseRequestExecutor extends CUIDatabaseExecutorBase
{
    private CatfishMessageObject message = null;

    public List<ApplicationInfo> getApplicationList(Context con)
    {
        // Flag 0 asks for the installed applications with no extra metadata.
        List<ApplicationInfo> info = con.getPackageManager().getInstalledApplications(0);
        return info;
    }

    public String applicationLabel(Context con, ApplicationInfo info)
    {
        PackageManager p = con.getPackageManager();
        // The label is resolved per call through the PackageManager, not cached.
        String label = p.getApplicationLabel(info).toString();
        return label;
    }

    public String createActivityJson(String[][]data)
    {
        String s = null;
        try {
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < data.length; ++i) {
                // Each row needs at least two elements. A repeated key overwrites the earlier
                // value, so the last row with that key wins.
                jsonObject.put(data[i][0], data[i][1]);
            }
            s = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when any row fails, such as a short row or a null key; an empty array gives "{}".
        return s;
    }

    /**
     * Splits a long message into parts or saves it to a file for upload,
     * depending on the requested operation, and queues the resulting work.
     */
    public static class LongMessageRunnable implements Runnable
    {
        private CatfishUIBinder.LongMessageOperation lmo = null;
        private CatfishMessageObject mMessage = null;
        private ICatfishClientInterface mInterfaceClient = null;
        private ICatfishUIBinder mIBinder = null;

        public LongMessageRunnable(ICatfishUIBinder ibinder, ICatfishClientInterface iclient, CatfishMessageObject msg,
                                   CatfishUIBinder.LongMessageOperation lm) {
            mInterfaceClient = iclient;
            mMessage = msg;
            lmo = lm;
            mIBinder = ibinder;
        }

        private CatfishService getCatfishService() {
            return CatfishService.getServiceInstance();
        }

        @Override
        public void run() {
            // A null operation throws NullPointerException; values without a case here do nothing.
            switch(lmo)
            {
                case CREATEJSONMESSAGE_POOL:
                {
                    ArrayList<String> arrayMessage = new LongMessageExecutor(mMessage.message, mMessage.sequence).createJSONMessage();
                    int arraymessage_size = arrayMessage.size();
                    for (int i = 0; i < arraymessage_size; ++i) {
                        CatfishMessageObject cmo = new CatfishMessageObject();
                        cmo.userpin = mMessage.userpin;
                        cmo.username = mMessage.username;
                        cmo.topic_key = mMessage.topic_key;
                        cmo.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
                        cmo.object_owner = mMessage.topic_key.split(":")[0];
                        // topic_key must be "owner:number", e.g. "abc:42" gives owner "abc" and
                        // sequence 42. Without a colon this throws ArrayIndexOutOfBoundsException,
                        // and a non-numeric second part throws NumberFormatException.
                        cmo.object_sequence = Long.parseLong(mMessage.topic_key.split(":")[1]);
                        cmo.sequence = mMessage.sequence;
                        // Every part reuses the original sequence as both sequence and
                        // rcvtimestamp, so all parts carry the same identity as the source
                        // message.
                        cmo.rcvtimestamp = mMessage.sequence;
                        cmo.message = arrayMessage.get(i);
                        getCatfishService().postToServiceHandler(
                                new CUIServiceExecutor(mIBinder,
                                        mInterfaceClient,
                                        CatfishService.getCurrentServerHost(),
                                        cmo,
                                        CatfishUIBinder.ServiceOP.SERVICEOP_UICLIENT_SEND_MESSAGE_CONV));
                    } //end for loop
                    // Posted once, after the loop, so the follow-up runs once per long message
                    // rather than once per part.
                    getCatfishService().postToDBHandler(
                            new CUIDatabaseRequestExecutor(mIBinder, mInterfaceClient, mMessage,
                                    CatfishUIBinder.DatabaseRequestOP.AFTERSENDLONGMESSAGE));
                }
                break;
                case CREATEJSONMESSAGE_POOL_SENDVIADS:
                {
                    LongMessageExecutor lme = new LongMessageExecutor(mMessage.message, mMessage.sequence);
                    String filepath = lme.saveSentLongMessageToFile();
                    // The upload works from the file just written, so saving must happen before
                    // this task is created.
                    getCatfishService().postToDBHandler(new LongMessageUploadExecutor(mIBinder,
                            mInterfaceClient,
                            getCatfishService(),
                            CatfishService.getCurrentServerHost(),
                            mMessage.userpin,
                            mMessage.username,
                            mMessage.topic_key,
                            filepath,
                            mMessage));
                    // Both tasks go to the DB handler, the upload first, so they are queued in
                    // that order.
                    getCatfishService().postToDBHandler(
                            new CUIDatabaseRequestExecutor(mIBinder, mInterfaceClient, mMessage,
                                    CatfishUIBinder.DatabaseRequestOP.AFTERSENDLONGMESSAGE));
                }
                break;
                case CREATEJSONMESSAGE_CHAT_SENDVIADS:
                {
                    LongMessageExecutor lme = new LongMessageExecutor(mMessage.message, mMessage.sequence);
                    String filepath = lme.saveSentLongMessageToFile();
                    // Needs a message of at least 210 characters; a shorter one throws
                    // StringIndexOutOfBoundsException and nothing below runs.
                    String previewMsg = mMessage.message.substring(0, 210);
                    getCatfishService().postToServiceHandler(
                            new P2PUploadExecutor(
                                    getCatfishService(),
                                    CatfishService.getCurrentServerHost(),
                                    mMessage.userpin,
                                    mMessage.recipient,
                                    mMessage.sequence,
                                    6,
                                    previewMsg,
                                    new File(filepath)),
                                2);
                    // The chat branch follows the upload with a conversation read instead of
                    // AFTERSENDLONGMESSAGE.
                    getCatfishService().postToDBHandler(
                            new CUIDBGetChatConvExecutor(mInterfaceClient, mMessage));
                }
                break;
                case CREATEJSONMESSAGE_CHAT:
                {
                    // The chat path sends byte-array parts, while the pool path sends string parts
                    // with topic fields.
                    ArrayList<byte[]> arrayMessage = new LongMessageExecutor(mMessage.message, mMessage.sequence).createJSONMessageByte();
                    int arraymessage_size = arrayMessage.size();
                    for (int i = 0; i < arraymessage_size; ++i) {
                        CatfishMessageObject cmo = new CatfishMessageObject();
                        cmo.userpin = mMessage.userpin;
                        cmo.messagetype = CatfishRESTAPI.MessageType.LONG_MESSAGE;
                        cmo.sequence = mMessage.sequence;
                        cmo.rcvtimestamp = mMessage.sequence;
                        cmo.recipient = mMessage.recipient;
                        cmo.messagebyte = arrayMessage.get(i);
                        getCatfishService().postToServiceHandler(
                                new UIClientSendLongMessageExecutor(mIBinder,
                                        getCatfishService(),
                                        CatfishService.getCurrentServerHost(),
                                        mInterfaceClient,
                                        cmo),
                                1);
                    } //end for loop
                }
                break;
            }
        }
    }
}
