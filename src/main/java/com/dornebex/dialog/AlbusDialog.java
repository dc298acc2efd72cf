/*
 * Shows app dialogs chosen by an integer id, each as one of four fragment kinds: alert, custom,
 * chooser or profile. showDialog builds the fragment from the caller's Bundle, gives it the
 * Context and the AlbusDialogInterface, and shows it on the given FragmentManager under a tag that
 * depends on the id. Some cases keep the new fragment in one of four static fields, one per kind,
 * and the static listener setters reach a dialog only through those fields. So a setter must run
 * after the showDialog call that fills the field it reads. Each field holds only the most recently
 * stored fragment of its kind, shared by every caller.
 */
package com.dornebex.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Every member is static, so callers use the class without creating an instance.
 */
public class AlbusDialog {

	private static final String TAG = "AlbusDialog";
	
	/**
	 * Ids passed to showDialog. Specific ids run from 0 to 68 and from 70 to 77 with no repeats,
	 * but they are not declared in numeric order, so check a new value against every constant
	 * here, not just the last one.
	 */
	public static final int DIALOG_BROADCAST_UP_NAV = 0;
	public static final int DIALOG_CHOOSER_PROFILE_PHOTO = 3;
	public static final int DIALOG_MULTIPLE_DELETE_CHAT = 1;
	public static final int DIALOG_MULTIPLE_DELETE_GROUP = 2;
	public static final int DIALOG_MULTIPLE_DELETE_CHAT_VIEW = 4;
	public static final int DIALOG_MULTIPLE_DELETE_GROUP_VIEW = 5;

	public static final int DIALOG_CHOOSER_UPDATES_CLICK = 6;
	public static final int DIALOG_UNFRIEND = 7;
	public static final int DIALOG_BLOCK = 8;
	public static final int DIALOG_ADD_FRIEND = 9;
	public static final int DIALOG_NEW_FRIEND = 10;
	public static final int DIALOG_PENDING_FRIEND = 11;
	public static final int DIALOG_DEL_PENDING_FRIEND = 12;
	public static final int DIALOG_CLOSE_CREATE_GROUP = 13;
	public static final int DIALOG_CHOOSER_CREATE_GROUP = 14;
	public static final int DIALOG_MULTIPLE_DELETE_SHARED = 15;
	public static final int DIALOG_CHOOSER_FRIEND_LONGCLICK = 16;
	public static final int DIALOG_PHONENUMBER = 17;
	public static final int DIALOG_GENDER = 18;
	public static final int DIALOG_DELETE_GROUP_CONV_ALERT = 19;
	public static final int DIALOG_BLOCK_ONE_NIC = 20;
	public static final int DIALOG_PROFILE_CUSTOM_TYPE1 = 21;
	public static final int DIALOG_PROFILE_CUSTOM_TYPE2 = 22;
	public static final int DIALOG_PROFILE_ADD_FIELD = 23;
	public static final int DIALOG_CHOOSER_SET_REGISTER = 24;
	public static final int DIALOG_CHOOSER_PROFILE_VIEW_PHOTO = 25;
	public static final int DIALOG_BLACKLIST = 26;
	public static final int DIALOG_BLOCKNIC = 27;
	public static final int DIALOG_UNFRIEND_ON_FRIENDPROFILE = 28;
	public static final int DIALOG_BLOCKNIC_ON_PROFILE = 29;
	public static final int DIALOG_NEW_GROUP_INVITATION = 30;
	public static final int DIALOG_GROUP_LEAVE_DROP = 31;
	public static final int DIALOG_CHOOSER_PROFILE_GROUP_PHOTO = 32;
	public static final int DIALOG_MENU_GROUP_MEMBER = 33;
	public static final int DIALOG_SHARE_QRCODE = 34;
	public static final int DIALOG_CHOOSER_PROMOTE = 35;
	public static final int DIALOG_ATTACHED_PHOTO_CHOOSER = 36;
	public static final int DIALOG_ATTACHED_VIDEO_CHOOSER = 37;
	
	public static final int DIALOG_DELETE_CHAT = 38;
	public static final int DIALOG_LONG_CLICK_ITEM_CHAT = 39;
	public static final int DIALOG_GROUP_DELETE_NOTIF = 40;
	public static final int DIALOG_REGISTER = 41;
	public static final int DIALOG_COMMENT_ITEM = 42;
	public static final int DIALOG_FRIEND_CATEGORY = 43;
	public static final int DIALOG_NEW_CATEGORY = 44;
	public static final int DIALOG_ADD_TO_CATEGORY = 45;
	public static final int DIALOG_RENAME_CATEGORY = 46;
	
	public static final int DIALOG_SHARE_FIZZLINK = 47;
	public static final int DIALOG_CHOOSER_FILE_TYPE = 48;
	
