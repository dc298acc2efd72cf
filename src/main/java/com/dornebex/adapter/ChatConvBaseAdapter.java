/*
 * Maps each chat message to one of 57 Android list row layouts and keeps per-message upload or
 * download progress for the rows. getItemViewType reads the message at a position and picks a
 * layout family from its message type; for file messages it also looks at the file paths and
 * extension. It then picks the mine or friend variant by comparing the sender id with the current
 * user PIN. It picks the show-more variant when row 0 has older, unloaded messages above it. The
 * message list, total count and progress maps are all set from outside through setters and read
 * while rows are laid out.
 */
package com.dornebex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dornebex.conversation.chat.ViewHolder;
import com.dornebex.util.AlbusUtils;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base adapter for chat conversation views.
 */
public class ChatConvBaseAdapter extends BaseAdapter {
	protected static final String TAG = ChatConvBaseAdapter.class.getSimpleName();
	/**
	 * Friend layout codes: the show-more variants use 0 to 9, and each plain variant adds 10, so
	 * the plain variants use 10 to 19 (contact 10 through sticker 19).
	 */
	protected static final int VTFRIEND_CONTACT_SHOWMORE_TYPE = 0;
	protected static final int VTFRIEND_CONTACT_TYPE = VTFRIEND_CONTACT_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_PING_SHOWMORE_TYPE = 1;
	protected static final int VTFRIEND_PING_TYPE = VTFRIEND_PING_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE = 2;
	protected static final int VTFRIEND_BCASTMESSAGE_TYPE = VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_VIDEO_SHOWMORE_TYPE = 3;
	protected static final int VTFRIEND_VIDEO_TYPE = VTFRIEND_VIDEO_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_DATA_SHOWMORE_TYPE = 4;
	protected static final int VTFRIEND_DATA_TYPE = VTFRIEND_DATA_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_BCASTVOICE_SHOWMORE_TYPE = 5;
	protected static final int VTFRIEND_BCASTVOICE_TYPE = VTFRIEND_BCASTVOICE_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE = 6;
	protected static final int VTFRIEND_LONGMESSAGE_TYPE = VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_QUOTE_SHOWMORE_TYPE = 7;
	protected static final int VTFRIEND_QUOTE_TYPE = VTFRIEND_QUOTE_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_FIZZLINK_SHOWMORE_TYPE = 8;
	protected static final int VTFRIEND_FIZZLINK_TYPE = VTFRIEND_FIZZLINK_SHOWMORE_TYPE+10;
	
	protected static final int VTFRIEND_STIKER_SHOWMORE_TYPE = 9;
	protected static final int VTFRIEND_STIKER_TYPE = VTFRIEND_STIKER_SHOWMORE_TYPE+10;
	
	/**
	 * These friend codes fill the gaps from 31 to 41: normal 31/32, voice 34/35, photo 37/38 and
	 * multi-contact 40/41. Each plain code is one below its show-more code, except multi-contact,
	 * where it is one above.
	 */
	protected static final int VTFRIEND_VOICE_SHOWMORE_TYPE = 35;
	protected static final int VTFRIEND_VOICE_TYPE = VTFRIEND_VOICE_SHOWMORE_TYPE-1;
	
	protected static final int VTFRIEND_PHOTO_SHOWMORE_TYPE = 38;
	protected static final int VTFRIEND_PHOTO_TYPE = VTFRIEND_PHOTO_SHOWMORE_TYPE-1;
	
	protected static final int VTFRIEND_CONTACTMULTI_TYPE = 40;
	protected static final int VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE = VTFRIEND_CONTACTMULTI_TYPE+1;
	
	/**
	 * Only this one code is used for WRITING rows, whoever the sender is and whether or not
	 * show-more applies.
	 */
	protected static final int VTFRIEND_WRITING_TYPE = 42;
	
