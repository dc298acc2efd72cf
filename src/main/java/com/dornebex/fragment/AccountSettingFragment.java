/*
 * Shows and edits a user profile: display name, email, gender, birthday, phone number and a
 * Facebook connection switch. A Bradera instance is made in onCreate with this fragment as its
 * listener and is started in onResume. Once it has started, getAllData fetches the profile, keeps
 * it in mUser and fills the text views. Panel clicks in onClick open an activity, a date picker,
 * or an AlbusDialog whose id selects the setup in AccountSettingDialog.onCreateDialog. The gender,
 * birthday and phone editors send updates through mBradera using the cached mUser, while
 * CatfishService preferences supply the email and the stored Facebook state.
 */
package com.dornebex.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.RegisterActivity;
import com.dornebex.authentication2.AuthenticationActivity;
import com.dornebex.authentication2.AuthenticationType;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.facebook.FacebookConnect;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Profile settings screen: panel clicks open editors, the Facebook switch reports through
 * onCheckedChanged, and Bradera lifecycle events arrive through IBradera.
 */
public class AccountSettingFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		IBradera {

	private static final String TAG = "AccountSettingFragment";

	/**
	 * Filled from CatfishPreferences, userkey, email and fbid in onCreateView, and session and nic
	 * in isFacebookConnected.
	 */
	private String userkey, email, fbid, session, nic;

	private LinearLayout mLlEmail = null, mLlGender = null,
			mLlBirthday = null;
	private RelativeLayout mLlFacebook = null;
	private LinearLayout mLlDisplayName = null;
	private LinearLayout mLlPhoneNumber = null;
	private TextView mTvBirthdate = null, mTvGender = null, mTvEmail = null, 
	        mTvEmailTitle = null, mTvPhone = null, mTvDisplayName = null;
	/**
	 * Created in onCreateView; the date picker opens on its fields and onDateSet overwrites them,
	 * so a second pick starts from the last chosen date.
	 */
	private Calendar mCalendar = null;
	private Switch mSwitch = null;
	private Bradera mBradera = null;
	/**
	 * Set by AccountSettingDialog.onCreateDialog to the dialog being built, so the phone and
	 * gender handlers dismiss whichever dialog was set up last.
	 */
	private DialogFragment mDialog = null;
	/**
	 * Assigned only in getAllData from the stored email, and passed to the password screen only
	 * when it is not null.
	 */
	private String mEmail = null;
	/**
	 * Null until getAllData's onData runs; the gender dialog, the birthday and phone updates, and
	 * updateGender all read it, so they rely on the profile having been fetched first.
	 */
	private User mUser = null;
	private String name = null;
	private String fbtok = "12345";
	/**
	 * Boxed so they start as null; each is assigned before it is read, in isFacebookConnected or
	 * in the Facebook panel click.
	 */
	private Boolean isSwitchChecked = null;
	private Boolean isStateAvailable = null;

	private SharedPreferences mPref = null;
	private CatfishPreferences mCfPref = null;

	public static AccountSettingFragment newInstance() {
		AccountSettingFragment account = new AccountSettingFragment();
		return account;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "AccountSetting");

		// mCfPref is the service-wide preference store that holds the profile and Facebook keys,
		// while mPref is the activity's own private preferences.
		mCfPref = CatfishService.getCatfishPreferences();
		mPref = getActivity().getPreferences(Context.MODE_PRIVATE);

		Log.d(TAG, "null service? " + getActivity());
		// Bradera is created here with this fragment as its listener; onResume starts it, onStop
		// finishes it and onDestroy destroys it.
		mBradera = new Bradera(getActivity(), this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_account_setting,
				container, false);

		mCalendar = Calendar.getInstance();

		// Set view
		mTvBirthdate = (TextView) view.findViewById(R.id.tv_birthday);
		mTvGender = (TextView) view.findViewById(R.id.tv_gender);
		mTvEmail = (TextView) view.findViewById(R.id.tv_email);
		mTvEmailTitle = (TextView) view.findViewById(R.id.tv_email_title);
		mTvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
		mTvPhone = (TextView) view.findViewById(R.id.tv_phone_number);

		mLlBirthday = (LinearLayout) view.findViewById(R.id.ll_birth_panel);
		mLlEmail = (LinearLayout) view.findViewById(R.id.ll_email_panel);
		mLlGender = (LinearLayout) view.findViewById(R.id.ll_gender_panel);
		mLlPhoneNumber = (LinearLayout) view
				.findViewById(R.id.ll_phone_number_panel);
		mLlFacebook = (RelativeLayout) view
				.findViewById(R.id.ll_facebook_panel);
		mSwitch = (Switch) view.findViewById(R.id.tb_facebook_connect);
		mLlDisplayName = (LinearLayout) view
				.findViewById(R.id.ll_display_name_panel);