	public static final int DIALOG_DELETE_CATEGORY = 49;
	public static final int DIALOG_REMOVE_FROM_CATEGORY = 50;
	public static final int DIALOG_BROADCAST_CHOOSE_CATEGORY = 51;
	public static final int DIALOG_CHOOSER_VIDEO_RESOLUTION = 52;
	public static final int DIALOG_UPLOAD_FIZZLINK = 53;
	
	public static final int DIALOG_UPLOAD_LARGE_WARN = 54;
	public static final int DIALOG_LOADING = 55;
	public static final int DIALOG_CANCEL_UPLOAD_FIZZLINK = 56;
	public static final int DIALOG_DELETE_FIZZLINK = 57;
	public static final int DIALOG_CONTRIBUTORS = 58;
	
	/**
	 * DIALOG_FILE_DOESNT_EXIST, DIALOG_BLOCK_NIC_ON_WHOISLIKE, DIALOG_BLOCK_NIC_ON_PROMOTE,
	 * DIALOG_ADD_FACEBOOK_FRIEND and the three RECEIVED_CONTACT ids have no case in showDialog.
	 * Passing one of them shows nothing and leaves all four static fields as they were.
	 */
	public static final int DIALOG_FILE_DOESNT_EXIST = 59;
	public static final int DIALOG_BLOCK_NIC_ON_WHOISLIKE = 60;
	public static final int DIALOG_BLOCK_NIC_ON_PROMOTE = 61;
	public static final int DIALOG_ADD_PROMOTE_FRIEND = 62;
	public static final int DIALOG_READD_FRIEND_FROM_WHOISLIKE = 63;
	public static final int DIALOG_DEL_PENDING_FRIEND_FROM_WHOISLIKE = 64;
	public static final int DIALOG_ADD_FRIEND_ON_COMMENT = 65;
	public static final int DIALOG_LOGIN_ALERT = 66;
	public static final int DIALOG_ADD_FACEBOOK_FRIEND = 67;
	public static final int DIALOG_ADD_PROMOTE_FRIEND_ON_GROUP = 68;
	public static final int DIALOG_ADD_ON_RECEIVED_CONTACT = 71;
	public static final int DIALOG_READD_ON_RECEIVED_CONTACT = 72;
	public static final int DIALOG_DELETE_ON_RECEIVED_CONTACT = 73;
	/**
	 * Declared after 71 to 73 but holds 70; switch cases match on value, so this order changes
	 * nothing.
	 */
	public static final int DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD = 70;
	public static final int DIALOG_ADMIN_DELETE_MESSAGE = 74;
	public static final int DIALOG_LOGIN_FAILED_NO_USER = 75;
	public static final int DIALOG_LOGIN_FAILED_WRONG_PASS = 76;
	public static final int DIALOG_LOGIN_FAILED = 77;
	
	// Generic dialog ids
	public static final int DIALOG_CHOOSER_FRAGMENT = 300;
	/**
	 * The three generic ids sit at 100, 200 and 300, well above every specific id, so they cannot
	 * collide with a case label.
	 */
	public static final int DIALOG_ALERT_FRAGMENT = 200;
	public static final int DIALOG_PROFILE_FRAGMENT = 100;
	
	/**
	 * Last alert stored by showDialog. Only the listed branches of setOnActionClickListener,
	 * dissmisDialog and isDialogShow read it. Alert cases that use a local variable leave it
	 * unchanged.
	 */
	private static AlertDialogFragment mAlert;
	/**
	 * Last custom dialog stored. It is read by the default branch of setOnActionClickListener, by
	 * setOnFizzlinkUploadListener and by dissmisDialog.
	 */
	private static CustomDialogFragment mCustom;
	/**
	 * Last chooser stored. It is the target of every share, file-type, updates, attach,
	 * video-resolution and long-click setter.
	 */
	private static ChooserDialogFragment mChooser;
	/**
	 * Last profile dialog stored. Only setOnAddButtonClicked reads it.
	 */
	private static ProfileDialogFragment mProfile;
	
