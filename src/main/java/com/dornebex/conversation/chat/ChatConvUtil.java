/*
 * Static helpers for a chat screen: they map a message's delivery status and type to a status
 * icon, build emoji-rendered Spannables for message text and sender names under cache keys, and
 * read one string field from JSON text. The methods are independent and share only the log tag.
 */
package com.dornebex.conversation.chat;

import android.content.Context;
import android.text.Spannable;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.keys.CacheKeys;
import com.bradera.model.FileMetaInfo;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import org.json.JSONObject;

public class ChatConvUtil {

    private static final String TAG = ChatConvUtil.class.getSimpleName();

    public static final int LAYOUT_PORTRAIT = 1;
    public static final int LAYOUT_LANDSCAPE = 2;
    public static final int LAYOUT_SQUARE = 3;


    /**
     * Both ints are ordinals that index enum values() arrays, so an out-of-range value throws
     * ArrayIndexOutOfBoundsException. The method returns 0 when no icon applies, such as for an
     * unlisted status. For example, SENT with BCASTVOICE gives ic_broadcast_dark, and SENT with
     * any non-broadcast type gives ic_sent.
     */
    public static int deliveryUpdate(int deliveryStatus, int msgType) {

        int imageResource = 0;

        switch (CatfishRESTAPI.MessageDeliveryStatus.values()[deliveryStatus]) {
            case DROP:
            case BCASTFAIL:
                imageResource = R.drawable.ic_notsent;
                break;

            case QUEUEING:
            case BCASTQUEUE:
                imageResource = R.drawable.ic_sending;
                break;

            case SENT:
            case BCASTSENT:
                switch (CatfishRESTAPI.MessageType.values()[msgType]) {
                    case BCASTMESSAGE:
                    case BCASTVOICE:
                        imageResource = R.drawable.ic_broadcast_dark;
                        break;

                    default:
                        imageResource = R.drawable.ic_sent;
                        break;
                }
                break;

            case RECEIVED:
            case BCASTRECEIVED:

                // Received messages get an icon only for BCASTVOICE or PING; every other type
                // keeps 0.
                switch (CatfishRESTAPI.MessageType.values()[msgType]) {
                    case BCASTVOICE:
                        imageResource = R.drawable.ic_broadcast;
                        break;

                    case PING:
                        imageResource = R.drawable.ic_blitz;
                        break;

                    default:
                        break;
                }
                break;

            // DELIVERED and READ ignore the message type, because the inner switch has only a
            // default branch.
            case DELIVERED:
                switch (CatfishRESTAPI.MessageType.values()[msgType]) {
                    default:
                        imageResource = R.drawable.ic_received;
                        break;
                }
                break;

            case READ:
                switch (CatfishRESTAPI.MessageType.values()[msgType]) {
                    default:
                        imageResource = R.drawable.ic_read;
                        break;
                }
                break;

            default:
                break;

        }

        return imageResource;
    }

    /**
     * When textChat parses as file meta info, its caption is shown instead of the raw text. The
     * method returns null for text that is empty, a single newline or a single space.
     */
    public static Spannable getSpannableChat(Message msg, Context context, TextView chat, String textChat) {

        String msgToShow = textChat;

        if (FileMetaInfo.isFileMetaInfoValid(textChat)) {
            FileMetaInfo fileMetaInfo = FileMetaInfo.metaInfoBuilder(textChat);
            msgToShow = fileMetaInfo.getCaption();
        }

        User user = msg.getSender();

        // Combining the sender id with the message sequence gives each message its own key for
        // SmiledText.
        String messageKey = CacheKeys.convtextkey(user.getId(), msg.getSequence());

        if (!msgToShow.equals("")
                && !msgToShow.isEmpty()
                && !msgToShow.equals("\n")
                && !msgToShow.equals(" ")) {
            return SmiledText.getSmiledText(context, messageKey, msgToShow, chat);
        } else
            return null;

    }

    public static Spannable getSpannableName(Message msg, Context context, TextView name) {


        User user = msg.getSender();

        String nameKey = null;

        // A status sequence of 0 leaves nameKey null, so the name is rendered without a key.
        if (user.getStatusSequence() != 0) {
            nameKey = CacheKeys.namekey(user.getId(), user.getStatusSequence());
        }

        Log.d(TAG, "nameKey:" + nameKey);

        return SmiledText.getSmiledText(context, nameKey, msg.getSender().getName(), name);
    }

    /**
     * Returns the string stored under what, or null when the key is absent or parsing fails; the
     * error is logged rather than thrown.
     */
    public static String getStringFromJson(String isi, String what) {

        String data = null;

        try {
            JSONObject jsonSlink = new JSONObject(isi);

            if (jsonSlink.has(what)) {
                data = jsonSlink.getString(what);
                Log.e(TAG, "data:@" + what + "@ datae:" + data);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e.toString());
        }

        return data;
    }
}
