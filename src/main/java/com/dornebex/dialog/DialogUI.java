/*
 * Builds the content and buttons of the app's small pop-up dialogs, choosing the texts and click
 * actions from a numeric dialog id. A dialog fragment calls onCreateDialog with its id, inflated
 * view, argument Bundle and Context. The method binds the common widgets, copies shared Bundle
 * keys into fields, then switches on the id so that each button casts the Context to the activity
 * expected for that dialog and calls into it. Some buttons open a second dialog through
 * AlbusDialog.showDialog or AlertDialogFragment with this same instance. That second dialog's
 * onCreateDialog replaces mDialog and the Bundle fields, while mDialogPending keeps the first
 * dialog so the second one's action can close both.
 */
package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.BroadcastActivity;
import com.dornebex.activity.CategoryActivity;
import com.dornebex.activity.ChatGroupConvActivity;
import com.dornebex.activity.CommentActivity;
import com.dornebex.activity.CreateGroupActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FriendsActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ProfileActivity;
import com.dornebex.activity.ProfileFriendActivity;
import com.dornebex.activity.ProfileGroupActivity;
import com.dornebex.activity.ProfilesImageViewerActivity;
import com.dornebex.activity.RegisterSettingProfileActivity;
import com.dornebex.activity.SettingsMenuActivity;
import com.dornebex.activity.SharedExpandActivity;
import com.dornebex.adapter.WhoIsLikeAdapter;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomImageView;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;

/**
 * One instance can serve a chain of dialogs. Listeners read fields such as mDialog, mName and
 * mFriendId when they are clicked, not when they are built, so they act on the values left by the
 * most recent onCreateDialog call on this instance.
 */
public class DialogUI implements AlbusDialogInterface{
	private static final String TAG = DialogUI.class.getSimpleName();
	private Button mBtnCancel = null;
	private Button mBtnAction = null;
	private Button mBtnConditional = null;
	/**
	 * The dialog most recently built by onCreateDialog. BtnCancelListener and most action buttons
	 * dismiss through this field.
	 */
	private DialogFragment mDialog = null;
	/**
	 * The first dialog of a two-step flow (pending friend, revoked friend, add friend, group
	 * invite). The confirmation dialog opened from it dismisses this one after its own action
	 * runs.
	 */
	private DialogFragment mDialogPending = null;
	private EditText mEtName = null;
	private TextView mTvTitle = null;
	private TextView mTvAlert = null;
	private TextView mTvName = null;
	private TextView mTvNotif = null;
	private TextView mTvChooser1= null;
	private TextView mTvChooser2 = null;
	private CustomImageView mDialogPic = null;
	private AlbusDialog.OnAddButtonListener mAddBtnListener = null;
	private Context mContext = null;
	private Intent mIntent = null;
	private String mName = null;
	private String mMsg = null;
	private String mFriendId = null;
	private String mUsername = null;
	private ImageView mIvImgDummy;
	/**
	 * These three start at -1, but onCreateDialog always overwrites them with Bundle.getInt, which
	 * gives 0 when a key is absent.
	 */
	private int mValue = -1;
	private int mType = -1;
	private int mPage = -1;
	private WhoIsLikeAdapter mWhoIsLikeAdapter;
	/**
	 * Visibility switches for the rows of the profile menu (case 23). Each row's click sets its
	 * own flag, so the next time this instance builds that menu, rows already opened are gone.
	 */
	private boolean mHidePhone = false;
	private boolean mHideWeb = false;
	private boolean mHideAddress = false;
	private boolean mHideEmail = false;
	private boolean mHideNote = false;
	/**
	 * Sequence number passed through to the accept, decline and block friend calls. It is 0 when
	 * the Bundle lacks it.
	 */
	private long mSequence = 0;
	/**
	 * String id read from the "id" key. The add-friend, revoked and delete-request cases use it in
	 * place of mFriendId.
	 */
	private String mId;
	// profil
	private ProfileDialogFragment mProfile;

	/**
	 * Hands out this same object as the callback for a follow-up AlertDialogFragment, so the
	 * follow-up shares this instance's fields, including mDialogPending.
	 */
	public AlbusDialogInterface getDialogInterface() {
		return this;
	}

	public void setAddClickListener(AlbusDialog.OnAddButtonListener action) {
		mAddBtnListener = action;
	}

	@Override
	public void onCancelDialog(int id, DialogInterface dialog, Context context) {

	}

