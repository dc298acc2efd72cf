/*
 * Builds the screen that edits one entry of the profile list: either a single note editor or a
 * form with a typed main value plus any number of added rows, each an EditText paired with a type
 * Spinner. onCreateView picks the layout from the position argument, wires text watchers, close
 * buttons and spinner listeners, and for position 4 first fills rows from the user's emails. Text
 * edits, spinner picks and row removal call SaveActivated or SaveDeactivated, which turn the save
 * area's click handler on or off. mListEtNew and mListSpinnerNew hold the added rows' inputs in
 * matching order, and the save handler pairs them by index. Choosing the custom label in a spinner
 * opens dialog 21, whose confirm action appends the typed type name to that spinner's list.
 */
package com.dornebex.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.ProfileGroupActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.bradera.model.Email;
import com.bradera.model.User;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that edits one profile list entry, chosen by the "position" argument.
 */
public class ProfileAddListFragment extends Fragment {
	private static final String TAG = "ProfileAddListFragment";
	private Button mBtnAdd = null;
	private Button mBtnCancel = null;
	private Button mBtnCreate = null;
	private Dialog mDialog = null;
	private EditText mEtCustomField = null;
	private EditText mEtValue = null;
	private EditText mEtValueNew = null;
	private Intent mIntent = null;
	private ImageView mIvClose = null;
	private ImageView mIvSave = null;
	private LinearLayout mLlCancel = null;
	private LinearLayout mLlSave = null;
	private LinearLayout mLlContainer = null;
	private RelativeLayout mRlArea = null;
	private Spinner mSpinner = null;
	private Spinner mAddSpinner = null;
	private TextView mTvName = null;
	private TextView mTvHint = null;
	private TextView mTvSave = null;
	private View mAddView = null;
	private ArrayAdapter<String> mAdapter = null;
	private ArrayList<String> mFields = null;
	/**
	 * Added rows' EditTexts; each index must match the Spinner at the same index in
	 * mListSpinnerNew, so rows are added to and removed from both lists together.
	 */
	private List<EditText> mListEtNew = new ArrayList<EditText>();
	private List<Spinner> mListSpinnerNew = new ArrayList<Spinner>();

	private String mName = null;
	private String mValue = null;
	private String mCustomField = null;
	/**
	 * Number of value rows on screen, counting the main field as 1; close handlers check it so the
	 * last row is cleared rather than removed.
	 */
	private int mCountEt = 1;
	private int mPosition = -1;
	/**
	 * Insert index used by updateSpinner; it is incremented before use, so the first call inserts
	 * at index 4.
	 */
	private int mSumSpinner = 3;
	private int mFieldCount = 0;

	private boolean mFirst = true;
	private User mUser = null;
	/**
	 * Set to false before each programmatic setSelection and set to true by the item-selected
	 * listener when a non-custom entry is picked.
	 */
	private boolean mIsSpinnerActive = false;

