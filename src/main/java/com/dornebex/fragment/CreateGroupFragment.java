/*
 * Builds the group creation screen: a name field capped at 24 characters with a live counter, an
 * open/closed checkbox, and a picture that opens a dialog when tapped. When the name is non-empty
 * after tag removal and trimming, the action bar's create button is activated; pressing it sends
 * the name, the open flag and any cropped picture path to CustomActionBarPageActivity. The picture
 * reaches the fragment only when the host calls handleCropResult, which stores the cropped URI in
 * mPpUri for the next create press. The close button asks for confirmation only when a name has
 * been typed, and applyTheme styles the name field, so it relies on onCreateView having run.
 */
package com.dornebex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.activity.CreateGroupActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.crop.Crop;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CircleImageView;
import com.dornebex.view.CustomActionbarView;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class CreateGroupFragment extends Fragment implements IBaseThemeFragment {
	private static final String TAG = CreateGroupFragment.class.getSimpleName();
	private CustomActionbarView mActionbar = null;
	private EditText mEtGroupName = null;
	private CircleImageView mRivPictGroup = null;
	private TextView mTvCount = null;
	/**
	 * Path source of the cropped group picture; stays null until handleCropResult receives
	 * RESULT_OK.
	 */
	private Uri mPpUri = null;
	/**
	 * True means an open group; it starts true and then holds the inverse of the checkbox, so
	 * checking the box makes the group closed.
	 */
	private boolean mIsOpenGroup = true;
	
	/**
	 * Instance create group fragment
	 * @return createGroupFragment
	 */
	public static CreateGroupFragment newInstance() {
		CreateGroupFragment fragment = new CreateGroupFragment();
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateGroupFragment");
		
		final View view = inflater.inflate(R.layout.fragment_create_group, container, false);
		
		// Edittext
		mEtGroupName = (EditText) view.findViewById(R.id.et_group_name);
		// TextView
		mTvCount = (TextView) view.findViewById(R.id.tv_count);
		// Starts at the empty count; the text watcher rewrites it as current length over the
		// 24-character cap.
		mTvCount.setText("0/24");
		
		// Layout direction
		if (Utils.hasKitKat())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		else if (Utils.hasJellyBeanMR1())
			view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		
		// Group setting
		mEtGroupName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(24) });
		CheckBox ivCheckedGroup = (CheckBox) view.findViewById(R.id.iv_checked_group);
		ivCheckedGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mIsOpenGroup = !isChecked;
				Log.d(TAG, "mIsOpenGroup:" + mIsOpenGroup);
			}
		});
		
		// Custom action bar
		mActionbar = (CustomActionbarView) view.findViewById(R.id.custom_actionbar);
		mActionbar.setButtonCreate();
		mActionbar.setOnActionbarButtonClickListener(new CustomActionbarView.OnActionbarButtonClicked() {
			
			@Override
			public void onBtnCloseClicked() {
				// isAnyGroupName is true when the name is empty. A typed name shows the
				// activity's alert and an empty name closes at once. The host must be a
				// CreateGroupActivity for the cast.
				if (!isAnyGroupName())
					((CreateGroupActivity) getActivity()).showDialogAlert();
				else
					getActivity().finish();
			}
			
			@Override
			public void onBtnActionActiveClicked() {
				Intent intent = new Intent(getActivity(), CustomActionBarPageActivity.class);
				intent.putExtra("page", 10);
				intent.putExtra("identity", 10);
				intent.putExtra("open_group", mIsOpenGroup);
				// The name is sent as typed, without the tag removal and trimming the watcher uses
				// to decide whether this button is active.
				intent.putExtra("name", mEtGroupName.getText().toString());
				// Only the URI's path is sent, and without a successful crop the image extra is
				// left out entirely.
				if (mPpUri != null)
					intent.putExtra("image", mPpUri.getPath());
				startActivity(intent);
			}
		});
		
		// Set text change listener in editText for group name
		mEtGroupName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Set text count the number of typed character
				int countChar = mEtGroupName.getText().length(); 
				// Length is read from the field rather than from the event counts, so pastes and
				// deletions update it too, e.g. 7 characters show 7/24.
				mTvCount.setText(countChar + "/" + 24);
				
				// Display message notice if character reach limit
				if (mEtGroupName.isFocused() && countChar >= 24) {
					// The LengthFilter stops the text at 24, so countChar can only reach 24 here;
					// the focus check keeps text set while the field is unfocused from raising the
					// toast.
					String msg = getString(R.string.reach_max_char_name_group).replace("[count]", "24");
					AlbusUtils.setToastView(getActivity(), msg);
				}
				// The create button is active only when something remains after tags are stripped
				// and whitespace trimmed, so a name of only spaces keeps it deactivated.
				String name = AlbusUtils.removeUnecessaryHtmlTag(mEtGroupName.getText().toString());
				if (!name.trim().equals(""))
					mActionbar.setOnActionBtnActivated();
				else 
					mActionbar.setOnActionBtnDeactivated();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		mRivPictGroup = (CircleImageView) view.findViewById(R.id.riv_img);
		mRivPictGroup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("dialog", 14);
				// Dialog id 14 is passed both as the show argument and as the bundle's dialog
				// entry.
				AlbusDialog.showDialog(14, new DialogUI().getDialogInterface(), getActivity(), bundle,
						getActivity().getSupportFragmentManager());
			}
		});
		return view;
	}
	
	/**
	 * Returns true when the group name is empty
	 * @return response
	 */
	public boolean isAnyGroupName() {
		// Returns true only for an empty string; whitespace alone counts as a typed name here,
		// unlike the watcher's trimmed check.
		String name = mEtGroupName.getText().toString();
		if (name.equals(null) || name.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Display image cropping
	 * @param resultCode
	 * @param result 
	 */
	public void handleCropResult(int resultCode, Intent result) {
		final FragmentActivity activity = getActivity();
		
		// RESULT_OK stores the crop output and shows it if the view exists; code 404 toasts the
		// crop error's message; any other code changes nothing.
		if (resultCode == Activity.RESULT_OK) {
			mPpUri = Crop.getOutput(result);
			if(mRivPictGroup != null) {
				Log.d(TAG, "set image group");
				mRivPictGroup.setImageDrawable(null);
				mRivPictGroup.setImageURI(mPpUri);
			}
		} else if (resultCode == 404) {
			AlbusUtils.setToastView(activity, Crop.getError(result).getMessage());
		}
	}
	
	@Override
	public void applyTheme() {
		// The host must be a BaseThemeActivity, and only the name field is themed.
		BaseThemeActivity activity = (BaseThemeActivity) getActivity();
		activity.applyEditText(mEtGroupName);
	}
}