	/**
	 * Every case runs the same four steps: newInstance from the bundle, setContext, setInterface,
	 * then show. The context and interface are set before show, so they are in place before the
	 * FragmentManager starts the fragment. The id only picks the fragment kind, the tag, and
	 * whether a static field keeps the fragment; the bundle is passed on unchanged. There is no
	 * default branch.
	 */
	public static void showDialog(final int id, AlbusDialogInterface dialog, Context context, Bundle bundle, FragmentManager fm){
		
		switch(id){
		// Generic chooser stored in mChooser, so the chooser setters can reach it after this call.
		case DIALOG_CHOOSER_FRAGMENT:
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "ZXCV");
			break;
		case DIALOG_ALERT_FRAGMENT:
			// Generic alert stored in mAlert; setOnActionClickListener sends DIALOG_ALERT_FRAGMENT
			// to it.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "QWERT");
			break;
		case DIALOG_PROFILE_FRAGMENT:
			// Generic profile stored in mProfile, so setOnAddButtonClicked can reach it.
			mProfile = ProfileDialogFragment.newInstance(bundle);
			mProfile.setContext(context);
			mProfile.setInterface(dialog);
			mProfile.show(fm, "ASDF");
			break;
		case DIALOG_CHOOSER_PROFILE_PHOTO:
			// Held only in a local, so mChooser keeps its earlier value. Chooser setters called
			// after this act on that older fragment, or throw NullPointerException if no chooser
			// was ever stored.
			ChooserDialogFragment mChooserProfilePhoto = ChooserDialogFragment.newInstance(bundle);
			mChooserProfilePhoto.setContext(context);
			mChooserProfilePhoto.setInterface(dialog);
			// The same tag is used for DIALOG_CHOOSER_PROFILE_VIEW_PHOTO, so a FragmentManager
			// lookup by this tag cannot tell the two apart.
			mChooserProfilePhoto.show(fm, "CHOOSE_PROFILE_PHOTO");
			break;
		case DIALOG_BROADCAST_UP_NAV:
			// Local only: mAlert is untouched, so dissmisDialog and isDialogShow do not see this
			// alert.
			AlertDialogFragment mBroadcastUpNav = AlertDialogFragment.newInstance(bundle);
			mBroadcastUpNav.setContext(context);
			mBroadcastUpNav.setInterface(dialog);
			mBroadcastUpNav.show(fm, "BROADCAST_UP_NAV_DIALOG");
			break;
		
		// The four multiple-delete alerts are all held in locals, so no static setter or
		// dissmisDialog can reach them.
		case DIALOG_MULTIPLE_DELETE_CHAT:
			AlertDialogFragment mMultipleDelChat = AlertDialogFragment.newInstance(bundle);
			mMultipleDelChat.setContext(context);
			mMultipleDelChat.setInterface(dialog);
			mMultipleDelChat.show(fm, "MULTIPLE_DELETE_CHAT");
			break;
		case DIALOG_MULTIPLE_DELETE_GROUP:
			AlertDialogFragment mMultipleDelGroup = AlertDialogFragment.newInstance(bundle);
			mMultipleDelGroup.setContext(context);
			mMultipleDelGroup.setInterface(dialog);
			mMultipleDelGroup.show(fm, "MULTIPLE_DELETE_GROUP");
			break;
		case DIALOG_MULTIPLE_DELETE_CHAT_VIEW:
			AlertDialogFragment mMultipleDelChatView = AlertDialogFragment.newInstance(bundle);
			mMultipleDelChatView.setContext(context);
			mMultipleDelChatView.setInterface(dialog);
			mMultipleDelChatView.show(fm, "MULTIPLE_DELETE_CHAT_VIEW");
			break;
		case DIALOG_MULTIPLE_DELETE_GROUP_VIEW:
			AlertDialogFragment mMultipleDelGroupView = AlertDialogFragment.newInstance(bundle);
			mMultipleDelGroupView.setContext(context);
			mMultipleDelGroupView.setInterface(dialog);
			mMultipleDelGroupView.show(fm, "MULTIPLE_DELETE_GROUP_VIEW");
			break;
		case DIALOG_CHOOSER_UPDATES_CLICK:
			// Stored in mChooser, so setOnUpdatesItemClicked called after this reaches this
			// fragment.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "CHOOSER_ON_UPDATES_CLICK");
			break;
		
		case DIALOG_UNFRIEND:
			// Uses the UNFRIEND tag, the same tag as DIALOG_UNFRIEND_ON_FRIENDPROFILE. Only that
			// other case stores its alert in mAlert.
			AlertDialogFragment mUnfriend = AlertDialogFragment.newInstance(bundle);
			mUnfriend.setContext(context);
			mUnfriend.setInterface(dialog);
			mUnfriend.show(fm, "UNFRIEND");
			break;
		case DIALOG_BLOCK:
			// Local alert, so setOnActionClickListener with this id goes to the default branch and
			// reaches mCustom instead.
			AlertDialogFragment mBlock = AlertDialogFragment.newInstance(bundle);
			mBlock.setContext(context);
			mBlock.setInterface(dialog);
			mBlock.show(fm, "BLOCK NEW FRIEND");
			break;
		case DIALOG_ADD_FRIEND:
			// Stored in mProfile for setOnAddButtonClicked. The ADD_FRIEND tag is also used by
			// DIALOG_ADD_PROMOTE_FRIEND.
			mProfile = ProfileDialogFragment.newInstance(bundle);
			mProfile.setContext(context);
			mProfile.setInterface(dialog);
			mProfile.show(fm, "ADD_FRIEND");
			break;
		case DIALOG_NEW_FRIEND:
			// Held in a local, so setOnAddButtonClicked after this call reaches whatever mProfile
			// held before.
			ProfileDialogFragment mNewFriend = ProfileDialogFragment.newInstance(bundle);
			mNewFriend.setContext(context);
			mNewFriend.setInterface(dialog);
			mNewFriend.show(fm, "NEW_FRIEND");
			break;
		case DIALOG_PENDING_FRIEND:
			// Local as well; mProfile is unchanged.
			ProfileDialogFragment mPendingFriend = ProfileDialogFragment.newInstance(bundle);
			mPendingFriend.setContext(context);
			mPendingFriend.setInterface(dialog);
			mPendingFriend.show(fm, "PENDING_FRIEND");
			break;
		case DIALOG_DEL_PENDING_FRIEND:
			// Local alert. This id is not listed in setOnActionClickListener, so a listener passed
			// with it goes to mCustom.
			AlertDialogFragment mDelPendingFriend = AlertDialogFragment.newInstance(bundle);
			mDelPendingFriend.setContext(context);
			mDelPendingFriend.setInterface(dialog);
			mDelPendingFriend.show(fm, "DELETE_PENDING_FRIEND");
			break;
		case DIALOG_CLOSE_CREATE_GROUP:
			AlertDialogFragment mCloseCreateGroup = AlertDialogFragment.newInstance(bundle);
			mCloseCreateGroup.setContext(context);
			mCloseCreateGroup.setInterface(dialog);
			mCloseCreateGroup.show(fm, "CLOSE_CREATE_GROUP");
			break;
		case DIALOG_CHOOSER_CREATE_GROUP:
			// Local chooser; mChooser keeps its earlier value.
			ChooserDialogFragment mChooserCreateGroup = ChooserDialogFragment.newInstance(bundle);
			mChooserCreateGroup.setContext(context);
			mChooserCreateGroup.setInterface(dialog);
			mChooserCreateGroup.show(fm, "CHOOSE_PHOTO_CREATE_GROUP");
			break;
		
		case DIALOG_MULTIPLE_DELETE_SHARED:
			// Local alert, reachable only through the AlbusDialogInterface passed in.
			AlertDialogFragment mMultipleDelSharedPhotos = AlertDialogFragment.newInstance(bundle);
			mMultipleDelSharedPhotos.setContext(context);
			mMultipleDelSharedPhotos.setInterface(dialog);
			mMultipleDelSharedPhotos.show(fm, "MULTIPLE_DELETE_SHARED");
			break;
		case DIALOG_CHOOSER_FRIEND_LONGCLICK:
			// Stored in mChooser, replacing any chooser stored earlier.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "CHOOSER_ON_FRIEND_LONGCLICK");
			break;
		
		// CUSTOM
		case DIALOG_PHONENUMBER:
			// Storing here overwrites mCustom. A custom dialog shown earlier through any storing
			// case can then no longer be closed by dissmisDialog.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "SET_PHONE_NUMBER");
			break;
		case DIALOG_GENDER:
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "CHOOSE_GENDER");
			break;
		case DIALOG_DELETE_GROUP_CONV_ALERT:
			// Stored in mAlert, and its id is listed in setOnActionClickListener, so that call
			// reaches this alert.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DELETE_GROUP_CONV_ALERT");
			break;
		case DIALOG_BLOCK_ONE_NIC:
			// Stored in mCustom, so the default branch of setOnActionClickListener reaches it.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "BLOCK_A_NIC");
			break;
		
