/*
 * Lets the user pick friends from a searchable multi-choice list, then runs one action on the
 * picked set, chosen by the mIdentity value from the host activity. Actions include sending
 * messages, files or contacts, inviting to or creating a group, sharing a link or image, editing a
 * category's members, or returning the selection to the caller. Friend data is fetched through
 * Bradera once it has started, either in onBraderaStarted or on resume. It lands in mFriends,
 * which the adapter displays, and in mFriendsSearchHelper, an unfiltered copy that search
 * filtering rebuilds mFriends from. The selection comes back through activateBtnFunction into
 * mSelectedFriends, which every action method reads. onActivityCreated builds mAdapter, so
 * callbacks that notify it depend on it having run.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.BroadcastActivity;
import com.dornebex.activity.CategoryActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.adapter.CategoryDialogAdapter;
import com.dornebex.adapter.SelectFriendsAdapter;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.media.ImageCache;
import com.dornebex.media.UserPhotoLoader;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Category;
import com.bradera.model.Group;
import com.bradera.model.Message;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.media.MediaFilePath;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IBradera so the Bradera built in onCreate can report startup, stop and signals back
 * here, and IBaseThemeFragment so applyTheme can style the search field through the host activity.
 */
public class SelectFriendsFragment extends ListFragment implements
		IBradera, IBaseThemeFragment {

	// private utils
	private final static String TAG = SelectFriendsFragment.class.getSimpleName();

	// private ui
	private CustomActionbarView mActionbar = null;
	private EditText mEtSearch = null;
	private ImageButton mIbClear = null;
	/**
	 * Shown by setDfView when a full friend fetch returns no users, hidden otherwise.
	 */
	private RelativeLayout mRlDfView = null;
	/**
	 * Header views set up in onActivityCreated; they show the row count and either the "all" title
	 * or the chosen category name.
	 */
	private TextView mTvSumFriend = null;
	private TextView mTvTitle= null;

	// private Bradera
	private Bradera mBradera = null;
	/**
	 * Starts as a blank Group in onCreateView and is replaced by FetchGroupProfileCb when a group
	 * fetch returns data.
	 */
	private Group mGroup= null;

	// private adapter
	private SelectFriendsAdapter mAdapter = null;

	// private list
	private List<User> mFriends = null;
	/**
	 * Unfiltered copy of the last fetched list; showDataInListView always rebuilds mFriends from
	 * it, so every fetch that replaces mFriends must refill this list too.
	 */
	private List<User> mFriendsSearchHelper = null;
	/**
	 * The current selection as last reported to activateBtnFunction, cleared and refilled on each
	 * report; the action methods iterate this list.
	 */
	private List<User> mSelectedFriends = null;
	/**
	 * Holds User objects, not ids: the users marked as preselected by checkSelectedFriends, handed
	 * to the adapter at construction.
	 */
	private List<User> mSelectedFriendsId = null;
	/**
	 * Ids collected through setRemovedID, possibly with duplicates, which getRemovedId filters
	 * out; cleared each time the category dialog is created.
	 */
	private List<String> mRemovedId = new ArrayList<String>();

	// private data
	private String mName = "";
	/**
	 * From the bundle's "image" key; used as the new group's image in groupCreateTopic.
	 */
	private String mImagePath = "";
	/**
	 * The intent's "id" extra, used as the group id for invites and promotions and as the chat
	 * partner in chatSendContacts.
	 */
	private String mId;
	/**
	 * The intent's "identity" extra (0 if absent), forwarded to the main activity after a group is
	 * created.
	 */
	private int mPreviousPage = 0;
	/**
	 * True means the next select-all press clears every row; false means it selects every row.
	 */
	private boolean mIsSelected = false;
	/**
	 * mPage picks the action bar buttons and mIdentity picks the action; both stay -1 until
	 * onCreate reads them from the host activity.
	 */
	private int mPage = -1;
	private int mIdentity = -1;
	private int mCategoryId = -1;

	/**
	 * mUri and mListUri are both read from the bundle's "data" key; the single-send path uses mUri
	 * and the multiple-send path uses mListUri.
	 */
	private Uri mUri = null;
	private ArrayList<Uri> mListUri = null;
	
	/**
	 * MIME type of shared content; only its "video/" prefix is checked, choosing "video" over
	 * "data" as the attachment kind.
	 */
	private String mType = null;
	private String mSharedText = null;

	// private boolean
	private Boolean mIsInCategory = false;

	// private media
	private UserPhotoLoader mUserPhotoLoader = null;

	public final static int SHARE_VIA_FILE_SIZE_EXCEED = 1;
	public final static int SHARE_VIA_DURATION_EXCEED = 2;
	public final static int SHARE_VIA_FILE_NOT_FOUND = 3;
	public final static int SHARE_VIA_FIZZLINK_SIZE_EXCEED = 4;

	/**
	 * Copies the bundle's values straight into fields, so data must be non-null; a missing string
	 * key gives null and a missing "category_id" gives 0.
	 */
	public static SelectFriendsFragment newInstance(Bundle data) {
		final SelectFriendsFragment selectFriend = new SelectFriendsFragment();
		selectFriend.mName = data.getString("name");
		selectFriend.mImagePath = data.getString("image");
		selectFriend.mCategoryId = data.getInt("category_id");
		selectFriend.mUri = data.getParcelable("data");
		selectFriend.mListUri = data.getParcelableArrayList("data");
		selectFriend.mType = data.getString("type");
		selectFriend.mSharedText = data.getString("text");
		return selectFriend;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing this registers the fragment for Bradera callbacks; the instance is started in
		// onResume, finished in onStop and destroyed in onDestroy.
		mBradera = new Bradera(getActivity(), this);
		// Requires the host activity to be a CustomActionBarPageActivity; any other host throws
		// ClassCastException here.
		mPage = ((CustomActionBarPageActivity) getActivity()).getPage();
		mIdentity = ((CustomActionBarPageActivity) getActivity()).getIdentity();
		mId = getActivity().getIntent().getStringExtra("id");
		mPreviousPage = getActivity().getIntent().getIntExtra("identity", 0);
		
		Log.d(TAG, "~~~" + mId + mPage);
		
		// initialize image loader public ui
		final ImageCache.ImageCacheParams imageCacheParams = new ImageCache.ImageCacheParams("");
		// The memory cache gets one eighth of Utils.getMaxMemory(), and with the disk cache off,
		// photos are kept in memory only.
		imageCacheParams.memCacheSize = Utils.getMaxMemory() / 8;
		imageCacheParams.diskCacheEnabled = false;

		// Started in onResume and stopped in onStop, matching the Bradera lifecycle.
		mUserPhotoLoader = new UserPhotoLoader(getActivity(), imageCacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_select_friends, container,false);

		/* set direction layout  */
		if(Utils.hasKitKat())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if(Utils.hasJellyBeanMR1())
			v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

		Log.d(TAG, "select friend fragment");

		mIbClear = (ImageButton) v.findViewById(R.id.ib_clear);
		mEtSearch = (EditText) v.findViewById(R.id.et_search);
		mRlDfView = (RelativeLayout) v.findViewById(R.id.rl_df_content);
		// Reset on each view creation; only a group fetch for mIdentity 5 or 11 fills it.
		mGroup = new Group();

		mActionbar = (CustomActionbarView) v.findViewById(R.id.custom_actionbar);
		mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {

			@Override
			public void onBtnCloseClicked() {
				// Close behaviour depends on mIdentity: 5 returns RESULT_OK, 54 reopens the
				// category screen, and anything else just finishes.
				switch (mIdentity) {
				case 5:
					/* back from invite friends view */
					Log.d(TAG, "back from invite");
					backToGroupProfile();
					break;

				// Reopens CategoryActivity with the same name and category id before finishing, so
				// the user lands back on that category.
				case 54:
					final Intent intent = new Intent(getActivity(),
							CategoryActivity.class);
					intent.putExtra("name", mName);
					intent.putExtra("id", mCategoryId);
					startActivity(intent);
					getActivity().finish();
					break;

				default:
					getActivity().finish();
					break;
				}
			}

			@Override
			public void onBtnActionActiveClicked() {
				// Dispatches the main action on mIdentity; most cases read mSelectedFriends, while
				// 18 and the default read the adapter's own selection strings.
				switch (mIdentity) {
				case 5:
					// The invite is asynchronous and its callback only logs, so RESULT_OK is
					// returned before the server answers.
					groupInviteFriends();
					backToGroupProfile();
					break;

				case 10:
					groupCreateTopic();
					break;

				case 11:
					Log.d(TAG, "upload group pp success");
					groupInviteFriends();
					Intent returnIntent = new Intent();
					// Returns the number of picked friends under "result"; the invite runs in the
					// background.
					returnIntent.putExtra("result", mSelectedFriends.size());
					getActivity().setResult(Activity.RESULT_OK, returnIntent);
					getActivity().finish();
					break;
					
				case 18:
					Log.d(TAG, "bring back selected friend to broadcast : "+mAdapter.getSelectionId().toString());
					// Returns the adapter's selection names and ids on the activity's own launch
					// intent, so the caller gets them back with RESULT_OK.
					Intent intent = getActivity().getIntent();
					intent.putExtra("selected_friend", mAdapter.getSelectionName().toString());
					intent.putExtra("selected_friendid", mAdapter.getSelectionId().toString());
					getActivity().setResult(Activity.RESULT_OK, intent);
					((CustomActionBarPageActivity) getActivity()).finish();
					break;

				case 34:
					chatSendContacts();
					break;
					
				case 39:
					sendShareToFriendStatus();
					break;
					
				case 40:
					sendShareToFriend();
					break;

				case 54:
					setFirstSelectedriendToCategory();
					break;

				case 49:
					shareFizzlinkToFriends();
					break;
					
				case 56:
					sendViaExternalAppsToFriend();
					break;
					
				case 58:
					sendMultipleViaExternalAppsToFriend();
					break;
					
				case 52:
					setSelectedriendToCategory();
					break;
				default:
					// CLEAR_TOP with SINGLE_TOP reuses an existing BroadcastActivity and clears
					// activities above it, handing it the selection through onNewIntent.
					intent = new Intent(getActivity(), BroadcastActivity.class);
					intent.putExtra("selected_friend", mAdapter.getSelectionName().toString());
					intent.putExtra("selected_friendid", mAdapter.getSelectionId().toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					break;
				}
			}
		});

		mActionbar.setOnActionbarMenuButtonClickListener(new CustomActionbarView.OnActionbarMenuButtonClicked() {

			@Override
			public void onBtnSelectAllClicked() {
				// Toggles between selecting and clearing every row; the setSelect and setUnselect
				// methods below let other code keep this flag in step.
				if (mIsSelected) {
					/* remove all selected person */
					mAdapter.removeAllSelected();
					mIsSelected = false;
				} else {
					/* select all person */
					mAdapter.setAllSelected();
					mIsSelected = true;
				}
			}

			@Override
			public void onBtnCategoryClicked() {
				Bundle bundle = new Bundle();
				// Dialog id 51 is used both in the bundle and in showDialog; ListCategoryDialog
				// builds the dialog contents.
				bundle.putInt("dialog", 51);
				ListCategoryDialog listCategories = new ListCategoryDialog();
				AlbusDialog.showDialog(51,
						listCategories, getActivity(), bundle,
						getActivity().getSupportFragmentManager());
			}
		});

		// Branches are tested in order and the first match wins. For example, mIdentity 56 always
		// takes the third branch, even with mPage 34, because that test comes before the mPage
		// 34/56 test.
		if (mPage == 11) {
			mActionbar.setButtonInvite();
			mActionbar.setCategoryButton();
		} else if (mPage == 10) {
			mActionbar.setButtonInvite();
			mActionbar.setCategoryButton();
			mActionbar.setSelectAllButton(false);
		} else if (mPage == 49 || mIdentity == 56) {
			Log.d(TAG, "PAGE_SHARE_FIZZLINK");
			mActionbar.setButtonSend();
			mActionbar.setSelectAllButton(true);
			mActionbar.setCategoryButton();
		} else if (mPage == 34 || mPage == 56) {
			mActionbar.setButtonSend();
			// On pages 34 and 56, select-all is hidden only when the identity is also 34.
			if (mIdentity == 34) {
				mActionbar.setSelectAllButton(false);
			}
		} else if (mPage == 33) {
			mActionbar.setNoButton();
			mActionbar.setCategoryButton(true);
			mActionbar.setTitle(getActivity().getString(R.string.group_friend_promote));
		} else if (mPage == 53 || mPage == 54) {
			mActionbar.setButtonOk();
		} else if (mIdentity == 58) {
			mActionbar.setSelectAllButton(false);
			mActionbar.setCategoryButton();
			mActionbar.setButtonSend();
		} else {
			mActionbar.setButtonNext();
			mActionbar.setCategoryButton();
		}
		Log.d(TAG, "~~~~~ Data:" + mPage + " " + mIdentity);
		/* request the focus */
		mEtSearch.requestFocus();
		// Clearing the text fires onTextChanged with an empty keyword, which reloads or restores
		// the full list through limitListView.
		mIbClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEtSearch.setText("");
				mEtSearch.clearFocus();
			}
		});

		// The adapter built in onActivityCreated keeps references to mFriends and
		// mSelectedFriendsId, so later code changes these lists in place rather than assigning new
		// ones.
		mFriends = new ArrayList<User>();
		mFriendsSearchHelper = new ArrayList<User>();
		mSelectedFriends = new ArrayList<User>();
		mSelectedFriendsId = new ArrayList<User>();

		mEtSearch.requestFocus();
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field instead of using s, so the filter always sees the full
				// current query.
				final String keyword = mEtSearch.getText().toString();
				// A deletion or replacement shows up as replaced characters. Deleting one
				// character gives before=1 and count=0, so this is true. Typing one gives before=0
				// and count=1, so it is false.
				final boolean backSpacePressed = count == 0 || before > 0;
				limitListView(keyword, backSpacePressed);
				Log.d(TAG, "~~~text changed~~~ " + s + count + backSpacePressed);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// A null event comes from a soft-keyboard action. Done or Enter is consumed, and focus is
		// cleared only for a real key event without Shift.
		mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event == null || actionId == EditorInfo.IME_ACTION_DONE
							|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						// the user is done typing.
						if (event != null && !event.isShiftPressed()) {
							mEtSearch.clearFocus();
						}
						return true; // consume.
					}
				}
				return false;
			}
		});
		return v;
	}

	/**
	 * Sends the single shared item to each selected friend: a file attachment if mUri is set, else
	 * mSharedText as a text message, else it just finishes.
	 */
	private void sendViaExternalAppsToFriend() {
		final Message message= new Message();
		Uri uri = mUri;
		Log.d(TAG, "Uri: "+uri);
		Log.d(TAG, "SharedText: "+mSharedText);
		if (uri != null) {

			// SEND ATTACHED MESSAGE IF DATA IS AVAILABLE

			String type = "data";
			// mType must be non-null whenever mUri is; non-video content is sent as "data" with
			// attach type 1.
			if (mType.startsWith("video/"))
				type = "video";
			else {
				type = "data";
				message.setAttacType(1);
			}

			// Resolves the content Uri to a file path; if no file exists there, shows a generic
			// error and finishes without sending.
			final String pathFile = MediaFilePath.getPath(getActivity(), uri);

			final File f = new File(pathFile);
			if (!f.exists()) {
				Log.e(TAG, "Operation not supported");
				AlbusUtils.setToastView(getActivity(), getString(R.string.error_generic));
				getActivity().finish();
			} else {
				// Captured before sending so the completion branch knows whether to open a chat or
				// the main screen.
				final boolean isSingleRecipient = (mSelectedFriends.size() == 1) ? true: false;
				Log.d(TAG, "sendViaExternalAppsToFriend: pathFile: "+pathFile+ " "+ isSingleRecipient + " " + mSelectedFriends.size());
				final String dataType = type;
				// Counts successful sends; navigation happens only after the last one. With 3
				// friends it runs on the third success, and with 1 friend it opens that friend's
				// chat.
				mCountHelper = 0;
				for (final User user : mSelectedFriends) {
					mBradera.chatSendAttachedMessage(new User(user.getId()), message, pathFile, dataType, getActivity(), new Callback() {

						@Override
						public void onSuccess() {
							mCountHelper++;
							if(mCountHelper == mSelectedFriends.size()) {
								if (isSingleRecipient) {
									Log.d(TAG, "Start ChatActivity at:" + mCountHelper);
									((CustomActionBarPageActivity) getActivity()).startChatGroupActivity(1, user, null);
								} else {
									Log.d(TAG, "Start MainActivity at:" + mCountHelper);
									((CustomActionBarPageActivity) getActivity()).startMainActivity(1);
								}
								Log.d(TAG, "onSuccess Send Attached Message!");
								getActivity().finish();
							}
						}

						@Override
						public void onError() {
							// Any single failure finishes the activity without navigating
							// anywhere.
							Log.d(TAG, "Error Send Attached Message!");
							getActivity().finish();
						}
					});
				}
			}
		} else if (mSharedText != null) {

			// SEND MESSAGE IF EXTRA TEXT IS AVAILABLE 

			Log.d(TAG, "sendViaExternalAppsToFriend: text: "+mSharedText);
			// The text branch does not wait for callbacks: it sends to everyone, then opens the
			// main screen and finishes at once.
			message.setText(mSharedText);
			for(int i = 0; i < mSelectedFriends.size(); i++){
				mBradera.chatSendMessage(new User(mSelectedFriends.get(i).getId()), message, new Callback() {

					@Override
					public void onSuccess() {
						return;
					}

					@Override
					public void onError() {
						Log.d(TAG, "Error Send Attached Message!");
						return;
					}
				});
			}
			((CustomActionBarPageActivity) getActivity()).startMainActivity(1);
			getActivity().finish();
		} else {
			getActivity().finish();
		}
	}

	/**
	 * Sends every Uri in mListUri to every selected friend; with no list it falls back to
	 * mSharedText, and with neither it finishes.
	 */
	private void sendMultipleViaExternalAppsToFriend() {
		final Message message= new Message();

		Log.d(TAG, "SharedText: "+mSharedText);
		
		if (mListUri != null) {
			for (Uri videoUri: mListUri) {
				Log.d(TAG, "~~~ URI ~~~ "+videoUri);
			}
		}

		if (mListUri != null) {
			
			String type = "data";
			if(mType.startsWith("video/"))
				type = "video";
			else {
				type = "data";
				message.setAttacType(1);
			}
			
			// Each friend gets one message per Uri, all built from the same Message object; for
			// example, 2 Uris and 3 friends make 6 sends.
			for (Uri uri : mListUri) {
				/* get the attachment file */
				String pathFile = MediaFilePath.getPath(getActivity(), uri);

				if (mType.startsWith("video/")) {
					for (int i = 0; i < mSelectedFriends.size(); i++) {
						Log.d(TAG, "~~~~Friends~~~~"+mSelectedFriends.get(i).getId());
						mBradera.chatSendAttachedMessage(new User(mSelectedFriends.get(i).getId()), message, pathFile, type, getActivity(), new Callback() {

							@Override
							public void onSuccess() {
								return;
							}

							@Override
							public void onError() {
								return;
							}
						});
					}
				} else {
					for (int i = 0; i < mSelectedFriends.size(); i++) {
						Log.d(TAG, "~~~~Friends~~~~"+mSelectedFriends.get(i).getId());
						final int j = i;
						mBradera.chatSendAttachedMessage(new User(mSelectedFriends.get(i).getId()), message, pathFile, type, getActivity(), new Callback() {

							@Override
							public void onSuccess() {
								if(j == mSelectedFriends.size()){
									return;
								}
							}

							@Override
							public void onError() {
								if(j == mSelectedFriends.size()){
									return;
								}
							}
						});
					}
				}

			}
			((CustomActionBarPageActivity) getActivity()).startMainActivity(1);
			// Navigation happens right after the sends are queued, without waiting for any
			// callback.
			getActivity().finish();
		} else if (mSharedText != null) {
			// Here each callback finishes the activity, so the first reply, success or error,
			// closes the screen.
			message.setText(mSharedText);
			for (int i = 0; i < mSelectedFriends.size(); i++) {
				mBradera.chatSendMessage(new User(mSelectedFriends.get(i).getId()), message, new Callback() {

					@Override
					public void onSuccess() {
						getActivity().finish();
					}

					@Override
					public void onError() {
						getActivity().finish();
					}
				});
			}
		} else {
			getActivity().finish();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Multiple choice lets the list track many checked rows at once.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		View header = getActivity().getLayoutInflater().inflate(R.layout.header_list, null, false);
		/* set direction layout  */
		if(Utils.hasKitKat())
			header.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if(Utils.hasJellyBeanMR1())
			header.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		mTvSumFriend = (TextView) header.findViewById(R.id.tv_sum);
		mTvTitle = (TextView) header.findViewById(R.id.tv_title);
		header.findViewById(R.id.view_devide).setVisibility(View.GONE);
		mTvSumFriend.setVisibility(View.VISIBLE);
		mTvTitle.setVisibility(View.VISIBLE);
		// The header is added as non-selectable, so tapping it does not toggle a choice, but it
		// shifts row positions by one.
		getListView().addHeaderView(header, null, false);
		// Order matters: editSelectedFriend fills mFriends with the preselected users,
		// checkSelectedFriends marks them, and only then is the adapter built over both lists.
		editSelectedFriend();
		checkSelectedFriends();
		mAdapter = new SelectFriendsAdapter(getActivity(),
				mFriends, mSelectedFriendsId,
				mUserPhotoLoader);
		setListAdapter(mAdapter);
	}

	/**
	 * Replaces mSelectedFriends with the reported list and shows its size as the title, enabling
	 * the action button when non-empty; on page 33 the selection is ignored and stays empty.
	 */
	public void activateBtnFunction(List<User> listUser) {
		Log.d(TAG,"set selected friend value to action bar : "+listUser.size());
		for(User user : listUser){
			Log.d(TAG, "selected id is = "+user.getId());
		}
		if (mPage != 33) {
			mSelectedFriends.clear();
			if (listUser != null && listUser.size() > 0) {
				mActionbar.setOnActionBtnActivated();
				mActionbar.setTitle("" + listUser.size());
				mSelectedFriends.addAll(listUser);
			} else {
				mActionbar.setOnActionBtnDeactivated();
				mActionbar.setTitle("");
			}
		}
	}

	/**
	 * Sets mIsSelected to false, so the next select-all press selects every row, and shows the
	 * current selection count as the title.
	 */
	public void setSelectAll() {
		mIsSelected = false;
		mActionbar.setTitle("" + mSelectedFriends.size());
	}

	/**
	 * Sets mIsSelected to true, so the next select-all press clears every row, and blanks the
	 * title.
	 */
	public void setUnselectAll() {
		mIsSelected = true;
		mActionbar.setTitle("");
	}

	public void setUnselect() {
		mIsSelected = true;
	}

	public void setSelect() {
		mIsSelected = false;
	}

	public void setDfView(boolean isShow) {
		if (isShow) {
			mRlDfView.setVisibility(View.VISIBLE);
		} else {
			mRlDfView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs only for mIdentity 18 or 52 and treats a missing extra as "[]". Each JSON element is
	 * compared with the ids in mFriends, and matches are marked and collected. For example,
	 * ["a","b"] against mFriends [a] marks a and passes [a] on. Elements must be JSON strings,
	 * since a number never equals a String id.
	 */
	private void checkSelectedFriends(){
		mSelectedFriendsId.clear();
		if(mIdentity == 18 || mIdentity == 52){
			String friendId = getActivity().getIntent().getStringExtra("selected_friendid");
			Log.d(TAG, "friend id = "+friendId);
			JSONArray jsArray = null;
			try {
				jsArray = new JSONArray(friendId != null ? friendId : "[]");
	            if(jsArray.length() != 0){
	            	for(int i = 0; i < jsArray.length(); i++){
	            		for(int j = 0; j < mFriends.size(); j++){
	            			if(jsArray.get(i).equals(mFriends.get(j).getId())){
	            				Log.d(TAG, "selected id from broadcast before = "+jsArray.get(i).toString());
	            				mFriends.get(j).setSelected(true);
	            				mSelectedFriendsId.add(mFriends.get(j));
	            			}else{
	            				Log.d(TAG, "not selected id from broadcast before");
	            			}
	            		}
	            	}
	            	((CustomActionBarPageActivity) getActivity())
					.callBtnActionSelectFriend(mSelectedFriendsId);
	            }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void editSelectedFriend(){
		// mFriends starts with only the previously selected friends. Ids without a match in
		// Bradera.matchFriendData are skipped, and a missing extra leaves the list empty.
		mFriends.clear();
		String friendId = getActivity().getIntent().getStringExtra("selected_friendid");
		Log.d(TAG, "edit selected friend value : "+friendId);
		try {
			JSONArray jsArray = null;
            if(friendId != null){
            	jsArray = new JSONArray(friendId);
            	if(jsArray.length() != 0){
            		for(int i = 0; i < jsArray.length(); i++){
            			// The static lookup turns each id into a User; toString lets numeric JSON
            			// elements still be looked up.
            			User friendData = Bradera.matchFriendData(jsArray.get(i).toString());
            			if(friendData != null){
            				mFriends.add(friendData);
            			}
            		}
            	}
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Adds every selected friend to mCategoryId (passed for both category arguments) and reopens
	 * CategoryActivity immediately; the empty callbacks mean failures go unreported.
	 */
	private void setFirstSelectedriendToCategory(){
		final String[] friendsId = new String[mSelectedFriends.size()];
		for (int i = 0; i < mSelectedFriends.size(); i++) {
			friendsId[i] = mSelectedFriends.get(i).getId();
		}
		mBradera.addCategoryMultiple(mCategoryId,
				mCategoryId, friendsId,
				new Callback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
        final Intent intent = new Intent(getActivity(),
                CategoryActivity.class);
        intent.putExtra("name", mName);
        intent.putExtra("id", mCategoryId);
        startActivity(intent);
        ((CustomActionBarPageActivity) getActivity()).finish();
	}

	public void setRemovedID(String Id) {
		mRemovedId.add(Id);
	}

	/**
	 * Removes duplicates while keeping first-seen order; for example, [x, y, x] gives [x, y]. Each
	 * call builds a new list.
	 */
	public List<String> getRemovedId() {
		Log.d(TAG,"removed category : "+mRemovedId);
		List<String> result = new ArrayList<String>();
		Set<String> titles = new HashSet<String>();
		for (String item : mRemovedId) {
			if (titles.add(item))
				result.add(item);
		}
		return result;
	}

	/**
	 * Deletes the ids collected through setRemovedID, then adds the selected friends, each call
	 * made only when its array is non-empty. Both calls pass null callbacks, and the activity
	 * finishes without waiting.
	 */
	private void setSelectedriendToCategory() {
		final String[] friendsId = new String[mSelectedFriends.size()];
		for (int i = 0; i < mSelectedFriends.size(); i++) {
			friendsId[i] = mSelectedFriends.get(i).getId();
		}

		final String[] removeFriendsId = new String[getRemovedId().size()];
		// getRemovedId is rebuilt on every iteration; the result is the same each time because
		// mRemovedId does not change here.
		for (int i = 0; i < getRemovedId().size(); i++) {
			removeFriendsId[i] = getRemovedId().get(i);
		}

		if (removeFriendsId.length > 0) {
			mBradera.deleteFromCategoryMultiple(mCategoryId, removeFriendsId,null);
		}

		if (friendsId.length > 0) {
			mBradera.addCategoryMultiple(mCategoryId, mCategoryId, friendsId,
					null);
		}

		((CustomActionBarPageActivity) getActivity()).finish();
	}

	private void shareFizzlinkToFriends() {
		// The link comes from the "slinkuri" extra, or failing that from the "simplelink" field of
		// JSON in EXTRA_TEXT; if the text is not valid JSON, slinkuri keeps its earlier value.
		String slinkuri = getActivity().getIntent().getStringExtra("slinkuri");
		final String msg = getActivity().getIntent().getStringExtra(Intent.EXTRA_TEXT);
		if (slinkuri == null || slinkuri.equals("")) {
			try {
				final JSONObject param = new JSONObject(msg);
				slinkuri = param.getString("simplelink");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < mSelectedFriends.size(); i++) {
			final String friendpin = mSelectedFriends.get(i).getId();
			Log.d(TAG,"fizzlink:"+slinkuri);
			
			// Without a link the message is shared and saved, otherwise it is shared as is. Any
			// success shows a toast and finishes, so the first reply closes the screen.
			if (slinkuri == null || slinkuri.compareTo("") == 0) {
				Log.d(TAG,"friendpin:"+friendpin);
				mBradera.shareAndSaveFizzlink(getActivity() , friendpin, msg, new Callback(){
				
				@Override
				public void onSuccess() {
					AlbusUtils.setToastView(getActivity(), getString(R.string.fizzlink_sent));
					getActivity().finish();
					
				}
				@Override
				public void onError() {
					
				}
				
			});
			} else {
				Log.d(TAG, "share fizzlink msg :" + msg);
				mBradera.shareFizzlink(friendpin , msg, new Callback(){
				@Override
				public void onSuccess() {
					AlbusUtils.setToastView(getActivity(), getString(R.string.fizzlink_sent));
					getActivity().finish();
					
				}
				@Override
				public void onError() {
					
				}
				
			});
		}
		}
		
		
	}

	public void groupCreateTopic() {
		final Group group = new Group();

		group.setName(mName);
		group.setNotes(getActivity().getResources().getString(R.string.group_default_notes));
		
		// The open_group extra defaults to true, giving type 1; false gives type 2.
		final boolean isOpenGroup = getActivity().getIntent().getBooleanExtra("open_group", true);

		if (isOpenGroup) {
			group.setType(1);
		} else {
			group.setType(2);
		}

		final User owner = mBradera.getUser();
		// recipients is the same list object as mSelectedFriends, so inserting the owner at index
		// 0 also adds it to the shared selection.
		final List<User> recipients = mSelectedFriends;
		recipients.add(0, owner);
		group.setMembers(recipients);
		group.setImagePath(mImagePath);
		
		mBradera.groupCreateTopic(group, new Callback() {

			@Override
			public void onSuccess() {
				Log.d(TAG,"Success Create Topic:" + isOpenGroup + " " + mName);
				// After creation, returns to the main activity's page 2, passing mPreviousPage as
				// its identity; a failure only logs and leaves the screen open.
				Intent intent = new Intent(getActivity(), AlbusMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("page", 2);
				intent.putExtra("identity", mPreviousPage);
				Log.d(TAG, "~~~ Identity Page ~~~" + mPreviousPage);
				startActivity(intent);
				getActivity().finish();
			}

			@Override
			public void onError() {
				Log.d(TAG,"Fail Create Topic");
			}
			
		});
	}

	private void backToGroupProfile() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	public void groupInviteFriends() {
		// The group carries only mId and the selected members; both callbacks only log.
		final Group group = new Group(mId);
		group.setMembers(mSelectedFriends);
		Log.d(TAG, "~~~ asd ~~~" + group.getName());
		mBradera.groupInviteConference(group, new Callback() {

			@Override
			public void onSuccess() {
				Log.d(TAG, "Success Invite Friends");
			}

			@Override
			public void onError() {
				Log.d(TAG, "Fail Invite Friends");
			}
		});
	}

	public void groupPromoteFriend(User user) {
		// On success returns RESULT_OK with the activity's own intent and finishes; a failure only
		// logs and keeps the screen open.
		mBradera.groupPromoteFriend(new Group(mId), user,
				new Callback() {

					@Override
					public void onSuccess() {
						Log.d(TAG, "Success Promote Friend");
						final Intent intent = getActivity().getIntent();
						getActivity().setResult(Activity.RESULT_OK,intent);
						((CustomActionBarPageActivity) getActivity()).finish();
					}

					@Override
					public void onError() {
						Log.d(TAG, "Fail Promote Friend");
					}
				});
	}

	public void commentPromoteFriend(User user, long seq, String id) {
		// Sends the user as a "contact" attachment comment on item id at sequence seq; it returns
		// RESULT_OK and finishes the same way as groupPromoteFriend.
		mBradera.sendAttachedComment(id, user.getId(), seq,
				"contact", "", getActivity(),
				new Callback() {

					@Override
					public void onSuccess() {
						Log.d(TAG, "Success Promote Friend");
						final Intent intent = getActivity().getIntent();
						getActivity().setResult(Activity.RESULT_OK,intent);
						((CustomActionBarPageActivity) getActivity()).finish();
					}

					@Override
					public void onError() {
						Log.d(TAG, "Fail Promote Friend");
					}
				});
	}

	public void chatSendContacts() {
		// Sends the whole selection as contacts to the user mId; only success closes the screen.
		mBradera.chatSendContacts(new User(mId), mSelectedFriends,
				new Callback() {

					@Override
					public void onSuccess() {
						Log.d(TAG, "Success Send Contact Friends:" + mId);
						final Intent intent = getActivity().getIntent();
						getActivity().setResult(Activity.RESULT_OK, intent);
						((CustomActionBarPageActivity) getActivity()).finish();
					}

					@Override
					public void onError() {
						Log.d(TAG, "Fail Send Contact Friends");
					}
				});
	}

	public void sendShareToFriendStatus() {
		final String path = getActivity().getIntent().getStringExtra("path");
		String imagetype = "image";
		
		// Only .jpg and .jpeg in all-lower or all-upper case give "image_JPEG"; mixed case such as
		// ".Jpg", or a null path, stays "image".
		if (path != null && (path.endsWith(".jpg") || 
				path.endsWith(".jpeg") || 
				path.endsWith(".JPG")|| 
				path.endsWith(".JPEG"))) {
			
			imagetype = "image_JPEG";
		}
		
		for (final User user : mSelectedFriends) {
			Log.d(TAG,"share qrcode to status of friend : "+user.getId());
			// Each friend's own status sequence is passed along; the first success shows a toast
			// and finishes.
			mBradera.shareQrCodeToFriendStatus(getActivity(), user.getId(), path, "", 
					user.getStatusSequence(), imagetype, new Callback() {
				@Override
				public void onSuccess() {
					AlbusUtils.setToastView(getActivity(), getString(R.string.share_qrcode_success));
					getActivity().finish();
				}

				@Override
				public void onError() {
				}
			});
		}
	}
	
	public void sendShareToFriend() {
		final String path = getActivity().getIntent().getStringExtra("path");
		// Sends the file at "path" as a "data" attachment with empty text; the first success shows
		// a toast and finishes.
		final Message message = new Message("");
		for (final User user : mSelectedFriends) {
			mBradera.chatSendAttachedMessage(user, message, path, "data", getActivity(), new Callback() {
				@Override
				public void onSuccess() {
					AlbusUtils.setToastView(getActivity(), getString(R.string.share_qrcode_success));
					getActivity().finish();
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * Shows all friends, or only the members of the category chosen in the dialog.
	 */
	public void setDataFriendBasedOnDialog(int id, String name) {
		Log.d(TAG, "setDataFriendBasedOnDialog: " + id + " " + name);
		// An id of 1 reloads the full list through getAllData; any other id fetches that
		// category's members and sets mIsInCategory so an empty search keeps the category.
		if (id == 1) {
			mIsInCategory = false;
			getAllData();
		} else {
			mIsInCategory = true;
			mBradera.FetchUserOnCategory(id,
					new Callback.FetchUserCategoryCallback() {

						@Override
						public void onSuccess() {
						}

						@Override
						public void onError() {
						}

						@Override
						public void onData(List<User> user) {
							// Both lists are replaced together so later filtering works within the
							// category, then the current selection is marked again and the header
							// shows the count and category name.
							mFriends.clear();
							mFriendsSearchHelper.clear();
							mFriends.addAll(user);
							mFriendsSearchHelper.addAll(user);
							checkSelectedFriend();
							mAdapter.notifyDataSetChanged();
							mTvSumFriend.setText("" + user.size());
							mTvTitle.setText(name);
						}
					});
		}
	}
	
	/**
	 * Shared by the attachment callbacks in sendViaExternalAppsToFriend; reset to 0 before each
	 * round of sends.
	 */
	private int mCountHelper = 0;

	/**
	 * A non-empty query filters the list. An empty query re-fetches all friends, or inside a
	 * category re-filters with "" to restore the category, keeping only users with non-empty
	 * names. For example, a category of "Ann" and a nameless user shows only Ann.
	 */
	public void limitListView(String s, boolean backSpacePressed) {
		if (s.length() > 0) {
			if (backSpacePressed) {
				mFriends.clear();
				mFriends.addAll(mFriendsSearchHelper);
			}
			showDataInListView(s);
		} else {
			if(mIsInCategory){
				showDataInListView(s);
			}else{
				getAllData();
			}
		}
	}

	/**
	 * Rebuilds mFriends from the unfiltered copy and keeps users whose name contains the query,
	 * ignoring case. For example, "an" matches "Ann" and "Dana". Null users and users with null or
	 * empty names are always dropped.
	 */
	public void showDataInListView(String s) {
		mFriends.clear();
		mFriends.addAll(mFriendsSearchHelper);
		List<User> friendLimit = new ArrayList<User>();
		for (User user : mFriends) {
			if (user != null) {
				String username = user.getName();
				if (username != null && !username.isEmpty()) {
					if (username.toLowerCase().contains(s.toLowerCase())) {
						friendLimit.add(user);
					}
				}
			}
		}
		mFriends.clear();
		mFriends.addAll(friendLimit);
		if (mPage != 33)
			activeSelectAllButton();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The listed identities and pages keep whatever select-all state onCreateView gave them;
	 * everywhere else the button shows only while the filtered list has rows.
	 */
	private void activeSelectAllButton() {
		if (mIdentity == 34
				|| mIdentity == 56
				|| mPage == 49
				|| mPage == 10
				|| mPage == 58) {
			
			return;
		} else {
			if (mFriends.size() > 0) {
				mActionbar.setSelectAllButton(true);
			} else {
				mActionbar.setSelectAllButton(false);
			}
		}
	}

	/**
	 * Marks each row whose id matches a selected user, stopping at the first match per user; rows
	 * are only ever marked, never unmarked.
	 */
	private void checkSelectedFriend() {
		if (mSelectedFriends.size() > 0) {
			for (User selected : mSelectedFriends) {
				for (User friend : mFriends) {
					if (friend.getId().equals(selected.getId())) {
						friend.setSelected(true);
						break;
					}
				}
			}
		}
	}

	/**
	 * Get all data.
	 */
	public void getAllData() {
		// For identities 5 and 11 the group named by the intent's "id" extra is also fetched into
		// mGroup; the friend fetch always runs.
		if (mIdentity == 5
				|| mIdentity == 11) {

			String groupId = getActivity().getIntent().getStringExtra("id");
			mBradera.fetchGroup(groupId, new FetchGroupProfileCb(this));
		}
		mBradera.userFetchFriends(new FetchFriendsCb(this));
	}

	// lifecycle
	@Override
	public void onStop() {
		super.onStop();
		// Stopping Bradera here pairs with start in onResume, so fetches are tied to the visible
		// period.
		mBradera.finish();
		if (mUserPhotoLoader != null)
			mUserPhotoLoader.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
		// If Bradera is already running, the list is refreshed with the current query. Otherwise
		// onBraderaStarted loads the data once startup completes.
		if (mBradera.isBraderaStarted()) {
			final String s = mEtSearch.getText().toString();
			limitListView(s, false);
		}

		if (mUserPhotoLoader != null)
			mUserPhotoLoader.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	// implementation of IBradera
	@Override
	public boolean onSignalEvent(Signal signal) {

		// Returning false leaves every signal unhandled by this fragment.
		return false;
	}

	@Override
	public void onBraderaStarted() {
		// First data load once Bradera reports startup; later resumes refresh through onResume
		// instead.
		getAllData();
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}
	
	@Override 
	public void applyTheme() {
		// Requires the host to be a BaseThemeActivity; only the search field is themed.
		BaseThemeActivity activity = (BaseThemeActivity) getActivity();
		activity.applyEditText(mEtSearch);
	}
	
	/**
	 * static class for callback.
	 */
	public static class FetchFriendsCb implements Callback.UserFetchFriendsCallback {
		/**
		 * Held weakly so a pending fetch does not keep the fragment reachable; onData casts it to
		 * SelectFriendsFragment.
		 */
		private WeakReference<ListFragment> mThisFragmentRef = null;

		public FetchFriendsCb(ListFragment fragment) {
			mThisFragmentRef = new WeakReference<ListFragment>(fragment);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(List<User> users) {
			final SelectFriendsFragment fragment = (SelectFriendsFragment) mThisFragmentRef.get();
			// The fragment has already been collected, so the data is only logged and dropped.
			if (fragment == null) {
				Log.d(TAG, "FetchFriendsCb weak Ref is null");
			} else {
				// Replaces both the shown and unfiltered lists, re-marks the selection, refreshes
				// select-all and the adapter, sets the header to the count and "all", and shows
				// the empty view only for zero friends.
				fragment.mFriends.clear();
				fragment.mFriends.addAll(users);
				fragment.mFriendsSearchHelper.clear();
				fragment.mFriendsSearchHelper.addAll(users);
				fragment.checkSelectedFriend();
				if (fragment.mPage != 33)
					fragment.activeSelectAllButton();
				fragment.mAdapter.notifyDataSetChanged();
				Log.d(TAG, "data friends = " + fragment.mFriends.size());
				fragment.mTvSumFriend.setText("" + fragment.mFriends.size());
				fragment.mTvTitle.setText(fragment.getResources().getString(com.bradera.R.string.all));
				if (fragment.mFriends.size() <= 0) {
					fragment.setDfView(true);
				} else {
					fragment.setDfView(false);
				}
			}
		}
	}

	/**
	 * Callback for the group profile fetch.
	 */
	private class FetchGroupProfileCb implements Callback.FetchGroupCallback {
		/**
		 * Stores a fetched group into mGroup; a null group is only logged.
		 */
		private WeakReference<SelectFriendsFragment> mThisFragRef;

		public FetchGroupProfileCb(SelectFriendsFragment thisFrag) {
			mThisFragRef = new WeakReference<SelectFriendsFragment>(thisFrag);
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(Group ret, String userId) {
			final SelectFriendsFragment thisFrag = mThisFragRef.get();
			if (thisFrag != null) {
				
				if (ret != null) {
					thisFrag.mGroup = ret;
					Log.d(TAG,"Success get:"+ret.getName()+" "+ret.getNotes() );
				} else {
					Log.d(TAG, "Fail get group data");
				}
			}
		}
	}

	/**
	 * A new instance is made on each category button press, so categories starts empty each time.
	 * Creating the dialog hides its bottom buttons, clears mRemovedId, fetches categories and
	 * fills the list through CategoryDialogAdapter.
	 */
	private class ListCategoryDialog implements AlbusDialogInterface {
		CategoryDialogAdapter adapter = null;
		List<Category> categories = new ArrayList<Category>();

		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}

		@Override
		public void onCreateDialog(final int id, final DialogFragment dialog,
				final View view, Bundle bundle, final Context context) {
			final ListView list = (ListView) view.findViewById(R.id.listview);
			final View v = view.findViewById(R.id.ll_bottom_btn);
			v.setVisibility(View.GONE);
			mRemovedId.clear();
			
			mBradera.FetchCategory(new Callback.FetchCategoryCallback() {

				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
				}

				@Override
				public void onData(List<Category> category) {
					categories.addAll(category);
					adapter = new CategoryDialogAdapter(
							18, context, dialog,
							categories,
							51);
					list.setAdapter(adapter);
				}
			});
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog,
				Context context) {
		}
	}
}
