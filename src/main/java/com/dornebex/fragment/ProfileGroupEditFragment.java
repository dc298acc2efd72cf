/*
 * Edits a group's name, notes and open/closed flag and hands the edits back to the calling
 * activity as a result instead of saving them itself. setGroup rebuilds the group from the host
 * activity's intent extras, and the fields are prefilled from it. Text watchers and the checkbox
 * listener keep mNamesToSave, mNotesToSave and mbOpenGroupStatus current and call
 * checkButtonToActivate. That method enables save only when one of these differs from the group.
 * Save puts the three values into the activity's own intent and finishes with RESULT_OK, while
 * close finishes without setting a result.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.ChatsBottomBarView;
import com.dornebex.view.CustomActionbarView;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Group;
import com.bradera.model.User;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class ProfileGroupEditFragment extends Fragment implements IBradera {
	private static final String TAG = ProfileGroupEditFragment.class.getSimpleName();

	private CustomActionbarView mActionbar = null;
	private ChatsBottomBarView mBottomBar = null;
	private Bradera mBradera = null;
	private Group mGroup = null;
	private EditText mEtNotes = null;
	private TextView mTvNotesCount = null;
	/**
	 * Notes with HTML tags removed by AlbusUtils and trimmed; an empty value counts as unchanged
	 * in checkButtonToActivate.
	 */
	private String mNotesToSave = "";
	private EditText mEtName = null;
	private TextView mTvNameCount = null;
	/**
	 * Name cleaned the same way as the notes, and also treated as unchanged when empty.
	 */
	private String mNamesToSave = "";
	/**
	 * True means open, the inverse of the checkbox state.
	 */
	private boolean mbOpenGroupStatus = false;

	public static ProfileGroupEditFragment newInstance() {

		ProfileGroupEditFragment fragmentFirst = new ProfileGroupEditFragment();

		return fragmentFirst;
	}

	public static ProfileGroupEditFragment newInstance(Bundle data) {

		ProfileGroupEditFragment fragmentFirst = new ProfileGroupEditFragment();

		return fragmentFirst;
	}

	/**
	 * Reads the extras id, notes, owner, name and type (0 when absent), wrapping the owner string
	 * in a new User.
	 */
	private void setGroup() {
		String id = getActivity().getIntent().getStringExtra("id");
		String notes = getActivity().getIntent().getStringExtra("notes");
		String owner = getActivity().getIntent().getStringExtra("owner");
		String name = getActivity().getIntent().getStringExtra("name");
		int type = getActivity().getIntent().getIntExtra("type", 0);
		mGroup = new Group(id);
		User user = new User(owner);
		mGroup.setNotes(notes);
		mGroup.setOwner(user);
		mGroup.setName(name);
		mGroup.setType(type);
		Log.d(TAG, "setGroup:" + id + " " + notes + " " + owner + " " + type);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView:" + TAG);
		
		// Must run first, because the listeners and checkButtonToActivate read mGroup.
		setGroup();
		View v = inflater.inflate(R.layout.fragment_profile_notes, container,
				false);
		mEtNotes = (EditText) v.findViewById(R.id.et_status_value);
		mEtNotes.setSelectAllOnFocus(true);
		mTvNotesCount = (TextView) v.findViewById(R.id.tv_status_count);
		// Placeholder counters; the setText calls at the end of this method fire the watchers and
		// replace them with real counts.
		mTvNotesCount.setText("0/500");

		mEtName = (EditText) v.findViewById(R.id.et_name_value);
		mTvNameCount = (TextView) v.findViewById(R.id.tv_name_count);
		mTvNameCount.setText("0/24");

		// The length filters cap input at 500 and 24 characters, which is why the toast checks
		// below can test the limits directly.
		mEtNotes.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				500) });
		mEtName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				24) });

		mActionbar = (CustomActionbarView) v
				.findViewById(R.id.custom_actionbar);
		mActionbar.setButtonSave();
		mActionbar
				.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {

					@Override
					public void onBtnActionActiveClicked() {
						Log.d(TAG, " Change to commit" + mNamesToSave + " "
								+ mNotesToSave + " " + mbOpenGroupStatus);
						// The activity's own intent is reused as the result. After the prefill,
						// mNamesToSave and mNotesToSave already hold the group's cleaned values,
						// so unchanged fields are returned as they were.
						Intent intentprofile = getActivity().getIntent();
						intentprofile.putExtra("notes", mNotesToSave);
						intentprofile.putExtra("name", mNamesToSave);
						intentprofile.putExtra("open_group", mbOpenGroupStatus);
						getActivity().setResult(Activity.RESULT_OK,
								intentprofile);
						getActivity().finish();
					}

					@Override
					public void onBtnCloseClicked() {
						// No setResult here, so the caller receives the activity's default result.
						getActivity().finish();
					}
				});
		mBottomBar = (ChatsBottomBarView) v.findViewById(R.id.cv_bottom_bar);
		// Binds the bottom bar's emoji input to the notes field.
		mBottomBar.setEditProfileStatus(true, mEtNotes);
		mBottomBar
				.setOnEmojiPanelAnimation(new ChatsBottomBarView.onPanelEmojiAnimation() {

					@Override
					public void onPanelUpFinished(View panel) {
					}

					// Opening the emoji panel hides the soft keyboard.
					@Override
					public void onPanelUp(View panel) {
						((CustomActionBarPageActivity) getActivity())
								.dismissKeyboard(panel);
					}

					@Override
					public void onPanelDownFinished() {
					}

					@Override
					public void onPanelDown() {
					}
				});

		mBottomBar
				.setOnEmojiPanelComponentListener(new ChatsBottomBarView.onEmojiPanelComponentListener() {

					@Override
					public void onEditTextFocusChanged() {
					}

					@Override
					public void onBtnStickerActive(ImageButton ibtnSticker,
							boolean isStickerActive) {
					}

					@Override
					public void onBtnSendPressed(String message) {
					}

					// The keyboard button brings the keyboard back for the notes field only.
					@Override
					public void onBtnKeyboardPressed(View v) {
						((CustomActionBarPageActivity) getActivity())
								.showKeyboard(mEtNotes);
					}
				});

		mBottomBar.setFragmentManager(getChildFragmentManager());

		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter shows raw length, including spaces and tags, while the saved value
				// is stripped and trimmed. For example, "  Team " shows 7/24 but saves "Team".
				int countChar = mEtName.getText().length();
				mTvNameCount
						.setText(countChar + "/" + 24);
				// The toast needs focus, so the programmatic setText at the end of onCreateView
				// updates the value without showing it.
				if (mEtName.isFocused()
						&& countChar == 24) {
					String name = AlbusUtils.removeUnecessaryHtmlTag(mEtName
							.getText().toString());
					name = name.trim();
					mNamesToSave = name;
					checkButtonToActivate();
					String msg = getString(R.string.reach_max_char_name_group)
							.replace("[count]", "24");
					AlbusUtils.setToastView(getActivity(), msg);
				} else {
					String name = AlbusUtils.removeUnecessaryHtmlTag(mEtName
							.getText().toString());
					name = name.trim();
					mNamesToSave = name;
					checkButtonToActivate();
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

		mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The emoji button is off for the name and on for the notes.
					mBottomBar.setEmojiButton(false);
				}
			}
		});
		mEtNotes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int countChar = mEtNotes.getText().length();
				mTvNotesCount.setText(countChar + "/"
						+ 500);
				String text = AlbusUtils.removeUnecessaryHtmlTag(mEtNotes
						.getText().toString());
				text = text.trim();
				mNotesToSave = text;
				checkButtonToActivate();
				// The notes toast fires at or above 500, and the value is updated before this
				// check in every case.
				if (mEtNotes.isFocused()
						&& countChar >= 500) {
					String msg = getString(R.string.reach_max_char_notes)
							.replace("[count]", "500");
					AlbusUtils.setToastView(getActivity(), msg);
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

		mEtNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBottomBar.setEmojiButton(true);
				}
			}
		});

		CheckBox ivCheckedGroup = (CheckBox) v
				.findViewById(R.id.iv_checked_group);
		ivCheckedGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A checked box means closed, so the open flag is its inverse.
				mbOpenGroupStatus = !isChecked;
				Log.d(TAG, "mbIsOpenGroup:" + mbOpenGroupStatus);
				checkButtonToActivate();
			}
		});

		// type 1 is an open group; the checkbox marks a closed one
		if (mGroup.getType() == 1) {
			ivCheckedGroup.setChecked(false);
			// The flag is set directly as well, because setChecked calls the listener only when
			// the state actually changes.
			mbOpenGroupStatus = true;
		} else {
			ivCheckedGroup.setChecked(true);
			mbOpenGroupStatus = false;
		}

		// These calls fire the watchers, which fill mNamesToSave and mNotesToSave. With unchanged
		// values, save stays inactive, which needs mActionbar to be assigned before this point.
		mEtName.setText(mGroup.getName());
		mEtNotes.setText(mGroup.getNotes());
		return v;
	}

	/**
	 * Enables save if the cleaned name or notes is non-empty and differs from the group's stored
	 * value, or if the open flag differs from type == 1. For example, with group name "Team",
	 * typing "Team2" activates save, while clearing the name to "" does not.
	 */
	public void checkButtonToActivate() {
		boolean isOpenGroup = (mGroup.getType() == 1);
		if ((!mNamesToSave.equals("") && !mNamesToSave
				.equals(mGroup.getName()))
				|| (!mNotesToSave.equals("") && !mNotesToSave.equals(mGroup
						.getNotes()))
				|| isOpenGroup != mbOpenGroupStatus) {
			mActionbar.setOnActionBtnActivated();
		} else {
			mActionbar.setOnActionBtnDeactivated();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Bradera is created, started, finished and destroyed with the lifecycle, but its
		// callbacks here do nothing.
		mBradera = new Bradera(getActivity(), this);
	}

	@Override
	public void onStop() {
		super.onStop();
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

	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	@Override
	public void onBraderaStarted() {
	}

	@Override
	public void onBraderaStopped() {
	}

	@Override
	public void onRegisterProgress() {
	}


}