		case DIALOG_PROFILE_CUSTOM_TYPE1:
			// Stored in mCustom for the default listener branch.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "SET_CUSTOM_TYPE_SPINNER");
			break;
			
		case DIALOG_PROFILE_CUSTOM_TYPE2:
			// Local custom dialog. The default branch of setOnActionClickListener would reach an
			// earlier mCustom, not this one.
			CustomDialogFragment mCustomType2 = CustomDialogFragment.newInstance(bundle);
			mCustomType2.setContext(context);
			mCustomType2.setInterface(dialog);
			mCustomType2.show(fm, "SET_CUSTOM_TYPE_ADDSPINNER");
			break;
			
		case DIALOG_PROFILE_ADD_FIELD:
			// Local as well; mCustom keeps its previous value.
			CustomDialogFragment mAddField = CustomDialogFragment.newInstance(bundle);
			mAddField.setContext(context);
			mAddField.setInterface(dialog);
			mAddField.show(fm, "CHOOSE ADDING FIELD");
			break;
			
		case DIALOG_CHOOSER_SET_REGISTER:
			// Local chooser; mChooser is untouched.
			ChooserDialogFragment mSetPhotoProfileRegister = ChooserDialogFragment.newInstance(bundle);
			mSetPhotoProfileRegister.setContext(context);
			mSetPhotoProfileRegister.setInterface(dialog);
			mSetPhotoProfileRegister.show(fm, "CHOOSE_PHOTO_PROFILE_REGISTER");
			break;
		