	protected static final int VTFRIEND_NORMAL_SHOWMORE_TYPE = 32;
	protected static final int VTFRIEND_NORMAL_TYPE = VTFRIEND_NORMAL_SHOWMORE_TYPE-1;
	// for next view my type
	protected static final int VTMINE_CONTACT_SHOWMORE_TYPE = 43;
	/**
	 * Mine codes: the show-more variants use 43 to 52, and each plain variant subtracts 23, so
	 * contact 43 becomes 20 and sticker 52 becomes 29.
	 */
	protected static final int VTMINE_CONTACT_TYPE = VTMINE_CONTACT_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_PING_SHOWMORE_TYPE = 44;
	protected static final int VTMINE_PING_TYPE = VTMINE_PING_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_BCASTMESSAGE_SHOWMORE_TYPE = 45;
	protected static final int VTMINE_BCASTMESSAGE_TYPE = VTMINE_BCASTMESSAGE_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_VIDEO_SHOWMORE_TYPE = 46;
	protected static final int VTMINE_VIDEO_TYPE = VTMINE_VIDEO_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_DATA_SHOWMORE_TYPE = 47;
	protected static final int VTMINE_DATA_TYPE = VTMINE_DATA_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_BCASTVOICE_SHOWMORE_TYPE = 48;
	protected static final int VTMINE_BCASTVOICE_TYPE = VTMINE_BCASTVOICE_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_LONGMESSAGE_SHOWMORE_TYPE = 49;
	protected static final int VTMINE_LONGMESSAGE_TYPE = VTMINE_LONGMESSAGE_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_QUOTE_SHOWMORE_TYPE = 50;
	protected static final int VTMINE_QUOTE_TYPE = VTMINE_QUOTE_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_FIZZLINK_SHOWMORE_TYPE = 51;
	protected static final int VTMINE_FIZZLINK_TYPE = VTMINE_FIZZLINK_SHOWMORE_TYPE-23;
	
	protected static final int VTMINE_STIKER_SHOWMORE_TYPE = 52;
	protected static final int VTMINE_STIKER_TYPE = VTMINE_STIKER_SHOWMORE_TYPE-23;
	
	/**
	 * The remaining mine codes are built by hand so they stay unique: voice 55 becomes 33, photo
	 * 54 becomes 36, multi-contact 39 becomes 53 and normal 56 becomes 30.
	 */
	protected static final int VTMINE_VOICE_SHOWMORE_TYPE = 55;
	protected static final int VTMINE_VOICE_TYPE = VTMINE_VOICE_SHOWMORE_TYPE-22;
	
	protected static final int VTMINE_PHOTO_SHOWMORE_TYPE = 54;
	protected static final int VTMINE_PHOTO_TYPE = VTMINE_PHOTO_SHOWMORE_TYPE-18;
	
	protected static final int VTMINE_CONTACTMULTI_TYPE = 39;
	protected static final int VTMINE_CONTACTMULTI_SHOWMORE_TYPE = VTMINE_CONTACTMULTI_TYPE+14;
	
	
	protected static final int VTMINE_NORMAL_SHOWMORE_TYPE = 56;
	protected static final int VTMINE_NORMAL_TYPE = VTMINE_NORMAL_SHOWMORE_TYPE-26;
	
	/**
	 * Equals 57. Checked code by code, every value from 0 to 56 is used exactly once. Android
	 * needs getItemViewType to return a value in the range 0 to getViewTypeCount() minus 1, so any
	 * new code must stay below this count or the count must be raised.
	 */
	protected static final int VT_TYPE_COUNT = VTMINE_NORMAL_SHOWMORE_TYPE+1;
	
