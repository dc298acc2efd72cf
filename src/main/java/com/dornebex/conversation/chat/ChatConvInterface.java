/*
 * Declares the layout setters that a chat message view implements, one per message kind. Most come
 * in a My and a Friend form, and setWritingLayout stands alone. Callers pass only what a kind
 * needs, such as a video path with an existence flag, a voice playing state or a room string.
 */
package com.dornebex.conversation.chat;

import com.dornebex.media.StickerAnimLoader;

public interface ChatConvInterface {

	public void setMyStickerLayout(StickerAnimLoader loader);
	
	public void setFriendStickerLayout(StickerAnimLoader loader);
	
	/**
	 * isExist is passed alongside the path, so the implementer can choose a layout without
	 * checking the path itself.
	 */
	public void setMyVideoLayout(String path, boolean isExist);

	public void setFriendVideoLayout(String path, boolean isExist);
	public void setFriendPictureLayout(boolean isExist);
	
	public void setMyPictureLayout(boolean isExist);
	
	public void setMyVoiceLayout(boolean isPlaying);
	
	public void setFriendVoiceLayout(boolean isPlaying);
	
	public void setMyDataFileLayout();
	
	public void setFriendDataFileLayout();
	
	public void setFriendContactLayout();
	
	public void setMyContactLayout();

	public void setFriendContactMultipleLayout();

	public void setMyContactMultipleLayout();

	public void setFriendQuoteLayout();

	public void setMyQuoteLayout();
	
	public void setMyNormalMsgLayout();
	
	public void setFriendNormalMsgLayout();
	
	public void setMyNormalMsgNoChatLayout();
	
	public void setFriendNormalMsgNoChatLayout();
	
	public void setMyLongMsgLayout();
	
	public void setFriendLongMsgLayout();

	public void setWritingLayout();
	/**
	 * Takes the room string, unlike the other setters, which take only media state.
	 */
	public void setMyFizzlinkLayout(String room);
	public void setFriendFizzlinkLayout(String room);

}
