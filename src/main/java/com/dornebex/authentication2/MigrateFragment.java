/*
 * Collects an email, a repeated email and a password, checks each field as its text changes, and
 * enables the migrate button only while all three checks pass. Tapping migrate checks the network
 * and opens a confirmation dialog; confirming it shows a progress overlay and sends an Account
 * built from the captured email and password to mBradera.accountRegisterExisting. MigrateCallback
 * then either stores the credentials and opens profile setup in a fresh task, or re-enables the
 * button and shows a toast. mBradera is created in onCreate, started in onResume, finished in
 * onStop and destroyed in onDestroy. The validation flags and the mEmail/mPassword fields are the
 * state shared between the listeners and the register step.
 */
package com.dornebex.authentication2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornebex.activity.RegisterSettingProfileActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.util.AlbusUtils;
import com.dornebex.view.CustomEditText;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.model.Account;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

/**
 * <br/><br/>
 * @Class  : MigrateFragment<br/>
 * @description : Fragment for migration account<br/>
 */
public class MigrateFragment extends Fragment implements IBradera {
    /* PROPERTIES */
    private static final String TAG = MigrateFragment.class.getSimpleName();
    /* BRADERA VARIABLE */
    private Bradera mBradera;
    /* VIEW */
    private CustomEditText mCetEmail, mCetEmailCek, mCetPassword;
    /**
     * mBtnMigrate is bound to btn_register and mBtnSignUp to btn_signin; ViewOnClick uses these
     * view ids to choose the action.
     */
    private Button mBtnMigrate, mBtnSignUp;
    private TextView mTvTerm;
    /**
     * mShadow and mLlProgress together form the overlay shown while a registration request is
     * pending; MigrateCallback hides both when a result arrives.
     */
    private View mShadow;
    private LinearLayout mLlProgress;
    /* VALIDATION */
    private boolean mIsEmailCorrect = false;
    private boolean mIsEmailCekCorrect = false;
    private boolean mIsPasswordCorrect = false;
    /* VALUE */
    private String mEmail, mPassword;