		// Open Dialog
		mLlEmail.setOnClickListener(this);
		mLlBirthday.setOnClickListener(this);

		// mBradera is ready here because onCreate runs before onCreateView.
		if (mBradera.isAccountVerified()) {
			mTvEmailTitle.setText(R.string.email_verified);
		} else {
			mTvEmailTitle.setText(R.string.email_notverified);
			mTvEmailTitle.setTextColor(getResources().getColor(R.color.orange_notif));
		}

		mLlGender.setOnClickListener(this);
		mLlPhoneNumber.setOnClickListener(this);
		mLlFacebook.setOnClickListener(this);
		mLlDisplayName.setOnClickListener(this);

		// ------------------------------------------------------------//
		// ----------------For FACEBOOK----------------------------//
		userkey = mCfPref.getString("userkey", "");
		// Like userkey above, these reads default to an empty string, so a missing key yields ""
		// rather than null.
		email = mCfPref.getString("email", "");
		fbid = mCfPref.getString("fbid", "");
		// ----------------For FACEBOOK----------------------------//
		// ------------------------------------------------------------//

		return view;
	}

	/**
	 * Called only after the switch has been given its initial state, so that first setChecked does
	 * not reach onCheckedChanged.
	 */
	private void setOnCheckedChange() {
		mSwitch.setOnCheckedChangeListener(this);
	}

    /**
     * A stored preference value is used when present; otherwise the state is asked for through
     * mBradera and applied in onData.
     */
    public void isFacebookConnected() {

        // contains tells a stored false apart from a missing key, which getBoolean with a default
        // could not do.
        isStateAvailable = mCfPref.contains(AlbusModelObject.FACEBOOK_CONNECT_STATE);
        if (isStateAvailable) {
            isSwitchChecked = mCfPref.getBoolean(AlbusModelObject.FACEBOOK_CONNECT_STATE, false);
            mSwitch.setChecked(isSwitchChecked);
            setOnCheckedChange();
        }
        else {
            // The stored session key and the user id from mBradera are wrapped in a
            // FacebookConnect for the remote check.
            session = mCfPref.getString("session_key", "");
            nic = mBradera.getUser().getId();
            FacebookConnect fbConn = new FacebookConnect(nic, session);

            Log.d(TAG, "Facebook is Connected" + nic + " " + session);
            mBradera.isConnectedtoFacebook(fbConn,
                    new Callback.FetchConnectedCallback() {

                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }

                        @Override
                        public void onData(Boolean data) {
                            // Runs when the remote answer arrives; besides setting the switch, it
                            // shows the answer as a toast reading "true" or "false".
                            mSwitch.setChecked(data);
                            mCfPref.edit().putBoolean(AlbusModelObject.FACEBOOK_CONNECT_STATE, data);
                            Toast.makeText(getContext(), data.toString(), Toast.LENGTH_SHORT).show();
                            setOnCheckedChange();
                        }
                    });
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts page 20 of CustomActionBarPageActivity with an empty "value" and request code
		// 200; onActivityResult does nothing with the result.
		case R.id.ll_display_name_panel:
			Intent alias = new Intent(getActivity(),
					CustomActionBarPageActivity.class);
			alias.putExtra("page", 20);
			String value = "";
			alias.putExtra("value", value);
			startActivityForResult(alias, 200);

			break;

		case R.id.ll_email_panel:
		    // A verified account gets a chooser dialog, id 300, for changing the email or the
		    // password, while an unverified account goes straight to email registration.
		    if (mBradera.isAccountVerified()) {
		        Bundle bundle = new Bundle();
		        bundle.putInt("dialog", 100);
		        AlbusDialog.showDialog(300,
		                new AccountSettingDialog(), getActivity(),
		                bundle, getActivity().getSupportFragmentManager());
		    }
		    else {
                Intent intent2 = new Intent(getActivity(),
                        AuthenticationActivity.class);
                intent2.putExtra("page", AuthenticationType.REGISTER_EMAIL);
                startActivity(intent2);
		    }
			break;

		case R.id.ll_gender_panel:
			// Change gender
			Bundle bundle = new Bundle();
			bundle.putInt("dialog", 18);
			AlbusDialog.showDialog(18,
					new AccountSettingDialog(), getActivity(),
					bundle, getActivity().getSupportFragmentManager());
			break;
		case R.id.ll_birth_panel:
			// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; for
			// example monthOfYear 0 with dayOfMonth 5 formats as "05 Jan" followed by the year.
			DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					mCalendar.set(Calendar.YEAR, year);
					mCalendar.set(Calendar.MONTH, monthOfYear);
					mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					String myFormat = "dd MMM yyyy";
					SimpleDateFormat sdf = new SimpleDateFormat(myFormat,
							Locale.US);
					mBradera.userProfileBirthdayUpdate(mUser,
							sdf.format(mCalendar.getTime()),
							new Callback() {

								@Override
								public void onSuccess() {
									AlbusUtils.setToastView(getActivity(), getString(R.string.birthday_update));
								}

								@Override
								public void onError() {

								}
							});
					// Set as soon as the request is sent, without waiting for onSuccess, so the
					// view shows the new date even if onError runs.
					mTvBirthdate.setText(sdf.format(mCalendar.getTime()));
				}

			};

			new DatePickerDialog(getActivity(), date,
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH),
					mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.ll_facebook_panel:
            // Tapping the panel flips the switch, and once the listener is attached the flip also
            // reaches onCheckedChanged.
            isSwitchChecked = mSwitch.isChecked();
            mSwitch.setChecked(!isSwitchChecked);
			break;
		case R.id.ll_phone_number_panel:
			// Dialog id 17 is the phone editor, whose Yes and No actions are wired in
			// onCreateDialog.
			Bundle phoneBundle = new Bundle();
			phoneBundle.putInt("dialog", 17);
			AlbusDialog.showDialog(17,
					new AccountSettingDialog(), getActivity(),
					phoneBundle, getActivity().getSupportFragmentManager());
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton cButton, boolean isChecked) {
		// Only a change to the checked state is logged; unchecking does nothing.
		if (isChecked) {
			Log.d(TAG, "masuk");
		}

	}

	/**
	 * Builds the contents of dialogs 18, 300 and 17 from their inflated views. A new instance is
	 * made for each showDialog call, so the gender string and layout fields belong to that one
	 * dialog.
	 */
	private class AccountSettingDialog implements AlbusDialogInterface {

		String gender = "";
		RelativeLayout rlMaleSwitch = null;
		RelativeLayout rlFemaleSwitch = null;
		RelativeLayout rlMalePressed = null;
		RelativeLayout rlFemalePressed = null;

		@Override
		public void onCreateDialog(int id, DialogFragment dialog, final View view,
				Bundle bundle, Context context) {
			mDialog = dialog;
			switch (id) {
			case 18:
				rlMaleSwitch = (RelativeLayout) view
						.findViewById(R.id.rl_switch_male);
				rlFemaleSwitch = (RelativeLayout) view
						.findViewById(R.id.rl_switch_female);
				rlMalePressed = (RelativeLayout) view
						.findViewById(R.id.view_male_pressed);
				rlFemalePressed = (RelativeLayout) view
						.findViewById(R.id.view_female_pressed);

				// Female is highlighted only when the stored gender equals df_female ignoring
				// case; any other value highlights male.
				if (mUser.getGender().equalsIgnoreCase(
						getResources().getString(R.string.df_female))) {
					rlMalePressed.setVisibility(View.GONE);
					rlFemalePressed.setVisibility(View.VISIBLE);
				} else {
					rlFemalePressed.setVisibility(View.GONE);
					rlMalePressed.setVisibility(View.VISIBLE);
				}

				rlMaleSwitch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rlFemalePressed.setVisibility(View.GONE);
						rlMalePressed.setVisibility(View.VISIBLE);
						// The chosen string is the df_male or df_female resource, so it stays
						// comparable with the check above when the dialog is next opened.
						gender = getActivity().getResources().getString(
								R.string.df_male);

						updateGender(gender);
					}
				});

				rlFemaleSwitch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rlMalePressed.setVisibility(View.GONE);
						rlFemalePressed.setVisibility(View.VISIBLE);
						gender = getActivity().getResources().getString(
								R.string.df_female);

						updateGender(gender);

					}
				});
				break;
			
			case 300:
			    TextView tvChooserEmail = (TextView) view.findViewById(R.id.tv_chooser1);
                TextView tvChooserPassword = (TextView) view.findViewById(R.id.tv_chooser2);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
                
                tvChooserEmail.setText(getResources().getString(R.string.change_email));
                tvChooserPassword.setText(getResources().getString(R.string.change_password));
                tvTitle.setVisibility(View.GONE);
                
                tvChooserEmail.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                            AuthenticationActivity.class);
                        intent.putExtra("page", AuthenticationType.REGISTER_EMAIL);
                        startActivity(intent);
                    }
                });
                
                tvChooserPassword.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                            RegisterActivity.class);
                        intent.putExtra("page", 5);
                        intent.putExtra("identity", 8);
                        if (mEmail != null) {
                            intent.putExtra("email", mEmail);
                        }
                        startActivity(intent);
                    }
                });
			    break;

			case 17:

				final EditText et_phone = (EditText) view
						.findViewById(R.id.et_change_phone);
				// Prefills the editor with the number the screen currently shows.
				et_phone.setText(mTvPhone.getText().toString());
				AlbusDialog
						.setOnActionClickListener(
								17,
								new AlbusDialog.OnActionClickListener() {

									@Override
									public void onActionYesListener() {
										TextView tv_code_phone = (TextView) view
												.findViewById(R.id.tv_code_phone);
										// The code label text is joined with the typed digits; for
										// example "+62" and "8123456" give "+628123456", which is
										// sent and, on success, shown.
										final String phonenumber = tv_code_phone
												.getText().toString()
												+ et_phone.getText()
														.toString();
										mBradera.userProfilePhoneUpdate(
												mUser,
												phonenumber,
												"Mobile",
												false,
												new Callback() {

													@Override
													public void onSuccess() {
														AlbusUtils.setToastView(getActivity(), getString(R.string.phonenumber_update));
														mTvPhone.setText(phonenumber);

													}

													@Override
													public void onError() {

													}
												});
										// Dismissed straight after the request is sent, so the
										// dialog closes whether or not the update later succeeds.
										mDialog.dismiss();

									}

									@Override
									public void onActionNoListener() {
										mDialog.dismiss();
									}
								});

				break;
			}

		}

		@Override
		public void onShowDialog(int id, DialogFragment dialog,
				View view, Bundle bundle) {

		}

		/**
		 * On success the text view, the cached mUser and the dialog are updated together; on error
		 * only a toast appears and the dialog stays open for another pick.
		 */
		private void updateGender(final String mGender) {
			mBradera.userProfileGenderUpdate(mUser,
					mGender, new Callback() {

						@Override
						public void onSuccess() {
							AlbusUtils.setToastView(getContext(), mGender);
							mTvGender.setText(mGender);
							mUser.setGender(mGender);
							mDialog.dismiss();
						}

						@Override
						public void onError() {
							AlbusUtils.setToastView(getContext(), "Update Failed, Please Try Again");
						}
					});
		}

		@Override
		public void onDismissDialog(int id, DialogFragment dialog,
				View view, Bundle bundle) {

		}

		@Override
		public void onCancelDialog(int id, DialogInterface dialog,
				Context context) {

		}

	}

	/**
	 * Needs onCreateView to have run, since mTvGender is null before then.
	 */
	public void setGender(String g) {
		mTvGender.setText(g);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Pairs with start() in onResume, so the Bradera session is active between resume and
		// stop.
		mBradera.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// start() comes first; if Bradera is already running the data is fetched here, otherwise
		// onBraderaStarted fetches it.
		mBradera.start();
		if (mBradera.isBraderaStarted()) {
			getAllData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mBradera.destroy();
	}

	public void getAllData() {
		// Only onData acts, because onSuccess and onError are empty; a failed fetch leaves mUser
		// and the views as they were.
		mBradera.userFetchProfile(new Callback.UserFetchProfileCallback() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onError() {

			}

			@Override
			public void onData(User user) {
				mUser = user;
				// The email comes from preferences, not from the fetched User; a missing key
				// leaves both the email view and mEmail unchanged.
				final String emailText = CatfishService.getCatfishPreferences().getString("email", null);
				if (emailText != null) {
					mEmail = emailText;
					mTvEmail.setText(emailText);
				}
				mTvGender.setText(mUser.getGender());
				mTvGender.setTextColor(getResources().getColor(R.color.blue));
				Log.d(TAG, "User birthday=" + mUser.getBirthday());
				Log.d(TAG, "Display Name " + mUser.getName());
				if (mUser.getName() != null) {
					mTvDisplayName.setText(mUser.getName());
					mTvDisplayName.setTextColor(getResources().getColor(R.color.blue));
				}
				
				// The name and birthday text are guarded against null, but the birthday colour is
				// set either way.
				if (mUser.getBirthday() != null) {
					mTvBirthdate.setText(mUser.getBirthday());
				}
				mTvBirthdate.setTextColor(getResources().getColor(R.color.blue));

				// An empty phone number keeps whatever text the view already shows.
				if (!mUser.getPhoneNumber().isEmpty()) {
					mTvPhone.setText(mUser.getPhoneNumber());
				}
			}

		});
	}

	@Override
	public void onActivityResult(int RequestCode, int ResultCode, Intent data) {
	}

	@Override
	public void onBraderaStarted() {
		getAllData();
	}

	@Override
	public void onBraderaStopped() {

	}

	/**
	 * Returns false for every signal.
	 */
	@Override
	public boolean onSignalEvent(Signal signal) {
		return false;
	}

	@Override
	public void onRegisterProgress() {

	}

}
