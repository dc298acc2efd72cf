/*
 * Shows a phone-number entry screen with a country picker and sends the typed number for
 * verification. The Bradera helper is created in onCreate, started in onResume, finished in onStop
 * and destroyed in onDestroy, so requests only go out while the fragment is resumed. onCreateView
 * calls init, which wires the views and fills the spinner from the device's available locales. The
 * text watcher keeps mPhoneNumber current and toggles Continue. Continue calls
 * executeVerifyNumber, which hands the number to Bradera with a VerifyCallback; a result of 0
 * opens the waiting-for-verification page, and any other result restores the form.
 */
package com.dornebex.authentication2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhoneNumberFragment extends Fragment implements IBradera, IBradera.IBraderaRegistration {
	
	private static final String TAG = PhoneNumberFragment.class.getSimpleName();
	
	/**
	 * Compared against spinner item text, which holds localized display country names, so this
	 * matches only when the device language renders that country as exactly this string.
	 */
	private static String INDONESIAN_CODE = "Indonesia";
	
	private Bradera mBradera;
	
	/**
	 * UI
	 */
	private TextView mTvSignIn;
	private TextView mTvCountryCode;
	private TextView mTvTermsAndCondition;
	private Button mBtnContinue;
	private EditText mEtPhoneNumber;
	private Spinner mSpCountry;
	private LinearLayout mLlDialog;
	private View mVShadow;
	private TextView mTvExistingUserTitle;
	private TextView mTvPhoneNumberTitle;
	
	/**
	 * Holds the typed digits with a "0" prepended; it is rebuilt on every edit and is the value
	 * sent for verification and passed to the next page.
	 */
	private String mPhoneNumber = "";
	private String mSelectedCountryCode = null;
	
	/**
	 * Kept parallel to mCountryCodes: index i of each list describes the same spinner row.
	 */
	private List<String> mCountries = new ArrayList<String>();
	private List<String> mCountryCodes = new ArrayList<String>();

	
	public static PhoneNumberFragment newInstance() {
		PhoneNumberFragment fragment = new PhoneNumberFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		
		// This fragment receives the IBradera and registration callbacks below.
		mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreateView() --");
		
		final View v = inflater.inflate(R.layout.fragment_phone_number, container, false);
		
		// KitKat and newer follow the locale direction, older versions are forced to LTR
        if (Utils.hasJellyBeanMR1()) {
            if (Utils.hasKitKat()) {
                v.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            }
            else {
                v.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
		
		init(v);
		
		return v;
	}

	@Override
	public void onStop() {
		Log.d(TAG, "-- onStop() --");
		super.onStop();
		
		mBradera.finish();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "-- onResume() --");
		super.onResume();
		
		mBradera.start();
	}


	@Override
	public void onDestroy() {
		Log.d(TAG, "-- onDestroy() --");
		super.onDestroy();
		
		mBradera.destroy();
	}


	private void init(View v) {
		mTvSignIn = (TextView) v.findViewById(R.id.tv_sign_in);
		mTvCountryCode = (TextView) v.findViewById(R.id.tv_country_code);
		mTvTermsAndCondition = (TextView) v.findViewById(R.id.tv_terms_and_condition);
		mBtnContinue = (Button) v.findViewById(R.id.btn_continue);
		mEtPhoneNumber = (EditText) v.findViewById(R.id.et_phone_number);
		mSpCountry = (Spinner) v.findViewById(R.id.sp_country_code);
		mLlDialog = (LinearLayout) v.findViewById(R.id.ll_dialog);
		mVShadow = v.findViewById(R.id.view_shadow);
		mTvExistingUserTitle = (TextView) v.findViewById(R.id.tv_existing_user_title);
		mTvPhoneNumberTitle = (TextView) v.findViewById(R.id.tv_phone_number_title);
		
		// The underline covers the whole string, from 0 to its length, so the sign-in text reads
		// as a link.
		SpannableString content = new SpannableString(getResources().getString(R.string.sign_in_with_email));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		mTvSignIn.setText(content);
		
		// The terms URL is formatted into an HTML string, and LinkMovementMethod is what makes the
		// resulting link spans respond to taps.
		String term = getString(R.string.terms_and_condition, getString(R.string.terms_url));
		mTvTermsAndCondition.setText(Html.fromHtml(term), TextView.BufferType.SPANNABLE);
		mTvTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
		
		// When this preference is true, email sign-in is hidden and the title changes to the
		// existing-user wording; otherwise the layout defaults are kept.
		boolean disableSignInEmail = CatfishService.getCatfishPreferences().getBoolean("force_update_number", false);
		if (disableSignInEmail) {
			Log.d(TAG, "!!!!!!!Disable email Sign In");
			mTvSignIn.setVisibility(View.GONE);
			mTvExistingUserTitle.setVisibility(View.VISIBLE);
			mTvPhoneNumberTitle.setText(getString(R.string.verify_phone_number_from_sign_in));
		}
		
		mEtPhoneNumber.addTextChangedListener(new PhoneNumberTextWatcher());
		// LengthFilter(11) caps the typed part at 11 characters, so mPhoneNumber is at most 12
		// characters once the leading "0" is added.
		mEtPhoneNumber.setFilters(new InputFilter[] {new AlbusUtils.AllLower(3), new InputFilter.LengthFilter(11)});
		
		mTvSignIn.setOnClickListener(new SignInClickListener());
		mBtnContinue.setOnClickListener(new ContinueClickListener());
		
		initSpinner();
		// Must run after initSpinner, because it scans the adapter that initSpinner installs.
		setDefaultSpinnerPosition();
	}
	
	private void initSpinner() {
		getCountryCode();
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
                android.R.layout.simple_spinner_item, mCountries);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mSpCountry.setAdapter(adapter);
        mSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Position maps straight into mCountryCodes because getCountryCode appends to both
				// lists under the same condition.
				mSelectedCountryCode = mCountryCodes.get(position);
				Log.d(TAG, "ID negara " + mSelectedCountryCode);
				String zipCode = getCountryZipCode(mSelectedCountryCode);
				mTvCountryCode.setText(zipCode);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void getCountryCode() {
		// getDisplayCountry uses the default locale, so both the names and their sorted order
		// follow the device language.
		final Locale[] loc = Locale.getAvailableLocales();
		final Comparator<Locale> localeComparator = new Comparator<Locale>() {
			public int compare(Locale locale1, Locale locale2) {
				return locale1.getDisplayCountry().compareTo(locale2.getDisplayCountry());
			}
		};
		Arrays.sort(loc, localeComparator);
		for (Locale locale : loc) {
			String country = locale.getDisplayCountry();
			String countryCode = locale.getCountry();

			// Language-only locales have an empty display country and are skipped, and a name
			// already present is not added again. The lists are fields that survive view
			// recreation, so this check also stops a second init from duplicating rows.
			if (country.trim().length()>0 && !mCountries.contains(country)) {
				mCountries.add(country);
				mCountryCodes.add(countryCode);
			}	
		}
	}

	private String getCountryZipCode(String countryCode) {
		String zipCode = "";
		// Every entry must contain a comma, since index 1 of the split is read unconditionally.
		final String[] countryCodeArray = getResources().getStringArray(R.array.CountryCodes);

		// Each entry is "<dialing code>,<country code>"
		for (int i = 0; i < countryCodeArray.length; i++) {
			String[] countryCodeParts = countryCodeArray[i].split(",");
			if (countryCodeParts[1].trim().equals(countryCode.trim())) {
				zipCode = countryCodeParts[0];
				break;
			}
		}
		// With entry "44,GB" and code "GB" the result is "+44"; when no entry matches, the result
		// is just "+".
		return "+" + zipCode;
	}
	
	private void setDefaultSpinnerPosition() {
		// The loop does not stop at a match, so it always scans the whole list.
		for (int i=0; i<mSpCountry.getCount(); i++) {
			Log.d(TAG, "ketemu " + mSpCountry.getItemAtPosition(i).toString());
			if (mSpCountry.getItemAtPosition(i).toString().equals(INDONESIAN_CODE)) {
				Log.d(TAG, "ketemu");
				mSpCountry.setSelection(i);
				String zipCode = getCountryZipCode(INDONESIAN_CODE);
				mTvCountryCode.setText(zipCode);
			}
		}
	}
	
	
	/**
	 * Enables Continue and re-enables the sign-in link that buttonDeactivated turned off while a
	 * request was running.
	 */
	private void buttonActivated() {
		mBtnContinue.setEnabled(true);
		mBtnContinue.setBackgroundResource(R.drawable.button_blue_onclick);
		
		mTvSignIn.setEnabled(true);
	}
	
	private void buttonDeactivated() {
		mBtnContinue.setEnabled(false);
		mBtnContinue.setBackgroundResource(R.drawable.bg_btn_blue_disable);
		
		mTvSignIn.setEnabled(false);
	}
	
	private void executeVerifyNumber() {
		// When offline, only a toast is shown; the overlay stays hidden and the buttons keep their
		// state.
		boolean isConnected = AlbusUtils.isNetworkAvailable(getActivity());
		if (isConnected) {
			// The dialog and shadow stay visible, and the buttons stay disabled, until
			// VerifyCallback reports an error or a non-zero result.
			mLlDialog.setVisibility(View.VISIBLE);
			mVShadow.setVisibility(View.VISIBLE);
			buttonDeactivated();
			
			Log.d(TAG, "-- executeVerifyNumber() --");
			Account account = new Account();
			account.setPhone(mPhoneNumber);
			mBradera.notifyForVerificationNumber(account, new VerifyCallback());
		}
		else {
			AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
		}
	}
	
	/**
	 * Callback
	 */
	private class VerifyCallback implements Callback.FetchIntegerObjectCallback {

		@Override
		public void onSuccess() {
			// Only logs; the overlay is cleared in onError or onData, not here.
			Log.d(TAG, "-- onSuccess() --");
		}

		@Override
		public void onError() {
			Log.d(TAG, "-- onError() --");
			buttonActivated();
			mLlDialog.setVisibility(View.GONE);
			mVShadow.setVisibility(View.GONE);
		}

		@Override
		public void onData(Integer data) {
			Log.d(TAG, "-- onData() --:" + data);
			
			int dataEnum = data;
			// 0 is the only value that moves on to the verification page, and in that case the
			// overlay and disabled buttons are left in place as the next activity starts. Every
			// other value shows a generic error toast and restores the form.
			switch (dataEnum) {
			case 0:
				// Data passed to next Number frag 
				launchVerificationFragment();
				break;
			default:
				AlbusUtils.setToastView(getActivity(), getString(R.string.register_error_general_n_try_again));
				buttonActivated();
				mLlDialog.setVisibility(View.GONE);
				mVShadow.setVisibility(View.GONE);
			}
			if (dataEnum != 0) {
				mLlDialog.setVisibility(View.GONE);
				mVShadow.setVisibility(View.GONE);
				buttonActivated();
			}
		}

	}
	
	private void launchVerificationFragment() {
		Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
		// The page extra selects the waiting-for-verification screen, and the id extra carries the
		// number including its leading "0".
		intent.putExtra("page", AuthenticationType.PHONE_WAIT_VERIFICATION);
		intent.putExtra("id", mPhoneNumber);
		startActivity(intent);
	}
	
	private class PhoneNumberTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The number is read from the EditText rather than from s, and a "0" is prepended. For
			// example, typing "812" gives "0812" (4 characters), so Continue stays off; typing
			// "8123" gives "08123" and turns it on.
			mPhoneNumber = "0"+ mEtPhoneNumber.getText().toString();
			
			if (mPhoneNumber.length()>=5) {
				buttonActivated();
			}
			else {
				// Only Continue is disabled here; the sign-in link keeps whatever state it had.
				mBtnContinue.setEnabled(false);
				mBtnContinue.setBackgroundResource(R.drawable.bg_btn_blue_disable);
			}
		}	
	}
	
	private class ContinueClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			executeVerifyNumber();
		}
		
	}
	
	private class SignInClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
			intent.putExtra("page", AuthenticationType.SIGN_IN);
			startActivity(intent);
		}
		
	}

	
	/**
	 * IBradera override
	 */
	@Override
	public void onBraderaStarted() {
		Log.d(TAG, "-- onBraderaStarted() --");
	}

	@Override
	public void onBraderaStopped() {
		Log.d(TAG, "-- onBraderaStopped() --");
	}

	/**
	 * IBraderaRegistration override
	 */
	@Override
	public void onRegisterProgress() {
		Log.d(TAG, "-- onRegisterProgress() --");
	}

	@Override
	public boolean onSignalEvent(Signal signal) {
		Log.d(TAG, "-- onSignalEvent() --");
		// Returns false for every signal after logging it.
		return false;
	}

	@Override
	public void onSignalRegistrationError() {
		Log.d(TAG, "-- onSignalRegistrationError() --");
	}

	@Override
	public void onSignalRegistrationComplete() {
		Log.d(TAG, "-- onSignalRegistrationComplete() --");
	}

	@Override
	public void onSignalUserNeedToLogin() {
		Log.d(TAG, "-- onSignalUserNeedToLogin() --");
	}
	
	@Override
	public void onSignalUserNeedToUpgrade(String currentpin) {
		Log.d(TAG, "-- onSignalUserNeedToUpgrade() --");
	}
}
