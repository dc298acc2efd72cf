/*
 * Edits one name through a text field and a save button in the action bar, in a mode chosen by
 * mPage: the user's own profile name (20), a friend's alias (15), or otherwise a group title. When
 * onBraderaStarted fires, a fetch callback loads the current name into the field and into
 * mPrevName. The text watcher then keeps save enabled only while the trimmed text is non-empty and
 * differs from mPrevName. Saving sends the field text through the matching Bradera update call
 * and, on success, finishes the activity with RESULT_OK; closing finishes it the same way.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.imagespan.SmiledText;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.ChatsBottomBarView;
import com.dornebex.view.CustomActionbarView;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SetProfileNameFragment extends Fragment implements IBradera {

	private static final String TAG = "SetProfileNameFragment";
	public ChatsBottomBarView mBottomBar = null;
	private CustomEditText mCetValue = null;
	private CustomActionbarView mActionbar = null;
	private EditText mEtAlias = null;
	private TextView mTvCount = null;
	private Bradera mBradera = null;
	private CatfishPreferences mPref = null;
	private Group mGroup = null;
	/**
	 * Field text read at save time; the value seeded from the bundle is only logged before that,
	 * since the field itself is filled by the fetch callbacks.
	 */
	private String mName = "";
	/**
	 * Name as loaded by a fetch callback; typed text that trims to this value keeps save disabled,
	 * and it stays "" if no fetch result arrives.
	 */
	private String mPrevName = "";
	/**
	 * Friend id in the alias mode or group id in the group mode, passed unchanged to the fetch and
	 * update calls.
	 */
	private String mId = "";
	/**
	 * Set by the own-profile or friend fetch callback; once non-null it stops onBraderaStarted
	 * from fetching again, so a resume keeps the user's edits.
	 */
	private User mUser = null;
	/**
	 * Mode code from the bundle's "identity" key; save switches on 20 and 15 with every other
	 * value taking the group path, while close switches on 20 and 16 with every other value taking
	 * the friend path.
	 */
	private int mPage = 0;


	/**
	 * Copies "name", "identity" and "id" from the bundle straight into fields, so data must not be
	 * null; a missing "identity" gives mPage 0, which saves through the group path.
	 */
	public static SetProfileNameFragment newInstance(Bundle data) {
		SetProfileNameFragment mSetProfileNameFragment = new SetProfileNameFragment();
		mSetProfileNameFragment.mName = data.getString("name");
		mSetProfileNameFragment.mPage = data.getInt("identity");
		mSetProfileNameFragment.mId = data.getString("id");
		Log.d(TAG, mSetProfileNameFragment.mId + ", name : "+ mSetProfileNameFragment.mName);
		return mSetProfileNameFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBradera = new Bradera(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "mPage="+mPage);
		View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

		// setLayoutDirection exists from API 17 on: KitKat and later follow the locale, API 17 and
		// 18 are forced left-to-right, and older versions keep the default direction.
		if(Utils.hasKitKat()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if(Utils.hasJellyBeanMR1()) {
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		mActionbar = (CustomActionbarView) view.findViewById(R.id.custom_actionbar);

		TextView title = (TextView) view.findViewById(R.id.tv_name);
		title.setText(getString(R.string.edit_name));

		mEtAlias = (EditText) view.findViewById(R.id.et_value);
		mTvCount = (TextView) view.findViewById(R.id.tv_count);
		// The counter text and the LengthFilter share the 24-character limit, so input past 24 is
		// blocked and the counter tops out at 24/24.
		mTvCount.setText("0/"+24);
		mEtAlias.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });

		// get catfish preferences
		mPref = CatfishService.getCatfishPreferences();

		// create actionbar
		mActionbar.setButtonSave();

		// Save starts disabled; only the text watcher turns it on, once the trimmed text differs
		// from the loaded name.
		SaveDeactivated();

		mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {

			@Override
			public void onBtnCloseClicked() {
				// Every back method sets RESULT_OK and finishes the activity, so closing without
				// saving reports the same result as a successful save.
				if(mPage == 20 ) {
					backToProfile();
				} else if (mPage == 16){
					backToGroupProfile();
				}
				else {
					backToFriendProfile();
				}
			}

			@Override
			public void onBtnActionActiveClicked() {
				// The raw field text is sent; the trimming done in the text watcher only decides
				// whether save is enabled.
				mName = mEtAlias.getText().toString();

				if(mPage == 20) {

					// On success the new name is also cached under the "name" preference key
					// before the screen closes; onError does nothing, so the screen stays open.
					mBradera.userProfileNameUpdate(mUser, mName, new Callback() {

						@Override
						public void onSuccess() {
							AlbusUtils.setToastView(
									SetProfileNameFragment.this.getActivity(),
									getString(R.string.username_update));
							mPref.edit().putString("name", mName).commit();
							backToProfile();
						}

						@Override
						public void onError() {

						}
					});


				} else if (mPage == 15) {
					mBradera.updateFriendAlias(mId, mName, new Callback() {

						@Override
						public void onSuccess() {
							backToFriendProfile();
						}

						@Override
						public void onError() {

						}
					});
				} else {
					// The user's own name comes from the "profile" JSON in preferences; if that is
					// absent or has no "name", the JSONException is swallowed and name stays empty
					// when passed to updatePoolTitle.
					CatfishPreferences mPref =  CatfishService.getCatfishPreferences();
					String name="";
					try {
						JSONObject user =  new JSONObject(mPref.getString("profile", ""));
						name = user.getString("name");
					} catch (JSONException e) {
					}
					mBradera.updatePoolTitle(mName,name, mId, new Callback() {

						@Override
						public void onSuccess() {
							backToGroupProfile();
						}

						@Override
						public void onError() {

						}
					});
				}
			}
		});

		mEtAlias.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Uses the whole field length rather than count, which is only the size of the
				// inserted span; typing one letter after "Bob" gives count 1 but countChar 4.
				int countChar = mEtAlias.getText().length();
				mTvCount.setText(countChar + "/" + 24);

				// At 24 characters in a focused field, the warning shows as well.
				if (mEtAlias.isFocused() && countChar >= 24) {
					String msg;
					if(mPage == 16) {
						msg = getString(R.string.reach_max_char_name_group);
					} else {
						msg = getString(R.string.reach_max_char_names);
					}
					msg = msg.replace("[count]", 24+"");
					AlbusUtils.setToastView(SetProfileNameFragment.this.getActivity(), msg);
				}
				// Example: with mPrevName "Ann", the text "Ann " trims back to "Ann" and keeps
				// save off, while "Anna" turns it on.
				String name = AlbusUtils.removeUnecessaryHtmlTag(mEtAlias.getText().toString());
				name = name.trim();
				if(name.equals("") || name.equals(mPrevName)) {
					SaveDeactivated();
				} else {
					SaveActivated();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return view;
	}

	/**
	 * Finishes the host activity with RESULT_OK; the group and own-profile variants below do
	 * exactly the same.
	 */
	private void backToFriendProfile() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	private void backToGroupProfile() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	private void backToProfile() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().finish();
	}

	/**
	 * Toggles the action bar's save button; called by the text watcher and once in onCreateView to
	 * start disabled.
	 */
	public void SaveActivated() {
		mActionbar.setOnActionBtnActivated();
	}

	public void SaveDeactivated() {
		mActionbar.setOnActionBtnDeactivated();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with start() in onResume; the Bradera instance lives from onCreate to onDestroy.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		mBradera.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	/**
	 * Loads the current name for the mode, only until it has loaded once, so a resume keeps the
	 * text in the field. Any mPage other than 20, 15 or 16 loads nothing, leaving mPrevName "" and
	 * the field empty.
	 */
	@Override
	public void onBraderaStarted() {
		if(mPage == 20 && mUser == null) {
			mBradera.userFetchProfile(new FetchNameOnProfileCb(this));
		}
		else if (mPage == 15 && mUser == null) {
			mBradera.chatFetchFriend(mId, new FetchFriendProfileCb(this));
		}
		else if (mPage == 16 && mGroup == null) {
			mBradera.fetchGroup(mId, new FetchGroupProfileCb(this));
		}
	}

	@Override
	public void onBraderaStopped() {

	}

	@Override
	public void onRegisterProgress() {

	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	/**
	 * Static and held through a WeakReference, so a pending profile fetch does not keep the
	 * fragment alive; a result arriving after the fragment is collected is dropped.
	 */
	public static class FetchNameOnProfileCb implements Callback.UserFetchProfileCallback {

		private WeakReference<Fragment> mThisFragmentRef;
		public FetchNameOnProfileCb(Fragment fragment) {
			mThisFragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {
		}

		@Override
		public void onData(User user) {
			SetProfileNameFragment thisFragment = (SetProfileNameFragment) mThisFragmentRef.get();
			if (thisFragment != null) {
				thisFragment.mUser = user;
				// mPrevName is set before setText so the text watcher run by setText sees an
				// unchanged name and leaves save disabled.
				thisFragment.mPrevName =  thisFragment.mUser.getName();
				thisFragment.mEtAlias.setText(SmiledText.getSmiledText(thisFragment.getActivity(), thisFragment.mPrevName, thisFragment.mEtAlias));
				// Moves the cursor to the end of the loaded text.
				thisFragment.mEtAlias.setSelection(thisFragment.mEtAlias.getText().length());
			}
		}
	}

	/**
	 * Same flow as FetchNameOnProfileCb but for the friend looked up by mId; the friendid argument
	 * is not used.
	 */
	private class FetchFriendProfileCb implements Callback.FetchFriendCallback {

		private WeakReference<Fragment> mThisFragmentRef;
		public FetchFriendProfileCb(Fragment fragment) {
			mThisFragmentRef = new WeakReference<Fragment>(fragment);
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {
			// On failure only a log line is written; the field stays empty and save stays off.
			Log.e(TAG, "Fail Go to user profile");
		}

		@Override
		public void onData(User user, String friendid) {
			SetProfileNameFragment thisFragment = (SetProfileNameFragment) mThisFragmentRef.get();
			if (thisFragment != null) {
				thisFragment.mUser = user;
				thisFragment.mPrevName =  thisFragment.mUser.getName();
				thisFragment.mEtAlias.setText(SmiledText.getSmiledText(thisFragment.getActivity(), thisFragment.mPrevName, thisFragment.mEtAlias));
				thisFragment.mEtAlias.setSelection(thisFragment.mEtAlias.getText().length());
			}
		}
	}

	/**
	 * Loads the group title; a null group only logs, leaving mGroup null so the check in
	 * onBraderaStarted lets a later start fetch again.
	 */
	private class FetchGroupProfileCb implements Callback.FetchGroupCallback {
		private WeakReference<SetProfileNameFragment> mThisFragRef;

		public FetchGroupProfileCb(SetProfileNameFragment thisFrag) {
			mThisFragRef = new WeakReference<SetProfileNameFragment>(thisFrag);
		}

		@Override
		public void onSuccess() {}

		@Override
		public void onError() {}

		@Override
		public void onData(Group group, String groupID) {
			SetProfileNameFragment thisFrag;
			if((thisFrag = mThisFragRef.get()) != null) {
				if(group != null) {
					thisFrag.mGroup = group;
					thisFrag.mPrevName = group.getName();
					thisFrag.mEtAlias.setText(SmiledText.getSmiledText(
							thisFrag.getActivity(), thisFrag.mPrevName, thisFrag.mEtAlias));
					thisFrag.mEtAlias.setSelection(thisFrag.mEtAlias.getText().length());

					Log.d(TAG, "Success get:"+group.getName()+" "+group.getNotes());
				}
				else {
					Log.d(TAG, "Fail get group data");
				}
			}
		}

	}

}
