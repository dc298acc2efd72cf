/*
 * Backs the group chat list: each row inflates one layout holding a left and a right item view,
 * and shows the right one for messages whose sender id matches the user PIN from CatfishService
 * and the left one for all others. Within that side, the message type picks the render call. Two
 * maps keyed by the message sequence as a string hold transfer progress and state. The setters,
 * the download and cancel clicks, and getView all read or write these maps, and cancel clicks also
 * send a local broadcast before refreshing the list. Row callbacks cast the context to
 * ChatGroupConvActivity, so the adapter must be built with that activity.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.fragment.GroupConvListFragment;
import com.dornebex.media.StickerAnimLoader;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.ChatItemLeftView;
import com.dornebex.view.ChatItemRightView;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupConvListAdapter extends BaseAdapter {
	
	private static final String TAG = "GroupConvListAdapter";
	private Context mContext = null;
	/**
	 * Checked state per list position, not per message, so entries keep pointing at indexes after
	 * rows are removed or reordered.
	 */
	private HashMap<Integer, Boolean> mSelection = null;
	private List<Message> mData = null;
	private Message mMsg = null;
	private int mFirstItemToShow = 0;
	/**
	 * Older messages that getPreviousMsg pages into mData; setMessageFull appends to it, so
	 * repeated calls add the same messages again.
	 */
	private List<Message> mMessagesFull = new ArrayList<Message>(); 
	private int mLastReadMsgPos = 0;
	private int mUnreadCount = 0;
	/**
	 * Transfer percent per message sequence string; getView applies values from 1 to 100 and drops
	 * the entry when progress passes 100.
	 */
	private Map<String, Integer> mProgressMap = new HashMap<String,Integer>();
	/**
	 * Transfer state per message sequence string: 1 is the only value getView treats as not
	 * failed, and 3 is written on cancel and makes getView clear both entries.
	 */
	private Map<String,Integer> mProgressStateMap = new HashMap<String,Integer>();
	private String mRoomName = null;
	private StickerAnimLoader mStickerLoader;
	/**
	 * Total message count from setMaxMsg; the first row shows "show more" when it exceeds the
	 * loaded size.
	 */
	private int mMaxMsg;
	
	public GroupConvListAdapter(Context context, List <Message> data,String roomName){
		mContext = context;
		mData = data;
		mSelection = new HashMap<Integer, Boolean>();
		mRoomName = roomName;
	}
	
	/**
	 * Replaces both maps with the caller's instances, so later writes here and by the caller act
	 * on the same maps.
	 */
	public void setProgress(Map<String,Integer> progressMap, Map<String,Integer> progressFailMap){
		mProgressMap = progressMap;
		mProgressStateMap = progressFailMap;
	}
	
	public void setUpdateProgress(final String id, final int progress, final int state){
		mProgressMap.put(id, progress);
		mProgressStateMap.put(id, state);
	}
	
	public void setCancelFizlink(String sequence){
		// Marks the transfer as cancelled (state 3); the next getView for that message clears its
		// progress.
		if(mProgressStateMap != null)
			mProgressStateMap.put(sequence, 3);
	}
	
	@Override
	public int getItemViewType(int position){
		// Returns 0 for your own messages and 1 for others; getView uses this to choose the right
		// or left view.
		return (mData.get(position).getSender().getId().equals(CatfishService.getUserPIN())) ? 0 : 1;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows cannot be told apart by id.
		return 0;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final boolean isMine;
		View vi = convertView;
		// Stored in a field shared by all rows; it is the message of the most recent getView call.
		mMsg = mData.get(position);
		
		final ViewHolder holder; 
		// Listeners are attached only when a row is first inflated, so they read the message from
		// the callback or view tag rather than capturing this position.
		if (convertView == null) {

			LayoutInflater vi_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        vi = vi_inflater.inflate(R.layout.item_chat_view, null);
			holder = new ViewHolder();
			holder.llShowMore = (TextView) vi.findViewById(R.id.ll_show_more);
			holder.cvChatItemRight = (ChatItemRightView) vi.findViewById(R.id.custom_chat_right);
			holder.cvChatItemLeft = (ChatItemLeftView) vi.findViewById(R.id.custom_chat_left);
			
			//set other params
			//group
			holder.cvChatItemRight.setParams(2,mRoomName);
			// The leading 2 is passed to both item views in this group adapter; the left view also
			// takes a false flag.
			holder.cvChatItemLeft.setParams(2, false,mRoomName);
			
			holder.llShowMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					GroupConvListFragment glcFragment = ((ChatGroupConvActivity) mContext).getGroupFragment();
					if(glcFragment != null){
						glcFragment.openShowMore();
					}
				}
			});
			
			holder.cvChatItemLeft.setOnItemLeftLongClickListener(new ChatItemLeftView.OnItemLeftLongClickListener() {
				
				@Override
				public void onItemLongClicked(View view) {
					// The tag is set to the current message on every getView, so a recycled row
					// reports its present message.
					Message msg = (Message) view.getTag();
					((ChatGroupConvActivity) mContext).showItemLongClickDialog(msg);
				}
			});
			
			holder.cvChatItemLeft.setOnItemLeftClickListener(new ChatItemLeftView.OnItemLeftClickListener() {
				
				@Override
				public void onItemChatClicked(Message message) {
					((ChatGroupConvActivity) mContext).messageActionHandle(message);
				}

				@Override
				public void onAttachPicClicked(Message message) {
					((ChatGroupConvActivity) mContext).handleFileMessage(message);
				}
				
				@Override
				public void onAttachDownloadClicked(Message message) {
					((ChatGroupConvActivity) mContext).downloadConferenceFile(message);
					// Marks the message as started (progress 1, state 1) so the row redraws as a
					// running, non-failed transfer before any real progress arrives.
					if(mProgressMap != null && mProgressStateMap != null){
						mProgressMap.put(message.getSequence() + "", 1);
						mProgressStateMap.put(message.getSequence() + "", 1);
						notifyDataSetChanged();
					}
				}
				
				@Override
				public void onAttachCancelClicked(Message message, int attachstatus) {
					
					final String senderpin = message.getSender().getId();
					final long sequence = message.getPoolSequence();
					final long datasequence = message.getPoolDataFileSeq();
					
					Intent tempIntent = null;
					// Statuses 1 to 3 cancel a pool transfer: your own message cancels its upload
					// by pool sequence, while someone else's cancels the download by data file
					// sequence. Status 4 cancels a fizzlink download. Each case marks the message's
					// own sequence as state 3.
					switch(attachstatus){
					case 1:
					case 2:
					case 3:
						if(senderpin.compareTo(CatfishService.getUserPIN()) == 0){
							tempIntent = new Intent("com.bradera.intents.action.CANCEL_POOL_UPLOAD");
							tempIntent.putExtra("sequence", sequence);
							mProgressStateMap.put(""+message.getSequence(), 3);
						} else {
							tempIntent = new Intent("com.bradera.intents.action.CANCEL_POOL_DOWNLOAD");
							tempIntent.putExtra("sequence", datasequence);
							mProgressStateMap.put(""+message.getSequence(), 3);
						}
						break;
					case 4:
						tempIntent = new Intent("com.bradera.intents.action.CANCEL_FIZZLINK_DOWNLOAD");
						tempIntent.putExtra("sequence", datasequence);
						mProgressStateMap.put(""+message.getSequence(), 3);
						break;
					}
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(tempIntent);
					notifyDataSetChanged(); 
				}
				
				@Override
				public void onAttachFileClicked(Message message) {
					((ChatGroupConvActivity) mContext).handleFileMessage(message);
				}
				
				@Override
				public void onProfilePicClicked(Message message) {
					// Builds a user carrying both id and name, while the right-side handler passes
					// only the id.
					User user = new User(message.getSender().getId());
					user.setName(message.getSender().getName());
					((ChatGroupConvActivity) mContext).gotoUserProfile(user);
				}

				@Override
				public void onFizzlinkClicked(Message message) {
					seeFizzlinkDetail(message);
				}
			});
			
			holder.cvChatItemRight.setOnItemRightLongClickListener(new ChatItemRightView.OnItemRightLongClickListener() {
				
				@Override
				public void onItemLongClicked(View view) {
					Message msg = (Message) view.getTag();
					((ChatGroupConvActivity) mContext).showItemLongClickDialog(msg);
				}
			});
			
			holder.cvChatItemRight.setOnItemRightClickListener(new ChatItemRightView.OnItemRightClickListener() {
				
				@Override
				public void onItemChatClicked(Message message) {
					((ChatGroupConvActivity) mContext).messageActionHandle(message);
				}
				
				@Override
				public void onAttachCancelClicked(Message message) {
					long seq = message.getSequence();
					Intent tempIntent = new Intent("com.bradera.intents.action.CANCEL_POOL_UPLOAD");
					// Outgoing cancels are keyed by the message's own sequence, as incoming ones
					// are.
					mProgressStateMap.put(""+seq, 3);
					tempIntent.putExtra("sequence", seq);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(tempIntent);
					Log.d(TAG, "cancel button has invoked");
					notifyDataSetChanged();
				}

				@Override
				public void onAttachPicClicked(Message message) {
					((ChatGroupConvActivity) mContext).handleFileMessage(message);
				}

				@Override
				public void onAttachFileClicked(Message message) {
					((ChatGroupConvActivity) mContext).handleFileMessage(message);
				}
				
				@Override
				public void onProfilePicClicked(Message message) {
					((ChatGroupConvActivity) mContext).gotoUserProfile(new User(message.getSender().getId()));
				}

				@Override
				public void onFizzlinkClicked(Message message) {
					seeFizzlinkDetail(message);
				}

				@Override
				public void onRetryUploadClicked(Message message) {
					((ChatGroupConvActivity) mContext).retryUploadMessage(message);
				}
				
			});
			
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// Only the top row can show the "show more" bar, and only when more messages exist than
		// are loaded; any other recycled row hides it.
		if(position == 0){
			Log.d(TAG, "max" + ":" + mMaxMsg + " size" + ":" + mData.size());
			if(mMaxMsg>mData.size() ){
				Log.d(TAG, "has message to show more");
				holder.llShowMore.setVisibility(View.VISIBLE);
			}
		}else if( holder.llShowMore.getVisibility() == View.VISIBLE){
			holder.llShowMore.setVisibility(View.GONE);
		}
		
		// Both item views get the message as tag so the long-click handlers can read it back.
		if(mData.size() > 0){
			holder.cvChatItemLeft.setTag(mMsg);
			holder.cvChatItemRight.setTag(mMsg);
			
			int state = 0;
			
			// state stays 0 when the map has no entry, so the progress check below sees it as not
			// cancelled.
			if(mProgressStateMap.containsKey(mMsg.getSequence() + "")){
				state = mProgressStateMap.get(mMsg.getSequence() + "");
				// Every state other than 1 flags the message as failed, for example 3 after a
				// cancel.
				mMsg.setIsUploadFailed(state != 1 ? true : false);
				mMsg.setProgressUploadDownloadState(state);
			}
			
			if(mProgressMap.containsKey(mMsg.getSequence() + "")){
				Integer progress = mProgressMap.get(mMsg.getSequence() + "");
				// Keeps progress while it is at most 100 and not cancelled; a value of 0 leaves
				// the message's earlier progress unchanged.
				if(progress <= 100 && state != 3)
				{
					if(progress > 0)
						mMsg.setProgressUploadDownload(progress);
				}
				else
				{
					// Over 100 or cancelled: both entries are dropped and progress reset, e.g.
					// progress 40 with state 3 ends here and the row shows no bar.
					mProgressMap.remove(mMsg.getSequence() + "");
					mProgressStateMap.remove(mMsg.getSequence() + "");
					mMsg.setProgressUploadDownload(0);
				}
				Log.d(TAG, "progresss : " + mMsg.getSequence() + "progresss : " + progress);
			}
			isMine = (getItemViewType(position)==0) ? true : false;
			
			if (isMine) {
				holder.cvChatItemLeft.setVisibility(View.GONE);
				holder.cvChatItemRight.setVisibility(View.VISIBLE);
				holder.cvChatItemRight.setMyLayout(mSelection, position);
				// The message type is used as an index into the enum's values, so an int outside
				// that range throws ArrayIndexOutOfBoundsException.
				switch(CatfishRESTAPI.MessageType.values()[mMsg.getType()]){
				case LONG_MESSAGE:
				case BCASTCONFERENCE_LONGMESSAGE:
					boolean isLongMsg = true;
					holder.cvChatItemRight.onNormalMsg(isLongMsg); 
					break;
				case DATASEND_WCOMMENT:
				case BCASTCONFERENCE:
					holder.cvChatItemRight.onAttachMsg();
					break;
				case BCASTCONFERENCE_VIDEO:
					holder.cvChatItemRight.onAttachVideo();
					break;
				case QUOTE:
					holder.cvChatItemRight.onQuoteMsg();
					break;
				case PERSONCONTACT:
					holder.cvChatItemRight.onPoolContactMsg();
					break;
				case SHARE_SLINK_AT_POOL:
					Log.d(TAG, "--- FIZZLINK ---");
					holder.cvChatItemRight.onFizzlinkMsg();
					break;
				case STIKER_MESSAGE_POOL:
					Log.d(TAG, "--- STICKER ---");
					holder.cvChatItemRight.onStickerMsg(mStickerLoader);
					break;
				default:
					// Reuses the variable declared in the long-message case; its scope covers the
					// whole switch block.
					isLongMsg = false;
					holder.cvChatItemRight.onNormalMsg(isLongMsg); 
				}
				holder.cvChatItemRight.additionalProcess();
			} else {
				Log.d(TAG," message type : "+mMsg.getType());
				holder.cvChatItemRight.setVisibility(View.GONE);
				holder.cvChatItemLeft.setVisibility(View.VISIBLE);
				holder.cvChatItemLeft.setSenderLayout(mSelection, position);
				switch(CatfishRESTAPI.MessageType.values()[mMsg.getType()]){
				// PING has a case only on the left side; on the right it falls to the default
				// normal message.
				case PING:
					holder.cvChatItemLeft.onPingMsg();
					break;
				case LONG_MESSAGE:
				case BCASTCONFERENCE_LONGMESSAGE:
					boolean isLongMsg = true;
					holder.cvChatItemLeft.onNormalMsg(isLongMsg); 
					break;
				case DATASEND_WCOMMENT:
				case BCASTCONFERENCE:
					holder.cvChatItemLeft.onAttachMsg();
					break;
				case BCASTCONFERENCE_VIDEO:
					Log.d(TAG,"on attach video");
					holder.cvChatItemLeft.onAttachVideo();
					break;
				case QUOTE:
					holder.cvChatItemLeft.onQuoteMsg();
					break;
				case PERSONCONTACT:
					holder.cvChatItemLeft.onPoolContactMsg();
					break;
				case SHARE_SLINK_AT_POOL:
					Log.d(TAG, "--- FIZZLINK ---");
					holder.cvChatItemLeft.onFizzlinkMsg();
					break;
				case STIKER_MESSAGE_POOL:
					Log.d(TAG, "-- STICKER --");
					holder.cvChatItemLeft.onStickerMsg(mStickerLoader);
					break;
				default:
					isLongMsg = false;
					holder.cvChatItemLeft.onNormalMsg(isLongMsg); 
				}
				holder.cvChatItemLeft.additionalProcess();
			}
		} else {
			Log.d(TAG, "No Message Data");
		}
		
		// From KitKat the row follows the locale's direction; on JellyBean MR1 up to KitKat it is
		// forced left to right; older versions set nothing.
		if (Utils.hasKitKat() && vi!=null) {
			vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		
		return vi;
	}
	
	public void setAnimStickerLoader(StickerAnimLoader stickerLoader){
		this.mStickerLoader = stickerLoader;
	}
	
	public void setMaxMsg(int count){
		mMaxMsg = count;
		Log.d(TAG, "msg count:" + mMaxMsg);
	}
	
	public void setMessageFull(List<Message> msgs){
		mMessagesFull.addAll(msgs);
	}
	
	public void setLastReadMsgPos(int pos){
		mLastReadMsgPos = pos;
	}
	
	public void setFirstVisibleItem(int indexItem){
		mFirstItemToShow= indexItem;
	}
	
	/**
	 * Flags the first unread message as the one at size minus count, e.g. 10 loaded and 3 unread
	 * flags index 7 with count 3; a count of 0 or at least the size flags nothing.
	 */
	public void setUnreadMsgCount(int unreadcount){
		mUnreadCount = unreadcount;
		if(unreadcount > 0 && mData.size() > 0 && unreadcount < mData.size())
		{
			mData.get(mData.size() - mUnreadCount).setIsUnread(true);
			mData.get(mData.size() - mUnreadCount).setUnreadMsgCount(unreadcount);
		}
	}
	
	@SuppressWarnings("unused")
	private boolean hasMessageToShowMore(){
		return (mMessagesFull.size() > 0) ? true : false;
	}
	@SuppressWarnings("unused")
	private void getPreviousMsg(){
		Log.d(TAG, "mMessagesFull:" + mMessagesFull.size() + " " + "mData" + mData.size());
		int nextIndex  = 0;
		//clear data
		mData.clear();
		// Steps back one page of 100: e.g. mFirstItemToShow 250 gives 150, and mData is refilled
		// from index 149 of mMessagesFull to its end.
		nextIndex = mFirstItemToShow - 100;
		Log.d(TAG, "mFirstItemToShow:" + mFirstItemToShow + " " + "nextIndex" + nextIndex);
		if(nextIndex > 0){
			Log.d(TAG, "id>0 mMsg:" + mData.size());
			for(int i=nextIndex-1;i<mMessagesFull.size(); i++)
			{
				mData.add(mMessagesFull.get(i));
			}
			Log.d(TAG, "id>0 mMsg_after:" + mData.size());
			mFirstItemToShow = nextIndex;
			notifyDataSetChanged();
			// Scrolls to position 100 so the row that was on top before the refill stays in view.
			if(((ChatGroupConvActivity) mContext).getGroupFragment() != null)
				((ChatGroupConvActivity) mContext).getGroupFragment().setSelection(100);
		}else{
			Log.d(TAG,"mMsg:"+mData.size());
			// Near the start, every remaining older message is loaded and the backing list
			// emptied, so later calls find nothing more to add.
			mData.addAll(mMessagesFull);
			mMessagesFull.clear();
			Log.d(TAG,"mMsg_after:"+mData.size());
			notifyDataSetChanged();
			if(((ChatGroupConvActivity) mContext).getGroupFragment() != null)
				((ChatGroupConvActivity) mContext).getGroupFragment().setSelection(mFirstItemToShow-1);
		}
	}
	
	/**
	 * Reads the details from JSON stored in the message text and opens the file viewer activity
	 * with them plus the room name.
	 */
	private void seeFizzlinkDetail(Message msg){
		Intent intent = new Intent(mContext, FizzlinkFileViewerActivity.class);
		Log.d(TAG, "--- Fizzlink Message: "+msg.getText());
		try {
			// A missing or non-numeric timestamp throws NumberFormatException, which is caught so
			// the intent simply lacks the extra.
			intent.putExtra("timestamp", Long.parseLong(AlbusUtils.getSlinkFromJson(msg.getText(), "timestamp")));
		} catch (NumberFormatException e) {
			// do nothing
		}
		String slink = AlbusUtils.getSlinkFromJson(msg.getText(), "simplelink");
		// Prefers "simplelink"; when it is null or empty, falls back to the last path segment of
		// the "slink" URL.
		if(slink == null || slink.compareTo("") == 0){
			slink = AlbusUtils.getSlinkFromJson(msg.getText(), "slink");
			if (slink != null) {
				Uri slinkUri = Uri.parse(slink);
				slink = slinkUri.getLastPathSegment();
			}
		}
		Log.d(TAG, "--- Fizzlink Message: slink: "+slink);
		intent.putExtra("slink", slink);
		intent.putExtra("id", msg.getSender().getId());
		intent.putExtra("topic_key", msg.getTopicKey());
		intent.putExtra("sequence", msg.getSequence());
		intent.putExtra("filepath", AlbusUtils.getSlinkFromJson(msg.getText(), "filepath"));
		intent.putExtra("room", mRoomName);
		mContext.startActivity(intent);
	}
	
	public void setNewSelection(int position, boolean value) {
		mSelection.put(position, value);
		notifyDataSetChanged();
	}
	
	public boolean isPositionChecked(int position) {
		Boolean result = mSelection.get(position);
		Log.v("checked", position+" result = "+result);
		// A position never set counts as unchecked.
		return result == null ? false : result;
	}
	
	public void removeSelection(int position) {
		mSelection.remove(position);
		notifyDataSetChanged();
	}
	
	public void removeAllSelection() {
		mSelection.clear();
		notifyDataSetChanged();
		Log.d(TAG, "remove all selection");
	}
	
	public void deleteSelection(){
		int length = mData.size();
		// Walks from the end so removing a row does not shift the indexes still to be checked.
		for ( int i = (length-1) ; i >= 0 ; i-- ){
			if(isPositionChecked(i)){
				Log.d(TAG, "the index of message that will be deleted is : " + i );
				mData.remove(i);
				// Only the removed index's entry is dropped; selections at higher positions keep
				// their old keys.
				mSelection.remove(i);
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Caches the three child views of a row so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView llShowMore;
		private ChatItemLeftView cvChatItemLeft; 
		private ChatItemRightView cvChatItemRight; 
	}


}
