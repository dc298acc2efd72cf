/*
 * Hosts single-fragment pages chosen by the "page" extra, and also receives ACTION_SEND and
 * ACTION_SEND_MULTIPLE share intents. For ordinary launches, onCreate builds the page fragment in
 * createInitMainFragment, and later public methods cast mFragment to the expected type and forward
 * actions to it. For share intents, each file is first screened by size and, for videos, by
 * duration. Accepted files open a share dialog whose buttons swap in a friends or groups selector,
 * while a rejection opens a warning dialog that leads to FizzlinkActivity or back to the main
 * activity. The Bradera client runs between onResume and onStop, and its callbacks either set a
 * result and finish or refresh the current fragment.
 */
package com.dornebex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.fragment.AddNewFriendFragment;
import com.dornebex.fragment.ContactReceiveFragment;
import com.dornebex.fragment.NewChatFragment;
import com.dornebex.fragment.ProfileAddAddressFragment;
import com.dornebex.fragment.ProfileAddEmailFragment;
import com.dornebex.fragment.ProfileAddPhoneFragment;
import com.dornebex.fragment.ProfileAddWebFragment;
import com.dornebex.fragment.ProfileGroupEditFragment;
import com.dornebex.fragment.ProfileViewStatusFragment;
import com.dornebex.fragment.SelectFizzlinkFragment;
import com.dornebex.fragment.SelectFriendsFragment;
import com.dornebex.fragment.SelectGroupsFragment;
import com.dornebex.fragment.SetProfileNameFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Callback.UserDeletePendingRequestCallback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Fizzlink;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.service.CatfishRESTAPI;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomActionBarPageActivity extends BaseThemeActivity implements IBradera {

	private static final String TAG = CustomActionBarPageActivity.class.getSimpleName();

	/**
	 * Result codes of videoPropertyCheckBeforeSend and error cases for shareViaDialog; 0 means no
	 * problem, so none of these may be 0.
	 */
	public static final int SHARE_VIA_FILE_SIZE_EXCEED = 1;
	public static final int SHARE_VIA_DURATION_EXCEED = 2;
	public static final int SHARE_VIA_FILE_NOT_FOUND = 3;
	public static final int SHARE_VIA_FIZZLINK_SIZE_EXCEED = 4;
	/**
	 * Page ids in this list get the floating theme in onCreate; the static block fills it once and
	 * it is only read afterwards.
	 */
	private static final LinkedList<Integer> floatingAction = new LinkedList<Integer>();

	static {
		floatingAction.add(AlbusModelObject.PAGE_BROADCAST_SELECT_FRIEND);
		floatingAction.add(AlbusModelObject.PAGE_PERSONAL_STATUS);
		floatingAction.add(AlbusModelObject.PAGE_ADD_FRIEND);
		
	}

	/**
	 * Client for server calls; created in onCreate, started in onResume, finished in onStop and
	 * destroyed in onDestroy.
	 */
	private Bradera mBradera = null;
	private Intent mIntent = null;
	/**
	 * The fragment currently in R.id.fl_view. Public helpers cast it to the type the current page
	 * installs, so a call meant for another page throws ClassCastException. It is null for share
	 * intents until the user picks a target in the share dialog.
	 */
	private Fragment mFragment = null;
	/**
	 * Page id from the "page" extra, -1 when absent; ShareDialog may switch it to
	 * PAGE_SELECT_GROUP.
	 */
	private int mPageFrag = -1;
	private Activity mActivity = null;
	/**
	 * The "identity" extra read in onCreate (default 0), which is handed to the default friends
	 * selector.
	 */
	private int previousPage = 0;
	/**
	 * URIs from a multiple share that passed the size and video checks; rejected files are left
	 * out, and this list is what the share dialog hands to the selector.
	 */
	private ArrayList<Uri> mListUriToPass = new ArrayList<Uri>();

	/**
	 * Initialise the flags, setup the Fragment and start the request.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBradera = new Bradera(this, this);

		Log.d(TAG, "onCreate:" + TAG);
		mIntent = getIntent();
		// mPageFrag must be read here, before setTheme and createInitMainFragment, because both
		// depend on it.
		mPageFrag = getPage();

		if (floatingAction.contains(new Integer(mPageFrag))) {
			// setTheme has to run before setContentView so the floating style applies to the
			// inflated layout.
			setTheme(R.style.BaldwynIntroductionFloating);
		}

		setContentView(R.layout.activity_view);
		mActivity = this;

		// On KitKat and newer the layout direction follows the configured locale; on Jelly Bean
		// MR1 below KitKat it is fixed to English, giving left to right. Older versions are left
		// alone.
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration conf = getResources().getConfiguration();
			conf.setLayoutDirection(Locale.ENGLISH);
		}

		String action = mIntent.getAction();
		String type = mIntent.getType();

		// isFileNoProblem drops to false when a shared file is rejected; showDialog and
		// isAllowedFizzlink then choose which warning appears.
		Boolean isFileNoProblem = true;
		Boolean showDialog = false;

		// cek isi dari fizzlink
		Boolean isAllowedFizzlink = true;
		String pathFiletoFizzlink = "";

		previousPage = mIntent.getIntExtra("identity", 0);

		Log.d(TAG, "ACTION: " + action + ", type: " + type);

		// Share intents are handled before the savedInstanceState test, so the checks and dialog
		// run again on every creation, recreation included, and no page fragment is installed
		// here.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			Log.d(TAG, "~~~ type nya adalah : " + type);

			// Any text type goes straight to the share dialog without a size check.
			if (type.startsWith("text/")) {
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", AlbusDialog.DIALOG_SHARE_FIZZLINK);
				AlbusDialog.showDialog(AlbusDialog.DIALOG_SHARE_FIZZLINK, new ShareDialog(), this, bundle, getSupportFragmentManager());
			} else {
				Uri streamUri = (Uri) mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
				if (streamUri != null) {
					// For videos, a null or missing path yields SHARE_VIA_FILE_NOT_FOUND before
					// any metadata is read.
					String pathFile = MediaFilePath.getPath(this, streamUri);

					if (type.startsWith("video/")) {
						// Check Case
						int videoState = videoPropertyCheckBeforeSend(pathFile, streamUri, new Message(), mIntent.getType());
						// The not found, duration and file size cases keep the path for the
						// warning dialog; the fizzlink size case instead clears isAllowedFizzlink
						// and leaves the path empty.
						if (videoState == SHARE_VIA_FILE_NOT_FOUND) {
							pathFiletoFizzlink = pathFile;
							isFileNoProblem = false;
							showDialog = true;
						} else if (videoState == SHARE_VIA_DURATION_EXCEED) {
							pathFiletoFizzlink = pathFile;
							isFileNoProblem = false;
							showDialog = true;
						} else if (videoState == SHARE_VIA_FILE_SIZE_EXCEED) {
							pathFiletoFizzlink = pathFile;
							isFileNoProblem = false;
							showDialog = true;
						} else if (videoState == SHARE_VIA_FIZZLINK_SIZE_EXCEED) {
							isFileNoProblem = false;
							showDialog = true;
							isAllowedFizzlink = false;
						}
					} else if (!AlbusUtils.fileSizeExceedCheck(pathFile, 153600L)) {
						isFileNoProblem = false;
						showDialog = true;
						pathFiletoFizzlink = pathFile;
					}

					if (isFileNoProblem) {
						Bundle bundle = new Bundle();
						bundle.putInt("dialog", AlbusDialog.DIALOG_SHARE_FIZZLINK);
						AlbusDialog.showDialog(AlbusDialog.DIALOG_SHARE_FIZZLINK, new ShareDialog(), this, bundle, getSupportFragmentManager());
					} else {
						if (showDialog) {
							// Only the fizzlink size case gets its own dialog text; not found,
							// duration, file size and oversize non-video files all show the
							// duration variant, which offers to open FizzlinkActivity with the
							// kept path.
							if (!isAllowedFizzlink) {
								showFileErrorDialog(pathFiletoFizzlink, SHARE_VIA_FIZZLINK_SIZE_EXCEED);
							} else {
								showFileErrorDialog(pathFiletoFizzlink, SHARE_VIA_DURATION_EXCEED);
							}
						}
					}
				} else {
					// A send with no EXTRA_STREAM shows an error toast and leaves the activity
					// open with an empty container.
					AlbusUtils.setToastView(this, "Error");
				}
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			List<Uri> imageUris = mIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (imageUris != null) {
				// Each URI is checked on its own; accepted ones are collected in mListUriToPass,
				// while a rejected one only sets the flags, so a later rejected file overwrites
				// the path kept from an earlier one.
				for (int i = 0; i < imageUris.size(); i++) {
					String pathFile = MediaFilePath.getPath(this, imageUris.get(i));
					if (type.startsWith("video/")) {
						int videoState = videoPropertyCheckBeforeSend(pathFile, imageUris.get(i), new Message(), mIntent.getType());
						if (videoState == SHARE_VIA_FILE_NOT_FOUND) {
							isFileNoProblem = false;
							showDialog = true;
							pathFiletoFizzlink = pathFile;
						} else if (videoState == SHARE_VIA_FILE_SIZE_EXCEED) {
							isFileNoProblem = false;
							showDialog = true;
							pathFiletoFizzlink = pathFile;
						} else if (videoState == SHARE_VIA_FIZZLINK_SIZE_EXCEED) {
							isFileNoProblem = false;
							showDialog = true;
							isAllowedFizzlink = false;
						} else if(videoState == SHARE_VIA_DURATION_EXCEED){
							isFileNoProblem = false;
							showDialog = true;
							pathFiletoFizzlink = pathFile;
						} else {
							mListUriToPass.add(imageUris.get(i));
						}
					} else if(!AlbusUtils.fileSizeExceedCheck(pathFile, 153600L)){
						showDialog = true;
						isFileNoProblem = false;
						pathFiletoFizzlink = pathFile;
					} else {
						mListUriToPass.add(imageUris.get(i));
					}
				}
				// One rejected file is enough to skip the share dialog, even if others were
				// accepted. The warning here always uses the fizzlink size variant, whatever the
				// reason, so its button returns to the main activity.
				if (isFileNoProblem) {
					Bundle bundle = new Bundle();
					bundle.putInt("dialog", AlbusDialog.DIALOG_SHARE_FIZZLINK);
					AlbusDialog.showDialog(AlbusDialog.DIALOG_SHARE_FIZZLINK, new ShareDialog(), this, bundle, getSupportFragmentManager());
				} else {
					showFileErrorDialog(pathFiletoFizzlink, SHARE_VIA_FIZZLINK_SIZE_EXCEED);
				}
			} else {
				AlbusUtils.setToastView(this, "Error");
			}
		} else if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mFragment = createInitMainFragment();
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			mFragment = fm.findFragmentById(R.id.fl_view);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Maps mPageFrag to a new fragment and copies the extras that page needs into its arguments
	 * bundle. Several pages share SetProfileNameFragment and are told apart only by the identity
	 * value in the bundle (20, 15, 16, 31). Any unlisted page, including -1 when the page extra is
	 * missing, falls to the default friends selector.
	 */
	private Fragment createInitMainFragment() {
		Fragment retFragment;
		switch (mPageFrag) {
		case AlbusModelObject.PAGE_NEW_CHAT: {
			Log.d(TAG, "PAGE_NEW_CHAT");
			retFragment = NewChatFragment.newInstance();
		}
			break;
		case AlbusModelObject.PAGE_EDIT_EMAIL: {
			Log.d(TAG, "PAGE_EDIT_EMAIL");
			retFragment = ProfileAddEmailFragment.newInstance();
		}
			break;
		case AlbusModelObject.PAGE_SHARE_FIZZLINK: {
			Log.d(TAG, "PAGE_SHARE_FIZZLINK");
			Bundle bundle = new Bundle();
			retFragment = SelectFriendsFragment.newInstance(bundle);
		}
			break;
		case AlbusModelObject.PAGE_SELECT_GROUP: {
			Log.d(TAG, "PAGE_SELECT_GROUPS");
			Bundle bundle = new Bundle();
			retFragment = SelectGroupsFragment.newInstance(bundle);
		}
			break;
		case AlbusModelObject.PAGE_EDIT_NAME: {
			Log.d(TAG, "PAGE_EDIT_NAME");
			Bundle bundle = new Bundle();
			bundle.putString("name", mIntent.getStringExtra("value"));
			bundle.putInt("identity", 20);
			retFragment = SetProfileNameFragment.newInstance(bundle);
		}
			break;
		case AlbusModelObject.PAGE_EDIT_PHONE: {
			Log.d(TAG, "PAGE_EDIT_PHONE");
			retFragment = ProfileAddPhoneFragment.newInstance();
		}
			break;

		case AlbusModelObject.PAGE_SELECT_FIZZLINK: {
			Log.d(TAG, "PAGE_SELECT_FIZZLINK");
			Bundle bundle = new Bundle();
			retFragment = SelectFizzlinkFragment.newInstance(bundle);
		}
			break;

		case AlbusModelObject.PAGE_ADD_FRIEND: {
			Log.d(TAG, "PAGE_ADD_FRIEND");
			retFragment = AddNewFriendFragment.newInstance();
		}
			break;
		case AlbusModelObject.PAGE_EDIT_ADDRESS: {
			Log.d(TAG, "PAGE_EDIT_ADDRESS");
			retFragment = ProfileAddAddressFragment.newInstance();
		}
			break;
		case AlbusModelObject.PAGE_EDIT_WEB: {
			Log.d(TAG, "PAGE_EDIT_WEB");
			retFragment = ProfileAddWebFragment.newInstance();
		}
			break;

		case AlbusModelObject.PAGE_EDIT_NOTES: {
			Log.d(TAG, "PAGE_EDIT_NOTES");
			// With an id extra, the group edit fragment gets the id and identity 2; without one,
			// newInstance is called with no arguments.
			String groupid = getIntent().getStringExtra("id");
			if (groupid != null) {
				Bundle data = new Bundle();
				data.putString("id", groupid);
				data.putInt("identity", 2);
				retFragment = ProfileGroupEditFragment.newInstance(data);
			} else {
				retFragment = ProfileGroupEditFragment.newInstance();
			}
		}
			break;
		case AlbusModelObject.PAGE_PERSONAL_STATUS: {
			Log.d(TAG, "PAGE_PERSONAL_STATUS");
			retFragment = ProfileViewStatusFragment.newInstance();
		}
			break;
		case AlbusModelObject.PAGE_SET_ALIAS: {
			Log.d(TAG, "PAGE_SET_ALIAS");
			Bundle data = new Bundle();
			data.putString("name", mIntent.getStringExtra("name"));
			data.putInt("identity", 15);
			data.putString("id", mIntent.getStringExtra("id"));
			retFragment = SetProfileNameFragment.newInstance(data);
		}
			break;
		case AlbusModelObject.PAGE_SET_GROUP_NAME: {
			Log.d(TAG, "PAGE_SET_GROUP_NAME");
			Bundle data = new Bundle();
			data.putString("name", mIntent.getStringExtra("name"));
			data.putInt("identity", 16);
			data.putString("id", mIntent.getStringExtra("id"));
			retFragment = SetProfileNameFragment.newInstance(data);
		}
			break;
		case AlbusModelObject.PAGE_COMMENT: {
			Log.d(TAG, "PAGE_COMMENT");
			Bundle data = new Bundle();
			data.putInt("identity", 31);
			retFragment = SetProfileNameFragment.newInstance(data);
		}

			break;
		// Passes the raw "data" and "id" extras through unchanged; this page writes no log line.
		case AlbusModelObject.PAGE_ADD_CONTACT: {
			Bundle data = new Bundle();
			data.putString("data", mIntent.getStringExtra("data"));
			data.putString("id", mIntent.getStringExtra("id"));
			retFragment = ContactReceiveFragment.newInstance(data);

		}
			break;

		// category_id defaults to -1, and identity carries previousPage so the selector receives
		// the caller's identity value.
		default:
			Log.d(TAG, "PAGE_SELECT_FRIENDS");
			Bundle bundle = new Bundle();
			bundle.putString("image", mIntent.getStringExtra("image"));
			bundle.putString("name", mIntent.getStringExtra("name"));
			bundle.putInt("category_id", mIntent.getIntExtra("category_id", -1));
			bundle.putInt("identity", previousPage);
			Log.d(TAG, "~~~ Identity Page ~~~" + previousPage);
			retFragment = SelectFriendsFragment.newInstance(bundle);
			break;
		}
		return retFragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 19 with RESULT_OK is handled. It refreshes the add friend list, so
		// that request must come from the PAGE_ADD_FRIEND page, where mFragment is an
		// AddNewFriendFragment.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 19:
				((AddNewFriendFragment) mFragment).updateData();
				break;
			default:
				break;
			}
		}
	}

	public String getSelectedFriendsId() {
		return getIntent().getStringExtra("selected_friendid");
	}

	public String getId() {
		return getIntent().getStringExtra("id");
	}

	/**
	 * Share intents override the identity extra: ACTION_SEND with a type gives 56 and
	 * ACTION_SEND_MULTIPLE with a type gives 58; otherwise the extra is returned, or -1 when
	 * absent.
	 */
	public int getIdentity() {

		if (Intent.ACTION_SEND.equals(getIntent().getAction()) && getIntent().getType() != null) {
			return 56;
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()) && getIntent().getType() != null) {
			return 58;
		} else {
			return mIntent.getIntExtra("identity", -1);
		}
	}

	public long getSequence() {
		return mIntent.getLongExtra("sequence", -1);
	}

	/**
	 * @return identify the page is used for or redirection. Default -1 will
	 *         represent unknown page identifier.
	 */
	public int getPage() {
		return mIntent.getIntExtra("page", -1);
	}

	/**
	 * Activate the custom header title bar function inside the fragment by
	 * passing the information.
	 */
	public void callBtnActionSelectFriend(List<User> listUser) {
		((SelectFriendsFragment) mFragment).activateBtnFunction(listUser);
	}

	/**
	 * Same forwarding as the friend version, for the groups selector, so it may only be called
	 * while that page is shown.
	 */
	public void callBtnActionSelectGroup(List<Group> listGroup) {
		((SelectGroupsFragment) mFragment).activateBtnFunction(listGroup);
	}

	public void callPromoteSelectedFriend(User user) {
		((SelectFriendsFragment) mFragment).groupPromoteFriend(user);
	}

	/**
	 * Overload used for comment sharing; it passes the sequence and id along with the user.
	 */
	public void callPromoteSelectedFriend(User user, long sequence, String id) {
		((SelectFriendsFragment) mFragment).commentPromoteFriend(user, sequence, id);
	}
	
	/**
	 * Uses mPageFrag to pick the cast; any page other than PAGE_SELECT_GROUP is assumed to show
	 * the friends selector.
	 */
	public void SelectAll(){
		if (mPageFrag == AlbusModelObject.PAGE_SELECT_GROUP)
			((SelectGroupsFragment) mFragment).setSelect();
		else
			((SelectFriendsFragment) mFragment).setSelect();
	}
	
	public void UnselectAll(){
		if (mPageFrag == AlbusModelObject.PAGE_SELECT_GROUP)
			((SelectGroupsFragment) mFragment).setUnselect();
		else
			((SelectFriendsFragment) mFragment).setUnselect();
	}

	/**
	 * Reuses an existing main activity through CLEAR_TOP and REORDER_TO_FRONT, passing the page
	 * number for it to read.
	 */
	public void startMainActivity(int page) {
		Log.d(TAG, ">> startMainActivity:" + page);
		Intent sactv = new Intent(this, AlbusMainActivity.class);
		sactv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		sactv.putExtra("page", page);
		startActivity(sactv);
	}

	/**
	 * Page 1 opens a one-to-one chat with the friend, and page 2 opens a group chat carrying the
	 * group's read state; any other page, or a null argument for the chosen page, does nothing.
	 * Both set identity 56.
	 */
	public void startChatGroupActivity(int page, User friend, Group group) {
		Log.d(TAG, ">> startChatGroupActivity:" + page);

		if (page == 1 && friend != null) {
			Intent chatV = new Intent(this, ChatGroupConvActivity.class);
			chatV.putExtra("page", 1);
			chatV.putExtra("friendid", friend.getId());
			chatV.putExtra("identity", 56);
			chatV.putExtra("name", friend.getName());
			chatV.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(chatV);
		} else if (page == 2 && group != null) {
			Intent csactv = new Intent(this, ChatGroupConvActivity.class);
			csactv.putExtra("name", group.getName());
			csactv.putExtra("isdeleted", group.isDeleted());
			csactv.putExtra("last_read_position", group.getLastReadMsgPosition());
			csactv.putExtra("unread_msg_count", group.getUnreadMessagescount());
			csactv.putExtra("page", 2);
			csactv.putExtra("identity", 56);
			csactv.putExtra("id", group.getGroupID());
			csactv.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(csactv);
		}
	}

	/**
	 * Resends a friend request; success shows a toast, and failure is only logged.
	 */
	public void actionReadd(String friendid) {
		mBradera.userResendingReq(friendid, new Callback() {

			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(CustomActionBarPageActivity.this, getString(R.string.readd_alert));
			}

			@Override
			public void onError() {
				Log.d(TAG, "error");
			}
		});
	}

	/**
	 * Builds the JSON message body for a fizzlink. A null link or the link "0" gives an empty
	 * string; otherwise slink holds the link behind a fixed prefix and simplelink holds the bare
	 * link, which sendFizzlink reads back. A JSONException stops filling at the failing key, but
	 * the partial object is still returned.
	 */
	private String getJSONFizzlink(Fizzlink fizz) {
		String slink = fizz.getLink();
		Log.d(TAG, "slink:" + slink);
		String str;
		if (slink != null && slink.compareTo("0") != 0) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("slink", "bradera://links.example/" + slink);
				jsonObj.put("message", fizz.getMessage());
				jsonObj.put("filename", new File(fizz.getFilePath()).getName());
				jsonObj.put("filesize", AlbusUtils.getFileSize(fizz.getDataSize()));
				jsonObj.put("filepath", fizz.getFilePath());
				jsonObj.put("timestamp", fizz.getTimeStamp().toString());
				jsonObj.put("simplelink", fizz.getLink());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			str = jsonObj.toString();
		} else {
			str = "";
		}

		return str;
	}

	/**
	 * Sends the fizzlink to the target named by getIdentity and the id extra. The link comes from
	 * the slinkuri extra, or else from simplelink in the built JSON, and nothing is sent when both
	 * are missing. Share intents give 56 or 58, which fall to the default case without sending.
	 */
	public void sendFizzlink(Fizzlink fizz) {
		int id = getIdentity();
		String recipient = mIntent.getStringExtra("id");
		Log.d(TAG, "sendFizzlink to:" + recipient + " @:" + id);

		String slinkuri = getIntent().getStringExtra("slinkuri");
		String msg = getJSONFizzlink(fizz);

		// An empty msg, from a null or "0" link, cannot be parsed, so unless the intent supplied
		// slinkuri, every case below skips sending.
		if (slinkuri == null || slinkuri.equals("")) {
			try {
				JSONObject jobj = new JSONObject(msg);
				slinkuri = jobj.getString("simplelink");
			} catch (JSONException e) {
				// slinkuri stays as it is when msg is not valid JSON
			}
		}

		switch (id) {

		/*************
		 * Chatroom Activity *
		 *************/

		case 1: {
			if (slinkuri != null && slinkuri.compareTo("") != 0) {
				Log.d(TAG, "fizzlink:" + slinkuri);
				// On success the original intent is returned with RESULT_OK and the page closes;
				// errors are ignored and the page stays open.
				mBradera.shareFizzlink(recipient, msg, new Callback() {

					@Override
					public void onSuccess() {
						Intent intent = mActivity.getIntent();
						mActivity.setResult(RESULT_OK, intent);
						mActivity.finish();
					}

					@Override
					public void onError() {

					}

				});

			}
			break;
		}

		/***********
		 * Comments *
		 ***********/

		case 31: {
			if (slinkuri != null && !slinkuri.isEmpty()) {
				Log.d(TAG, "fizzlink:" + slinkuri);
				// The comment goes to the status with this sequence; the default -1, or 0, sends
				// nothing.
				long statusSequence = mIntent.getLongExtra("status_seq", -1);
				if (statusSequence > 0) {
					mBradera.sendStatusComment(recipient, msg, statusSequence, CatfishRESTAPI.MessageType.SHARE_SLINK_AT_COMMENT, new Callback() {

						@Override	
						public void onSuccess() {
							Intent intent = mActivity.getIntent();
							mActivity.setResult(RESULT_OK, intent);
							mActivity.finish();
						}
						@Override
						public void onError() {
							
						}

					});
				}
			}
			break;
		}

		/***********
		 * Group Conversation *
		 ***********/
		case 2: {
			// The group recipient is wrapped as a one-element member list for
			// shareFizzlinkToGroup.
			ArrayList<String> memberIds = new ArrayList<String>();
			memberIds.add(recipient);

			if (slinkuri != null && !slinkuri.isEmpty()) {
				Log.d(TAG, "fizzlink:" + slinkuri);

				mBradera.shareFizzlinkToGroup(memberIds, msg, new Callback() {

					@Override
					public void onSuccess() {
						Intent intent = mActivity.getIntent();
						mActivity.setResult(RESULT_OK, intent);
						mActivity.finish();

					}

					@Override
					public void onError() {

					}

				});

			}
			break;
		}

		default:
			break;

		}
	}

	/**
	 * On success the add friend list is reloaded, so this must be called from the PAGE_ADD_FRIEND
	 * page; onData is left empty.
	 */
	public void deletePendingReq(String friendid) {
		mBradera.userDeletePendingReq(friendid, new UserDeletePendingRequestCallback(){
				@Override
				public void onSuccess() {
					Log.d(TAG, "Deleted Pending Request Successfully");
					((AddNewFriendFragment) mFragment).updateData();
				}
				
				@Override
				public void onError() {
					Log.d(TAG, "Deleted Pending Request Unsuccessfully");
				}

				@Override
				public void onData(List<User> data) {
					
				}		
			}
		);
	}

	/**
	 * Same delete call, but on success only the entry for friendid in the received contact list is
	 * updated, without a reload.
	 */
	public void deletePendingReqFromReceivedContact(String friendid) {
		// The flag is false after a delete and true after an add in addFriend.
		mBradera.userDeletePendingReq(friendid, new UserDeletePendingRequestCallback(){
			@Override
			public void onSuccess() {
				Log.d(TAG, "Deleted Pending Request Successfully");
				((ContactReceiveFragment) mFragment).UpdateAdapterById(friendid,false);
			}
			
			@Override
			public void onError() {
				Log.d(TAG, "Deleted Pending Request Unsuccessfully");
			}

			@Override
			public void onData(List<User> data) {
				
			}		
		}
	);
	}

	/**
	 * Both forward to the friends selector and need it to be the current fragment.
	 */
	public void setRemovedId(String id) {
		((SelectFriendsFragment) mFragment).setRemovedID(id);
	}

	public void setSelectFriendData(int friendSize, String selectFriend) {
		((SelectFriendsFragment) mFragment).setDataFriendBasedOnDialog(friendSize, selectFriend);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "on back pressed");
		// On PAGE_ADD_FRIEND_TO_CATEGORY_FIRST, back opens CategoryActivity with name and
		// category_id (sent as "id"). It neither finishes nor calls super, so this activity stays
		// on the stack.
		if (mPageFrag == AlbusModelObject.PAGE_ADD_FRIEND_TO_CATEGORY_FIRST) {
			Intent intent = new Intent(this, CategoryActivity.class);
			intent.putExtra("name", mIntent.getStringExtra("name"));
			intent.putExtra("id", mIntent.getIntExtra("category_id", -1));
			startActivity(intent);
		} else {
			Log.d(TAG, "else - on back pressed");
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown:" + keyCode);
		// Only a back key seen on ACTION_DOWN is passed on; every other key returns false without
		// calling super.
		boolean isBackKey = false;

		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			isBackKey = (keyCode == KeyEvent.KEYCODE_BACK);
			break;
		}
		if (isBackKey) {

			// On PAGE_PERSONAL_STATUS, super.onKeyDown runs only when closeAttachAndEmoPanel returns true.
			// Otherwise the key is not passed on.
			if (mPageFrag == AlbusModelObject.PAGE_PERSONAL_STATUS) {
				if (((ProfileViewStatusFragment) mFragment).mBottomBar.closeAttachAndEmoPanel()) {
					return super.onKeyDown(keyCode, event);
				} else {
					return false;
				}
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else
			return false;
	}

	/**
	 * Hides the keyboard using the window token of v.
	 */
	public void dismissKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * toggleSoftInput flips the current keyboard state, so calling it while the keyboard is
	 * already shown hides it.
	 */
	public void showKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Finishes the activity whatever the identity extra holds.
	 */
	public void backToProfile() {
		if (getIntent().getIntExtra("identity", -1) == 3)
			finish();
		else
			finish();
	}

	/**
	 * On success a pending toast is shown and the received contact entry for Id is marked true,
	 * the added state.
	 */
	public void addFriend(final String Id) {
		mBradera.userRequestAddFriend(Id, new Callback() {
			@Override
			public void onSuccess() {
				AlbusUtils.setToastView(CustomActionBarPageActivity.this, getString(R.string.df_pending_friend));
				((ContactReceiveFragment) mFragment).UpdateAdapterById(Id,true);
			}
			@Override
			public void onError() {
				Log.d(TAG, "Error add friend");
			}
		});

	}

	/**
	 * mBradera is started in onResume and finished in onStop, so it runs only while the page is
	 * visible. onDestroy releases it.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mBradera.finish();
	}

	/**
	 * applyTheme runs on each return to the foreground after the client restarts, so the current
	 * theme reaches this page and its fragment.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
		applyTheme();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	public void endActivity() {
		finish();
	}
	
	
	/**
	 * All IBradera callbacks here are no-ops, and onSignalEvent returns false for every signal.
	 */
	@Override
	public void onBraderaStarted() {

	}

	@Override
	public void onBraderaStopped() {

	}


	@Override
	public void onRegisterProgress() {

	}

	@Override
	public boolean onSignalEvent(Signal sig) {
		return false;
	}
	
	/**
	 * Returns 0 when the video may be shared directly, otherwise one of the SHARE_VIA_ codes. The
	 * duration metadata is divided by 1000 and compared with 120. For example, 150000 gives 150,
	 * which is over the limit. A missing file gives SHARE_VIA_FILE_NOT_FOUND before any other
	 * check; otherwise the 512000 check comes first, so SHARE_VIA_FIZZLINK_SIZE_EXCEED wins over
	 * every other state.
	 */
	private int videoPropertyCheckBeforeSend(String pathFile, Uri videoUri, Message msg, String msgType) {
		int videoState = 0;

		if (pathFile == null || !new File(pathFile).exists()) {
			AlbusUtils.setToastView(this, videoUri + " not found");
			return SHARE_VIA_FILE_NOT_FOUND;
		}

		// The duration metadata is a millisecond string; a null result skips the duration branch
		// and only the size checks run.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(pathFile);
		String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

		// Integer division: 120999 ms gives 120, which is not over the limit, while 121000 gives
		// 121.
		if (time != null && Integer.parseInt(time) / 1000 > 120) {
			// duration exceeded: check whether the file still fits into a fizzlink
			if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
				videoState = SHARE_VIA_FIZZLINK_SIZE_EXCEED;
			} else if (!AlbusUtils.fileSizeExceedCheck(pathFile, 153600L)) {
				videoState = SHARE_VIA_FILE_SIZE_EXCEED;
			} else {
				videoState = SHARE_VIA_DURATION_EXCEED;
			}
			
		} else {
			// Under the duration limit the same two size checks decide; passing both leaves 0,
			// meaning the video can be shared directly.
			if (!AlbusUtils.fileSizeExceedCheck(pathFile, 512000L)) {
				videoState = SHARE_VIA_FIZZLINK_SIZE_EXCEED;
			} else if (!AlbusUtils.fileSizeExceedCheck(pathFile, 153600L)) {
				videoState = SHARE_VIA_FILE_SIZE_EXCEED;
			} else {		
				// Existence is also checked before the metadata is read, at the top.
				File file = new File(pathFile);
				if (!file.exists()) {
					videoState = SHARE_VIA_FILE_NOT_FOUND;
					AlbusUtils.setToastView(this, videoUri + " not found");
				}
			}
		}
		Log.d(TAG, "~~~ Video State ~~~ " + videoState);
		return videoState;
	}
	
	/**
	 * Both error cases share the DIALOG_UPLOAD_LARGE_WARN layout, and shareViaDialog fills its
	 * text and button from errorCase. Within this file only the fizzlink size and duration cases
	 * are passed in.
	 */
	private void showFileErrorDialog(String pathFile, int errorCase) {
		Log.d(TAG, "~~~bisa sampe sini~~~");
		Bundle bundle = new Bundle();
		bundle.putInt("value", 3);
		bundle.putInt("dialog", AlbusDialog.DIALOG_UPLOAD_LARGE_WARN);
		AlbusDialog.showDialog(AlbusDialog.DIALOG_UPLOAD_LARGE_WARN, new shareViaDialog(pathFile, errorCase), this, bundle, getSupportFragmentManager());
	}
	
	/**
	 * mFragment is null for share intents until a target is chosen and may not implement
	 * IBaseThemeFragment, so both are checked before forwarding.
	 */
	@Override
	public void applyTheme() {
		super.applyTheme();
		applyStatusBarAlternative();
		if (mFragment != null && mFragment instanceof IBaseThemeFragment) {
			((IBaseThemeFragment) mFragment).applyTheme();
		}
	}

	/**
	 * Dialog callbacks for the large upload warning; they hold the rejected file path and the
	 * error case chosen in onCreate.
	 */
	private class shareViaDialog implements AlbusDialogInterface {
		private String mFilePath = null;
		private int mErrorCase;
		public shareViaDialog(String filePath, int errorCase) {
			mFilePath = filePath;
			mErrorCase = errorCase;
		}
		
		/**
		 * Hands the file path to FizzlinkActivity in the flpath extra.
		 */
		private void launchFizzlinkActivity(String filePath) {
			Intent intent = new Intent(getBaseContext(), FizzlinkActivity.class);
			intent.putExtra("flpath", filePath);
			startActivity(intent);
		}

		@Override
		public void onShowDialog(int dialogId, DialogFragment dialog, View rootView, Bundle bundle) {
		}

		@Override
		public void onCreateDialog(int dialogId, final DialogFragment dialog, View rootView, final Bundle bundle,final Context context) {
			switch (dialogId) {
			case AlbusDialog.DIALOG_UPLOAD_LARGE_WARN:
				String desc = "";
				Button btnUpload = (Button) rootView.findViewById(R.id.btn_action);
				TextView etDescription = (TextView) rootView.findViewById(R.id.tv_decription);
				// For file size and duration, the optional text has its [types] placeholder
				// replaced by the lowercased video string plus "s", and it is placed under the
				// main warning after a blank line.
				if(mErrorCase == SHARE_VIA_FILE_SIZE_EXCEED){
					desc = getString(R.string.warn_upload_large_file_desc_opt);
					desc = desc.replace("[types]", getString(R.string.video).toLowerCase()+"s");
					desc = getString(R.string.warn_upload_large_file_desc)+"\n\n"+desc;
				} else if(mErrorCase == SHARE_VIA_DURATION_EXCEED) {
					desc = getString(R.string.warn_upload_large_file_desc_opt);
					desc = desc.replace("[types]", getString(R.string.video).toLowerCase()+"s");
					desc = getString(R.string.warn_upload_large_video_desc)+"\n\n"+desc;
				} else if(mErrorCase == SHARE_VIA_FIZZLINK_SIZE_EXCEED){
					String title = getString(R.string.share_via_dialog_error_title);
					// desc is still empty here, so the text is the error string followed by two
					// line breaks; the title and button label are also replaced.
					desc = getString(R.string.share_via_dialog_error)+"\n\n"+desc;
					btnUpload.setText("OK");
					((TextView)rootView.findViewById(R.id.tv_caption_title)).setText(title);
				}
				
				etDescription.setText(desc);
				
				// In the fizzlink size case the button opens main page 2; in every other case it
				// opens FizzlinkActivity with the kept path. Either way the dialog is dismissed
				// first and this activity then finishes.
				if(mErrorCase == SHARE_VIA_FIZZLINK_SIZE_EXCEED){
					btnUpload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							startMainActivity(2);
							finish();
						}
					});
				} else {
					btnUpload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							launchFizzlinkActivity(mFilePath);
							finish();
						}
					});
				}
				break;
			}
		}

		@Override
		public void onDismissDialog(int dialogId, DialogFragment dialog, View rootView, Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int dialogId, DialogInterface dialog, Context context) {
		}

	}
	
	
	/**
	 * Dialog callbacks for the share choice. The context arrives only in onCreateDialog, so
	 * replaceAndCommitFragment must not run before it.
	 */
	private class ShareDialog implements AlbusDialogInterface {
		private Context mContext;
		
		public ShareDialog() {
			mContext = null;
		}
		/**
		 * Casts the dialog's context to AppCompatActivity to reach its fragment manager, so that
		 * context must be the hosting activity.
		 */
		private void replaceAndCommitFragment(int resid, Fragment fragment) {
			FragmentTransaction ft = ((AppCompatActivity) mContext).getSupportFragmentManager().beginTransaction();
			ft.replace(resid, fragment);
			ft.commit();
		}

		@Override
		public void onShowDialog(int dialogId, DialogFragment dialog, View rootView, Bundle bundle) {
		}

		@Override
		public void onCreateDialog(int dialogId, DialogFragment dialog, View rootView, final Bundle bundle, Context context) {
			mContext = context;
			switch (dialogId) {
			case AlbusDialog.DIALOG_SHARE_FIZZLINK:
				// The button listener is set through a static method of AlbusDialog each time this
				// dialog is created.
				AlbusDialog.setOnShareButtonClicked(new AlbusDialog.OnShareButtonListener() {

					@Override
					public void onShareToMyStatusClicked() {

					}

					@Override
					public void onShareToPoolClicked() {
						// Switching to PAGE_SELECT_GROUP routes SelectAll and UnselectAll to the groups fragment
						// installed below.
						mPageFrag = AlbusModelObject.PAGE_SELECT_GROUP;

						String action = mIntent.getAction();
						String type = mIntent.getType();

						Uri uri = bundle.getParcelable("uridata");

						// Rebuilds the share from the intent: exact text/plain with EXTRA_TEXT
						// goes as text, any other single type as its stream URI, and a multiple
						// share of images or videos as the accepted URIs in mListUriToPass. Other
						// combinations install nothing.
						Bundle data = new Bundle();

						if (Intent.ACTION_SEND.equals(action) && type != null) {
							// Only exact text/plain takes the text path; other text types fall to
							// the stream branch and install nothing when there is no EXTRA_STREAM.
							if ("text/plain".equals(type)) {
								String text = mIntent.getStringExtra(Intent.EXTRA_TEXT);
								if (text != null) {
									data.putString("text", text);
									data.putString("type", mIntent.getType());
									mFragment = SelectGroupsFragment.newInstance(data);
									replaceAndCommitFragment(R.id.fl_view, mFragment);
								}

							} else {
								Uri imageUri = (Uri) mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
								if (imageUri != null) {
									data.putParcelable("data", imageUri);
									data.putString("type", mIntent.getType());
									mFragment = SelectGroupsFragment.newInstance(data);
									replaceAndCommitFragment(R.id.fl_view, mFragment);
								}

							}
						} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
							if (type.startsWith("image/") || type.startsWith("video/")) {
								if (mListUriToPass != null) {
									data.putParcelableArrayList("data", mListUriToPass);
									data.putString("type", mIntent.getType());
									mFragment = SelectGroupsFragment.newInstance(data);
									replaceAndCommitFragment(R.id.fl_view, mFragment);
								}
							}
						}

					}

					// Same routing as the pool button, but to the friends selector and without
					// changing mPageFrag, so SelectAll keeps treating the page as a friends list
					// unless it was already switched to groups.
					@Override
					public void onShareToFriendClicked() {
						String action = mIntent.getAction();
						String type = mIntent.getType();

						Bundle data = new Bundle();

						if (Intent.ACTION_SEND.equals(action) && type != null) {
							if ("text/plain".equals(type)) {
								String text = mIntent.getStringExtra(Intent.EXTRA_TEXT);
								if (text != null) {
									data.putString("text", text);
									data.putString("type", mIntent.getType());
									mFragment = SelectFriendsFragment.newInstance(data);
									replaceAndCommitFragment(R.id.fl_view, mFragment);
								}

							} else {
								Uri imageUri = (Uri) mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
								if (imageUri != null) {
									data.putParcelable("data", imageUri);
									data.putString("type", mIntent.getType());
									mFragment = SelectFriendsFragment.newInstance(data);
									replaceAndCommitFragment(R.id.fl_view, mFragment);
								}

							}
						} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
							if (type.startsWith("image/") || type.startsWith("video/")) {
								if (mListUriToPass != null) {
									data.putParcelableArrayList("data", mListUriToPass);
									data.putString("type", mIntent.getType());
									mFragment = SelectFriendsFragment.newInstance(data);
									replaceAndCommitFragment(R.id.fl_view, mFragment);
								}
							}
						}

					}
				});
				break;

			default:
				break;
			}
		}

		@Override
		public void onDismissDialog(int dialogId, DialogFragment dialog, View rootView, Bundle bundle) {

		}

		@Override
		public void onCancelDialog(int dialogId, DialogInterface dialog, Context context) {
		}

	}
}