		case DIALOG_CHOOSER_PROFILE_VIEW_PHOTO:
			// Local chooser whose tag matches the one used for DIALOG_CHOOSER_PROFILE_PHOTO.
			ChooserDialogFragment mChooserProfileGallery = ChooserDialogFragment.newInstance(bundle);
			mChooserProfileGallery.setContext(context);
			mChooserProfileGallery.setInterface(dialog);
			mChooserProfileGallery.show(fm, "CHOOSE_PROFILE_PHOTO");
			break;
			
		case DIALOG_BLACKLIST:
			// Local profile dialog; mProfile is unchanged.
			ProfileDialogFragment mBlacklist = ProfileDialogFragment.newInstance(bundle);
			mBlacklist.setContext(context);
			mBlacklist.setInterface(dialog);
			mBlacklist.show(fm, "BLACK LIST");
			break;
		case DIALOG_BLOCKNIC:
			// Local alert sharing the BLOCK FRIEND tag with DIALOG_BLOCKNIC_ON_PROFILE, which does
			// store into mAlert.
			AlertDialogFragment mBlockNic = AlertDialogFragment.newInstance(bundle);
			mBlockNic.setContext(context);
			mBlockNic.setInterface(dialog);
			mBlockNic.show(fm, "BLOCK FRIEND");
			break;
		case DIALOG_UNFRIEND_ON_FRIENDPROFILE:
			// Stored in mAlert, and this id is listed in setOnActionClickListener, so a yes/no
			// listener can be attached right after this call.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "UNFRIEND");
			break;
		case DIALOG_BLOCKNIC_ON_PROFILE:				
			// Stored in mAlert; same tag as DIALOG_BLOCKNIC.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "BLOCK FRIEND");
			break;
		case DIALOG_NEW_GROUP_INVITATION:
			// Local profile dialog; mProfile is unchanged.
			ProfileDialogFragment mNewGroupInvitation = ProfileDialogFragment.newInstance(bundle);
			mNewGroupInvitation.setContext(context);
			mNewGroupInvitation.setInterface(dialog);
			mNewGroupInvitation.show(fm, "NEW_GROUP_INVITATION");
			break;
		case DIALOG_GROUP_LEAVE_DROP:
			// Local alert; not reachable through mAlert.
			AlertDialogFragment mGroupLeaveDrop = AlertDialogFragment.newInstance(bundle);
			mGroupLeaveDrop.setContext(context);
			mGroupLeaveDrop.setInterface(dialog);
			mGroupLeaveDrop.show(fm, "GROUP_LEAVE_DROP");
			break;
		case DIALOG_CHOOSER_PROFILE_GROUP_PHOTO:
			// Local chooser; mChooser is unchanged.
			ChooserDialogFragment mSetPhotoProfileGroup = ChooserDialogFragment.newInstance(bundle);
			mSetPhotoProfileGroup.setContext(context);
			mSetPhotoProfileGroup.setInterface(dialog);
			mSetPhotoProfileGroup.show(fm, "CHOOSE_PROFILE_PHOTO_GROUP");
			break;
		case DIALOG_MENU_GROUP_MEMBER:
			// Stored in mCustom. The tag string is the constant's own name.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "DIALOG_MENU_GROUP_MEMBER");
			break;
		case DIALOG_SHARE_QRCODE:
			// Stored in mChooser for setOnShareButtonClicked. DIALOG_SHARE_FIZZLINK shows under
			// this same tag.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "DIALOG_SHARE_QRCODE");
			break;
		case DIALOG_CHOOSER_PROMOTE:
			// Local chooser, so mChooser still points at the last stored one.
			ChooserDialogFragment mChooserPromoteLongClick = ChooserDialogFragment.newInstance(bundle);
			mChooserPromoteLongClick.setContext(context);
			mChooserPromoteLongClick.setInterface(dialog);
			mChooserPromoteLongClick.show(fm, "CHOOSER_PROMOTE_LONGCLICK");
			break;
			
		// CHOOSER
		case DIALOG_ATTACHED_PHOTO_CHOOSER:
			// Stored in mChooser, so setOnAttachItemClicked can reach it.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "ATTACHED_PHOTO_CHOOSER");
			break;
			