	/**
	 * Messages in display order, replaced as a whole by setMessageDatas. Every position-based
	 * method reads it directly.
	 */
	protected List<Message> mData;
	protected ViewHolder mHolder;
	/**
	 * Keyed by message sequence: the first map holds a progress value and the second holds a
	 * status code. setProgress can swap in maps supplied by the caller.
	 */
	protected Map<String,Integer> mProgressMap = new HashMap<String, Integer>();
	protected Map<String,Integer> mProgressStateMap = new HashMap<String, Integer>();
	/**
	 * Total number of messages in the conversation. When it is larger than mData.size(), row 0
	 * gets a show-more layout.
	 */
	int mAllMsgCount;

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Returns the index of the first element equal to the item at pos. For distinct messages
		// this equals pos, but a duplicate gets the index of its earlier copy.
		return mData.indexOf(getItem(pos));
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		return null;
	}


	@Override
	public int getItemViewType(int position) {
		// The starting value 10 is overwritten, because every case of the switch below assigns Vt.
		int Vt = 10;
		boolean isShowMore = false;
		
		Message mMsg = mData.get(position);
		// Example: 20 messages are loaded and mAllMsgCount is 50, so only position 0 gets a
		// show-more code. Every other row, or any row once the counts match, gets a plain code.
		if(position == 0 && mAllMsgCount>mData.size()){
			isShowMore = true;
		}
		// A null sender id fails the equality checks below, so such a message always gets a friend
		// layout.
		String senderid = mData.get(position).getSender().getId();
		Log.d(TAG, "senderid:"+senderid+" mine:"+CatfishService.getUserPIN());
		// The stored int is used as an ordinal of MessageType, so a value outside the enum's range
		// throws ArrayIndexOutOfBoundsException.
		CatfishRESTAPI.MessageType msgType = CatfishRESTAPI.MessageType.values()[mMsg.getType()];
		switch (msgType) {
		case VIDEO_STREAMING:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_VIDEO_SHOWMORE_TYPE:VTMINE_VIDEO_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_VIDEO_SHOWMORE_TYPE:VTFRIEND_VIDEO_TYPE;
			}
			break;
		case BCASTVOICE:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_BCASTVOICE_SHOWMORE_TYPE:VTMINE_BCASTVOICE_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_BCASTVOICE_SHOWMORE_TYPE:VTFRIEND_BCASTVOICE_TYPE;
			}
			break;
		case SHARE_SLINK:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_FIZZLINK_SHOWMORE_TYPE:VTMINE_FIZZLINK_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_FIZZLINK_SHOWMORE_TYPE:VTFRIEND_FIZZLINK_TYPE;
			}
			break;
		case LONG_MESSAGE:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_LONGMESSAGE_SHOWMORE_TYPE:VTMINE_LONGMESSAGE_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_LONGMESSAGE_SHOWMORE_TYPE:VTFRIEND_LONGMESSAGE_TYPE;
			}
			break;
		case STIKER_MESSAGE:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_STIKER_SHOWMORE_TYPE:VTMINE_STIKER_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_STIKER_SHOWMORE_TYPE:VTFRIEND_STIKER_TYPE;
			}
			break;
		case BCASTMESSAGE:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_BCASTMESSAGE_SHOWMORE_TYPE:VTMINE_BCASTMESSAGE_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_BCASTMESSAGE_SHOWMORE_TYPE:VTFRIEND_BCASTMESSAGE_TYPE;
			}
			break;
		case QUOTE:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_QUOTE_SHOWMORE_TYPE:VTMINE_QUOTE_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_QUOTE_SHOWMORE_TYPE:VTFRIEND_QUOTE_TYPE;
			}
			break;
		case DATASEND_WCOMMENT:
		case PHOTOSEND_WCOMMENT:
			String fileName = mMsg.getDataFilePath().toLowerCase(Locale.US);
			// Takes the extension from the data path first, then from the image path, then from
			// the voice path, and falls back to an empty string so the contains checks below
			// cannot hit null.
			String extension = Utils.getExtension(mMsg.getDataFilePath());
			if(extension==null){
				extension = Utils.getExtension(mMsg.getImageFilePath());
			}
			if(extension==null){
				extension = Utils.getExtension(mMsg.getVoiceFilePath());
			}
			if(extension==null){
				extension = "";
			}
			// Order decides the layout. A voice path or an .amr extension gives a voice row even
			// if image paths are set. The next check gives a photo row when some image or data
			// path is set and the extension's file type is 1. A .gif extension also gives a photo
			// row. After that, a data path alone gives a data row.
			if(!mMsg.getVoiceFilePath().isEmpty() || extension.contains(".amr")){
				if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
					Vt = isShowMore?VTMINE_VOICE_SHOWMORE_TYPE:VTMINE_VOICE_TYPE;
				}else{
					Vt = isShowMore?VTFRIEND_VOICE_SHOWMORE_TYPE:VTFRIEND_VOICE_TYPE;
				}
			}else if((!mMsg.getImageFilePath().isEmpty()
					|| !mMsg.getImageThumbURI().isEmpty()
					|| !mMsg.getDataFilePath().isEmpty())
					&& Utils.getFileTypeFromExtension(extension) == 1){
				if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
					Vt = isShowMore?VTMINE_PHOTO_SHOWMORE_TYPE:VTMINE_PHOTO_TYPE;
				}else{
					Vt = isShowMore?VTFRIEND_PHOTO_SHOWMORE_TYPE:VTFRIEND_PHOTO_TYPE;
					
				}
			}else if(extension.contains(".gif")){
				if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
					Vt = isShowMore?VTMINE_PHOTO_SHOWMORE_TYPE:VTMINE_PHOTO_TYPE;
				}else{
					Vt = isShowMore?VTFRIEND_PHOTO_SHOWMORE_TYPE:VTFRIEND_PHOTO_TYPE;
				}
			}else if(!mMsg.getDataFilePath().isEmpty()){
				if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
					Vt = isShowMore?VTMINE_DATA_SHOWMORE_TYPE:VTMINE_DATA_TYPE;
				}else{
					Vt = isShowMore?VTFRIEND_DATA_SHOWMORE_TYPE:VTFRIEND_DATA_TYPE;
				}
			}else{
				// no voice, photo or data file: shown with the broadcast voice layout
				if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
					Vt = isShowMore?VTMINE_BCASTVOICE_SHOWMORE_TYPE:VTMINE_BCASTVOICE_TYPE;
				}else{
					Vt = isShowMore?VTFRIEND_BCASTVOICE_SHOWMORE_TYPE:VTFRIEND_BCASTVOICE_TYPE;
				}
			}
			break;
		case WRITING:
			{
				Vt = VTFRIEND_WRITING_TYPE;
			}
			break;
		case PERSONCONTACT:
			{
				// The message text is parsed as a JSON list of users. More than one user selects a
				// multi-contact layout, and zero or one user selects the single contact layout.
				List<User> users = AlbusUtils.getListUsersFromJSON(mMsg.getText());
				if(users.size()>1){
					if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
						Vt = isShowMore?VTMINE_CONTACTMULTI_SHOWMORE_TYPE:VTMINE_CONTACTMULTI_TYPE;
					}else{
						Vt = isShowMore?VTFRIEND_CONTACTMULTI_SHOWMORE_TYPE:VTFRIEND_CONTACTMULTI_TYPE;
					}
				}else{
					if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
						Vt = isShowMore?VTMINE_CONTACT_SHOWMORE_TYPE:VTMINE_CONTACT_TYPE;
					}else{
						Vt = isShowMore?VTFRIEND_CONTACT_SHOWMORE_TYPE:VTFRIEND_CONTACT_TYPE;
					}
				}
			}
			break;
		case PING:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_PING_SHOWMORE_TYPE:VTMINE_PING_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_PING_SHOWMORE_TYPE:VTFRIEND_PING_TYPE;
			}
			break;
		default:
			if(senderid!=null&&senderid.equals(CatfishService.getUserPIN())){
				Vt = isShowMore?VTMINE_NORMAL_SHOWMORE_TYPE:VTMINE_NORMAL_TYPE;
			}else{
				Vt = isShowMore?VTFRIEND_NORMAL_SHOWMORE_TYPE:VTFRIEND_NORMAL_TYPE;
			}
			break;
		}
		return Vt;
	}
	
	@Override
	public int getViewTypeCount() {
		return ChatConvBaseAdapter.VT_TYPE_COUNT;
	}

	/**
	 * Inner (non-static) holder of two flags. The constructor sets only isFriend, and isShowMore
	 * stays false until it is assigned.
	 */
	public class ChatType
	{
		public boolean isFriend = false;
		public boolean isShowMore;
		public ChatType(boolean is)
		{
			isFriend = is;
		}
	}
	
	/**
	 * Stores the caller's map references, so entries the caller adds or removes later are seen by
	 * this adapter, and the reverse holds too.
	 */
	public void setProgress(Map<String,Integer> progress, Map<String,Integer> progressFail){
		this.mProgressMap = progress;
		this.mProgressStateMap = progressFail;
	}
	
	/**
	 * a method to notify to cancel this sequence
	 * @param sequence
	 */
	public void setCancelFizlink(String sequence){
		// Records status 3 for the sequence. Its progress entry is left as it is.
		if(mProgressStateMap!=null)
			this.mProgressStateMap.put(sequence, 3);
	}
	
	public void setUpdateProgress(String sequence, int progress, int status){
		// A progress value above 100 with a non-empty sequence removes the progress entry and
		// keeps only the status. For example, 101 removes it, while 100 stores 100. Any other call
		// stores both values, even when the sequence is null or empty.
		if(progress>100&&sequence!=null&&!sequence.equals("")){
			this.mProgressMap.remove(sequence);
			this.mProgressStateMap.put(sequence, status);
		}else{
			this.mProgressMap.put(sequence, progress);
			this.mProgressStateMap.put(sequence, status);
		}
	}
	/**
	 * Changing this count changes only whether position 0 gets a show-more layout on the next
	 * getItemViewType call.
	 */
	public void setAllMsgCount(int count){
		this.mAllMsgCount = count;
	}
	/**
	 * a method to replace the message data.
	 * @param newData
	 */
	public void setMessageDatas(List<Message> newData){
		
		// Stores the list by reference without copying it and does not notify the adapter's
		// observers. Later changes to the list show up in getCount and getItemViewType.
		this.mData = newData;
	}
}