    /**
     * <br/><br/>
     * @Method : newInstance (static method)<br/>
     * @description : New instance of this fragment<br/>
     */
    public static MigrateFragment newInstance() {
        // No arguments bundle is attached; all of the fragment's state lives in fields that are
        // filled after the view is created.
        MigrateFragment fragment = new MigrateFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "-- onCreate() --");
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so the same object carries the start, finish and
        // destroy calls made by the lifecycle methods below.
        mBradera = new Bradera(getActivity(), this, new SignalBinderRegistration());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Log.d(TAG, "-- onCreateView() --");
        View v = inflater.inflate(R.layout.fragment_migrate, container, false);
        // init must run before the view is returned, because the click and text listeners, and the
        // fields the callbacks use, are assigned there.
        init(v);
        return v;
    }

    /**
     * <br/><br/>
     * @Method : init<br/>
     * @description : Init or find all view id and set all necessary listener<br/>
     * @param  : {View v}<br/>
     * @return : void<br/>
     */
    private void init(View v) {
        Log.d(TAG, "-- init() --");
        mCetEmail = (CustomEditText) v.findViewById(R.id.cet_email);
        mCetEmail.setEmailInput(getString(R.string.your_email));
        // Each listener is given its field's resource id, so one EditTextChange class can send
        // every change to the right validator.
        mCetEmail.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_email));
        mCetEmailCek = (CustomEditText) v.findViewById(R.id.cet_email_cek);
        mCetEmailCek.setEmailInput(getString(R.string.confirm_email));
        mCetEmailCek.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_email_cek));
        mCetPassword = (CustomEditText) v.findViewById(R.id.cet_pass);
        mCetPassword.setPassInput(getString(R.string.password));
        mCetPassword.setOnActionEdittextChangeClickListener(new EditTextChange(R.id.cet_pass));
        
    	mShadow = v.findViewById(R.id.view_shadow);
    	// Setting a listener, even a null one, makes the view clickable, so while the shadow is
    	// visible it takes the taps meant for the controls behind it.
    	mShadow.setOnClickListener(null);
        mBtnMigrate = (Button) v.findViewById(R.id.btn_register);
        mBtnMigrate.setOnClickListener(new ViewOnClick());
        mBtnSignUp = (Button) v.findViewById(R.id.btn_signin);
        mBtnSignUp.setOnClickListener(new ViewOnClick());
        // The sign-in button is always enabled here, while the migrate button's state is driven
        // only by validation and the dialog.
        mBtnSignUp.setEnabled(true);
        mBtnSignUp.setBackgroundResource(R.drawable.button_blue_onclick);
        
        // The terms text is formatted with the terms URL and parsed as HTML; the
        // LinkMovementMethod set below makes the resulting link tappable.
        String term = getString(R.string.mig_click_terms, getString(R.string.terms_url));
        mTvTerm = (TextView) v.findViewById(R.id.tv_term);
        mTvTerm.setText(Html.fromHtml(term), TextView.BufferType.SPANNABLE);
        mTvTerm.setMovementMethod(LinkMovementMethod.getInstance());
        
        mLlProgress = (LinearLayout) v.findViewById(R.id.ll_dialog);
    }

    /**
     * <br/><br/>
     * @Method : enableRegister<br/>
     * @description : Enable register button<br/>
     * @return : void<br/>
     */
    private void enableRegister() {
    	Log.d(TAG, "-- enableRegister() --");
        // Both enableRegister and disableRegister change the enabled flag and the background
        // together, so the button's look always matches whether it can be tapped.
        mBtnMigrate.setEnabled(true);
        mBtnMigrate.setBackgroundResource(R.drawable.button_blue_onclick);
    }

    
    /**
     * <br/><br/>
     * @Method : disableRegister<br/>
     * @description : Disable (non clickable) register button<br/>
     * @return : void<br/>
     */
    private void disableRegister() {
    	Log.d(TAG, "-- disableRegister() --");
        mBtnMigrate.setEnabled(false);
        mBtnMigrate.setBackgroundResource(R.drawable.bg_btn_blue_disable);
    }
    
	/**
     * <br/><br/>
     * @Method : executeRegister<br/>
     * @description : Proceed register after user confirm their information<br/>
     * @return : void<br/>
     */
    private void executeRegister() {
    	Log.d(TAG, "-- executeRegister() --");
    	// Uses mEmail and mPassword as the text listeners last captured them, not values read
    	// fresh from the views. The account is also handed to mBradera before the request is sent.
    	Account account = new Account();
        account.setEmail(mEmail);
        account.setPassword(mPassword);
        mBradera.setAccount(account);
        // The outcome arrives through MigrateCallback; an ACCOUNT_REGISTERED signal can also reach
        // onSignalEvent, which opens the same profile screen.
        mBradera.accountRegisterExisting(account, new MigrateCallback());
    }

    /**
     * <br/><br/>
     * @Method : btnMigrateClick<br/>
     * @description : Show confirmation dialog before migration (register with existing email and password)<br/>
     * @return : void<br/>
     */
    private void btnMigrateClick() {
    	Log.d(TAG, "-- btnMigrateClick() --");
    	// Without a network, only a toast is shown: no dialog opens and the button state stays as
    	// it was.
    	if(AlbusUtils.isNetworkAvailable(getActivity())) {
    		mCetEmail.clearFocus();
        	mCetPassword.clearFocus();
        	Bundle bundle = new Bundle();
        	// The bundle carries the dialog type and the entered email along with the request to
        	// show the dialog.
        	bundle.putInt("dialog", AlbusDialog.DIALOG_REGISTER);
        	bundle.putString("email", mEmail);
        	// VerifyDialog's onCreateDialog attaches the Yes and No handlers that either carry on
        	// with registration or return the user to the form.
        	AlbusDialog.showDialog(AlbusDialog.DIALOG_REGISTER, new VerifyDialog(), getActivity(), 
        			bundle, getActivity().getSupportFragmentManager());
    	} else {
    		AlbusUtils.setToastView(getActivity(), getString(R.string.check_connection));
    	}
    }
    
    /**
     * <br/><br/>
     * @Method : btnSignInClick<br/>
     * @description : Go to sign in page<br/>
     * @return : void<br/>
     */
    private void btnSignInClick() {
    	Log.d(TAG, "-- btnSignInClick() --");
    	Intent intent = new Intent(getActivity(), AuthenticationActivity.class);
        // The page extra tells AuthenticationActivity to open its sign-in page.
        intent.putExtra("page", AuthenticationType.SIGN_IN);
        startActivity(intent);
    }

    @Override
    public void onStop() {
    	Log.d(TAG, "-- onStop() --");
        super.onStop();
        // finish runs on every stop, so mBradera is started again by the next onResume.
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

    /**
     * These three hooks only log; the registration result is handled in MigrateCallback and
     * onSignalEvent.
     */
    @Override
    public void onBraderaStarted() {
    	Log.d(TAG, "-- onBraderaStarted() --");
    }

    @Override
    public void onBraderaStopped() {
    	Log.d(TAG, "-- onBraderaStopped() --");
    }

    @Override
    public void onRegisterProgress() {
    	Log.d(TAG, "-- onRegisterProgress() --");
    }
    
    @Override
    public boolean onSignalEvent(Signal signal) {
    	Log.d(TAG, "-- onSignalEvent() --");
        switch (signal) {
            case ACCOUNT_REGISTERED:
                // mBradera is re-initialised before the app moves on to profile setup.
                mBradera.reInit();
                // NEW_TASK with CLEAR_TASK removes this screen from the back stack, so pressing
                // back from profile setup does not return here.
                startActivity(new Intent(getActivity().getApplicationContext(),
                                          RegisterSettingProfileActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                break;
            default:
                break;
        }
        // Returns false for every signal, including the one handled above.
        return false;
    }
    /* INNER CLASS EDIT TEXT TEXT CHANGE */
    /* This class has a similar functionality like text-watcher, and this class also validate
     * all field given by the users for their register process */
    private class EditTextChange implements CustomEditText.OnActionEditTextChange {
        /**
         * Holds the resource id of the field this listener was attached to; the id is set once in
         * the constructor.
         */
        private int editTextId;

        /**
         * <br/><br/>
         * @Method : {constructor}<br/>
         * @description : Set id of edit text to be processed<br/>
         * @param  : {int editTextId}<br/>
         */
        public EditTextChange(int editTextId) {
            this.editTextId = editTextId;
        }

        @Override
        public void onTextChanged(EditText view) {
            // Switches on the stored id rather than on the view passed in, so each instance always
            // runs the validator for its own field.
            switch (editTextId) {
            case R.id.cet_email:
                cetEmailTextChanged(view);
                break;
            case R.id.cet_pass:
                cetPasswordTextChanged(view);
                break;
            case R.id.cet_email_cek:
                cetEmailCekTextChanged(view);
                break;
            default:
                break;
            }
        }

        /**
         * <br/><br/>
         * @Method : cetEmailTextChanged<br/>
         * @description : Catch email inserted by the user, validate it, and enable/disable<br/>
         * register button.<br/>
         * @param  : {EditText view}<br/>
         * @return : void<br/>
         */
        private void cetEmailTextChanged(EditText view) {
        	Log.d(TAG, "-- cetEmailTextChanged() --");
            // The email is stored even when it is invalid, so mEmail always matches the current
            // text of the field.
            mEmail = view.getText().toString();
            if (mEmail != null && AlbusUtils.isEmailValid(mEmail)) {
                mIsEmailCorrect = true;
                mCetEmail.hideErrorView();
            } else { 
                mIsEmailCorrect = false;
                mCetEmail.setErrorView(getString(R.string.email_invalid));
            }
            String emailCek = mCetEmailCek.getEmailText().toString();
            if (mEmail != null && mEmail.equals(emailCek)) {
                mIsEmailCekCorrect = true;
            } else {
                mIsEmailCekCorrect = false;
            }
            validateEditText();
        }
        
        /**
         * <br/><br/>
         * @Method : cetEmailCekTextChanged<br/>
         * @description : Catch confirmation email inserted by the user, check if it is match<br/>
         * with email field, validate it, and enable/disable register button.<br/>
         * @param  : {EditText view}<br/>
         * @return : void<br/>
         */
        private void cetEmailCekTextChanged(EditText view) {
        	Log.d(TAG, "-- cetEmailCekTextChanged() --");
            String emailToCek = view.getText().toString();
            if (emailToCek != null && (emailToCek == null || emailToCek.equals(mEmail))) {
                mIsEmailCekCorrect = true;
                mCetEmailCek.hideErrorView();
            } else {
                mIsEmailCekCorrect = false;
                mCetEmailCek.setErrorView(getString(R.string.email_not_match));
            }
            validateEditText();
        }

        /**
         * <br/><br/>
         * @Method : cetPasswordTextChanged<br/>
         * @description : Catch password field inserted by the user, validate it, and enable/disable<br/>
         * register button.<br/>
         * @param  : {EditText view}<br/>
         * @return : void<br/>
         */
        private void cetPasswordTextChanged(EditText view) {
        	Log.d(TAG, "-- cetPasswordTextChanged() --");
            mPassword = view.getText().toString();
            // The password needs at least six characters: "abc12" (5) fails and "abc123" (6)
            // passes. mPassword is stored either way.
            if (mPassword != null && mPassword.length() >= 6) {
                mIsPasswordCorrect = true;
                mCetPassword.hideErrorView();
            } else { 
                mIsPasswordCorrect = false;
                mCetPassword.setErrorView(getString(R.string.pass_6));
            }
            validateEditText();
        }
        
        /**
         * <br/><br/>
         * @Method : validateEditText<br/>
         * @description : validate EditText and call method to enable or disable register<br/>
         * @return : void<br/>
         */
        private void validateEditText() {
        	Log.d(TAG, "-- validateEditText() --");
            // Runs after every change to any field, so the button follows the latest state of all
            // three flags.
            if (mIsEmailCorrect && mIsEmailCekCorrect && mIsPasswordCorrect) {
                enableRegister();
            } else {
                disableRegister();
            }
        }

    }
    /* END OF INNER CLASS */
    
    /* INNER CLASS REGISTRATION CALLBACK */
    private class MigrateCallback implements Callback.RegistrationCallback {

        @Override
        public void onSuccess() {
            // Disables the button so it cannot send the request again while the app moves to the
            // next screen.
            disableRegister();
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            // Each value is written through its own editor and committed, so email and password
            // are saved under "email" and "userkey" before the next activity starts.
            pref.edit().putString("email", mEmail).commit();
            pref.edit().putString("userkey", mPassword).commit();
            Intent intent = new Intent(getActivity(), RegisterSettingProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            // The overlay shown by the dialog's Yes handler is hidden here, after the next
            // activity has been started.
            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            // Re-enables the button so the user can retry without editing any field; the fields
            // keep their values.
            enableRegister();
            AlbusUtils.setToastView(getActivity(), getString(R.string.register_error));
            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        }
        
        @Override
        public void onAlreadyRegistered() {
        	// An account that is already registered is handled exactly like a success: credentials
        	// are stored and profile setup opens.
        	disableRegister();
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            pref.edit().putString("email", mEmail).commit();
            pref.edit().putString("userkey", mPassword).commit();
            Intent intent = new Intent(getActivity(), RegisterSettingProfileActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            mLlProgress.setVisibility(View.GONE);
            mShadow.setVisibility(View.GONE);
        }
        
    }
    /* END OF INNER CLASS */
    
    /* INNER CLASS FOR ON CLICK LISTENER */
    /* This class main functionality is to create on click listener for all necessary view
     * and call proper method when appropriately view clicked */
    private class ViewOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; a view with any other id does nothing.
            switch (v.getId()) {
            case R.id.btn_register:
                btnMigrateClick();
                break;
            case R.id.btn_signin:
                btnSignInClick();
                break;
            default:
                break;
            }
        }

    }
    /* END OF INNER CLASS */
    
    /* INNER CLASS VERIFY DIALOG */
    /* this class functionality as Listener of verify dialog. */
    private class VerifyDialog implements AlbusDialogInterface {
		/**
		 * This hook, together with the dismiss and cancel hooks, is left empty; only
		 * onCreateDialog adds behaviour.
		 */
		@Override
		public void onShowDialog(int id, DialogFragment dialog, View view,
				Bundle bundle) {
			
		}

		@Override
		public void onCreateDialog(int id, final DialogFragment dialog, final View view,
				Bundle bundle, Context context) {
			 // Registers the Yes/No handlers for this dialog id through AlbusDialog's static
			 // listener setter.
			 AlbusDialog.setOnActionClickListener(id, new AlbusDialog.OnActionClickListener() {
                 @Override
                 public void onActionYesListener() {
                     // After dismissing, the handler casts the host to AuthenticationActivity to
                     // hide the keyboard, so a different host activity would throw
                     // ClassCastException. It then shows the overlay before sending the request.
                     dialog.dismiss();
                     ((AuthenticationActivity)getActivity()).dismissKeyboard(mCetEmail);
                     ((AuthenticationActivity)getActivity()).dismissKeyboard(mCetPassword);
                 	mCetEmail.clearFocus();
                 	mCetPassword.clearFocus();
            		mLlProgress.setVisibility(View.VISIBLE);
            		mShadow.setVisibility(View.VISIBLE);
 	        		executeRegister();
 	        		// Disabling after the request is sent stops repeated taps from sending a
 	        		// second request while the first is pending; MigrateCallback.onError turns the
 	        		// button back on.
 	        		disableRegister();
                 }
                 
                 @Override
                 public void onActionNoListener() {
                     dialog.dismiss();
                     // Cancelling leaves the captured values unchanged and makes the button
                     // tappable again.
                     enableRegister();
                     // Puts focus back on the email field, which the migrate click had cleared.
                     mCetEmail.requestFocus();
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
    
    /* END OF INNER CLASS */

}