		case DIALOG_ATTACHED_VIDEO_CHOOSER:
			// Stored in mChooser, replacing the photo chooser if one was stored before.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "ATTACHED_VIDEO_CHOOSER");
			break;
		case DIALOG_DELETE_CHAT:
			// Local alert; not in setOnActionClickListener's list.
			AlertDialogFragment mDeleteChat = AlertDialogFragment.newInstance(bundle);
			mDeleteChat.setContext(context);
			mDeleteChat.setInterface(dialog);
			mDeleteChat.show(fm, "DELETE_CHAT");
			break;
		case DIALOG_LONG_CLICK_ITEM_CHAT:
			// Stored in mChooser, the fragment setOnItemLongClickedListener reads.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "LONG_CLICK_ITEM_CHAT");
			break;
		case DIALOG_GROUP_DELETE_NOTIF:
			// Stored in mAlert and listed in setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "GROUP_DELETE_NOTIF");
			break;
		case DIALOG_REGISTER:
			// Stored in mAlert and listed in setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "VERIFY EMAIL REGISTER");
			break;
		case DIALOG_COMMENT_ITEM:
			// Stored in mChooser, replacing any earlier chooser.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "CHOOSER_ITEM_COMMENT_CLICKED");
			break;
		case DIALOG_FRIEND_CATEGORY:
			// The four category cases below all store in mCustom, so the default branch of
			// setOnActionClickListener reaches whichever ran last.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "FRIEND_CATEGORY");
			break;
		case DIALOG_NEW_CATEGORY:
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "ADD_NEW_CATEGORY");
			break;
		case DIALOG_ADD_TO_CATEGORY:
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "MOVE_TO_CATEGORY");
			break;
		case DIALOG_RENAME_CATEGORY:
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "RENAME_CATEGORY");
			break;
		case DIALOG_SHARE_FIZZLINK:
			// Reuses the DIALOG_SHARE_QRCODE tag and stores in mChooser, so
			// setOnShareButtonClicked works the same way for this dialog.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "DIALOG_SHARE_QRCODE");
			break;
		case DIALOG_CHOOSER_FILE_TYPE:
			// Stored in mChooser, which setChooserTypeFile reads.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "CHOOSER_FILE_TYPE");
			break;
		case DIALOG_DELETE_CATEGORY:
			// Stored in mAlert and listed in setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DELETE_CATEGORY");
			break;
		case DIALOG_REMOVE_FROM_CATEGORY:
			// Local alert, and this id is not listed in setOnActionClickListener, so a listener
			// passed with it goes to mCustom.
			AlertDialogFragment mRemoveFromCategory = AlertDialogFragment.newInstance(bundle);
			mRemoveFromCategory.setContext(context);
			mRemoveFromCategory.setInterface(dialog);
			mRemoveFromCategory.show(fm, "REMOVE_FROM_CATEGORY");
			break;
			
		case DIALOG_BROADCAST_CHOOSE_CATEGORY:
			// Stored in mCustom, so the default listener branch reaches it.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "BROADCAST_CHOOSE_CATEGORY");
			break;
		case DIALOG_CHOOSER_VIDEO_RESOLUTION:
			// Stored in mChooser, the target of setOnChooserVideoResolutionClicked.
			mChooser = ChooserDialogFragment.newInstance(bundle);
			mChooser.setContext(context);
			mChooser.setInterface(dialog);
			mChooser.show(fm, "CHOOSER_VIDEO_RESOLUTION");
			break;
		case DIALOG_UPLOAD_FIZZLINK:
			// Stored in mCustom, which setOnFizzlinkUploadListener reads, so that setter must run
			// after this case.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "UPLOAD_FIZZLINK");
			break;
			
		case DIALOG_UPLOAD_LARGE_WARN:
			// Stored in mCustom, replacing the upload dialog if one was stored.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "UPLOAD_LARGE_WARN");
			break;
			
		case DIALOG_LOADING:
			// Stored in mCustom. While it stays added, dissmisDialog closes it ahead of any alert.
			mCustom = CustomDialogFragment.newInstance(bundle);
			mCustom.setContext(context);
			mCustom.setInterface(dialog);
			mCustom.show(fm, "LOADING");
			break;
			
		case DIALOG_CANCEL_UPLOAD_FIZZLINK:
			// Stored in mAlert and listed in setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_CANCEL_UPLOAD_FIZZLINK");
			break;
			
		case DIALOG_DELETE_FIZZLINK:
			// Stored in mAlert and listed in setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_DELETE_FIZZLINK");
			break;
			
		case DIALOG_CONTRIBUTORS:
			// Stored in mAlert, but this id is not listed in setOnActionClickListener, so a
			// listener passed with it goes to mCustom.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_CONTRIBUTORS");
			break;
		
		case DIALOG_ADD_PROMOTE_FRIEND:
			// Stored in mProfile under the ADD_FRIEND tag also used by DIALOG_ADD_FRIEND.
			mProfile = ProfileDialogFragment.newInstance(bundle);
			mProfile.setContext(context);
			mProfile.setInterface(dialog);
			mProfile.show(fm, "ADD_FRIEND");
			break;

		case DIALOG_READD_FRIEND_FROM_WHOISLIKE:
			// Stored in mProfile, so setOnAddButtonClicked reaches it.
			mProfile = ProfileDialogFragment.newInstance(bundle);
			mProfile.setContext(context);
			mProfile.setInterface(dialog);
			mProfile.show(fm, "READD_FRIEND");
			break;
			
		case DIALOG_DEL_PENDING_FRIEND_FROM_WHOISLIKE:
			// Local alert; mAlert is unchanged.
			AlertDialogFragment mDelPendingFriends = AlertDialogFragment.newInstance(bundle);
			mDelPendingFriends.setContext(context);
			mDelPendingFriends.setInterface(dialog);
			mDelPendingFriends.show(fm, "DELETE_PENDING_FRIEND_FROM_WHOISLIKE");
			break;
			
		case DIALOG_ADD_FRIEND_ON_COMMENT:
			// Stored in mProfile.
			mProfile = ProfileDialogFragment.newInstance(bundle);
			mProfile.setContext(context);
			mProfile.setInterface(dialog);
			mProfile.show(fm, "ADD_FRIEND_ON_COMMENT");
			break;
			
		case DIALOG_LOGIN_ALERT:
			// Stored in mAlert and listed in setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "LOGIN_ALERT_DIALOG");
			break;
			
		case DIALOG_ADD_PROMOTE_FRIEND_ON_GROUP:
			// Stored in mProfile, replacing any earlier profile dialog.
			mProfile = ProfileDialogFragment.newInstance(bundle);
			mProfile.setContext(context);
			mProfile.setInterface(dialog);
			mProfile.show(fm, "ADD_PROMOTE_FRIEND_ON_GROUP");
			break;
		
		case DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD:
			// Stored in mAlert, but this id is not listed in setOnActionClickListener, so the
			// listener for it goes to mCustom.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD");
			break;
			
		case DIALOG_ADMIN_DELETE_MESSAGE:
			// Local alert, reachable only through its AlbusDialogInterface.
			AlertDialogFragment mAdminDeleteMessage = AlertDialogFragment.newInstance(bundle);
			mAdminDeleteMessage.setContext(context);
			mAdminDeleteMessage.setInterface(dialog);
			mAdminDeleteMessage.show(fm, "DIALOG_ADMIN_DELETE_MESSAGE");
			break;
			
		case DIALOG_LOGIN_FAILED_NO_USER:
			// The three login-failure cases store in mAlert and share one branch in
			// setOnActionClickListener.
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_LOGIN_FAILED_NO_USER");
			break;
			
		case DIALOG_LOGIN_FAILED_WRONG_PASS:
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_LOGIN_FAILED_WRONG_PASS");
			break;

		case DIALOG_LOGIN_FAILED:
			mAlert = AlertDialogFragment.newInstance(bundle);
			mAlert.setContext(context);
			mAlert.setInterface(dialog);
			mAlert.show(fm, "DIALOG_LOGIN_FAILED");
			break;
		}
		
	}
	
	/**
	 * Dismisses at most one dialog per call. mCustom wins while it is still added, so a custom
	 * dialog closed earlier gives way to an alert shown after it. Neither field is set back to
	 * null. Chooser and profile dialogs are never dismissed here.
	 */
	public static void dissmisDialog(){
		if(mCustom != null && mCustom.isAdded()){
			mCustom.dismiss();
		}else if (mAlert != null){
			mAlert.dismiss();
		}
	}
	
	/**
	 * Tests only whether mAlert is non-null, not whether it is added or visible. Nothing here sets
	 * it back to null, so after the first alert case that stores into it, this returns true from
	 * then on. Dialogs of other kinds, or alerts held only in locals, never change the result.
	 */
	public static boolean isDialogShow(){
		if(mAlert != null)
			return true;
		else
			return false;
	}
	
	// ALERT
	public interface OnActionClickListener{
		void onActionYesListener();
		void onActionNoListener();
	}
	
	/**
	 * The listener goes to mAlert for the ids listed and to mCustom for any other id. The
	 * matching showDialog must already have stored into that field. For example, DIALOG_UNFRIEND
	 * keeps its alert in a local, so passing it here falls to the default and reaches mCustom. If
	 * the chosen field is still null the call throws NullPointerException.
	 */
	public static void setOnActionClickListener(int dialog, OnActionClickListener onActionClickListener){
		switch(dialog){
		case DIALOG_UNFRIEND_ON_FRIENDPROFILE:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_BLOCKNIC_ON_PROFILE:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_DELETE_GROUP_CONV_ALERT:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_GROUP_DELETE_NOTIF:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_REGISTER:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_DELETE_CATEGORY:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_CANCEL_UPLOAD_FIZZLINK:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_DELETE_FIZZLINK:
			mAlert.setClickListener(onActionClickListener);
			break;
		case DIALOG_LOGIN_ALERT:
			mAlert.setClickListener(onActionClickListener);
			break;
		// The generic alert id and the three login-failure ids fall through the empty case labels
		// into one branch.
		case DIALOG_ALERT_FRAGMENT:
		case DIALOG_LOGIN_FAILED_NO_USER:
		case DIALOG_LOGIN_FAILED_WRONG_PASS:
		case DIALOG_LOGIN_FAILED:
			mAlert.setClickListener(onActionClickListener);
			break;
		default:
			mCustom.setClickListener(onActionClickListener);
			break;
		}
	}
	
	
	// CHOOSER QR and SHARE
	
	public interface OnShareButtonListener{
		void onShareToMyStatusClicked();
		void onShareToFriendClicked();
		void onShareToPoolClicked();
		
		/**
		 * Any implementation is also an OnShareButtonListener, so it must supply the three share
		 * callbacks as well as onSaveToGallery.
		 */
		public interface OnShareQRButtonListener extends OnShareButtonListener{
			void onSaveToGallery();
		}
	}
	
	// shareQR
	public static void setOnShareButtonClicked(OnShareButtonListener onQrShareButtonListener){
		mChooser.setShareClickListener(onQrShareButtonListener);
	}
	// shareQR
	public static void setOnShareButtonClicked(OnShareButtonListener.OnShareQRButtonListener onQrShareButtonListener){
		mChooser.setShareClickListener(onQrShareButtonListener);
	}
	
	/**
	 * Reaches mChooser, so it must follow the showDialog case that stored the file-type chooser.
	 */
	public static void setChooserTypeFile(OnChooserTypeFile onChooserTypeFile){
		mChooser.setChooserFileTypeListener(onChooserTypeFile);
	}

	/**
	 * One callback per file type offered by that chooser.
	 */
	public interface OnChooserTypeFile{
		void onImageType();
		void onFileType();
		void onVideoType();
		void onAudioType();
	}
	
	// Nav Drawer
	public interface OnUpdatesClickedListener{
		void onGoProfileClicked();
		void onGoChatClicked();
	}
	
	/**
	 * Forwards to mChooser. It throws NullPointerException if no chooser case has stored into it
	 * yet.
	 */
	public static void setOnUpdatesItemClicked(OnUpdatesClickedListener onItemListener){
		mChooser.setUpdateClickedListener(onItemListener);
	}
	
	// ProfileDialog FriendDetail
	public static void setOnAddButtonClicked(OnAddButtonListener onAddButtonListener){
		mProfile.setAddClickListener(onAddButtonListener);
	}
	
	/**
	 * Receives a nickname string when its add button fires.
	 */
	public interface OnAddButtonListener{
		void onAddButtonClicked(String mNickname);
	}
	
	// Attach chooser in chat
	public interface OnAttachItemListener{
		void onAttachVideoCamClicked();
		void onAttachVideoFileClicked();
	}
	
	/**
	 * Reaches the chooser most recently stored by the attach cases, or by any later case that
	 * stores into mChooser.
	 */
	public static void setOnAttachItemClicked(OnAttachItemListener onAttachItemListener){
		mChooser.setClickistener(onAttachItemListener);
	}
	
	// ChooserDialog Video Resolution
	public interface OnChooserVideoResolutionListener{
		void onVideoHighResolution();
		void onVideoLowResolution();
	}
	
	/**
	 * Forwards to mChooser; call it after DIALOG_CHOOSER_VIDEO_RESOLUTION so this chooser is the
	 * one stored.
	 */
	public static void setOnChooserVideoResolutionClicked(OnChooserVideoResolutionListener onChooserVideoResolution){
		mChooser.setVideoResolutionListener(onChooserVideoResolution);
	}
	
	// Long Click on Item Chat
	public interface OnItemLongClicked {
		void onCopyChat(String mMessage);
		void onDeleteChat(long mMessageId, String mMessageStatus);
	}

	/**
	 * Reads mChooser, so it targets the chooser from DIALOG_LONG_CLICK_ITEM_CHAT only if no other
	 * chooser was stored after it.
	 */
	public static void setOnItemLongClickedListener(OnItemLongClicked onItemLongClicked) {
		mChooser.setLongClickListener(onItemLongClicked);
	}
	
	// Fizzlink upload
	public interface OnFizzlinkUpload {
		void onUploadFizzlink(String mFizzlinkName);
	}

	/**
	 * Forwards to mCustom, so another custom dialog stored after DIALOG_UPLOAD_FIZZLINK would
	 * receive this listener instead.
	 */
	public static void setOnFizzlinkUploadListener(OnFizzlinkUpload onFizzlink) {
		mCustom.setOnFizzlink(onFizzlink);
	}
}