	@Override
	public void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle) {
	}

	/**
	 * Called once per dialog as it is created. Every case relies on the common widgets and fields
	 * assigned before the switch, and each id assumes that the Context is the particular activity
	 * its listeners cast to.
	 */
	@Override
	public void onCreateDialog(final int id, final DialogFragment dialog, View view, Bundle bundle, final Context context) {
		// setLayoutDirection exists only from Jelly Bean MR1. KitKat and newer follow the locale's
		// direction, the MR1 to pre-KitKat range is forced left-to-right, and older releases skip
		// the call.
		if (Utils.hasKitKat()) 
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		// Storing the Context and dialog before the switch lets helpers such as oneOrMoreMsg,
		// setPhotoProfile and BtnCancelListener reach them without parameters.
		mContext = context;
		mDialog = dialog;
		Log.d(TAG, "Fragment " + mDialog);
		// Not every layout contains every id, so some of these can be null. Each case touches only
		// the widgets its own layout provides.
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvAlert = (TextView) view.findViewById(R.id.tv_notif);
		mTvName = (TextView) view.findViewById(R.id.tv_name);
		mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
		mBtnAction = (Button) view.findViewById(R.id.btn_action);
		mBtnConditional = (Button) view.findViewById(R.id.btn_conditional);
		mTvChooser1 = (TextView) view.findViewById(R.id.tv_chooser1);
		mTvChooser2 = (TextView) view.findViewById(R.id.tv_chooser2);
		mEtName = (EditText) view.findViewById(R.id.et_custom_name);
		mDialogPic=(CustomImageView)view.findViewById(R.id.civ_img);
		
		// A missing name becomes "" so that the later replaceAll, replace and setText calls on
		// mName get a non-null string.
		mName = bundle.getString("name");
		if(mName == null) mName = "";
		// Bundle.getLong and getInt return 0 for absent keys, so a dialog opened without
		// "sequence", "value", "type" or "page" sees 0, not the -1 field defaults.
		mSequence = bundle.getLong("sequence");
		mFriendId = bundle.getString("friendid");
		mValue = bundle.getInt("value");
		mType = bundle.getInt("type");
		mPage = bundle.getInt("page");
		// Read as a string. Where a caller stored "id" as an int (the unfriend and move-to flows),
		// this gives null and the int is read again inside the case.
		mId = bundle.getString("id");
		// mBtnCancel - cancel dialog
		// mBtnAction - start action according to requests

		switch (id) {
		// Confirms leaving the broadcast screen. The yes button calls backToHome on the
		// BroadcastActivity without dismissing the dialog here.
		case 0: // broadcast alert
			mTvAlert.setText(context.getResources().getString(R.string.broadcast_alert_notif));
			mBtnCancel.setText(context.getResources().getString(R.string.no_upercase));
			mBtnAction.setText(context.getResources().getString(R.string.yes_upercase));
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((BroadcastActivity) context).backToHome();
				}
			});
			break;

		// Title and message switch to plural when mValue, the number of selected chats, exceeds 1.
		// For mValue 3 the title becomes "Delete 3 " plus the plural Chats string and "?", and
		// "this chat" in the message becomes "these chats" if that phrase occurs.
		case 1: { // delete chat conversation
			String alertMsgString = context.getResources().getString(R.string.delete_chat_notif);
			String titleString = "Delete " + context.getString(R.string.Chat) + "?";
			if (mValue > 1) {
				titleString = "Delete " + mValue + " " + context.getString(R.string.Chats) + "?";
				alertMsgString = alertMsgString.replace("this chat", "these chats");
			}

			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(titleString);
			mTvAlert.setText(alertMsgString);
			BtnCancelListener();
			// deleteChats runs before the dismiss, so the activity acts while the dialog is still
			// showing.
			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AlbusMainActivity) context).deleteChats();
					mDialog.dismiss();
				}
			});
			break;
		}

		// mType selects the wording and button: 0 deletes, 1 leaves, and any other value clears
		// group chat. The count placeholder is filled only for English locales with more than one
		// group.
		case 2: { // multiple delete group
			Log.d(TAG, "DIALOG_MULTIPLE_DELETE_GROUP mType:"+mType);
			mTvTitle.setVisibility(View.VISIBLE);
			String titleString;
			String alertMsgString;
			String btnActionString = "";

			if (mType == 0) {
				titleString = context.getResources().getString(R.string.delete_pool_alert);
				alertMsgString = context.getResources().getString(R.string.delete_pool_notif);
				// Example: with mValue 4 in English, "[count]" becomes " 4" and "'s?" is appended.
				// With mValue 1 or another locale, "[count]" is removed and only "?" is appended.
				if (mValue > 1 && AlbusUtils.isLocale("en")) {
					titleString = titleString.replace("[count]", " " + mValue);
					titleString = titleString + "'s?";
					alertMsgString = alertMsgString.replace("this group", "these groups");
				} else {
					titleString = titleString.replace("[count]", "");
					titleString += "?";
				}
				btnActionString = context.getResources().getString(R.string.btn_delete);
			} else if (mType == 1) {
				titleString = context.getResources().getString(R.string.leave_pool_alert);
				alertMsgString = context.getResources().getString(R.string.leave_pool_notif);
				if (mValue > 1 && AlbusUtils.isLocale("en")) {
					titleString = titleString.replace("[count]", " " + mValue);
					titleString = titleString + "'s?";
					alertMsgString = alertMsgString.replace("this group", "these groups");
				} else {
					titleString = titleString.replace("[count]", "");
					titleString += "?";
				}
				btnActionString = context.getResources().getString(R.string.leave_upercase);
			} else {
				titleString = context.getResources().getString(R.string.delete_group_chat);
				alertMsgString = context.getResources().getString(R.string.delete_group_chat_notif);
				if (mValue > 1 && AlbusUtils.isLocale("en")) {
					titleString = titleString.replace("[count]", " " + mValue);
					titleString = titleString + "'s?";
					alertMsgString = alertMsgString.replace("this group", "these groups");
				} else {
					titleString = titleString.replace("[count]", "");
					titleString += "?";
				}
				btnActionString = context.getResources().getString(R.string.btn_clear);
			}
			mTvAlert.setText(alertMsgString);
			mTvTitle.setText(titleString);
			BtnCancelListener();
			mBtnAction.setText(btnActionString);
			// The activity receives mType so it knows which of the three actions was confirmed.
			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((AlbusMainActivity) context).deleteGroups(mType);
					mDialog.dismiss();
				}
			});
			break;
		}

		// Photo source picker. The dialog is dismissed before the call, and any Context that is
		// not a ProfileActivity is treated as a ProfilesImageViewerActivity.
		case 3: // photo chooser
			mTvChooser1.setText(context.getResources().getString(R.string.by_file));
			mTvChooser2.setText(context.getResources().getString(R.string.by_photo));
			mTvChooser1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if(context instanceof ProfileActivity){
						((ProfileActivity) context).choosePhotoByFile();
					}else{
						((ProfilesImageViewerActivity) context).choosePhotoByFile();
					}
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if(context instanceof ProfileActivity){
						((ProfileActivity) context).capturePhotoCam();
					}else{
						((ProfilesImageViewerActivity) context).capturePhotoCam();
					}					
				}
			});
			// The chooser layout's name line is unused here and hidden.
			mTvName.setVisibility(View.GONE);
			break;

		// Message count confirmation. oneOrMoreMsg must run first because it fills mMsg. For
		// mValue 2 the text is the delete string, " 2", then " " plus the plural Messages string
		// and "?".
		case 4: // delete messages

			oneOrMoreMsg();
			mTvAlert.setText(context.getString(R.string.delete) + " " + mValue + mMsg);
			BtnCancelListener();
			// The action only dismisses and ends the activity's action mode. Nothing else runs in
			// this listener.
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ChatGroupConvActivity) context).finishActionMode();
				}
			});
			break;

		// Same count text as case 4, with the delete-group notice on a second line.
		case 5: // clear messages

			oneOrMoreMsg();
			mTvAlert.setText(context.getString(R.string.clear) + " " + mValue + mMsg + "\n"
					+ context.getResources().getString(R.string.delete_group_notif));
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ChatGroupConvActivity) context).finishActionMode();
				}
			});
			break;
		// Single-conversation version of the group clear dialog. The "[count]" placeholder is
		// always removed, so the title never shows a number.
		case 19: { // delete group chat conversation
			String titleStr = "";
			String alertStr = context.getResources().getString(R.string.delete_group_chat_notif);
			String actionStr = context.getResources().getString(R.string.btn_clear);

			titleStr = context.getResources().getString(R.string.delete_group_chat);
			titleStr = titleStr.replace("[count]", "");
			titleStr += "?";
			mTvAlert.setText(alertStr);
			mTvTitle.setText(titleStr);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnCancel.setText(context.getResources().getString(R.string.btn_cancel));
			mBtnAction.setText(actionStr);
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ChatGroupConvActivity) context).clearGroupChats();
				}
			});
			break;
		}
		// Profile field menu. One intent to CustomActionBarPageActivity is created per dialog
		// build, and each row adds its own "page" extra before starting it through the Context
		// cast to ProfileActivity.
		case 23: { // chat page profile menu
			mIntent = new Intent(context, CustomActionBarPageActivity.class);
			LinearLayout mlPhone = (LinearLayout) view.findViewById(R.id.ll_phone);
			LinearLayout mlEmail = (LinearLayout) view.findViewById(R.id.ll_mail);
			LinearLayout mlAddress = (LinearLayout) view.findViewById(R.id.ll_address);
			LinearLayout mlWeb = (LinearLayout) view.findViewById(R.id.ll_web);
			LinearLayout mlNotes = (LinearLayout) view.findViewById(R.id.ll_note);

			// Rows already opened by this instance stay hidden, because each click below sets its
			// flag and the flags are never reset in this code.
			if (mHidePhone)
				mlPhone.setVisibility(View.GONE);
			else
				mlPhone.setVisibility(View.VISIBLE);

			if (mHideWeb)
				mlWeb.setVisibility(View.GONE);
			else
				mlWeb.setVisibility(View.VISIBLE);

			if (mHideAddress)
				mlAddress.setVisibility(View.GONE);
			else
				mlAddress.setVisibility(View.VISIBLE);

			if (mHideNote)
				mlNotes.setVisibility(View.GONE);
			else
				mlNotes.setVisibility(View.VISIBLE);

			if (mHideEmail)
				mlEmail.setVisibility(View.GONE);
			else
				mlEmail.setVisibility(View.VISIBLE);

			// The same mIntent object is reused, so the "page" extra written by the clicked row
			// overwrites the value from any earlier row.
			mlPhone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHidePhone = true;
					mIntent.putExtra("page", 22);
					((ProfileActivity) mContext).startActivity(mIntent);
				}
			});

			mlEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHideEmail = true;
					mIntent.putExtra("page", 23);
					((ProfileActivity) mContext).startActivity(mIntent);
				}
			});

			mlAddress.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHideAddress = true;
					mIntent.putExtra("page", 26);
					((ProfileActivity) mContext).startActivity(mIntent);
				}
			});

			mlWeb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHideWeb = true;
					mIntent.putExtra("page", 27);
					((ProfileActivity) mContext).startActivity(mIntent);
				}
			});

			mlNotes.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mHideNote = true;
					mIntent.putExtra("page", 28);
					((ProfileActivity) mContext).startActivity(mIntent);
				}
			});

			break;
		}

		// Photo picker for RegisterSettingProfileActivity. It matches case 3, minus the instanceof
		// check.
		case 24: // setting profile chooser
			mTvChooser1.setText(context.getResources().getString(R.string.by_file));
			mTvChooser2.setText(context.getResources().getString(R.string.by_photo));
			mTvChooser1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((RegisterSettingProfileActivity) context).choosePhotoByFile();
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((RegisterSettingProfileActivity) context).capturePhotoCam();
				}
			});

			mTvName.setVisibility(View.GONE);
			break;
		// Photo picker that always casts to ProfilesImageViewerActivity.
		case 25: // friend detail profile chooser
			mTvChooser1.setText(context.getResources().getString(R.string.by_file));
			mTvChooser2.setText(context.getResources().getString(R.string.by_photo));
			mTvChooser1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ProfilesImageViewerActivity) context).choosePhotoByFile();
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ProfilesImageViewerActivity) context).capturePhotoCam();
				}
			});

			mTvName.setVisibility(View.GONE);
			break;
		// Unfriend confirmation opened from the category chooser (case 16), which stores its page
		// id as an int under "id".
		case 7: { // unfriend alert
			Log.d(TAG, "unfriend view");
			// An id of 9 sends the unfriend call to FriendsActivity. Any other value, including 0
			// when the key is absent, sends it to CategoryActivity.
			int idPage = bundle.getInt("id");
			String setText = mContext.getResources().getString(R.string.unfried_msg_notif);
			String titleText = mContext.getResources().getString(R.string.unfried_title);
			// Puts the friend's name into the title template. SmiledText then renders it into the
			// title view.
			titleText = titleText.replaceAll("\\[friend_name\\]", mName);

			Log.d(TAG, setText);
			mTvAlert.setText(setText);
			mTvTitle.setText(SmiledText.getSmiledText(mContext, titleText, mTvTitle));
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnAction.setText(context.getString(R.string.unfriend));
			mBtnAction.setAllCaps(true);
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (idPage == 9)
						((FriendsActivity) context).unfriend(mFriendId, mName);
					else
						((CategoryActivity) context).unfriend(mFriendId, mName);

				}
			});
			break;
		}
		// Block confirmation opened from the pending friend dialog (case 10). It receives the same
		// name, friend id, sequence and list position.
		case 8: { // block friend alert
			Log.d(TAG, "block new friend view");
			String setText = mContext.getResources().getString(R.string.block_friend_msg_notif);
			String titleText = mContext.getResources().getString(R.string.block_friend_title);
			titleText = titleText.replaceAll("\\[friend_name\\]", mName);

			Log.d(TAG, setText);
			// The list position of the pending entry is passed on so MenuActivity can update that
			// row.
			final int pos = bundle.getInt("position");
			mTvAlert.setText(setText);
			mTvTitle.setText(titleText);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnAction.setText(context.getResources().getString(R.string.block));
			mBtnAction.setAllCaps(true);
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both dialogs close: this confirmation through mDialog, and the pending
					// friend dialog through mDialogPending, which case 10 set before opening this
					// one.
					mDialog.dismiss();
					((MenuActivity) context).blockPendingfriend(mFriendId, mName,mSequence,pos);
					mDialogPending.dismiss();
				}
			});
			break;
		}
		// Add-friend card opened from MenuActivity. It shows the photo, name and @username, an add
		// button and a block button. The negative button is hidden.
		case 9: { // chat page add friend
			mDialogPending = dialog;
			Log.d(TAG, "berapa kali");
			final Button btnCanceladd = (Button) view.findViewById(R.id.btn_negative);
			final Button btnBlock = (Button) view.findViewById(R.id.btn_conditional);
			final Button btnAddFriend = (Button) view.findViewById(R.id.btn_positive);
			btnCanceladd.setVisibility(View.GONE);
			mId=bundle.getString("id");
			mUsername = bundle.getString("username");
			ImageView img_dummy=(ImageView)view.findViewById(R.id.iv_img_dummy);
			// If no cached photo is found, the dummy image keeps its layout visibility, so the
			// placeholder stays in view.
			Bitmap bitmap=CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
			if(bitmap!=null){
				mDialogPic.setImageBitmap(bitmap);
				img_dummy.setVisibility(View.GONE);
				Log.d(TAG, "~~~ Ada gambarnya ~~~");
			}
			btnAddFriend.setText(mContext.getResources().getString(R.string.btn_add));
			btnCanceladd.setText(mContext.getResources().getString(R.string.btn_cancel));
			btnBlock.setText(mContext.getResources().getString(R.string.block));

			mTvName.setText(SmiledText.getSmiledText(mContext, mName, mTvName));
			setUsernameIfAvailable(mUsername);

			// Adds the friend by the string id from "id", not by mFriendId.
			btnAddFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((MenuActivity) mContext).addFriend(mId);
					mDialog.dismiss();
				}
			});

			// Block opens an AlertDialogFragment whose Bundle has "dialog" 60, the id of the block
			// case below. Sequence and position are fixed at 0. Because this instance is passed as
			// the interface, case 60 can dismiss this card through mDialogPending.
			btnBlock.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 60);
					bundle.putString("name", mName);
					bundle.putString("friendid", mId);
					bundle.putLong("sequence", 0);
					bundle.putInt("position", 0);

					AlertDialogFragment mAlert = AlertDialogFragment.newInstance(bundle);
					mAlert.setContext(mContext);
					mAlert.setInterface(getDialogInterface());
					mAlert.show(((MenuActivity) mContext).getSupportFragmentManager(), "BLOCK FRIEND");
				}
			});
			break;
		}
		// Incoming friend request with accept, decline and block buttons. The position read here
		// is captured by all three listeners.
		case 10: { // pending friend response
			final int position = bundle.getInt("position");
			
			// Kept so the follow-up block confirmation (case 8) can close this dialog after
			// blocking.
			mDialogPending = dialog;
			mUsername = bundle.getString("username");

			final Button btnAccept = (Button) view.findViewById(R.id.btn_positive);
			final Button btnDecline = (Button) view.findViewById(R.id.btn_negative);
			final Button btnBlockfriend = (Button) view.findViewById(R.id.btn_conditional);
			mIvImgDummy = (ImageView) view.findViewById(R.id.iv_img_dummy);

			mTvName.setText(SmiledText.getSmiledText(mContext, mName, mTvName));
			setUsernameIfAvailable(mUsername);
			btnAccept.setText(context.getString(R.string.btn_accept));
			btnDecline.setText(context.getString(R.string.btn_decline));
			btnBlockfriend.setText(context.getString(R.string.btn_block));

			// mIvImgDummy must be bound before this call, because setPhotoProfile toggles it.
			setPhotoProfile();

			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Accept and decline close this dialog before calling MenuActivity.
					mDialogPending.dismiss();
					((MenuActivity) context).acceptFriend(mFriendId, mName,mSequence,position);
				}
			});
			btnDecline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPending.dismiss();
					((MenuActivity) context).declineFriend(mFriendId, mName,mSequence,position);
				}
			});

			btnBlockfriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 8);
					bundle.putString("name", mName);
					bundle.putString("friendid", mFriendId);
					bundle.putLong("sequence", mSequence);
					bundle.putInt("position", position);

					// Opens case 8 through AlbusDialog with this instance. That call's
					// onCreateDialog replaces mDialog, mName and the other fields with the values
					// in this new Bundle.
					AlbusDialog.showDialog(8, DialogUI.this, context, bundle, ((MenuActivity) context).getSupportFragmentManager());
				}
			});
			
			break;
		}
		// Unblock prompt. The friend name is put into an HTML message, and the unblock button
		// calls SettingsMenuActivity.
		case 26: { // friend detail remove block
			// unblock friend
			String setTxt = mContext.getResources().getString(R.string.remove_block_msg);
			setTxt = setTxt.replace("[friend_name]", mName);
			mTvAlert.setText(Html.fromHtml(setTxt));

			Button mButtonBlockFriend = (Button) view.findViewById(R.id.btn_conditional);
			Button mButtonUnBlockFriend = (Button) view.findViewById(R.id.btn_positive);
			Button mButtonCancel = (Button) view.findViewById(R.id.btn_negative);

			mIvImgDummy = (ImageView) view.findViewById(R.id.iv_img_dummy);
			// INVISIBLE keeps the block button's space in the row, so the other two buttons keep
			// their positions.
			mButtonBlockFriend.setVisibility(View.INVISIBLE);
			mButtonUnBlockFriend.setText(context.getResources().getString(R.string.btn_unblock));
			mButtonCancel.setText(context.getResources().getString(R.string.btn_cancel));
			mTvName.setText(mName);
			setPhotoProfile();

			mButtonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			mButtonUnBlockFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((SettingsMenuActivity) context).Unblock(mFriendId);
				}
			});
			break;
		}
		// Block confirmation opened from the category chooser's block option (case 16). It calls
		// FriendsActivity directly.
		case 27: { // friend detail block alert
			// block friend
			Log.d(TAG, "block friend viewA");
			String setText = mContext.getResources().getString(R.string.block_friend_msg_notif);
			String titleText = mContext.getResources().getString(R.string.block_friend_title);
			titleText = titleText.replaceAll("\\[friend_name\\]", mName);

			mTvAlert.setText(setText);
			mTvTitle.setText(titleText);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnAction.setText(context.getResources().getString(R.string.block));
			mBtnAction.setAllCaps(true);
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((FriendsActivity) context).blockfriend(mFriendId, mName);
				}
			});
			break;
		}
		// Revoked-friend card with re-add and delete buttons. The block button is hidden, and the
		// dialog is kept in mDialogPending for the delete confirmation.
		case 11: { // revoked friend
			// revoke friend
			mDialogPending = dialog;
			mUsername = bundle.getString("username");

			Button btnReAddfriend = (Button) view.findViewById(R.id.btn_positive);
			Button btnDeletefriend = (Button) view.findViewById(R.id.btn_negative);
			Button btnBlockfriend1 = (Button) view.findViewById(R.id.btn_conditional);

			mIvImgDummy = (ImageView) view.findViewById(R.id.iv_img_dummy);

			btnDeletefriend.setText(context.getString(R.string.btn_delete));
			btnReAddfriend.setText(context.getString(R.string.btn_readd));
			mTvName.setText(SmiledText.getSmiledText(mContext, mName, mTvName));
			setUsernameIfAvailable(mUsername);

			// The re-add button gets its own background and text colour.
			btnReAddfriend.setBackgroundResource(R.drawable.button_onclick);
			btnReAddfriend.setTextColor(context.getResources().getColor(R.color.transparent54));
			btnBlockfriend1.setVisibility(View.GONE);
			setPhotoProfile();

			// Delete opens case 12 with this instance. Case 12 removes the request, then closes
			// this card through mDialogPending.
			btnDeletefriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 12);
					bundle.putString("friendid", mFriendId);
					AlbusDialog.showDialog(12, DialogUI.this, context, bundle, ((CustomActionBarPageActivity) context).getSupportFragmentManager());
				}
			});

			btnReAddfriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPending.dismiss();
					((CustomActionBarPageActivity) context).actionReadd(mFriendId);
				}
			});

			break;
		}

		// Confirmation for deleting a revoked friend's request. The order is: close itself, tell
		// CustomActionBarPageActivity, then close the revoked-friend card from case 11.
		case 12: // delete pending request

			mTvAlert.setText(context.getResources().getString(R.string.del_request));

			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((CustomActionBarPageActivity) context).deletePendingReq(mFriendId);
					mDialogPending.dismiss();
				}
			});

			break;

		// Confirms leaving group creation. Yes finishes CreateGroupActivity.
		case 13: // create group alert
			mTvAlert.setText(context.getResources().getString(R.string.create_group_alert_notif));
			mBtnCancel.setText(context.getResources().getString(R.string.no_upercase));
			mBtnAction.setText(context.getResources().getString(R.string.yes_upercase));

			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((CreateGroupActivity) context).finish();
				}
			});
			break;
		// Photo picker for the new group's picture in CreateGroupActivity.
		case 14: // create group profile chooser
			mTvChooser1.setText(context.getResources().getString(R.string.by_file));
			mTvChooser2.setText(context.getResources().getString(R.string.by_photo));
			mTvChooser1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((CreateGroupActivity) context).choosePhotoByFile();
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((CreateGroupActivity) context).capturePhotoCam();
				}
			});

			mTvName.setVisibility(View.GONE);
			break;

		// Confirms removing shared items. closeAM on SharedExpandActivity runs before the dismiss.
		case 15: // shared with alert
			mTvAlert.setText(context.getResources().getString(R.string.delete_shared));

			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SharedExpandActivity) context).closeAM();
					mDialog.dismiss();
				}
			});
			break;

		// Friend options menu. The page id is 9 on the friends list and something else on a
		// category page. The category id and friend id are read once into locals for the remove
		// option.
		case 16: { // category chooser
			int idPage = bundle.getInt("id");
			int idCategory = bundle.getInt("category_id");
			String idFriend = bundle.getString("friendid");

			mTvChooser1.setText(context.getString(R.string.unfriend));
			mTvChooser2.setText(context.getString(R.string.block));
			TextView tv_category_movetocat = (TextView) view.findViewById(R.id.tv_chooser3);
			TextView tv_category_remove = (TextView) view.findViewById(R.id.tv_chooser4);

			tv_category_movetocat.setVisibility(View.VISIBLE);
			tv_category_movetocat.setText(context.getString(R.string.addTo));
			tv_category_remove.setText(context.getString(R.string.removeFrom));

			// On the friends list there is nothing to remove from, so remove is hidden. On a
			// category page, block is hidden instead. This is why the block listener below can
			// always cast to FriendsActivity.
			if (idPage == 9)
				tv_category_remove.setVisibility(View.GONE);
			else {
				tv_category_remove.setVisibility(View.VISIBLE);
				mTvChooser2.setVisibility(View.GONE);
			}

			mTvName.setText(mName);
			// Unfriend closes this menu and opens case 7, passing the page id as an int so case 7
			// picks the same activity.
			mTvChooser1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "select unfriend");

					mDialog.dismiss();

					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 7);
					bundle.putString("name", mName);
					bundle.putString("friendid", mFriendId);
					bundle.putInt("id", idPage);

					if (idPage == 9)
						AlbusDialog.showDialog(7, DialogUI.this, context, bundle, ((FriendsActivity) context).getSupportFragmentManager());
					else
						AlbusDialog.showDialog(7, DialogUI.this, context, bundle, ((CategoryActivity) context).getSupportFragmentManager());
				}
			});
			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "select block");
					mDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 27);
					bundle.putString("name", mName);
					bundle.putString("friendid", mFriendId);
					AlbusDialog.showDialog(27, DialogUI.this, context, bundle, ((FriendsActivity) context).getSupportFragmentManager());
				}

			});
			// Move-to closes the menu and opens case 45 with the friend id and page id.
			tv_category_movetocat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG, "select move to category");

					mDialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 45);
					bundle.putString("friendid", mFriendId);
					bundle.putInt("id", idPage);

					if (idPage == 9)
						AlbusDialog.showDialog(45, DialogUI.this, context, bundle, ((FriendsActivity) context).getSupportFragmentManager());
					else
						AlbusDialog.showDialog(45, DialogUI.this, context, bundle, ((CategoryActivity) context).getSupportFragmentManager());
				}
			});

			// Uses the captured dialog parameter and the category and friend ids read when the
			// menu was built, not the fields.
			tv_category_remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 50);
					bundle.putInt("category_id", idCategory);
					bundle.putString("friendid", idFriend);
					bundle.putString("name", mName);
					AlbusDialog.showDialog(50, DialogUI.this, context, bundle, ((CategoryActivity) context).getSupportFragmentManager());
				}
			});

			break;
		}
		// Category picker. The activity for the page id fills the list view through
		// setAdapterDialog, and the action button adds the friend to the chosen category.
		case 45: { // category move to

			int idPage = bundle.getInt("id");
			ListView lv = (ListView) view.findViewById(R.id.listview);
			LinearLayout llbtn = (LinearLayout) view.findViewById(R.id.ll_bottom_btn);
			llbtn.setVisibility(View.VISIBLE);

			if (idPage == 9)
				((FriendsActivity) context).setAdapterDialog(idPage, mFriendId, lv, context, dialog);
			else
				((CategoryActivity) context).setAdapterDialog(idPage, mFriendId, lv, context, dialog);

			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (idPage == 9){
						((FriendsActivity) context).addToCategory(mFriendId);
					}
					else{
						((CategoryActivity) context).addToCategory(mFriendId);
					}
				}
			});

			BtnCancelListener();
			break;
		}

		// Remove-from-category confirmation. The friend id is captured at build time, so later
		// field changes don't affect which friend is removed.
		case 50: { // category remove friend from
			String friendid = bundle.getString("friendid");
			String cancel = context.getString(R.string.no_upercase);
			String yes = context.getString(R.string.yes_upercase);

			mTvAlert.setText(context.getString(R.string.delete) + " " + mName + " " + context.getString(R.string.from_category) + "?");
			mBtnCancel.setText(cancel);
			mBtnAction.setText(yes);

			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					((CategoryActivity) context).removeFrom(friendid);
				}
			});
			break;
		}

		// Photo picker for a group's picture on ProfileGroupActivity.
		case 32: // group subject chooser
			mTvChooser1.setText(context.getResources().getString(R.string.by_file));
			mTvChooser2.setText(context.getResources().getString(R.string.by_photo));
			mTvChooser1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ProfileGroupActivity) context).choosePhotoByFile();
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((ProfileGroupActivity) context).capturePhotoCam();
				}
			});

			mTvName.setVisibility(View.GONE);
			break;

		// Drop or leave a group. mType 0 drops and any other value leaves. mPage 2 targets
		// ChatGroupConvActivity, mPage 5 targets ProfileGroupActivity, and any other page does
		// nothing on click.
		case 31: { // exit or delete group
			String alertMsgString;
			String titleString;
			if (mType == 0) {
				alertMsgString = context.getResources().getString(R.string.delete_pool_notif);
				titleString = context.getResources().getString(R.string.delete_pool_alert);
				titleString = titleString.replace("[count]", "");
				titleString += "?";
				mBtnAction.setText(context.getResources().getString(R.string.btn_delete));
			} else {
				alertMsgString = context.getResources().getString(R.string.leave_pool_notif);
				titleString = context.getResources().getString(R.string.leave_pool_alert);
				titleString = titleString.replace("[count]", "");
				titleString += "?";
				mBtnAction.setText(context.getResources().getString(R.string.leave_upercase));
			}
			mTvAlert.setText(alertMsgString);
			mTvTitle.setText(titleString);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnCancel.setText(context.getResources().getString(R.string.btn_cancel));
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mType == 0)
						if (mPage == 2)
							((ChatGroupConvActivity) context).dropGroup();
						else if (mPage == 5)
							((ProfileGroupActivity) context).dropGroup();
						else
							;
					else {
						if (mPage == 2)
							((ChatGroupConvActivity) context).leaveGroup();
						else if (mPage == 5)
							((ProfileGroupActivity) context).leaveGroup();
						else
							;
					}
				}
			});
			break;
		}

		// Group invitation with join and reject buttons. The conditional button is hidden, and the
		// dialog is kept in mDialogPending so both buttons close it before calling MenuActivity.
		case 30: { // pending group response

			final Button btnJoin = (Button) view.findViewById(R.id.btn_positive);
			final Button btnReject = (Button) view.findViewById(R.id.btn_negative);
			final Button btnCancel = (Button) view.findViewById(R.id.btn_conditional);

			mIvImgDummy = (ImageView) view.findViewById(R.id.iv_img_dummy);

			mDialogPending = dialog;

			btnJoin.setText(context.getString(R.string.btn_join));
			btnReject.setText(context.getString(R.string.btn_reject));
			btnCancel.setVisibility(View.GONE);

			// If "user" is missing or empty, the generic invitation text is shown. Otherwise the
			// "from" text is followed by a space and that user's name.
			final int position2 = bundle.getInt("position");
			String user = bundle.getString("user");
			String strInvitation = "";
			if (user == null || user.isEmpty())
				strInvitation = context.getString(R.string.incoming_group);
			else
				strInvitation = context.getString(R.string.incoming_group_from) + " " + user;
			mTvName.setText(mName);
			mTvAlert.setText(SmiledText.getSmiledText(mContext, strInvitation, mTvAlert));
			setPhotoProfile();
			// Join passes a Group carrying both id and name. Reject builds a new Group from the id
			// only.
			final Group group = new Group(mFriendId);
			group.setName(mName);

			btnJoin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPending.dismiss();
					((MenuActivity) context).acceptGroup(group, position2);
				}
			});

			btnReject.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPending.dismiss();
					((MenuActivity) context).rejectGroup(new Group(mFriendId), position2);
				}
			});
			break;
		}
		// Contact choice from a chat or comment list. A page value of 31 routes both options to
		// CommentActivity, and any other value routes them to ChatGroupConvActivity.
		case 35: { // choose contact
			mTvChooser1.setText(context.getResources().getString(R.string.go_to_chat));
			mTvChooser2.setText(context.getResources().getString(R.string.go_to_profile));

			mTvName.setText(mName);
			Log.d(TAG, "Dialog Choose Promote:" + mPage);
			final User user2 = new User();
			user2.setId(mFriendId);
			user2.setName(mName);
			mTvChooser1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (mPage == 31)
						((CommentActivity) context).gotoUserChat(user2);
					else
						((ChatGroupConvActivity) context).gotoUserChat(user2);
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (mPage == 31)
						((CommentActivity) context).commentEnterProfileHandle(user2);
					else
						((ChatGroupConvActivity) context).gotoUserProfile(user2);
				}
			});

			break;
		}

		// Attachment source picker. Here the first option is the camera and the second is the
		// file, the reverse of the profile pickers above.
		case 36: // choose photo
			mTvChooser1.setText(context.getResources().getString(R.string.by_photo));
			mTvChooser2.setText(context.getResources().getString(R.string.by_file));
			Log.d(TAG, "Dialog Photo Chooser:" + mPage);
			mTvChooser1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// On page 31, ProfileActivity gets the call when it is the Context, and any
					// other Context is treated as ProfileFriendActivity.
					if (mPage == 31){
						if(context instanceof ProfileActivity){
							((ProfileActivity) context).selectAttachedPhotoByCamera();
						}else{
							((ProfileFriendActivity) context).selectAttachedPhotoByCamera();
						}
					}
					else
						((ChatGroupConvActivity) context).selectAttachedPhotoByCamera();
				}
			});

			mTvChooser2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					if (mPage == 31){
						if (context instanceof ProfileActivity) {
							((ProfileActivity) context).selectAttachedPhotoByFile();
						} else {
							((ProfileFriendActivity) context).selectAttachedPhotoByFile();
						}
					}
					else
						((ChatGroupConvActivity) context).selectAttachedPhotoByFile();
				}
			});

			mTvName.setVisibility(View.GONE);
			break;
		// Single-chat delete prompt. Unlike case 1, the title never shows a count, and the action
		// calls clearUserChat on the conversation screen.
		case 38: { // delete chat conversation content

			String alertMsgString = context.getResources().getString(R.string.delete_chat_notif);
			String titleString = "Delete " + context.getString(R.string.Chat) + "?";

			mTvAlert.setText(alertMsgString);
			mTvTitle.setText(titleString);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnCancel.setText(context.getResources().getString(R.string.btn_cancel));
			mBtnAction.setText(context.getResources().getString(R.string.btn_delete));
			BtnCancelListener();

			mBtnAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ChatGroupConvActivity) context).clearUserChat();
				}
			});
			break;
		}
		// Block confirmation opened by the add-friend card of case 9. It shows a toast, closes
		// itself, asks MenuActivity to block with position 0, then closes the card kept in
		// mDialogPending.
		case 60: { // block friend
			Log.d(TAG, "block friend viewA");
			String setText = mContext.getResources().getString(R.string.block_friend_msg_notif);
			String titleText = mContext.getResources().getString(R.string.block_friend_title);
			titleText = titleText.replaceAll("\\[friend_name\\]", mName);

			mTvAlert.setText(setText);
			mTvTitle.setText(titleText);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnAction.setText(context.getResources().getString(R.string.block));
			mBtnAction.setAllCaps(true);
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(v.getContext(), "Blocked", Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
					Log.d(TAG, "fragmenta " + mDialogPending);
					((MenuActivity) context).blockPendingfriendFromWhoIsLike(mFriendId, mName, mSequence, 0);
					mDialogPending.dismiss();
				}
			});
			break;
		}

		// Same flow as case 60, but for the group chat screen. It is opened from case 62 and calls
		// ChatGroupConvActivity.
		case 61: { // block friend from who is like
			Log.d(TAG, "block friend viewA");
			String setText = mContext.getResources().getString(R.string.block_friend_msg_notif);
			String titleText = mContext.getResources().getString(R.string.block_friend_title);
			titleText = titleText.replaceAll("\\[friend_name\\]", mName);

			mTvAlert.setText(setText);
			mTvTitle.setText(titleText);
			mTvTitle.setVisibility(View.VISIBLE);
			mBtnAction.setText(context.getResources().getString(R.string.block));
			mBtnAction.setAllCaps(true);
			BtnCancelListener();
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(v.getContext(), "Blocked", Toast.LENGTH_SHORT).show();
					mDialog.dismiss();
					Log.d(TAG, "fragmenta " + mDialogPending);
					((ChatGroupConvActivity) context).blockPendingfriendFromWhoIsLike(mFriendId, mName, mSequence, 0);
					mDialogPending.dismiss();
				}
			});
			break;
		}
			
		// Add-friend card on the group chat screen. Block opens case 61 through an
		// AlertDialogFragment that uses this instance.
		case 62: { // chat group profile add friend
			mDialogPending = dialog;
			final Button btnCancel1 = (Button) view.findViewById(R.id.btn_negative);
			final Button btnCdition = (Button) view.findViewById(R.id.btn_conditional);
			final Button btnAdd1 = (Button) view.findViewById(R.id.btn_positive);
			btnCancel1.setVisibility(View.GONE);
			mId=bundle.getString("id");
			ImageView imgDummy=(ImageView)view.findViewById(R.id.iv_img_dummy);
			Bitmap bitmap1=CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
			if(bitmap1!=null){
				mDialogPic.setImageBitmap(bitmap1);
				imgDummy.setVisibility(View.GONE);	
			}
			btnAdd1.setText(mContext.getResources().getString(R.string.btn_add));
			btnCancel1.setText(mContext.getResources().getString(R.string.btn_cancel));
			btnCdition.setText(mContext.getResources().getString(R.string.block));

			mTvName.setText(SmiledText.getSmiledText(mContext, mName, mTvName));
			// mUsername is not read from the Bundle in this case. The handle shown is whatever
			// value the field already holds, and the line stays hidden while it is null or empty.
			setUsernameIfAvailable(mUsername);

			btnAdd1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ChatGroupConvActivity) mContext).addFriend(mId);
					mDialog.dismiss();
				}
			});

			btnCdition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 61);
					bundle.putString("name", mName);
					bundle.putString("friendid", mId);
					bundle.putLong("sequence", 0);
					bundle.putInt("position", 0);
					AlertDialogFragment mAlert = AlertDialogFragment.newInstance(bundle);
					mAlert.setContext(mContext);
					mAlert.setInterface(getDialogInterface());
					mAlert.show(((ChatGroupConvActivity) mContext).getSupportFragmentManager(), "BLOCK FRIEND");
				}
			});
			break;
		}
			
		// Add-friend card on ProfileFriendActivity, with only the add button showing.
		case 65: { // friends add friend
			mDialogPending = dialog;
			// Setting the username to "" makes setUsernameIfAvailable hide the alert line,
			// matching the explicit GONE below.
			mUsername="";
			Log.d(TAG, "berapa kali");
			final Button btnCanceladdf = (Button) view.findViewById(R.id.btn_negative);
			final Button btnBlockf = (Button) view.findViewById(R.id.btn_conditional);
			final Button btnAddFriendf = (Button) view.findViewById(R.id.btn_positive);
			btnCanceladdf.setVisibility(View.GONE);
			mId=bundle.getString("id");
			ImageView img_dummyf=(ImageView)view.findViewById(R.id.iv_img_dummy);
			Bitmap bitmapf=CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
			if(bitmapf!=null){
				mDialogPic.setImageBitmap(bitmapf);
				img_dummyf.setVisibility(View.GONE);	
			}
			btnAddFriendf.setText(mContext.getResources().getString(R.string.btn_add));
			btnCanceladdf.setText(mContext.getResources().getString(R.string.btn_cancel));
			btnBlockf.setText(mContext.getResources().getString(R.string.block));
			btnBlockf.setVisibility(View.GONE);

			mTvName.setText(SmiledText.getSmiledText(mContext, mName, mTvName));
			mTvAlert.setVisibility(View.GONE);
			
			setUsernameIfAvailable(mUsername);

			btnCanceladdf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
				}
			});
			btnAddFriendf.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((ProfileFriendActivity) mContext).addFriend(mId);
					mDialog.dismiss();
				}
			});
			break;
		}

		// Login prompt. It binds the title and notice again by id, and the continue button only
		// shows a toast.
		case 66: { // login alert
			mTvTitle = (TextView) view.findViewById(R.id.tv_title);
			mTvNotif = (TextView) view.findViewById(R.id.tv_notif);
			Button btnCancelLogin = (Button) view.findViewById(R.id.btn_cancel);
			Button btnLogin = (Button) view.findViewById(R.id.btn_action);
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText("Login");
			mTvNotif.setText(context.getResources().getString(R.string.login_alert));
			btnLogin.setText("Continue");

			btnCancelLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});

			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(v.getContext(), "Login Berhasil", Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
					
		// Revoked-friend card for the friends menu. It works like case 11 but uses mId and
		// MenuActivity, loading the cached photo directly rather than through setPhotoProfile.
		case 63: { // menu friends revoked friend
			// pending contact
			mDialogPending = dialog;

			Button btnAddPendingFriend = (Button) view.findViewById(R.id.btn_positive);
			Button btnDeletePendingFriend = (Button) view.findViewById(R.id.btn_negative);
			Button btnBlockPendingFriend = (Button) view.findViewById(R.id.btn_conditional);
			CustomImageView mDialogPicPendingFriend=(CustomImageView)view.findViewById(R.id.civ_img);
			mIvImgDummy = (ImageView) view.findViewById(R.id.iv_img_dummy);

			btnDeletePendingFriend.setText(context.getString(R.string.btn_delete));
			btnAddPendingFriend.setText(context.getString(R.string.btn_readd));
			mTvName.setText(SmiledText.getSmiledText(mContext, mName, mTvName));
			
			Log.d(TAG, "Readd " + mFriendId + " " + mId);
			btnAddPendingFriend.setBackgroundResource(R.drawable.button_onclick);
			btnAddPendingFriend.setTextColor(context.getResources().getColor(R.color.transparent54));
			btnBlockPendingFriend.setVisibility(View.GONE);

			setUsernameIfAvailable(mUsername);
			Bitmap bitmapmFriend=CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
			if(bitmapmFriend!=null){
				mDialogPicPendingFriend.setImageBitmap(bitmapmFriend);
				mIvImgDummy.setVisibility(View.GONE);
			}

			// Delete opens case 64 with the string id. Case 64 removes the request, then closes
			// this card through mDialogPending.
			btnDeletePendingFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", 64);
					bundle.putString("id", mId);
					AlbusDialog.showDialog(64, DialogUI.this, context, bundle, ((MenuActivity)context).getSupportFragmentManager());
				}
			});

			btnAddPendingFriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialogPending.dismiss();
					((MenuActivity) context).actionReadd(mId);
				}
			});
			break;
		}
					
		/*Dialog when Delete Request in MenuFriends*/
		case 64:

			// The order is: close itself, tell MenuActivity to delete the request for mId, then
			// close the case 63 card.
			mTvAlert.setText(context.getResources().getString(R.string.del_request));

			BtnCancelListener();
			Log.d(TAG,"DialogUI "+mId);
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((MenuActivity) context).deletePendingReq(mId);
					mDialogPending.dismiss();
				}
			});						

			break;

		// Revoked friend from the received-requests list. This case binds the shared button fields
		// to the positive, negative and conditional ids of its own layout.
		case 72: { // revoked friend from received request
			// mDialog was set to this dialog before the switch, so mDialogPending now refers to
			// this card as well, and case 73 can close it.
			mDialogPending = mDialog;
			Log.d(TAG, "~~~ Dialog Masuk ~~~ " + dialog);
			mBtnAction = (Button) view.findViewById(R.id.btn_positive);
			mBtnCancel = (Button) view.findViewById(R.id.btn_negative);
			mBtnConditional = (Button) view.findViewById(R.id.btn_conditional);
			mTvName = (TextView) view.findViewById(R.id.tv_name);
			mDialogPic = (CustomImageView) view.findViewById(R.id.civ_img);
			ImageView imgDummyFromRequest = (ImageView) view.findViewById(R.id.iv_img_dummy);

			mTvName.setText(mName);
			mBtnAction.setText(context.getResources().getString(R.string.btn_readd));
			mBtnCancel.setText(context.getResources().getString(R.string.btn_delete));
			mBtnConditional.setVisibility(View.GONE);

			Bitmap bitmapmFriendFromRequest=CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
			if(bitmapmFriendFromRequest!=null){
				mDialogPic.setImageBitmap(bitmapmFriendFromRequest);
				imgDummyFromRequest.setVisibility(View.GONE);
			}

			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CustomActionBarPageActivity) context).actionReadd(mId);
					mDialog.dismiss();
				}
			});

			mBtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle data = new Bundle();
					data.putString("name", mName);
					data.putString("id", mId);
					data.putInt("dialog", 73);
					// showDialog receives id 200, while the Bundle's "dialog" key holds 73, the id
					// of the confirmation case below.
					AlbusDialog.showDialog(200, DialogUI.this, mContext, data, ((CustomActionBarPageActivity) context).getSupportFragmentManager());
				}
			});
			break;
		}
							
		// Confirmation for the received-request delete. It closes itself, asks
		// CustomActionBarPageActivity to delete the request for mId, then closes the case 72 card.
		case 73: // delete request from received request

			mTvAlert.setText(context.getResources().getString(R.string.del_request));

			BtnCancelListener();
			Log.d(TAG,"DialogUI "+mId);
			mBtnAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					((CustomActionBarPageActivity) context).deletePendingReqFromReceivedContact(mId);
					mDialogPending.dismiss();
				}
			});						

			break;
								
		// Unknown ids leave the view exactly as inflated, with no listeners attached here.
		default:
			break;
		}
	
			
	}
	

	@Override
	public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {

	}

	/**
	 * Makes the cancel button dismiss mDialog. Because the field is read at click time, the button
	 * closes whichever dialog this instance built last.
	 */
	public void BtnCancelListener() {
		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
	}

	/**
	 * Shows the friend's stored profile photo for mFriendId, or reveals the placeholder. Callers
	 * must bind mIvImgDummy and mDialogPic first.
	 */
	private void setPhotoProfile() {
		File pic = CatfishPhotoStorage.getFriendProfilePhotoFile(mContext, mFriendId);
		Drawable d = null;
		if (pic != null) {
			// Drawable.createFromPath returns null when the file can't be decoded, so a missing or
			// unreadable file both fall through to the placeholder.
			d = Drawable.createFromPath(pic.getAbsolutePath());
		}

		if (d != null) {
			mDialogPic.setImageDrawable(d);
			mIvImgDummy.setVisibility(View.GONE);
		} else {
			mIvImgDummy.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Greys out the action button and blocks clicks. Used by the text watcher in getValCustom when
	 * the name field is empty.
	 */
	private void DisableButton() {
		mBtnAction.setEnabled(false);
		mBtnAction.setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}

	private void EnableButton() {
		mBtnAction.setEnabled(true);
		mBtnAction.setBackgroundResource(R.drawable.button_blue_onclick);
	}

	/**
	 * True only when the whole sequence matches Android's EMAIL_ADDRESS pattern, not just part of
	 * it.
	 */
	boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Chooses singular or plural for the count dialogs. An mValue of 0 or 1 gives the singular
	 * Message string, and 2 or more gives Messages. Either way it is prefixed with a space and
	 * suffixed with "?".
	 */
	public void oneOrMoreMsg() {
		if (mValue > 1)
			mMsg = " " + mContext.getString(R.string.Messages) + "?";
		else
			mMsg = " " + mContext.getString(R.string.Message) + "?";
	}

	/**
	 * Keeps the action button enabled only while the name field has text. mName takes the field's
	 * text once, at the time of this call, and is not updated as the user types.
	 */
	public void getValCustom() {
		mEtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text enables the button, including a single space.
				if (!mEtName.getText().toString().equals(""))
					EnableButton();
				else
					DisableButton();
			}
		});
		mName = mEtName.getText().toString();
	}

	/**
	 * Opens the field editor with an empty "value" and page 7, asking ProfileActivity for a result
	 * with request code 101, then closes the dialog. mIntent must already exist, as created in
	 * case 23.
	 */
	private void IntentExtraAdd() {
		Log.d(TAG, "open page fill add field value");
		mIntent.putExtra("value", "");
		mIntent.putExtra("page", 7);
		((ProfileActivity) mContext).startActivityForResult(mIntent, 101);
		mDialog.dismiss();

	}

	/**
	 * Shows "@" plus the username in the alert line when one is set, and hides the line otherwise.
	 * The text comes from the mUsername field, which every caller in this class also passes as the
	 * argument.
	 */
	private void setUsernameIfAvailable(String userName) {
		if (userName != null && !userName.isEmpty()) {
			mTvAlert.setVisibility(View.VISIBLE);
			mTvAlert.setText("@" +mUsername);
		}else{
			mTvAlert.setVisibility(View.GONE);
		}
	}
}