	/**
	 * Stores the position in the fragment's arguments, where onCreateView reads it back, including
	 * after the system recreates the fragment.
	 */
	public static ProfileAddListFragment newInstance(int position) {
		ProfileAddListFragment fragmentFirst = new ProfileAddListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v;
		// The position given to newInstance is an index into profile_list_arrays; 8 selects the
		// note editor instead of the add-field form.
		mPosition = getArguments().getInt("position");
		mName = getResources().getStringArray(R.array.profile_list_arrays)[mPosition];
		if (mPosition == 8) {
			Log.d(TAG, "success open page note");
			v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
			// setLayoutDirection exists only from API 17, so KitKat and later follow the locale,
			// API 17 to 18 is forced left-to-right, and older versions are left as they are.
			if (Utils.hasKitKat()) {
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			} else if (Utils.hasJellyBeanMR1()) {
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			mEtValue = (EditText) v.findViewById(R.id.et_value);

			mLlCancel = (LinearLayout) v.findViewById(R.id.ll_field_cancel);
			mLlSave = (LinearLayout) v.findViewById(R.id.ll_field_save);
			mIvSave = (ImageView) v.findViewById(R.id.iv_save);
			mTvSave = (TextView) v.findViewById(R.id.tv_save);

			// The note text is prefilled only when mValue is not empty.
			if (!mValue.equals("")) {
				mEtValue.setText(mValue);
			}

			// Each edit re-evaluates the save button: it is disabled only when the text is empty
			// and also equals mValue, otherwise enabled.
			mEtValue.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (mEtValue.getText().toString().equals("") && mEtValue.getText().toString().equals(mValue)) {
						SaveDeactivated();
					} else {
						SaveActivated();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		} else {
			v = inflater.inflate(R.layout.fragment_profile_add_field, container, false);
			if (Utils.hasKitKat()) {
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			} else if (Utils.hasJellyBeanMR1()) {
				v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
			}
			mIvClose = (ImageView) v.findViewById(R.id.iv_close);
			mEtValue = (EditText) v.findViewById(R.id.et_custom_value);
			mSpinner = (Spinner) v.findViewById(R.id.spinner_val_identifier);
			mBtnAdd = (Button) v.findViewById(R.id.btn_new);
			mLlContainer = (LinearLayout) v.findViewById(R.id.ll_container);
			// Copied into an ArrayList so the list can be changed; mAdapter uses this list as its
			// backing store, so later remove and insert calls on mAdapter change mFields too.
			mFields = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.profile_add_field)));
			mTvHint = (TextView) v.findViewById(R.id.tv_hint);
			mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mFields);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mRlArea = (RelativeLayout) v.findViewById(R.id.rl_value_area);
			mTvName = (TextView) v.findViewById(R.id.tv_title);
			mLlCancel = (LinearLayout) v.findViewById(R.id.ll_field_cancel);
			mLlSave = (LinearLayout) v.findViewById(R.id.ll_field_save);
			mIvSave = (ImageView) v.findViewById(R.id.iv_save);
			mTvSave = (TextView) v.findViewById(R.id.tv_save);
			Log.d(TAG, "success open page" + mName);
			Log.d(TAG, "value=" + mValue);
			mTvName.setText(mName);
			mSpinner.setAdapter(mAdapter);

			List<String> spinnerValue = Arrays.asList(getActivity().getResources().getStringArray(R.array.profile_add_field));

			// Positions 4 to 7 set a hint and input type each; position 4 also builds rows from
			// the user's emails, 6 drops the first type and 7 hides the type spinner.
			switch (mPosition) {
			case 4:
				mTvHint.setText(R.string.del_email_hint);
				mEtValue.setInputType(33);
				mEtValue.setHint(R.string.email_hint);
				List<Email> email = mUser.getEmails();

				// The first email fills the main field; each later email gets an inflated row that
				// is registered exactly like a row added with the add button.
				for (int i = 0; i < email.size(); i++) {
					int selectedType = spinnerValue.indexOf(email.get(i).getType());
					Log.d(TAG, i + "-type=" + email.get(i).getType() + "--" + selectedType);
					if (i == 0) {
						mEtValue.setText(email.get(i).getEmail());
						mIsSpinnerActive = false;
						Log.d(TAG, "--mIsSpinnerActive=" + mIsSpinnerActive);
						// Selects the last entry first; the branch below then overrides it with
						// the email's own type.
						mSpinner.setSelection(mSpinner.getCount() - 1);
						// A type not found in profile_add_field is appended with
						// changeSpinnerList, which puts it second to last ahead of the custom
						// label, so count - 2 selects it; for example, 4 items become 6 and index
						// 4 is chosen.
						if (selectedType == -1) {
							changeSpinnerList(mSpinner, email.get(i).getType());
							mIsSpinnerActive = false;
							Log.d(TAG, "----mIsSpinnerActive=" + mIsSpinnerActive);
							mSpinner.setSelection(mSpinner.getCount() - 2);
						} else {
							mSpinner.setSelection(selectedType);
						}
					} else {
						// Every row beyond the first email raises mCountEt, so the close handlers
						// know more than one row exists.
						mCountEt++;
						View view = getActivity().getLayoutInflater()
								.inflate(R.layout.item_profile_add_field_row, null);

						if (Utils.hasKitKat()) {
							view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
						} else if (Utils.hasJellyBeanMR1()) {
							view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
						}
						ImageView img_close = (ImageView) view.findViewById(R.id.iv_add_close);
						EditText other_email = (EditText) view.findViewById(R.id.et_add_value);
						Spinner spinner = (Spinner) view.findViewById(R.id.spinner_add_identifier);
						ArrayList<String> spinnerList = new ArrayList<String>(Arrays.asList(getResources()
								.getStringArray(R.array.profile_add_field)));
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
								android.R.layout.simple_spinner_item, spinnerList);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
						mIsSpinnerActive = false;
						spinner.setSelection(spinner.getCount() - 1);
						if (selectedType == -1) {
							changeSpinnerList(spinner, email.get(i).getType());
							mIsSpinnerActive = false;
							spinner.setSelection(spinner.getCount() - 2);
						} else {
							spinner.setSelection(selectedType);
						}
						other_email.setText(email.get(i).getEmail());
						img_close.setVisibility(View.VISIBLE);
						mListEtNew.add(other_email);
						mListSpinnerNew.add(spinner);
						addEdittextListener(other_email);
						addCloseBtnListener(img_close, view, other_email, spinner);
						setSpinnerClickListener(spinner);
						mLlContainer.addView(view);
					}
				}

