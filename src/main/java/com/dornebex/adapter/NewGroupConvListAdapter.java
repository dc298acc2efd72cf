/*
 * Binds messages in a group conversation list to rows built by the inherited
 * GroupConvInitialization logic. getView follows the same steps as the one-to-one adapter: pick
 * the view type, inflate or reuse the row, copy pending upload or download state and progress from
 * the inherited maps into the Message, and hand the message and holder to a new GroupConvLayout.
 * The view type arrives as a plain int, and the switch groups the numbers that share a layout
 * method. The public mWaitLoad flag is passed negated to the video and picture layouts.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.conversation.group.GroupConvInitialization;
import com.dornebex.conversation.group.GroupConvLayout;
import com.dornebex.media.StickerAnimLoader;
import com.bradera.model.Message;
import com.bradera.util.Log;

import java.util.HashMap;
import java.util.List;

public class NewGroupConvListAdapter extends GroupConvInitialization {

    private static final String TAG = NewGroupConvListAdapter.class.getSimpleName();

    private static final boolean NORMAL_CHAT = false;
    private static final boolean BROADCAST_CHAT = true;

    private Context mContext;

    private String mRoomName;
    private HashMap<Integer, Boolean> mSelection;
    private StickerAnimLoader mStickerLoader;

    /**
     * Public and read on every bind; the video and picture layouts receive its negation.
     */
    public boolean mWaitLoad = false;

    /**
     * Unlike the chat adapter, this constructor takes no official flag; the list is kept by
     * reference.
     */
    public NewGroupConvListAdapter(Context context, List<Message> data, String roomname) {

        mContext = context;
        mData = data;
        mSelection = new HashMap<Integer, Boolean>();
        mRoomName = roomname;
    }

    public void setAnimStickerLoader(StickerAnimLoader stickerLoader) {
        mStickerLoader = stickerLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        // Read before the reuse check so it drives both inflation and the layout switch.
        int viewtype = getItemViewType(position);

        if (convertView == null) {
            Log.d(TAG, "@@@@@@@@@@@@ view == null - position:" + position);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = new ViewHolder();

            vi = getViewBasedOnViewType(viewtype, inflater, viewHolder, mContext,
                    convertView, parent);

        } else {
            Log.d(TAG, "~~~~~~~~~~~~ set holder + " + viewtype + " - position:" + position);
            // A recycled row's holder goes into the shared inherited mHolder field that the layout
            // setter reads.
            mHolder = (ViewHolder) vi.getTag();
        }

        int state = 0;
        final Message msg = mData.get(position);
        // Looked up by the message sequence as a string; state stays 0 when nothing is recorded.
        if (mProgressStateMap.containsKey(msg.getSequence() + "")) {
            state = mProgressStateMap.get(msg.getSequence() + "");

            // Any recorded state other than 1 marks the upload as failed.
            msg.setIsUploadFailed(state != 1);
            msg.setProgressUploadDownloadState(state);
        }

        if (mProgressMap.containsKey(msg.getSequence() + "")) {

            Integer progress = mProgressMap.get(msg.getSequence() + "");

            // Progress up to 100 is applied unless the state is 3; above 100, or with state 3,
            // both entries for the sequence are removed.
            if (progress <= 100 && state != 3) {
                msg.setProgressUploadDownload(progress);
            } else {

                mProgressMap.remove(msg.getSequence() + "");
                mProgressStateMap.remove(msg.getSequence() + "");
            }

            Log.d(TAG, "progresss : " + msg.getSequence() + "progresss : " + progress);
        }

        // A new layout setter is made on every bind from the context, the message and the current
        // holder.
        GroupConvLayout layoutSetter = new GroupConvLayout(mContext, msg, mHolder);

        // several view type values share one layout
        switch (viewtype) {
            // Three numbers share each friend layout here, for example 0, 10 and 57 all use the
            // friend contact layout.
            case 0:
            case 10:
            case 57: {
                layoutSetter.setFriendContactLayout();
                break;
            }
            case 3:
            case 13:
            case 60: {
                layoutSetter.setFriendVideoLayout(mRoomName, !mWaitLoad);
                break;
            }
            case 4:
            case 14:
            case 61: {
                layoutSetter.setFriendDataFileLayout();
                break;
            }
            case 6:
            case 16:
            case 63: {
                Log.d(TAG, "VTFRIEND_LONGMESSAGE_TYPE");
                layoutSetter.setFriendLongMsgLayout();
                break;
            }
            case 7:
            case 17:
            case 64: {
                layoutSetter.setFriendQuoteLayout();
                break;
            }
            case 8:
            case 18:
            case 65: {
                layoutSetter.setFriendFizzlinkLayout(mRoomName);
                break;
            }
            case 9:
            case 19:
            case 66: {
                layoutSetter.setFriendStickerLayout(mStickerLoader);
                break;
            }
            // The own-message cases pair two numbers each, for example 20 and 43 for the own
            // contact layout.
            case 20:
            case 43: {
                layoutSetter.setMyContactLayout();
                break;
            }
            case 21:
            case 44: {
                layoutSetter.setMyNormalMsgNoChatLayout();
                break;
            }
            case 22:
            case 45: {
                layoutSetter.setMyNormalMsgLayout();
                break;
            }
            case 23:
            case 46: {
                layoutSetter.setMyVideoLayout(mRoomName, !mWaitLoad);
                break;
            }
            case 24:
            case 47: {
                layoutSetter.setMyDataFileLayout();
                break;
            }
            case 25:
            case 48: {
                // 25 and 48 pass true here, while 33 and 55 below pass false to the same method.
                layoutSetter.setMyVoiceLayout(true);
                break;
            }
            case 26:
            case 49: {
                layoutSetter.setMyLongMsgLayout();
                break;
            }
            case 27:
            case 50: {
                layoutSetter.setMyQuoteLayout();
                break;
            }
            case 28:
            case 51: {
                layoutSetter.setMyFizzlinkLayout(mRoomName);
                break;
            }
            case 29:
            case 52: {
                layoutSetter.setMyStickerLayout(mStickerLoader);
                break;
            }
            // Unlike the friend groups above, 31 and 32 are consecutive and both map to the friend
            // plain message layout together with 69.
            case 31:
            case 32:
            case 69: {
                layoutSetter.setFriendNormalMsgLayout();
                break;
            }
            case 33:
            case 55: {
                layoutSetter.setMyVoiceLayout(false);
                break;
            }
            case 34:
            case 35:
            case 67: {
                layoutSetter.setFriendVoiceLayout(false);
                break;
            }
            case 36:
            case 54: {
                layoutSetter.setMyPictureLayout(!mWaitLoad);
                break;
            }
            case 37:
            case 38:
            case 68: {
                layoutSetter.setFriendPictureLayout(!mWaitLoad);
                break;
            }
            // Any number not listed, including ones between the groups, falls back to the own
            // plain message layout.
            default: {
                layoutSetter.setMyNormalMsgLayout();
                break;
            }
        }
        // Returns the newly built row or the recycled convertView, filled in place by the layout
        // setter.
        return vi;
    }

}
