/*
 * A single dialog fragment that builds one of several dialogs chosen by the integer "dialog"
 * argument, inflating a layout per id and handing the view to an AlbusDialogInterface to fill in.
 * Callers create it through newInstance, then must supply the interface, a Context and, for ids
 * that wire buttons, the action or fizzlink listener, all before the view is created, since
 * onCreateView uses them without null checks. The fragment keeps the inflated view in mView and
 * reuses it for the enable/disable helpers and for the show, dismiss and cancel callbacks, which
 * it forwards to the interface for a fixed set of ids.
 */
package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class CustomDialogFragment extends DialogFragment {
	private static final String TAG = "CustomDialogFragment";
	private AlbusDialogInterface mIDialog = null;
	private Context mContext = null;
	private AlbusDialog.OnActionClickListener mActionListener = null;
	private View mView = null;
	
	private String mName = null;
	/**
	 * Read from the "value" extra; stays -1 when absent, which matches neither branch of the
	 * upload warning so its placeholder texts stay unreplaced.
	 */
	private int mValue = -1;
	
	/**
	 * Stays -1 until onCreateView reads the "dialog" argument, so onStart, onDismiss and onCancel
	 * match no id before the view exists.
	 */
	private int mDialogId = -1;
	private AlbusDialog.OnFizzlinkUpload mFizzlinkAction;
	
	/**
	 * Create a new instance of {@link CustomDialogFragment}.
	 * @param data A bundle to pass data to the dialog.
	 * @return {@link CustomDialogFragment}
	 */
	public static CustomDialogFragment newInstance(Bundle data) {
		// The data bundle must not be null: it is read directly and also kept as the arguments,
		// which later supply the "dialog" id.
		CustomDialogFragment dialog = new CustomDialogFragment(); 
			dialog.mName = data.getString("name");
			dialog.mValue = data.getInt("value", -1);
		dialog.setArguments(data);
		return dialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here in onCreate, before the dialog and its view are built, so the untitled style
		// and theme apply to every id.
		setStyle(DialogFragment.STYLE_NO_TITLE, 
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
	}
	
	/**
	 * Set a {@link Context} to Inflate the layout
	 * @param context
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Set {@link AlbusDialogInterface} implementation to trigger method in activity
	 * @param idialog
	 */
	public void setInterface(AlbusDialogInterface idialog) {
		mIDialog = idialog;
	}
	
	/**
	 * Set {@link AlbusDialog.OnActionClickListener} implementation to trigger method in activity
	 * @param action
	 */
	public void setClickListener(AlbusDialog.OnActionClickListener action) {
		mActionListener = action;
	}
	
	/**
	 * Set the listener that receives the caption when a fizzlink is uploaded
	 * @param onFizzlink
	 */
	public void setOnFizzlink(AlbusDialog.OnFizzlinkUpload onFizzlink) {
		mFizzlinkAction = onFizzlink;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "~~~ onCreateView ~~~");
		mDialogId = getArguments().getInt("dialog");
		switch (mDialogId) {
			case 17:
				mView = inflater.inflate(R.layout.dialog_change_phone,
						container, false);
				// The interface fills the view first, so the starting text read below is whatever
				// it placed in the field.
				mIDialog.onCreateDialog(17, this, mView, getArguments(), mContext);
				final EditText et_phone = (EditText) mView
						.findViewById(R.id.et_change_phone);
				// Captured once; with a starting value of "0812", typing "08123" enables the
				// button and deleting back to "0812" or to empty disables it again.
				final String val = et_phone.getText().toString();
				et_phone.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						if (et_phone.getText().toString().equals(""))
							DisableButton();
						else {
							EnableButton();
							if (et_phone.getText().toString().equals(val))
								DisableButton();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				setActionBtn();
				break;
			case 18:
				mView = inflater.inflate(R.layout.dialog_change_gender,
						container, false);
				mIDialog.onCreateDialog(18, this, mView, getArguments(), mContext);
				break;
			case 20:
				mView = inflater.inflate(R.layout.dialog_input_value,
						container, false);
				mIDialog.onCreateDialog(20, this, mView, getArguments(), mContext);
				// Starts enabled, unlike ids that only enable after a text change.
				EnableButton();
				setActionBtn();
				break;
			case 21:
				mView = inflater.inflate(R.layout.dialog_profile_custom_chooser,
							container, false);
				mIDialog.onCreateDialog(21, this, mView, getArguments(), mContext);
				EditText edittext = (EditText) mView.findViewById(R.id.et_custom_name);
				// Enables the action button only while the custom name is non-empty, checked on
				// every text change.
				getValCustom(edittext);
				setActionBtn();
				break;
			case 22:
				mView = inflater.inflate(R.layout.dialog_profile_custom_chooser,
						container, false);
				mIDialog.onCreateDialog(22, this, mView, getArguments(), mContext);
				break;
			case 23:
				mView = inflater.inflate(R.layout.dialog_add_list_profile,
						container, false);
				mIDialog.onCreateDialog(23, this, mView, getArguments(), mContext);
				break;
			case 33:
				mView = inflater.inflate(R.layout.dialog_menu_group_member,
						container, false);
				mIDialog.onCreateDialog(33, this, mView, getArguments(), mContext);
				break;
			case 43:
				mView = inflater.inflate(R.layout.dialog_list_category,
						container, false);
				mIDialog.onCreateDialog(43, this, mView, getArguments(), mContext);
				break;
			case 44:
				mView = inflater.inflate(R.layout.dialog_input_value,
						container, false);
				mIDialog.onCreateDialog(44, this, mView, getArguments(), mContext);
				((EditText) mView.findViewById(R.id.et_value)).setHint(mContext.getString(R.string.category_name));
				((TextView) mView.findViewById(R.id.tv_title)).setText(mContext.getString(com.bradera.R.string.new_category));
				((Button) mView.findViewById(R.id.btn_action)).setText(mContext.getString(R.string.btn_create));
				EnableButton();
				setActionBtn();
				break;
			case 45:
				mView = inflater.inflate(R.layout.dialog_list_category,
						container, false);
				mIDialog.onCreateDialog(45, this, mView, getArguments(), mContext);
				break;
			case 46:
				mView = inflater.inflate(R.layout.dialog_input_value,
						container, false);
				mIDialog.onCreateDialog(46, this, mView, getArguments(), mContext);
				// Pre-filled with mName and the cursor moved to its end, so the user edits after
				// the current name.
				EditText etValue = ((EditText) mView.findViewById(R.id.et_value));
				etValue.setHint(mContext.getString(com.bradera.R.string.changed_name));
				etValue.setText(mName);
				etValue.setSelection(etValue.getText().length());
				etValue.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						String text = s.toString();
						// With mName "Food", typing "Foods" enables the button; restoring "Food"
						// or clearing the field disables it, so only a real, non-empty change can
						// be submitted.
						if (text.equals(mName) || text.equals(""))
							DisableButton();
						else
							EnableButton();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
				
				((TextView) mView.findViewById(R.id.tv_title)).setText(mContext.getString(R.string.category_name));
				((Button) mView.findViewById(R.id.btn_action)).setText(mContext.getString(R.string.btn_change));
				setActionBtn();
				break;
			case 51:
				mView = inflater.inflate(R.layout.dialog_list_category,
						container, false);
				mIDialog.onCreateDialog(45, this, mView, getArguments(), mContext);
				break;
			case 53:
				mView = inflater.inflate(R.layout.dialog_fizzlink,
						container, false);
				mIDialog.onCreateDialog(53, this, mView, getArguments(), mContext);
				final TextView tvCount = ((TextView) mView.findViewById(R.id.tv_count));
				tvCount.setText("0/"+500);
				final EditText etCaption = (EditText) mView.findViewById(R.id.et_fizz_edittext);
				final Button btnCancel = ((Button) mView.findViewById(R.id.btn_cancel));
				final Button btnUpload = ((Button) mView.findViewById(R.id.btn_action));
				// The LengthFilter stops input at 500 characters, so the counter below tops out at
				// "500/500".
				etCaption.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
				
				etCaption.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						int countChar = etCaption.getText().length();
						tvCount.setText(countChar+"/"+500);
						// The toast shows only while the field has focus and has reached the
						// limit, so text changes made while it is unfocused do not trigger it.
						if (etCaption.isFocused() && countChar >= 500) {
							String msg = getString(R.string.reach_max_char_caption).replace("[count]", "500");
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
				
				btnCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				
				btnUpload.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The caption is read after dismiss; mFizzlinkAction must have been set
						// through setOnFizzlink or this click fails.
						dismiss();
						mFizzlinkAction.onUploadFizzlink(etCaption.getText().toString());
					}
				});
				break;
			case 54:
				mView = inflater.inflate(R.layout.dialog_upload_large,
						container, false);
				// These views are filled before onCreateDialog runs, so the interface receives the
				// final title and description texts.
				final TextView etCaption1 = ((TextView) mView.findViewById(R.id.tv_caption_title));
				final TextView etDescription = ((TextView) mView.findViewById(R.id.tv_decription));
				final Button btnCancel1 = ((Button) mView.findViewById(R.id.btn_cancel));
				String title = mContext.getString(R.string.warn_upload_large_file);
				String desc = mContext.getString(R.string.warn_upload_large_file_desc_opt);
				// 3 = video, 4 = file attachment
				if (mValue == 3) {
					title = title.replace("[TYPE]", mContext.getString(R.string.video));
					desc = desc.replace("[types]", mContext.getString(R.string.video).toLowerCase()+"s");
					desc = mContext.getString(R.string.warn_upload_large_video_desc)+"\n\n"+desc;
				} else if (mValue == 4) {
					title = title.replace("[TYPE]", mContext.getString(R.string.file));
					desc = desc.replace("[types]", mContext.getString(R.string.file).toLowerCase()+"s");
					desc = mContext.getString(R.string.warn_upload_large_file_desc)+"\n\n"+desc;
				}
				
				etCaption1.setText(title);
				etDescription.setText(desc);
				
				// Cancelling here also finishes the hosting activity, not just the dialog.
				btnCancel1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismiss();
						getActivity().finish();
					}
				});
				
				mIDialog.onCreateDialog(54, this, mView, getArguments(), mContext);
				break;
			case 55:
				mView = inflater.inflate(R.layout.dialog_loading,
						container, false);
				mIDialog.onCreateDialog(55, this, mView, getArguments(), mContext);
				// Touching outside the loading dialog does not cancel it.
				getDialog().setCanceledOnTouchOutside(false);
				break;
		}
		// KitKat and later follow the locale's direction; Jelly Bean MR1 up to KitKat is forced
		// left-to-right; older versions skip this because setLayoutDirection needs API 17.
		if (Utils.hasKitKat()) {
			mView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			mView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		return mView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Only the listed ids are forwarded; ids 53 and 54 reach super.onDismiss without any
		// interface call.
		if (mDialogId == 17) {
			mIDialog.onDismissDialog(17, this, mView, getArguments());
		} else if (mDialogId == 18) {
			mIDialog.onDismissDialog(18, this, mView, getArguments());
		} else if (mDialogId == 21) {
			mIDialog.onDismissDialog(21, this, mView, getArguments());
		} else if (mDialogId == 22) {
			mIDialog.onDismissDialog(22, this, mView, getArguments());
		} else if (mDialogId == 23) {
			mIDialog.onDismissDialog(23, this, mView, getArguments());
		} else if (mDialogId == 33) {
			mIDialog.onDismissDialog(33, this, mView, getArguments());
		} else if (mDialogId == 20) {
			mIDialog.onDismissDialog(20, this, mView, getArguments());
		} else if (mDialogId == 43) {
			mIDialog.onDismissDialog(43, this, mView, getArguments());
		} else if (mDialogId == 44) {
			mIDialog.onDismissDialog(44, this, mView, getArguments());
		} else if (mDialogId == 45) {
			mIDialog.onDismissDialog(45, this, mView, getArguments());
		} else if (mDialogId == 46) {
			mIDialog.onDismissDialog(46, this, mView, getArguments());
		} else if (mDialogId == 55) {
			mIDialog.onDismissDialog(55, this, mView, getArguments());
		}
		super.onDismiss(dialog);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only ids 21 and 22 get a cancel callback, and it receives the DialogInterface rather
		// than the fragment and view.
		if (mDialogId == 21) {
			mIDialog.onCancelDialog(21, dialog, mContext);
		} else if (mDialogId == 22) {
			mIDialog.onCancelDialog(22, dialog, mContext);
		}
		super.onCancel(dialog);
	}
	
	@Override
	public void onStart() {
		// Notify the interface that the dialog is being shown.
		if (mDialogId == 9) {
			mIDialog.onShowDialog(9, this, mView, getArguments());
		} else if (mDialogId == 10) {
			mIDialog.onShowDialog(10, this, mView, getArguments());
		} else if (mDialogId == 11) {
			mIDialog.onShowDialog(11, this, mView, getArguments());
		} else if (mDialogId == 17) {
			mIDialog.onShowDialog(17, this, mView, getArguments());
		} else if (mDialogId == 18) {
			mIDialog.onShowDialog(18, this, mView, getArguments());
		} else if (mDialogId == 21) {
			mIDialog.onShowDialog(21, this, mView, getArguments());
		} else if (mDialogId == 22) {
			mIDialog.onShowDialog(22, this, mView, getArguments());
		} else if (mDialogId == 23) {
			mIDialog.onShowDialog(23, this, mView, getArguments());
		} else if (mDialogId == 20) {
			mIDialog.onShowDialog(20, this, mView, getArguments());
		} else if (mDialogId == 43) {
			mIDialog.onShowDialog(43, this, mView, getArguments());
		} else if (mDialogId == 44) {
			mIDialog.onShowDialog(44, this, mView, getArguments());
		} else if (mDialogId == 45) {
			mIDialog.onShowDialog(45, this, mView, getArguments());
		} else if (mDialogId == 46) {
			mIDialog.onShowDialog(46, this, mView, getArguments());
		} else if (mDialogId == 55) {
			mIDialog.onShowDialog(55, this, mView, getArguments());
		}
		super.onStart();
	}
	
	/**
	 * Both helpers need a btn_action view in the current layout; they swap the enabled flag and
	 * the background drawable together so the look matches the state.
	 */
	private void DisableButton() {
        mView.findViewById(R.id.btn_action).setEnabled(false);
        mView.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.bg_btn_blue_disable);
	}
	private void EnableButton() {
        mView.findViewById(R.id.btn_action).setEnabled(true);
     	mView.findViewById(R.id.btn_action).setBackgroundResource(R.drawable.button_blue_onclick);
	}
	
	/**
	 * Needs mActionListener set through setClickListener, and the layout must contain both
	 * btn_action and btn_cancel; it replaces any click listeners already on those buttons.
	 */
	private void setActionBtn() {
		mView.findViewById(R.id.btn_action).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionListener.onActionYesListener();
			}
		});
		mView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActionListener.onActionNoListener();
			}
		});
	}
	
	/**
	 * Attaches a watcher to the given field that enables the action button while the field holds
	 * any text and disables it when the field is emptied.
	 */
	public void getValCustom(EditText mEtName) {
		mEtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!s.toString().equals(""))
					EnableButton();				
				else
					DisableButton();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}