				// Loaded emails leave the main field read-only but keep the add button visible for
				// further rows.
				isShow();
				mTvHint.setVisibility(View.VISIBLE);
				mEtValue.setEnabled(false);

				break;

			case 5:
				mTvHint.setText(R.string.del_phone_hint);
				mEtValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
				mEtValue.setMaxLines(1);
				mEtValue.setHint(R.string.phone_numb);
				break;

			case 6:
				mTvHint.setText(R.string.del_address_hint);
				// Removing index 0 from mFields also removes it from mAdapter and from any
				// added-row spinner built on mFields.
				mFields.remove(0);
				mEtValue.setHint(com.bradera.R.string.address);
				break;

			case 7:
				mTvHint.setText(R.string.del_web_hint);
				mEtValue.setHint(R.string.web);
				mSpinner.setVisibility(View.GONE);
				break;
			}

			// The main field gets the same watcher as added rows, so typing in it shows the add
			// button and enables save.
			addEdittextListener(mEtValue);

			// add a new field row
			mBtnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "action add click");
					// Counts the new row and hides the add button; the row's text watcher shows it
					// again once the user types, limiting the user to one empty new row at a time.
					mCountEt++;
					mFieldCount++;
					mFirst = false;
					mBtnAdd.setVisibility(View.GONE);

					final View addView = inflater.inflate(R.layout.item_profile_add_field_row, null);

					if (Utils.hasKitKat()) {
						addView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
					} else if (Utils.hasJellyBeanMR1()) {
						addView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
					}
					final ImageView Close = (ImageView) addView.findViewById(R.id.iv_add_close);
					Close.setVisibility(View.VISIBLE);
					mEtValueNew = (EditText) addView.findViewById(R.id.et_add_value);
					mAddSpinner = (Spinner) addView.findViewById(R.id.spinner_add_identifier);

					// Each new row gets the same hint, input type and spinner visibility as the
					// main field for the current position.
					switch (mPosition) {
					case 4:
						mEtValueNew.setInputType(33);
						mEtValueNew.setHint(R.string.email_hint);
						break;
					case 5:
						mEtValueNew.setRawInputType(InputType.TYPE_CLASS_PHONE);
						mEtValueNew.setMaxLines(1);
						mEtValueNew.setHint(R.string.phone_numb);
						break;
					case 6:
						mEtValueNew.setHint(com.bradera.R.string.address);
						mEtValueNew.setInputType(1);
						break;
					case 7:
						mEtValueNew.setHint(R.string.web);
						mAddSpinner.setVisibility(View.GONE);
						mEtValueNew.setInputType(1);
						break;
					}

					ArrayList<String> spinnerList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(
							R.array.profile_add_field)));

					// The new row's adapter is built on the shared mFields list, so it shows the
					// same types as the main spinner, including the removal done for position 6.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
							android.R.layout.simple_spinner_item, mFields);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					mAddSpinner.setAdapter(adapter);
					mEtValueNew.requestFocus();
					// Registered in both lists at the same time so the save handler can pair each
					// EditText with its Spinner by index.
					mListEtNew.add(mEtValueNew);
					mListSpinnerNew.add(mAddSpinner);
					addEdittextListener(mEtValueNew);
					addCloseBtnListener(Close, addView, mEtValueNew, mAddSpinner);
					setSpinnerClickListener(mAddSpinner);
					mLlContainer.addView(addView);
				}
			});

			// The main field's close icon starts hidden.
			mIvClose.setVisibility(View.INVISIBLE);
			mIvClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With only the main row present its text is cleared and add is hidden;
					// otherwise the whole main value area is hidden and one row is subtracted from
					// the count.
					if (mCountEt == 1) {
						mEtValue.setText("");
						isGone();
					} else {
						mCountEt--;
						mEtValue.setText("");
						mIvClose.setVisibility(View.INVISIBLE);
						mRlArea.setVisibility(View.GONE);
					}
				}
			});
			setSpinnerClickListener(mSpinner);
		}

		// Cancel leaves without saving, in both layouts.
		mLlCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "didn't save the field");
				BackToProfile();
			}
		});
		return v;
	}

	/**
	 * Identity 5 navigates up to ProfileGroupActivity, clearing activities above it and reusing it
	 * if it is on top; identity 3 hands back to the activity's backToProfile; any other value does
	 * nothing.
	 */
	public void BackToProfile() {
		int ident = ((CustomActionBarPageActivity) getActivity()).getIdentity();
		if (ident == 5) {
			mIntent = new Intent(getActivity(), ProfileGroupActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			NavUtils.navigateUpTo(getActivity(), mIntent);
		} else if (ident == 3) {
			((CustomActionBarPageActivity) getActivity()).backToProfile();
		}
	}

	/**
	 * Hides the add button and turns saving off.
	 */
	public void isGone() {
		mBtnAdd.setVisibility(View.GONE);
		SaveDeactivated();
	}

	private void isShow() {
		mBtnAdd.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes the save area tappable and highlighted; each call replaces the previous click
	 * listener, so repeated calls from watchers are harmless.
	 */
	public void SaveActivated() {
		mLlSave.setBackgroundResource(R.drawable.button_onclick);
		mLlSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For position 4, builds one JSON string per email with "email" and "type" keys:
				// first the main field with the main spinner's type, then each added row in list
				// order; other positions return to the profile.
				if (mPosition == 4) {
					String email = mEtValue.getText().toString();
					String type = mSpinner.getSelectedItem().toString();
					List<String> emailAddNew = new ArrayList<String>();

					JSONObject emailjson = new JSONObject();
					try {
						emailjson.put("email", email);
						emailjson.put("type", type);
						emailAddNew.add(emailjson.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					for (int i = 0; i < mListEtNew.size(); i++) {
						EditText edittext = mListEtNew.get(i);
						Spinner spinner = mListSpinnerNew.get(i);
						JSONObject emailjson1 = new JSONObject();
						try {
							emailjson1.put("email", edittext.getText().toString());
							emailjson1.put("type", spinner.getSelectedItem().toString());
							emailAddNew.add(emailjson1.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					((CustomActionBarPageActivity) getActivity()).backToProfile();
				}
			}
		});
		mIvSave.setBackgroundResource(R.drawable.ic_check_blue);
		mTvSave.setTextColor(getResources().getColor(R.color.blue));
	}

	/**
	 * Clears the click listener so taps on the save area do nothing, and dims the label colour.
	 */
	public void SaveDeactivated() {
		mLlSave.setBackgroundResource(com.bradera.R.color.transparent);
		mLlSave.setOnClickListener(null);
		mIvSave.setBackgroundResource(R.drawable.ic_check_blue);
		mTvSave.setTextColor(getResources().getColor(R.color.blue54));
	}

	/**
	 * Removes the added-row spinner's current item from mAdapter and inserts the given text at
	 * index 4, since customSum goes from 3 to 4 on every call.
	 */
	public void updateAddSpinner(String custom) {
		int customSum = 3;
		customSum++;
		mAdapter.remove(mAddSpinner.getSelectedItem().toString());
		mAdapter.insert(custom, customSum);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the main spinner's selected item and inserts mCustomField at the next mSumSpinner
	 * index, 4 on the first call, 5 on the second.
	 */
	public void updateSpinner(String custom) {
		mSumSpinner++;
		mAdapter.remove(mSpinner.getSelectedItem().toString());
		mAdapter.insert(mCustomField, mSumSpinner);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Shared watcher for the main field and every added row; any edit that is not the empty case
	 * shows add and enables save.
	 */
	private void addEdittextListener(final EditText edittext) {
		edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (edittext.getText().toString().equals("") && edittext.getText().toString().equals(mValue)) {
					isGone();
					SaveDeactivated();
					Log.d(TAG, "add new edittext, close and add must hide");
				} else {
					isShow();
					SaveActivated();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Binds a row's close icon to that row's view and inputs; removal looks up their current
	 * indexes, because earlier removals shift later rows down.
	 */
	private void addCloseBtnListener(ImageView closeBtn, final View view, final EditText edittext, final Spinner spinner) {
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing any row counts as a change, so save is enabled first.
				SaveActivated();
				if (mCountEt == 1) {
					edittext.setText("");
					isGone();

				} else {
					int etIndex = mListEtNew.indexOf(edittext);
					int spinnerIndex = mListSpinnerNew.indexOf(spinner);
					mListEtNew.remove(etIndex);
					mListSpinnerNew.remove(spinnerIndex);
					((LinearLayout) view.getParent()).removeView(view);
					mCountEt--;
					isShow();
				}
			}
		});
	}

	/**
	 * Any selection counts as a change and enables save.
	 */
	private void setSpinnerClickListener(final Spinner spinner) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterview, View view, int position, long id) {
				SaveActivated();
				// Compared with R.string.custom, the label inserted entries use too.
				if (adapterview.getSelectedItem().toString().equals(getActivity().getResources().getString(R.string.custom))) {
					Log.d(TAG, "create dialog");
					Bundle bundle = new Bundle();
					// The dialog id 21 must match the id used in onCreateDialog's
					// setOnActionClickListener, or the confirm action is not attached.
					bundle.putInt("dialog", 21);
					AlbusDialog.showDialog(21, new ProfileAddDialog(spinner),
							getActivity(), bundle, getActivity().getSupportFragmentManager());
				} else {
					// Picking any ordinary type only updates the flag; no dialog is shown.
					mIsSpinnerActive = true;
					Log.d(TAG, "--------mIsSpinnerActive=" + mIsSpinnerActive);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterview) {

			}
		});
	}

	/**
	 * Appends the custom type name and then the custom label at the end of the spinner's adapter,
	 * so the label stays last; for example, 5 items become 7, with the new type at index 5 and the
	 * label at 6.
	 */
	private void changeSpinnerList(Spinner spinner, String customType) {
		ArrayAdapter<String> adapter = ((ArrayAdapter<String>) spinner.getAdapter());
		int spinnerSize = spinner.getCount();
		String custom = getActivity().getResources().getString(R.string.custom);
		adapter.insert(customType, spinnerSize);
		adapter.insert(custom, spinnerSize + 1);
	}

	/**
	 * Dialog callbacks bound to the spinner whose custom entry opened the dialog; only
	 * onCreateDialog does work.
	 */
	private class ProfileAddDialog implements AlbusDialogInterface {
		private Spinner mSpinner;

		public ProfileAddDialog(Spinner spinner) {
			mSpinner = spinner;
		}

		@Override
		public void onShowDialog(final int id, final DialogFragment dialog, final View view, final Bundle bundle) {

		}

		@Override
		public void onCreateDialog(final int id, final DialogFragment dialog, final View view, final Bundle bundle,
				Context context) {
			final EditText edittext = (EditText) view.findViewById(R.id.et_custom_name);
			// Confirming adds the typed name to this dialog's spinner and closes; declining only
			// closes and leaves the spinner's list unchanged.
			AlbusDialog.setOnActionClickListener(21,
					new AlbusDialog.OnActionClickListener() {
						@Override
						public void onActionYesListener() {
							String customType = edittext.getText().toString();
							Log.d(TAG, "selected=" + mSpinner.getSelectedItem().toString());
							Log.d(TAG, "type=" + customType + " spinner count=" + mSpinner.getCount());
							// Adds the name to the spinner's list but does not select it.
							changeSpinnerList(mSpinner, customType);
							dialog.dismiss();
						}

						@Override
						public void onActionNoListener() {
							dialog.dismiss();
						}
					});
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {

		}
	}

}
