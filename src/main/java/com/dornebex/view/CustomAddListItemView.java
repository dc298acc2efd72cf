/*
 * A scroll view that edits a list of values (phone, email, address or web), each paired with a
 * type label picked from a spinner. The first row comes from the inflated layout, and further rows
 * are inflated by the add button or by setItemValue. Each added row's EditText and Spinner are
 * tracked in two parallel lists, while mCountEt counts every row including the first. Text
 * changes, close clicks and spinner selections toggle the shared add and close buttons and tell an
 * OnPrepareItemValue listener whether saving is possible. Picking the custom label opens a dialog,
 * and the name typed there is inserted into that row's spinner.
 */
package com.dornebex.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomAddListItemView extends ScrollView {

	private static final String TAG = "CustomAddListItemView";
	private Context mContext = null;
	private LinearLayout mLlAddItemContainer = null;
	private RelativeLayout mRlItemContainer = null;
	private ScrollView mSvRoot = null;
	private TextView mTvTitle = null;
	private TextView mTvHint = null;
	private EditText mEtItemValue = null;
	private Spinner mSpinner = null;
	private ImageView mIvClose = null;
	private Button mBtnAddItem = null;
	private OnPrepareItemValue prepareItemValue = null;
	
	/**
	 * Starts at 1 for the built-in row; each added row raises it and each close of an added row
	 * lowers it.
	 */
	private int mCountEt = 1;
	/**
	 * Only added rows are listed here, not the built-in one. Both lists gain and lose entries
	 * together, so index i in each list refers to the same row.
	 */
	private List<EditText> mListEtNew = new ArrayList<EditText>();
	private List<Spinner> mListSpinnerNew = new ArrayList<Spinner>();
	
	/**
	 * Only AddField reads these flags, to choose the hint for new rows; the if chain checks phone,
	 * then email, address and web.
	 */
	private boolean mIsPhone = false;
	private boolean mIsEmail = false;
	private boolean mIsAddress = false;
	private boolean mIsWeb = false;

	/**
	 * This constructor inflates nothing and leaves every view field null, so the other methods
	 * only work on instances built with the AttributeSet constructor.
	 */
	public CustomAddListItemView(Context context) {
		super(context);
	}

	public CustomAddListItemView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Inflating with this view as the root attaches the layout to it, and inflate then returns
		// that root, so mSvRoot is this view itself.
		mSvRoot = (ScrollView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.custom_add_list_item_view, this);
		// Layout direction needs API 17: KitKat and later follow the locale, API 17 and 18 are
		// forced left-to-right, and older versions are left as they are.
		if (Utils.hasKitKat()) {
			mSvRoot.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			mSvRoot.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		mTvTitle = (TextView) mSvRoot.findViewById(R.id.tv_title);
		mRlItemContainer = (RelativeLayout) mSvRoot.findViewById(R.id.rl_value_area);
		mEtItemValue = (EditText) mSvRoot.findViewById(R.id.et_custom_value);
		mSpinner = (Spinner) mSvRoot.findViewById(R.id.spinner_val_identifier);
		mIvClose = (ImageView) mSvRoot.findViewById(R.id.iv_close);
		mLlAddItemContainer = (LinearLayout) mSvRoot.findViewById(R.id.ll_container);
		mBtnAddItem = (Button) mSvRoot.findViewById(R.id.btn_new);
		mTvHint = (TextView) mSvRoot.findViewById(R.id.tv_hint);
		
		// The array is copied into a mutable ArrayList because changeSpinnerList removes and adds
		// adapter items, which a fixed-size Arrays.asList list would reject.
		final List<String> mFields = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.profile_add_field)));
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, 
					android.R.layout.simple_spinner_item, mFields);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(mAdapter);
		
		mTvHint.setVisibility(View.VISIBLE);
		// Email input is the default; setListForPhone replaces it with a phone keypad.
		mEtItemValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		isShow();
		addEdittextListener(mEtItemValue);

		mBtnAddItem.setOnClickListener(new AddField());

		// This runs after isShow, so the first close icon starts hidden while the add button stays
		// visible.
		mIvClose.setVisibility(View.INVISIBLE);
		mIvClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With only the built-in row left, close just clears the text; the text watcher
				// then also sees an empty field.
				if (mCountEt == 1) {
					mEtItemValue.setText("");
					isGone();
				} else {
					mCountEt--;
					mEtItemValue.setText("");
					mIvClose.setVisibility(View.INVISIBLE);
					mRlItemContainer.setVisibility(View.GONE);
				}
			}
		});
		setSpinnerClickListener(mSpinner);
	}
	
	private void isShow() {
		mBtnAddItem.setVisibility(View.VISIBLE);
		mIvClose.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The listener is called without a null check, so setOnPrepareItemValue must run before the
	 * user can empty a field.
	 */
	private void isGone() {
		mBtnAddItem.setVisibility(View.GONE);
		mIvClose.setVisibility(View.INVISIBLE);
		prepareItemValue.onSaveUnactive();
	}
	
	private void addEdittextListener(final EditText edittext) {
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every row's EditText gets this watcher, but isShow and isGone always act on the
				// shared add button and first close icon, so the row edited last decides their
				// state.
				if (!edittext.getText().toString().equals("")) {
					isShow();
					if (prepareItemValue != null) prepareItemValue.onSaveActive();
				} else {
					isGone();
					if (prepareItemValue != null) prepareItemValue.onSaveUnactive();
					Log.d(TAG, "add new edittext, close and add must hide");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
        });
	}
	
	/**
	 * Closing an added row removes its EditText and Spinner from both lists and detaches the row's
	 * view from its parent LinearLayout.
	 */
	private void addCloseBtnListener(ImageView closeBtn, final View view, final EditText edittext, final Spinner spinner) {
		closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// onSaveActive is sent first; in the single-row branch isGone then sends
            	// onSaveUnactive, so that is the last signal the listener receives.
            	prepareItemValue.onSaveActive();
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
	 * Every selection on the spinner reports onSaveActive, whatever item is chosen.
	 */
	private void setSpinnerClickListener(final Spinner spinner) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
					prepareItemValue.onSaveActive();
					// The custom label is matched against the string resource, and the dialog id 21
					// must match the one used in ProfileAddDialog.
					if (parent.getSelectedItem().toString().equals(mContext.getResources().getString(R.string.custom))) {
						Log.d(TAG, "create dialog");
                    	Bundle bundle = new Bundle();
                    	bundle.putInt("dialog", 21);
                    	// mContext must be a CustomActionBarPageActivity here, because its support
                    	// fragment manager hosts the dialog.
                    	AlbusDialog.showDialog(21, 
                    			new ProfileAddDialog(spinner), mContext, bundle,
                            ((CustomActionBarPageActivity) mContext).getSupportFragmentManager());
					}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	/**
	 * Removes the selected entry, then appends the new type and the custom label again, so the
	 * custom label stays last. Example: entries A, B and custom with custom selected; entering X
	 * gives A, B, X, custom. The remove call drops the first entry equal to the selected text.
	 */
	private void changeSpinnerList(Spinner spinner, String customType) {
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> adapter = (ArrayAdapter<String>)spinner.getAdapter();
	    String custom = mContext.getResources().getString(R.string.custom);
		adapter.remove((String)spinner.getSelectedItem());
		adapter.add(customType);
		adapter.add(custom);
	}

	/**
	 * Sets the edit texts' values and the spinners' types.
	 */
	public void setItemValue(String[] datas, String[] type) {
		// spinner value
    	final List<String> spinnerValue = Arrays.asList(mContext.getResources().getStringArray(R.array.profile_add_field));
    	Log.d(TAG, "setitemvalue");
		// datas and type are parallel, and type needs at least datas.length entries. Index 0 fills
		// the built-in row and each later index inflates a new row; an empty array changes
		// nothing.
		for (int i = 0; i < datas.length; ++i) {
			int selectedType = spinnerValue.indexOf(type[i]);
			if (i == 0) {
				mEtItemValue.setText(datas[i]);
				// Selecting the last entry first lets changeSpinnerList remove that entry when the
				// type is unknown. Example: with 4 entries and an unknown type X, entry 3 is
				// removed, then X and the custom label are added, giving 5 entries with X at index
				// 3, which is count minus 2.
				mSpinner.setSelection(mSpinner.getCount() - 1);
				if (selectedType == -1) {
					changeSpinnerList(mSpinner, type[i]);
					mSpinner.setSelection(mSpinner.getCount() - 2);
				} else mSpinner.setSelection(selectedType);
			} else {
				mCountEt++;
				View view = ((CustomActionBarPageActivity) mContext)
						.getLayoutInflater().inflate(
								R.layout.item_profile_add_field_row, null);
				if (Utils.hasKitKat()) {
		        	view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		        } else if (Utils.hasJellyBeanMR1()) {
		        	view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		        }
				ImageView img_close = (ImageView) view
						.findViewById(R.id.iv_add_close);
				EditText other_email = (EditText) view
						.findViewById(R.id.et_add_value);
				Spinner spinner = (Spinner) view
	            	.findViewById(R.id.spinner_add_identifier);
				// Each row gets its own adapter and list, so a custom type added to one spinner
				// does not appear in the others.
				final List<String> spinnerList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.profile_add_field)));
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
						android.R.layout.simple_spinner_item, spinnerList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
				spinner.setSelection(spinner.getCount() - 1);
				if (selectedType == -1) {
					changeSpinnerList(spinner, type[i]);
					spinner.setSelection(spinner.getCount() - 2);
				} else spinner.setSelection(selectedType);
				other_email.setText(datas[i]);
				img_close.setVisibility(View.VISIBLE);
				mListEtNew.add(other_email);
				mListSpinnerNew.add(spinner);
				addEdittextListener(other_email);
				addCloseBtnListener(img_close, view, other_email, spinner);
				setSpinnerClickListener(spinner);
				mLlAddItemContainer.addView(view);
			}
		}
	}
	
	/**
	 * The first row is set up whatever the argument is; the stored flag only affects the hint of
	 * rows added later.
	 */
	public void setListForPhone(boolean isPhone) {
		mIsPhone = isPhone;
    	mEtItemValue.setHint(R.string.phone_numb);
    	// setRawInputType switches the keyboard to a phone keypad without changing how the text is
    	// displayed.
    	mEtItemValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
		mEtItemValue.setMaxLines(1);
    	mTvHint.setText(R.string.del_phone_hint);
    	mTvTitle.setText(com.bradera.R.string.phone);
	}
	
	public void setListForEmail(boolean isEmail) {
		mIsEmail = isEmail;
		mEtItemValue.setHint(R.string.email_hint);
		mEtItemValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		mTvHint.setText(R.string.del_email_hint);
		mTvTitle.setText(com.bradera.R.string.email);
	}
	
	public void setListForAddress(boolean isAddress) {
		mIsAddress = isAddress;
		mEtItemValue.setHint(com.bradera.R.string.address);
		mTvHint.setText(R.string.del_address_hint);
		mTvTitle.setText(com.bradera.R.string.address);
	}
	
	public void setListForWeb(boolean isWeb) {
		mIsWeb = isWeb;
		mEtItemValue.setHint(R.string.web);
		mTvHint.setText(R.string.del_web_hint);
		mTvTitle.setText(R.string.web);
		// Only the first row's spinner is hidden; rows added later still show theirs, and
		// getFirstType still reads this hidden spinner.
		mSpinner.setVisibility(View.GONE);
	}

	/**
	 * Returns the built-in row's text, which getListOfEdittext does not include.
	 */
	public String getFirstEmail() {
		return mEtItemValue.getText().toString();
	}
	
	public String getFirstType() {
		return mSpinner.getSelectedItem().toString();
	}
	
	/**
	 * The live list is returned, so changes made by the caller also change which rows the close
	 * handlers find.
	 */
	public List<EditText> getListOfEdittext() {
		return mListEtNew;
	}
	
	public List<Spinner> getListOfSpinner() {
		return mListSpinnerNew;
	}
	
	public void setOnPrepareItemValue(OnPrepareItemValue prepareItemValue) {
		this.prepareItemValue = prepareItemValue;
	}
	
	/**
	 * Adds an empty row and hides the add button; the text watcher shows the button again once any
	 * row gets text.
	 */
	private class AddField implements View.OnClickListener {

       @Override
       public void onClick(View v) {
    	   Log.d(TAG, "action add click");
           mCountEt++;
           mBtnAddItem.setVisibility(View.GONE);
           View addView = ((CustomActionBarPageActivity) mContext).getLayoutInflater().inflate(R.layout.item_profile_add_field_row, null);
           if (Utils.hasKitKat()) {
	        	addView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
	       } else if (Utils.hasJellyBeanMR1()) {
	        	addView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
	       }
           ImageView closeBtn = (ImageView)addView.findViewById(R.id.iv_add_close);
           closeBtn.setVisibility(View.VISIBLE);
           final EditText mEtValueNew = (EditText)addView.findViewById(R.id.et_add_value);
           final Spinner mAddSpinner = (Spinner)addView.findViewById(R.id.spinner_add_identifier);
           // Every new row gets email input, even in phone mode, and only the hint follows the
           // mode flags.
           mEtValueNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
           if (mIsPhone) mEtValueNew.setHint(R.string.phone_numb);
           else if (mIsEmail) mEtValueNew.setHint(R.string.email_hint);
           else if (mIsAddress) mEtValueNew.setHint(com.bradera.R.string.address);
           else if (mIsWeb) mEtValueNew.setHint(R.string.web);
           List<String> spinnerList = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.profile_add_field)));
           ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 
					android.R.layout.simple_spinner_item, spinnerList);
           adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
           mAddSpinner.setAdapter(adapter);
           mEtValueNew.requestFocus();
           mListEtNew.add(mEtValueNew);
           mListSpinnerNew.add(mAddSpinner);
           addEdittextListener(mEtValueNew);
           addCloseBtnListener(closeBtn, addView, mEtValueNew, mAddSpinner);
           
           setSpinnerClickListener(mAddSpinner);
           mLlAddItemContainer.addView(addView);
       }
    }
	
	/**
	 * Keeps the spinner whose custom label opened the dialog, so the typed name goes into that
	 * spinner's adapter.
	 */
	private class ProfileAddDialog implements AlbusDialogInterface {
		private Spinner mSpinner;
		
		public ProfileAddDialog(Spinner spinner) {
			mSpinner = spinner;
		}

		@Override
		public void onShowDialog(int id, final DialogFragment dialog, View view,
				Bundle bundle) {
			
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, View view,
				Bundle bundle, Context context) {
			final EditText edittext = (EditText) view.findViewById(R.id.et_custom_name);
			// Yes adds the typed name, even an empty one, through changeSpinnerList. No only
			// dismisses the dialog, leaving the custom label selected.
			AlbusDialog.setOnActionClickListener(21,
	                new AlbusDialog.OnActionClickListener() {
	                    @Override
	                    public void onActionYesListener() {
		        			String customType = edittext.getText().toString();
		        			Log.d(TAG,  "selected=" + mSpinner.getSelectedItem().toString());
		        			Log.d(TAG, "type=" + customType + " spinner count=" + mSpinner.getCount());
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
		public void onDismissDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
			
		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog, Context context) {
			
		}
		
	}
	
	/**
	 * onSaveActive is sent when a row gains text, a close is clicked or a type is picked;
	 * onSaveUnactive is sent when a row's text becomes empty.
	 */
	public interface OnPrepareItemValue {
		void onSaveActive();
		void onSaveUnactive();
	}
}
