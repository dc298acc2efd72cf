/*
 * Hosts one authentication screen, chosen by the AuthenticationType in the launching intent's
 * "page" extra. On first creation it builds the matching fragment and puts it into the blank
 * layout's container. After recreation it looks up the fragment the manager already restored
 * there. The held fragment then decides back handling and exit animations, and for the
 * forgot-password screen whether to close once a shared preference flag reports a finished reset.
 * Each step of the forgot-password flow opens a new instance of this activity with its own page.
 */
package com.dornebex.authentication;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.dornebex.authentication2.SignUpFragment;
import com.dornebex.fragment.RegCheckingAccountFragment;
import com.dornebex.fragment.RegVerifyFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.view.CustomEditText;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

public class AuthenticationActivity extends BaseThemeActivity {
	private static final String TAG = AuthenticationActivity.class
			.getSimpleName();
	private Intent mIntent;
	private Fragment mFragment;
	/**
	 * Container id, set in init(); initPage places and finds the fragment through it.
	 */
	private int root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "-- onCreate() --");
		super.onCreate(savedInstanceState);
		// init must run before initPage, because it sets the content view and the container id
		// that initPage uses.
		init();
		initPage(savedInstanceState);
		applyTheme();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "-- onResume() --");
		super.onResume();
		// Only the forgot-password screen reacts here. When is_reset_done is 1, the flag is
		// written back to 0 before finishing, so a later instance doesn't close at once.
		if (mFragment != null && mFragment instanceof ForgotPasswordFragment) {
			CatfishPreferences preferences = CatfishService
					.getCatfishPreferences();
			if (preferences.getInt("is_reset_done", 0) == 1) {
				preferences.edit().putInt("is_reset_done", 0).commit();
				finish();
			}
		}
	}

	@Override
	public void applyTheme() {
		Log.d(TAG, "-- applyTheme() --");
		super.applyTheme();
		// Task description colour is applied only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setTaskDescriptionColor(getResources().getString(
					R.color.color_primary));
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "-- onBackPressed() --");
		// Back is ignored while the sign-in or sign-up fragment has its static disableBackButton
		// flag set. The transition override below runs in both cases.
		if ((mFragment instanceof SignInFragment && SignInFragment.disableBackButton)
				|| (mFragment instanceof SignUpFragment && SignUpFragment.disableBackButton)) {
			// dont do anything
		} else
			super.onBackPressed();
		// Sign-up and sign-in leave with a push-down animation, other screens slide right, and a
		// null fragment fades.
		if (mFragment != null) {
			if (mFragment instanceof SignUpFragment
					|| mFragment instanceof SignInFragment) {
				overridePendingTransition(R.anim.stay, R.anim.push_down_out);
			} else {
				overridePendingTransition(R.anim.stay, R.anim.slide_right);
			}
		} else {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	public void init() {
		Log.d(TAG, "-- init() --");
		setContentView(R.layout.cf_activity_blank);
		root = R.id.rl_activity_blank;
	}

	public void initPage(Bundle savedInstanceState) {
		Log.d(TAG, "-- initPage() --");
		mIntent = getIntent();
		// A null bundle means a first start. On recreation the manager has restored the fragment
		// already, so no new one is built.
		if (savedInstanceState == null) {
			AuthenticationType pageType = (AuthenticationType) mIntent
					.getSerializableExtra("page");
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			Bundle data;
			switch (pageType) {
			case SIGN_UP:
				mFragment = SignUpFragment.newInstance();
				break;
			case SIGN_IN:
				mFragment = SignInFragment.newInstance();
				break;
			case VERIFY_ACCOUNT:
				// Only VERIFY_ACCOUNT passes arguments. The forgot-password code fragment reads
				// the email from this activity's intent instead.
				data = new Bundle();
				data.putString("email", getIntent().getExtras()
						.getString("email"));
				mFragment = RegVerifyFragment.newInstance(data);
				break;
			case FORGOT_PASSWORD:
				mFragment = ForgotPasswordFragment.newInstance();
				break;
			case FORGOT_PASSWORD_CODE:
				mFragment = ForgotPasswordCodeFragment.newInstance();
				break;
			case FORGOT_PASSWORD_VERIFY:
				mFragment = ForgotPasswordVerifyFragment.newInstance();
				break;
			case MIGRATION:
				mFragment = MigrateFragment.newInstance();
				break;
			case CHECKING_ACCOUNT:
				mFragment = RegCheckingAccountFragment.newInstance();
				break;
			default:
				break;
			}

			// replace keeps a single fragment in the container.
			transaction.replace(root, mFragment);
			transaction.commit();
		} else {
			mFragment = getSupportFragmentManager().findFragmentById(root);
		}
	}

	/**
	 * Hides the soft keyboard using the given field's window token. ForgotPasswordFragment calls
	 * it before opening the next screen.
	 */
	public void dismissKeyboard(CustomEditText editText) {
		Log.d(TAG, "-- dissmissKeyboard() --");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
