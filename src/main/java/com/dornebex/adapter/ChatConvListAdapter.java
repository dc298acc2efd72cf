/*
 * Backs a chat conversation list by turning each Message in mData into a row. A row is a
 * right-aligned bubble when the sender id matches CatfishService.getUserPIN() and a left-aligned
 * one otherwise, and the first row shows a "show more" label while mAllMsgCount exceeds the loaded
 * count. getItemViewType picks one of four row types, and getView inflates and wires listeners
 * once per new view, caching them in a ViewHolder. On every call getView then applies progress
 * from two maps keyed by the message sequence as a string and dispatches on message type. Clicks
 * are forwarded to the hosting ChatGroupConvActivity, so the context must be that activity.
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
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FizzlinkFileViewerActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatConvListAdapter extends BaseAdapter {

	private static final String TAG = "ChatConvListAdapter";
	
    /**
     * Row type ids; getViewTypeCount returns VT_TYPE_COUNT, so the list keeps a separate recycle
     * pool per id, and every id must stay below that count.
     */
    private static final int VT_MINE_TYPE = 0;
    private static final int VT_FRIEND_TYPE = 1;
    private static final int VT_MINE_SHOWMORE_TYPE = 2;
    private static final int VT_FRIEND_SHOWMORE_TYPE = 3;
    private static final int VT_TYPE_COUNT = 4;

	private Context mContext = null;
	private List<Message> mData = null;
	/**
	 * Message being bound by the current getView call; it is overwritten on each call and says
	 * nothing about which row is on screen.
	 */
	private Message mMsg = null;
	/**
	 * Checked flags keyed by list position rather than by message, so they only stay correct while
	 * mData keeps its order.
	 */
	private HashMap<Integer, Boolean> mSelection = null;
	private boolean mIsOfficial = false;
	private StickerAnimLoader mStickerLoader;
	/**
	 * Older messages held outside mData; setMessageFull appends to this list and getPreviousMsg
	 * copies from it into mData.
	 */
	private List<Message> mMsgFull = new ArrayList<Message>();
	private int mFirstItemToShow = 0;
	/**
	 * Total message count supplied by the caller; getItemViewType compares it with mData.size() to
	 * decide whether row 0 gets the show-more label.
	 */
	private int mAllMsgCount;
	private int mShowMore= 1;
	private String mRoomName= null;
	/**
	 * Percent progress per message, keyed by its sequence number as a string; getView drops an
	 * entry once it passes 100 or the state is 3.
	 */
	private  Map<String, Integer> mProgressMap = new HashMap<String,Integer>();
	/**
	 * Transfer state per sequence string; getView treats 1 as not failed, and 3 is written on
	 * cancel.
	 */
	private  Map<String, Integer> mProgressStateMap =  new HashMap<String,Integer>();
	
	/**
	 * The list is kept by reference, so the caller's later changes to it appear once
	 * notifyDataSetChanged runs.
	 */
	public ChatConvListAdapter(Context context, List<Message> data, boolean isOfficial, String roomName) {
		super();
		this.mContext = context;
		this.mData = data;
		this.mIsOfficial = isOfficial;
		this.mSelection = new HashMap<Integer,Boolean>();
		this.mRoomName=roomName;
	}


	/**
	 * Both maps are replaced by the caller's own maps, and getView and the cancel handler write
	 * into them, so the two sides share one set of maps.
	 */
	public void setProgress(Map<String, Integer> progressMap, Map<String, Integer> progressStateMap) 
	{
		mProgressMap = progressMap;
		mProgressStateMap = progressStateMap;

	}
	
	/**
	 * State 3 marks the transfer cancelled; on the next bind getView removes that sequence's
	 * progress and state entries.
	 */
	public void setCancelFizlink(String sequence) 
	{	if(mProgressStateMap !=null)
		{mProgressStateMap.put(sequence, 3); 
		
		}
	}
	/**
	 * Progress above 100 with a non-empty id removes the progress entry but keeps the state; any
	 * other input stores both. For example ("17", 101, 1) leaves only state 1, while ("17", 40, 1)
	 * stores progress 40 and state 1.
	 */
	public void setUpdateProgress(String id,
			int progress, int state) {

		if ((progress > 100) && (id != null) && (!id.equals(""))) {

			mProgressMap.remove(id);

			mProgressStateMap.put(id, state);

		} else {
			mProgressMap.put(id, progress);
			mProgressStateMap.put(id, state);

		}

	}
	
	@Override
	public int getItemViewType(int position) {
		// The first row carries the "show more" button while older messages remain
		boolean showmore = (position==0) && (mAllMsgCount > mData.size());
		// A null sender id counts as a friend's message. For example, with mAllMsgCount 250 and
		// 100 loaded rows, position 0 from the user returns VT_MINE_SHOWMORE_TYPE.
		String senderID = mData.get(position).getSender().getId();

		if(senderID != null && senderID.equals(CatfishService.getUserPIN())){
			return (showmore)? VT_MINE_SHOWMORE_TYPE: VT_MINE_TYPE;
		} else {
			return (showmore)? VT_FRIEND_SHOWMORE_TYPE: VT_FRIEND_TYPE;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VT_TYPE_COUNT;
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
		return 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
	    Message msg = mData.get(position);
	    boolean enable = false;
	    // The type int is used as an ordinal into MessageType.values(); contact-card rows are
	    // disabled for the list's own click handling, and all other rows use BaseAdapter's default
	    // of true.
	    switch (CatfishRESTAPI.MessageType.values()[msg.getType()]) {
	        case PERSONCONTACT:
	        	enable = false;
	            break;
	        default:
	            enable = super.isEnabled(position);
	            break;
	    }
        return enable;
	}
	
	/**
	 * Only the chat view for the row's side is set; the other stays null.
	 */
	private static class ViewHolder {
	    private ChatItemRightView cvChatItemRight;
	    private ChatItemLeftView cvChatItemLeft;
	    private TextView llShowMore;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		int viewtype = getItemViewType(position);
		mMsg = mData.get(position);

		// Views and listeners are built only for a new row. A recycled view is reused only for the
		// same row type, so its holder and listeners already match.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			holder.llShowMore= null;
			
			// Build UI
			switch (viewtype) {
				case VT_MINE_TYPE:
				case VT_MINE_SHOWMORE_TYPE:{
					vi = inflater.inflate(R.layout.item_chat_right_view, null);
		            holder.cvChatItemRight = (ChatItemRightView) vi.findViewById(R.id.custom_chat_right);
			        holder.llShowMore = (TextView)vi.findViewById(R.id.ll_show_more) ;
				} break;
		
				case VT_FRIEND_TYPE:
				case VT_FRIEND_SHOWMORE_TYPE:{
					vi = inflater.inflate(R.layout.item_chat_left_view, null);
		            holder.cvChatItemLeft = (ChatItemLeftView) vi.findViewById(R.id.custom_chat_left);
			        holder.llShowMore = (TextView)vi.findViewById(R.id.ll_show_more) ;
				} break;
				
				default:
					Log.e(TAG,"inflate view: Invalid view type: " + viewtype);
			}
			
			
			// Initialize view
			switch (viewtype) {
				// No break here on purpose: show-more rows make the label visible and then fall
				// through to the normal setup. A plain row never gets a show-more view back,
				// because each type has its own pool.
				case VT_MINE_SHOWMORE_TYPE:
					holder.llShowMore.setVisibility(View.VISIBLE);
				case VT_MINE_TYPE:{
					holder.cvChatItemRight.setParams(1, mRoomName);
					holder.cvChatItemRight.setOnItemRightLongClickListener (new ChatItemRightView.OnItemRightLongClickListener() {
			            public void onItemLongClicked(View longv) {
			            	// The message is read from the view's tag, which is set on every bind
			            	// below, so a recycled row reports its current message rather than the
			            	// one it was built for.
			            	Message msg = (Message)longv.getTag();
			            	((ChatGroupConvActivity)mContext).showItemLongClickDialog(msg);
				        }
				    });
					
					holder.cvChatItemRight.setOnItemRightClickListener (new ChatItemRightView.OnItemRightClickListener() {
				        @Override
				        public void onItemChatClicked(Message v) {
				        	messageActionHandle(v);
				        }
				        
				        @Override
				        public void onAttachCancelClicked(Message v) {
				        	// The state is set to 3 locally before the sequence is broadcast, so
				        	// the redraw from notifyDataSetChanged already drops this upload's
				        	// progress.
				        	long sequence = v.getSequence();
				    		Intent intent = new Intent("com.bradera.intents.action.CANCEL_CHAT_UPLOAD");
				    		mProgressStateMap.put(""+sequence, 3);

				    		intent.putExtra("sequence", sequence);
				    		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				    		
				    		Log.d(TAG,"cancel button has invoked");

				    		notifyDataSetChanged();
				        }

						@Override
						public void onAttachPicClicked(Message v) {
							((ChatGroupConvActivity)mContext).handleFileMessage(v);
				        }
				        
						@Override
						public void onAttachFileClicked(Message v) {
							((ChatGroupConvActivity)mContext).handleFileMessage(v);
				        }
						
						@Override
						public void onProfilePicClicked(Message v) {
							((ChatGroupConvActivity) mContext).gotoUserProfile(new User(v.getSender().getId()));
				        }
						
						@Override
						public void onFizzlinkClicked(Message v) {
							seeFizzlinkDetail(v);
				        }
						
						@Override
						public void onRetryUploadClicked(Message v) {
							((ChatGroupConvActivity)mContext).retryUploadMessage(v);
				        }						
				    });
				} break;
				
				case VT_FRIEND_SHOWMORE_TYPE:
					holder.llShowMore.setVisibility(View.VISIBLE);
				case VT_FRIEND_TYPE:{
					holder.cvChatItemLeft.setParams(1, mIsOfficial, mRoomName);
					holder.cvChatItemLeft.setOnItemLeftLongClickListener(new ChatItemLeftView.OnItemLeftLongClickListener() {
			            public void onItemLongClicked(View longv) {
			            	Message msg = (Message)longv.getTag();
			            	((ChatGroupConvActivity)mContext).showItemLongClickDialog(msg);
				        }
				    });

					holder.cvChatItemLeft.setOnItemLeftClickListener (new ChatItemLeftView.OnItemLeftClickListener() {
				        
						@Override
				        public void onItemChatClicked(Message v) {
				        	messageActionHandle(v);
				        }

						@Override
						public void onAttachPicClicked(Message v) {
							((ChatGroupConvActivity)mContext).handleFileMessage(v);
				        }

						// Received messages ignore the cancel and download callbacks.
						@Override
						public void onAttachCancelClicked(Message v, int position) {
							
						}
						
						@Override
						public void onAttachFileClicked(Message v) {
							((ChatGroupConvActivity)mContext).handleFileMessage(v);
				        }

						@Override
						public void onProfilePicClicked(Message v) {
							((ChatGroupConvActivity) mContext).gotoUserProfile(new User(v.getSender().getId()));
				        }
						
						@Override
						public void onFizzlinkClicked(Message v) {
							seeFizzlinkDetail(v);
				        }

						@Override
						public void onAttachDownloadClicked(Message msg) {
							
						}
						
				    });
					
					
				} break;
				
				default:
				{
					Log.e(TAG,"build view: Invalid view type: " + viewtype);
				}
			}
	
	        // The label exists only if the inflated layout contains ll_show_more; a tap asks the
	        // activity's chat fragment to load older messages.
	        if (holder.llShowMore != null){
				holder.llShowMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((ChatGroupConvActivity)mContext).getChatFragment().showMore();

					}
		        });
	        }
			// The holder rides on the view so that a recycled convertView can skip inflating and
			// wiring again.
			vi.setTag(holder);
		}
		else {
			holder = (ViewHolder) vi.getTag();
		}

		if (mData.size() <= 0) {
			Log.d(TAG,"No Message Data");
		}
		else {
			int state=0;
			Log.d(TAG,"timestamp"+mMsg.getTimeStamp());

			// Any stored state other than 1 marks the message as failed, e.g. state 3 after a
			// cancel sets setIsUploadFailed(true).
			if(mProgressStateMap.containsKey(mMsg.getSequence()+""))
			{ 
	
				state= mProgressStateMap.get(mMsg.getSequence()+"");
				mMsg.setIsUploadFailed(state!=1);
				mMsg.setProgressUploadDownloadState(state);
				
			}
			
			if (mProgressMap.containsKey(mMsg.getSequence()+"")) {
				
				Integer progress = mProgressMap.get(mMsg
						.getSequence() + "");
				// Progress is applied only while it is at most 100 and not cancelled. Otherwise
				// both entries are removed, e.g. progress 101 or state 3 clears the sequence from
				// both maps.
				if(progress <= 100 && state != 3)
				{
					mMsg.setProgressUploadDownload(progress);

				}
				else
				{
					mProgressMap.remove(mMsg.getSequence() + "") ;
					mProgressStateMap.remove(mMsg.getSequence()+"");
					
				}
				Log.d(TAG, "progresss : " + mMsg.getSequence()
						+ "progresss : " + progress);
				
			}
			if (viewtype == VT_MINE_TYPE || viewtype == VT_MINE_SHOWMORE_TYPE) {
				holder.cvChatItemRight.setTag(mMsg);
				holder.cvChatItemRight.setMyLayout(mSelection, position);

				// Types with no case here fall to default and render as normal text; LONG_MESSAGE
				// uses the same handler with the long flag set. The left side also handles WRITING
				// and FIZZLINK_IMAGE.
				switch (CatfishRESTAPI.MessageType.values()[mMsg.getType()]) {
					case PING:{
						holder.cvChatItemRight.onPingMsg();
					} break;
					
					case BCASTMESSAGE:{
						Log.d(TAG,"Send item chat right broadcast message");
						
						holder.cvChatItemRight.onBroadcastMsg();
					} break;
					
					case BCASTVOICE:{
						Log.d(TAG,"Send item chat right broadcast voice message");
						
						holder.cvChatItemRight.onBroadcastVoiceMsg();
					} break;
					
					
					case PERSONCONTACT:{
						Log.d(TAG,"Send item chat right personal data");
		
						holder.cvChatItemRight.onContactMsg();
					} break;
					
					case QUOTE:{
						Log.d(TAG, "--- QUOTE ---");	
						holder.cvChatItemRight.onQuoteMsg();
					} break;
					
					case PHOTOSEND_WCOMMENT:
					case DATASEND_WCOMMENT:{
						Log.d(TAG,"Send item chat right attached message");
		
						// -- Attach Message --
						holder.cvChatItemRight.onAttachMsg();
					} break;
					
					case LONG_MESSAGE:{
						Log.d(TAG,"Send item chat right long message");
		
						// -- Long Message --
						boolean isLongMsg = true;
						holder.cvChatItemRight.onNormalMsg(isLongMsg);
					} break;
					
					case SHARE_SLINK:{
						Log.d(TAG, "--- FIZZLINK ---");	
		
						holder.cvChatItemRight.onFizzlinkMsg();
					} break;
					
					case STIKER_MESSAGE:{
						Log.d(TAG, "--- FIZZLINK ---");	
		
						holder.cvChatItemRight.onStickerMsg(mStickerLoader);
					} break;
					
					case VIDEO_STREAMING:{
						Log.d(TAG,"Send item chat right video streaming");
		
						holder.cvChatItemRight.onAttachVideo();
					} break;
					
					default:{
						Log.d(TAG, "--- NORMAL MESSAGE ---");	
		
						// -- Normal Message --
						boolean isLongMsg = false;
						holder.cvChatItemRight.onNormalMsg(isLongMsg);
					}
				}
			
				// Runs after the type-specific setup, so it sees the content just bound.
				holder.cvChatItemRight.additionalProcess();
				
			} 
			else {
				holder.cvChatItemLeft.setTag(mMsg);
				holder.cvChatItemLeft.setSenderLayout(mSelection, position);
			
				// Dispatch mirrors the right side, plus WRITING and FIZZLINK_IMAGE, which only
				// incoming messages handle here.
				switch (CatfishRESTAPI.MessageType.values()[mMsg.getType()]) {
					case PING:{
						holder.cvChatItemLeft.onPingMsg();
					} break;
					
					case WRITING:{
						holder.cvChatItemLeft.onWritingMsg();
					} break;
					
					case BCASTMESSAGE:{
						Log.d(TAG,"receive item chat left broadcast message");
		
						holder.cvChatItemLeft.onBroadcastMsg();
					} break;
					
					case BCASTVOICE:{
						Log.d(TAG,"receive item chat left broadcast voice message");
		
						holder.cvChatItemLeft.onBroadcastVoiceMsg();
					} break;
					
					case PERSONCONTACT:{
						Log.d(TAG,"receive item chat left contact message");
						holder.cvChatItemLeft.onContactMsg();
					} break;
					
					case QUOTE:{
						Log.d(TAG, "--- QUOTE ---");	
						holder.cvChatItemLeft.onQuoteMsg();
					} break;
					
					case PHOTOSEND_WCOMMENT:
					case DATASEND_WCOMMENT:{
						Log.d(TAG,"receive item chat left attach message");
						
						// -- Attach Message --
						holder.cvChatItemLeft.onAttachMsg();
					} break;
		
					case LONG_MESSAGE:{
						Log.d(TAG,"receive item chat left long message");
						
						// -- Long Message --
						boolean isLongMsg = true;
						holder.cvChatItemLeft.onNormalMsg(isLongMsg);
					} break;
					
					case SHARE_SLINK:{
						Log.d(TAG, "--- FIZZLINK ---");	
		
						holder.cvChatItemLeft.onFizzlinkMsg();
					} break;
					
					case STIKER_MESSAGE:{
						Log.d(TAG, "--- STICKER ---");	
		
						holder.cvChatItemLeft.onStickerMsg(mStickerLoader);
					} break;
					
					case VIDEO_STREAMING:{
						Log.d(TAG,"receive item chat left video streaming message");
						
						holder.cvChatItemLeft.onAttachVideo();
					} break;
					
					case FIZZLINK_IMAGE:{
						Log.d(TAG,"receive item chat left fizzlink message");
		
						holder.cvChatItemLeft.onAttachImage();
					} break;
		
					default:{
						Log.d(TAG, "--- NORMAL MESSAGE ---");	
		
						// -- Normal Message --
						boolean isLongMsg = false;
						holder.cvChatItemLeft.onNormalMsg(isLongMsg);
					} break;
				}
				holder.cvChatItemLeft.additionalProcess();
			}
		}
		
		// From KitKat on, rows follow the locale's text direction; on JellyBeanMR1 below KitKat
		// they are forced left-to-right; earlier versions are left unchanged.
		if (Utils.hasKitKat() && vi != null){
			vi.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()){
			vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		return vi;
	}

	public void setAnimStickerLoader(StickerAnimLoader stickerLoader) {
		mStickerLoader = stickerLoader;
	}
	
	public void setAllMsgCount(int count) {
		mAllMsgCount = count;
	}
	
	/**
	 * Appends rather than replaces, so repeated calls accumulate messages in mMsgFull.
	 */
	public void setMessageFull(List<Message> messages)
	{
		mMsgFull.addAll(messages);
	}
	
	public void setFirstVisibleItem(int indexItem)
	{
		this.mFirstItemToShow= indexItem;
	}
	
	@SuppressWarnings("unused")
	private boolean hasMessageToShowMore()
	{
		// True while any older messages are held in mMsgFull.
		return mMsgFull.size() >0;
	}
	/**
	 * Replaces mData with a window of mMsgFull that steps back 100 messages. For example,
	 * mFirstItemToShow 250 gives nextIndex 150, copies mMsgFull from index 149 to its end and
	 * scrolls to row 100. With mFirstItemToShow 80, nextIndex is -20, so all of mMsgFull is copied
	 * and cleared, and row 79 is selected.
	 */
	private void getPreviousMsg()
	{
		mData.clear();
		int nextIndex= mFirstItemToShow-100;
		
		if(nextIndex>0)
		{
			Log.d(TAG,"id>0 mMsg:"+mData.size());
			for(int i= nextIndex-1; i< mMsgFull.size(); i++)
			{

				mData.add(mMsgFull.get(i));
			
					
			}
			
			Log.d(TAG,"id>0 mMsg_after:"+mData.size());
			
			mFirstItemToShow= nextIndex;
			// Redraws before setSelection so that the selection refers to the refreshed rows.
			notifyDataSetChanged();
			if(((ChatGroupConvActivity)mContext).getChatFragment() !=null)
				((ChatGroupConvActivity)mContext).getChatFragment().setSelection(100);
		}
		else
		{
			Log.d(TAG,"mMsg:"+mData.size());
			mData.addAll(mMsgFull);
			mMsgFull.clear();
			Log.d(TAG,"mMsg_after:"+mData.size());
			notifyDataSetChanged();
			if(((ChatGroupConvActivity)mContext).getChatFragment() !=null)
				((ChatGroupConvActivity)mContext).getChatFragment().setSelection(mFirstItemToShow-1);
		}
	
	}
	
	private void seeFizzlinkDetail(Message msg){
		Intent intent = new Intent(mContext, FizzlinkFileViewerActivity.class);
	
		try{
			// Long.parseLong throws NumberFormatException on null or non-numeric input, so a
			// missing or bad timestamp simply leaves the extra out.
			intent.putExtra("timestamp", Long.parseLong(AlbusUtils.getSlinkFromJson(msg.getText(), "timestamp")));
		} catch(NumberFormatException e){
		}
		
		String slink = AlbusUtils.getSlinkFromJson(msg.getText(), "simplelink");
		// "simplelink" is preferred; otherwise "slink" is parsed as a URI and only its last path
		// segment is kept, e.g. a value ending "/files/xyz" gives "xyz".
		if (slink == null) {
			slink = AlbusUtils.getSlinkFromJson(msg.getText(), "slink");
			if (slink != null) {
				Uri slinkUri = Uri.parse(slink);
				slink = slinkUri.getLastPathSegment();
			}
		}
		// Empty strings replace missing fields so the viewer never receives a null slink or
		// filepath extra.
		if (slink == null) {
			slink = "";
		}
		
		String filepath = AlbusUtils.getSlinkFromJson(msg.getText(), "filepath");
		if (filepath == null) {
			filepath = "";
		}
		
		Log.d(TAG, "seeFizzlinkDetail: text: [" + msg.getText() + "]" );
		Log.d(TAG, "seeFizzlinkDetail: path: [" + filepath + "]" );
		 
		intent.putExtra("id", msg.getSender().getId());
		intent.putExtra("sequence", msg.getSequence());
		intent.putExtra("slink", slink);
		intent.putExtra("filepath", filepath);
		intent.putExtra("room", mRoomName);		

		mContext.startActivity(intent);	
	}
	
	/**
	 * Only contact-card messages trigger an action; every other type falls to the empty default.
	 */
	private void messageActionHandle(Message message){
		JSONArray contact = new JSONArray();
		
		switch (CatfishRESTAPI.MessageType.values()[message.getType()]) {
			case PERSONCONTACT:{
				List<User> users = AlbusUtils.getListUsersFromJSON(message.getText());
				if (users != null){
					Log.d(TAG, "user length : " + users.size());
					// Each contact becomes a {name, id} object in the array, and a user whose put
					// throws JSONException is skipped.
					for (User user : users) {
						Log.d(TAG, ">Contacts:" + user.getId() + " " + user.getName());
						JSONObject data = new JSONObject();
						try {
							data.put("name", user.getName());
							data.put("id", user.getId());
							contact.put(data);
						} catch (JSONException e) {
						}
					}
				}
				Log.d(TAG, "Contacts json data:" + contact.toString());
	
				Intent intent = new Intent(mContext, CustomActionBarPageActivity.class);
				// The page number, sender and JSON contact list are passed to
				// CustomActionBarPageActivity, which decides what to show.
				intent.putExtra("page", 36);
				intent.putExtra("id",  message.getSender().getId());
				intent.putExtra("name",  message.getSender().getName());
				intent.putExtra("data", contact.toString());
				mContext.startActivity(intent);
			} break;
			
			default:{
			}
		}
	}

	/**
	 * Each selection change redraws so the row layouts reflect mSelection, which setMyLayout and
	 * setSenderLayout receive.
	 */
	public void setNewSelection(int position, boolean isChecked) {
		mSelection.put(position, isChecked);
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		Boolean result = mSelection.get(position);
		Log.v("checked", "" + position + " result = " + result);
		// A position never marked reads as unchecked.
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
	
	/**
	 * Walks from the last index down so that removing index i never shifts an index not yet
	 * visited. For example, with rows 2 and 5 checked, row 5 is removed before row 2, and the list
	 * redraws after each removal.
	 */
	public void deleteSelection(){
		int length = mData.size();
		for(int i=length-1;i>=0; i--){
			if(isPositionChecked(i)){
				Log.d(TAG,"the index of message that will be deleted is : "+i);
				mData.remove(i);
				mSelection.remove(i);
				notifyDataSetChanged();
			}
		}
	}
}
