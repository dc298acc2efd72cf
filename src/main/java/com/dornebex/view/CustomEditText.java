/*
 * A compound input widget that inflates one layout holding a title, an error label, a
 * show-password icon and five separate EditText fields, then reveals only the field chosen by the
 * set...Input method the caller invokes. Each of those methods sets the title text and the field
 * hint, may install input filters, and adds a TextWatcher. The watcher reports every change to the
 * registered OnActionEditTextChange and shows or hides the title through setTitleHide. That
 * listener must be registered before any text changes, because every watcher calls it without a
 * null check. Values are read and written per field: setText reaches only the plain field, and
 * getEmailText reads only the email field.
 */
package com.dornebex.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class CustomEditText extends LinearLayout {
	
	public static final int TEXT_NORMAL = 0;
	public static final int TEXT_WARNING = 0;
	public static final int TEXT_ERROR = 0;
	
	/**
	 * Set only by the two-argument constructor and used to look up title colors.
	 */
	private Context mContext = null;
	private EditText mEtValue = null;
	private EditText mEtValueNic = null;
	private EditText mEtValuePass = null;
	private EditText mEtValueEmail = null;
	private EditText mEtValueNumber = null;
	
	private ImageView mIvEye = null;
	private LinearLayout mLlEtPanel = null;
	private TextView mTvTitle = null;
	private TextView mTvError = null;
	private TextView mTvForgot = null;
	
	private int mText = 0;
	/**
	 * Eye-toggle state: false while the password is masked, flipped after each click.
	 */
	private boolean mIsChecked = false;
	/**
	 * Called from every watcher's onTextChanged with the field that changed; stays null until
	 * setOnActionEdittextChangeClickListener is called.
	 */
	private OnActionEditTextChange actionEdittextChange = null;
	
	/**
	 * Inflates nothing, so every view field stays null; the setters below need the attribute
	 * constructor.
	 */
	public CustomEditText(Context context) {
		super(context);
	}
	
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view and returns
		// this, so mLlEtPanel is the widget itself and the lookups below search its new children.
		mLlEtPanel = (LinearLayout) inflater.inflate(R.layout.custom_edittext, this);

		// Layout direction follows the locale when the first Utils check passes, is forced
		// left-to-right when only the second one passes, and is left unchanged otherwise.
		if (Utils.hasKitKat()) {
			mLlEtPanel.setLayoutDirection(LAYOUT_DIRECTION_LOCALE);
		}
		else if (Utils.hasJellyBeanMR1()) {
			mLlEtPanel.setLayoutDirection(LAYOUT_DIRECTION_LTR);
		}

		mTvTitle = (TextView) mLlEtPanel.findViewById(R.id.tv_title);
		mTvError = (TextView) mLlEtPanel.findViewById(R.id.tv_error);
		mTvForgot =  (TextView) mLlEtPanel.findViewById(R.id.tv_forgot);
		mEtValue = (EditText) mLlEtPanel.findViewById(R.id.et_value);
		mEtValueNic = (EditText) mLlEtPanel.findViewById(R.id.et_value_nic);
		mEtValuePass = (EditText) mLlEtPanel.findViewById(R.id.et_value_pass);
		mEtValueEmail = (EditText) mLlEtPanel.findViewById(R.id.et_value_email);
		mEtValueNumber = (EditText) mLlEtPanel.findViewById(R.id.et_value_number);
		mIvEye = (ImageView) mLlEtPanel.findViewById(R.id.iv_eye);
	}

	private void setTitleHide(String value) {
		setTitleHide(value, TEXT_NORMAL);
	}
	
	/**
	 * An empty value hides the title with INVISIBLE, which keeps its space so the field does not
	 * shift; any other value shows it and picks its color from state.
	 */
	private void setTitleHide(String value, int state) {
		if (value.equals("")) {
			mTvTitle.setVisibility(INVISIBLE);
		} else {
			mTvTitle.setVisibility(VISIBLE);

			if (state == TEXT_NORMAL) {
				mTvTitle.setTextColor(mContext.getResources().getColor(R.color.blue));
			} else if (state == TEXT_WARNING) {
				mTvTitle.setTextColor(mContext.getResources().getColor(R.color.yellow));
			} else if (state == TEXT_ERROR) {
				mTvTitle.setTextColor(mContext.getResources().getColor(R.color.red));
			}
		}
	}
	
	/**
	 * Only a call made while the label is hidden sets the text; later calls while it is shown keep
	 * the earlier message until hideErrorView runs.
	 */
	public void setErrorView(String error) {
		if (mTvError.getVisibility() != View.VISIBLE) {
			mTvError.setVisibility(View.VISIBLE);
			mTvError.setText(error);
		}
	}
	
	public void hideErrorView() {
		// GONE, unlike the INVISIBLE used for the title, frees the label's space in the layout.
		mTvError.setVisibility(View.GONE);
	}
	
	/**
	 * Each call adds another watcher to the number field, which setPhoneNumberInput also uses, so
	 * repeated setup reports each change more than once.
	 */
	public void setNumberInput(String title) {
		mTvTitle.setText(title);
		mEtValueNumber.setHint(title);
		mEtValueNumber.setVisibility(VISIBLE);
		
		mEtValueNumber.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// onTextChanged runs before afterTextChanged, so the title is shown here and then
				// hidden there if the field became empty; deleting the last digit therefore ends
				// with the title invisible.
				actionEdittextChange.onTextChanged(mEtValueNumber);
				mTvTitle.setVisibility(VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setTitleHide(mEtValueNumber.getText().toString());
			}
		});
	}

	public void setPassInput(String title) {
		
		mTvTitle.setText(title);
		mEtValuePass.setHint(title);
		mEtValuePass.setVisibility(VISIBLE);
		// The eye icon appears only with the password field, and only this method gives it a click
		// listener.
		mIvEye.setVisibility(VISIBLE);
	
		mEtValuePass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				actionEdittextChange.onTextChanged(mEtValuePass);
				mTvTitle.setVisibility(VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setTitleHide(mEtValuePass.getText().toString());
			}
		});
		
		mIvEye.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mIsChecked starts false, so the first click takes the else branch, unmasking the
				// text and showing the hide icon; the next click masks it again.
				if (mIsChecked) {
					mIvEye.setImageResource(R.drawable.ic_psw_show);
					mEtValuePass.setTransformationMethod(PasswordTransformationMethod.getInstance());
					// Both branches place the cursor after the last character once the
					// transformation changes.
					mEtValuePass.setSelection(mEtValuePass.getText().length());
				} else {	
					mIvEye.setImageResource(R.drawable.ic_psw_hide);
					mEtValuePass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mEtValuePass.setSelection(mEtValuePass.getText().length());
				}
				mIsChecked = !mIsChecked;
			}
		});
	}
	
	/**
	 * With titleShow false the text is centered and the title is kept invisible on every change;
	 * with isCaps true, AllCaps replaces any filters the field had.
	 */
	public void setNormalInput(String title, boolean titleShow, boolean isCaps) {
		mText = 1;
		
		mTvTitle.setText(title);
		mEtValue.setHint(title);
		mEtValue.setVisibility(VISIBLE);
		
		if (!titleShow) {
			mEtValue.setGravity(Gravity.CENTER);
		}
		
		if (isCaps) {
			mEtValue.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		}
		
		mEtValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				actionEdittextChange.onTextChanged(mEtValue);
				// With titleShow off, afterTextChanged below skips setTitleHide, so nothing turns
				// the title back on.
				if (titleShow) {
					mTvTitle.setVisibility(VISIBLE);
				} else {
					mTvTitle.setVisibility(INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (titleShow) {
					setTitleHide(mEtValue.getText().toString());
				}
			}
		});
	}
	
	public void setNicNameInput(String title, boolean titleShow) {
		mText = 1;
		
		mTvTitle.setText(title);
		mEtValueNic.setHint(title);
		mEtValueNic.setVisibility(VISIBLE);
		
		if (!titleShow) {
			mEtValueNic.setGravity(Gravity.CENTER);
		}
		
		// The length filter caps the nickname at 15 characters; setFilters replaces any filters
		// the field already had.
		InputFilter[] FilterArray = new InputFilter[2];
	    FilterArray[0] = new AlbusUtils.AllLower(2);
	    FilterArray[1] = new InputFilter.LengthFilter(15);
		mEtValueNic.setFilters(FilterArray);
		
		mEtValueNic.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				actionEdittextChange.onTextChanged(mEtValueNic);
				if (titleShow) {
					mTvTitle.setVisibility(VISIBLE);
				} else {
					mTvTitle.setVisibility(INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (titleShow) {
					setTitleHide(mEtValueNic.getText().toString());
				}
			}
		});
	}
	
	/**
	 * Writes only the plain field set up by setNormalInput.
	 */
	public void setText(String value) {
		mText = 1;
		mEtValue.setText(value);
	}
	
	/**
	 * setText fires the field's watchers, so if setNicNameInput installed one, the listener hears
	 * this change too.
	 */
	public void setNicNameText(String value) {
		mEtValueNic.setText(value);
	}
	
	public void setNicNameHint(String title) {
		mEtValueNic.setHint(title);
	}
	
	/**
	 * The title is shown on every change and hidden again only when the field empties; input is
	 * capped at 50 characters.
	 */
	public void setEmailInput(String title) {
		mTvTitle.setText(title);
		mEtValueEmail.setHint(title);
		
		InputFilter[] FilterArray = new InputFilter[2];
	    FilterArray[0] = new AlbusUtils.AllLower(1);
	    FilterArray[1] = new InputFilter.LengthFilter(50);
		mEtValueEmail.setFilters(FilterArray);
		
		mEtValueEmail.setVisibility(VISIBLE);
		
		mEtValueEmail.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				actionEdittextChange.onTextChanged(mEtValueEmail);
				mTvTitle.setVisibility(VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setTitleHide(mEtValueEmail.getText().toString());
			}
		});
	}
	
	public void setPhoneNumberInput(String title) {
		mTvTitle.setText(title);
		mEtValueNumber.setHint(title);
		// Caps input at 11 characters on the same EditText that setNumberInput uses, replacing any
		// filters set there.
		InputFilter[] FilterArray = new InputFilter[2];
	    FilterArray[0] = new AlbusUtils.AllLower(3);
	    FilterArray[1] = new InputFilter.LengthFilter(11);
		mEtValueNumber.setFilters(FilterArray);
		mEtValueNumber.setVisibility(VISIBLE);
		
		mEtValueNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				actionEdittextChange.onTextChanged(mEtValueNumber);
				mTvTitle.setVisibility(VISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setTitleHide(mEtValueNumber.getText().toString());
			}
		});
	}
	
	/**
	 * Reads only the email field; text typed into any other field is not returned.
	 */
	public String getEmailText() {
		return mEtValueEmail.getText().toString();
	}
	
	/**
	 * Receives each change in any field set up above, with that EditText passed so a listener can
	 * tell the fields apart.
	 */
	public interface OnActionEditTextChange {
		public void onTextChanged(EditText editText);
	}

	/**
	 * Replaces any earlier listener; a single listener receives changes from every field this
	 * widget shows.
	 */
	public void setOnActionEdittextChangeClickListener(OnActionEditTextChange actionEdittextChange) {
		this.actionEdittextChange = actionEdittextChange;
	}
}
