/*
 * Shows the themed launch screen, makes sure the phone-state permission is held, then decides
 * which screen comes next. onCreate checks the permission first. When it is already held, or once
 * the request comes back granted, a Bradera is built with this activity passed as its first two
 * arguments. onResume starts that Bradera, onStop finishes it and onDestroy destroys it. Bradera
 * reports back through onBraderaStarted or onRegisterProgress, which read the registration state
 * and, after a short or long delay, open the main screen or profile setup, or hand off to an
 * account check; the login, migration and action callbacks route to other screens.
 */
package com.dornebex.launchscreen;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.FriendsActivity;
import com.dornebex.authentication2.AuthenticationActivity;
import com.dornebex.authentication2.AuthenticationType;
import com.dornebex.introduction2.IntroductionActivity;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.utils.ThemePacker;
import com.dornebex.util.AlbusUtils;
import com.bradera.backup.UncompleteDataHandlerManager;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.Constant;
import com.bradera.base.IBradera;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.lang.ref.WeakReference;

/**
 * Launch screen. It gates on the mandatory permission, creates Bradera once that is granted, then
 * routes by registration state to the main screen, profile setup, login or migration.
 */
public class LaunchScreenActivityNew extends BaseThemeActivity implements
        IBradera.IBraderaActivityAction, IBradera.IBraderaRegistration {

    /** constant **/
    private static final String TAG = LaunchScreenActivityNew.class
            .getSimpleName();

    /**
     * Request code that ties the dialog started in requestMandatoryPermission to its answer;
     * onRequestPermissionsResult hands any other code to the superclass.
     */
    private static final int REQUEST_MANDATORY = 100;

    /**
     * Preference key, used as spelled, under which initAndCheckRegistration stores the time in
     * milliseconds of the last registered launch in CatfishPreferences; that time picks the short
     * or long splash delay.
     */
    private static final String TWOHOURS_LASTSETTIME = "last_time_spalsh";

    /** View **/
    private RelativeLayout mBackground;
    /**
     * mBackground and this view belong to the branded layout; only startBrandedLaunchScreen sets
     * them, and they stay null on the custom layout.
     */
    private ImageView mIvBrand;
    /**
     * Custom-layout views, filled only by startCustomLaunchScreen; they stay null when the branded
     * layout is shown.
     */
    private LinearLayout mBackgroundCustom;
    private ImageView mIvLogo;
    private ImageView mIvCustom;

    /**
     * True once READ_PHONE_STATE is known to be held, either found in checkPermission or granted
     * by the request; onResume finishes the activity while this is false and no request is
     * pending.
     */
    private boolean mPermsGranted = false;
    /**
     * Set while the permission dialog is open, so onResume neither finishes nor starts anything;
     * either answer in onRequestPermissionsResult clears it.
     */
    private boolean mPendingRequestPermission = false;
    /**
     * Makes applyTheme choose setCustom over setBrand; startCustomLaunchScreen sets it before
     * calling applyTheme, so the order there matters.
     */
    private boolean mIsCustomLaunchScreen = false;

    /** object **/
    private final int SPLASH_DISPLAY_LONG = 1 * 1000;
    /**
     * Delays in milliseconds before routing: 500 ms for a launch within two hours of the previous
     * one, and SPLASH_DISPLAY_LONG (1000 ms) otherwise and on the login path.
     */
    private final int SPLASH_DISPLAY_SHORT = 500;
    /**
     * Created only by onCreateFinal once the permission is held; each lifecycle method checks it
     * for null because a denied request leaves it unset.
     */
    private Bradera mBradera = null;
    /**
     * Copied from the launching intent's "notification_id" extra, 0 when the extra is absent.
     */
    private int mNotificationID = 0;
    /**
     * Created with the no-argument constructor while the activity is constructed, so posted
     * routing runnables run on the main thread and can start activities.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreate() --");

        super.onCreate(savedInstanceState);

        // Must follow super.onCreate because init sets the content view and applies the theme.
        init();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "-- onResume() --");

        super.onResume();

        // While a permission request is outstanding, nothing runs here. Bradera is started only
        // once the grant has set mPermsGranted.
        if (!mPendingRequestPermission) {
            if (!mPermsGranted) {
                Log.e(TAG, "We don't have permission");
                finish();
            } else {
                // Runs on every resume, so coming back after onStop has finished Bradera starts it
                // again.
                if (mBradera != null) {
                    mBradera.start();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "-- onStop() --");
        super.onStop();

        // Paired with start() in onResume so each visible period starts and finishes Bradera once.
        if (mBradera != null) {
            mBradera.finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "-- onDestroy() --");
        super.onDestroy();

        // Skipped when no Bradera was ever created, as after a denied request.
        if (mBradera != null) {
            mBradera.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions, int[] grantResults) {
        Log.d(TAG, "-- onRequestPermissionsResult() --");

        if (requestCode == REQUEST_MANDATORY) {
            // The grant is decided by AlbusUtils.verifyPermissions over the whole grantResults
            // array, which covers all five requested permissions rather than only the one
            // checkPermission tests.
            if (AlbusUtils.verifyPermissions(grantResults)) {
                Log.d(TAG, "REQUEST_MANDATORY: GRANTED");
                mPermsGranted = true;
                mPendingRequestPermission = false;

                // Android delivers the permission result before onResume, so mBradera exists by the
                // time onResume calls start().
                onCreateFinal();
            } else {
                // With both flags false, the next onResume logs and finishes the activity, and no
                // Bradera is created.
                Log.d(TAG, "REQUEST_MANDATORY: DENY");
                mPermsGranted = false;
                mPendingRequestPermission = false;
            }
        } else {
            Log.d(TAG, "UNKNOWN REQUEST CODE");
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public void applyTheme() {
        Log.d(TAG, "-- applyTheme() --");
        super.applyTheme();

        // Task-description and status-bar colors are set only on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            setTaskDescriptionColor();
            setStatusBarColor(getWindow());
        }

        // The views themed depend on the layout chosen in init; the other layout's views are null.
        if (!mIsCustomLaunchScreen) {
            setBrand();
        } else {
            setCustom();
        }
    }

    public void setBrand() {
        // With no theme set, the layout keeps its own background and image; otherwise the color
        // string comes from the inherited themePackage's launch-screen entry.
        if (!isThemeNotSet()) {
            String color = themePackage.getLaunchScreen().getBackgroundColor();
            setBackgroundColor(mBackground, color);

            // For an included theme the bitmap field must hold an integer resource id, parsed with
            // Integer.valueOf; otherwise it is a file name appended to the theme's drawable
            // directory path.
            if (isThemeIncludeType()) {
                setSourceBitmap(mIvBrand, Integer.valueOf(themePackage
                        .getLaunchScreen().getBitmap()).intValue());
            } else {
                String NO_MEDIA = ThemePacker
                        .getThemeDrawableDirectoryPath(themePackage.getThemeId(),
                                getApplicationContext());
                NO_MEDIA += themePackage.getLaunchScreen().getBitmap();

                setSourceBitmap(mIvBrand, NO_MEDIA);
            }
        }
    }

    public void setCustom() {
        if (!isThemeNotSet()) {
            String color = themePackage.getLaunchScreen().getBackgroundColor();
            setBackgroundColor(mBackgroundCustom, color);

            // Same rule as setBrand, applied to two images: for an included theme both the bitmap
            // and logo fields are integer resource ids.
            if (isThemeIncludeType()) {
                setSourceBitmap(mIvCustom, Integer.valueOf(themePackage
                        .getLaunchScreen().getBitmap()).intValue());
                setSourceBitmap(mIvLogo, Integer.valueOf(themePackage
                        .getLaunchScreen().getLogo()).intValue());
            } else {
                // The directory path is fetched once and prefixed to both file names.
                String NO_MEDIA = ThemePacker
                        .getThemeDrawableDirectoryPath(themePackage.getThemeId(),
                                getApplicationContext());
                String pathBitmap = NO_MEDIA
                        + themePackage.getLaunchScreen().getBitmap();
                setSourceBitmap(mIvCustom, pathBitmap);

                String pathLogo = NO_MEDIA
                        + themePackage.getLaunchScreen().getLogo();
                setSourceBitmap(mIvLogo, pathLogo);
            }

        }
    }

    /**
     * checkPermission runs before the layout is set. When permission is already held, Bradera is
     * created right here, before any view exists.
     */
    private void init() {
        Log.d(TAG, "-- init() --");

        checkPermission();

        // The layout choice does not depend on the permission outcome, so the launch screen shows
        // while the permission dialog is up.
        if (isBrandedType()) {
            startBrandedLaunchScreen();
        } else {
            startCustomLaunchScreen();
        }
    }

    /**
     * Reached from checkPermission when the permission is already held, or from
     * onRequestPermissionsResult on a grant.
     */
    private void onCreateFinal() {
        // this function will be called as soon as we have all permissions
        mBradera = new Bradera(this, this, new SignalBinderRegistration());
    }

    private void initAndCheckRegistration() {
        Log.d(TAG, "-- initAndCheckRegistration() --");

        mNotificationID = getIntent().getIntExtra("notification_id", 0);
        Log.d(TAG, "Intent Action = " + getIntent().getAction());

        // Only COMPLETE and REGISTERED lead toward the main screen; WAITFORPROFILE goes to profile
        // setup, and any other state hands off to mBradera.checkAccount.
        Constant.RegistrationState state = mBradera.getRegistrationState();

        if (state == Constant.RegistrationState.COMPLETE
                || state == Constant.RegistrationState.REGISTERED) {
            CatfishPreferences pref = CatfishService.getCatfishPreferences();
            long lastMaintain = pref.getLong(LaunchScreenActivityNew.TWOHOURS_LASTSETTIME,
                    0);
            long currentTime = System.currentTimeMillis();
            // Two hours is 2 × 60 × 60 × 1000 = 7,200,000 ms. Example: a time stored 3,600,000 ms
            // ago gives the short 500 ms delay; a missing key reads as 0, so the difference is the
            // whole epoch time and the long 1000 ms delay is used.
            final long showSplashTime = 2 * 60 * 60 * 1000;

            if ((currentTime - lastMaintain) < showSplashTime) {// 2 hours
                Log.d(TAG, "SHORT");

                // The timestamp is rewritten on every registered launch, so the window measures
                // time since the previous launch, not since the last long splash. This branch also
                // stores page_home 1 in CatfishPreferences, whereas startMainActivity writes it to
                // the default SharedPreferences.
                pref.edit().putLong(TWOHOURS_LASTSETTIME, currentTime)
                        .putInt("page_home", 1)
                        .commit();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                }, SPLASH_DISPLAY_SHORT);
            } else {
                Log.d(TAG, "LONG");
                pref.edit().putLong(TWOHOURS_LASTSETTIME, currentTime)
                        .commit();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startMainActivity();
                    }
                }, SPLASH_DISPLAY_LONG);
            }
        } else {
            if (state == Constant.RegistrationState.WAITFORPROFILE) {
                Log.d(TAG, "WAIT FOR PROFILE TO COMPLETE");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startProfileSetupActivity();
                    }
                }, SPLASH_DISPLAY_SHORT);
            } else {
                Log.d(TAG, "Checking Account");
                // This path opens no screen itself; the next step comes from a later callback to
                // this activity.
                mBradera.checkAccount();
            }
        }
    }

    private void startBrandedLaunchScreen() {
        Log.d(TAG, "-- startBrandedLaunchScreen() --");

        setContentView(R.layout.cf_activity_branded_launch_screen);

        mBackground = (RelativeLayout) findViewById(R.id.rl_branded_launch_screen);
        mIvBrand = (ImageView) findViewById(R.id.iv_brand);

        // applyTheme must follow findViewById so setBrand has views to color.
        applyTheme();
    }

    private void startCustomLaunchScreen() {
        Log.d(TAG, "-- startCustomLaunchScreen() --");
        setContentView(R.layout.cf_activity_custom_launcher_screen);

        mBackgroundCustom = (LinearLayout) findViewById(R.id.ll_custom_launch_screen);
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mIvCustom = (ImageView) findViewById(R.id.iv_custom);

        mIsCustomLaunchScreen = true;

        applyTheme();
    }

    private void checkPermission() {
        Log.d(TAG, "-- checkPermission() --");

        // Only READ_PHONE_STATE decides whether the permission dialog is shown.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            Log.d(TAG, " --- REQPERM: REQUEST ALL PERMISSION --- ");
            requestMandatoryPermission();
            mPendingRequestPermission = true;
        }

        // mPermsGranted is set before onCreateFinal so the first onResume starts the new Bradera.
        if (!mPendingRequestPermission) {
            Log.d(TAG, " --- REQPERM: ALL ARE GRANTED --- ");
            mPermsGranted = true;

            onCreateFinal();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestMandatoryPermission() {
        Log.d(TAG, "-- requestMandatoryPermission() --");

        Log.d(TAG, "--- requestReadExtStoragePermission ---");
        // The request is sent whether or not a rationale would be shown; none is shown.
        // mPendingRequestPermission is set by the caller.
        final String[] perms = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
        };

        // Android answers asynchronously in onRequestPermissionsResult with REQUEST_MANDATORY.
        ActivityCompat.requestPermissions(this, perms, REQUEST_MANDATORY);
    }

    /**
     * Static and holding only a weak reference, so a pending profile check does not keep a
     * finished launch screen from being collected; once the reference is cleared, the result is
     * dropped.
     */
    private static class CheckUserProfileCb implements Callback {
        private WeakReference<LaunchScreenActivityNew> mThisActivityRef;

        public CheckUserProfileCb(LaunchScreenActivityNew thisactivity) {
            mThisActivityRef = new WeakReference<LaunchScreenActivityNew>(
                    thisactivity);
        }

        @Override
        public void onSuccess() {
            Log.d(TAG, "onSuccess() CheckUserProfileCb");

            LaunchScreenActivityNew thisactivity = mThisActivityRef.get();
            if (thisactivity != null) {
                // the profile is now marked fixed, so this opens the main screen
                thisactivity.startMainActivity();
            }
        }

        @Override
        public void onError() {
            Log.d(TAG, "onError() CheckUserProfileCb");

            LaunchScreenActivityNew thisactivity = mThisActivityRef
                    .get();
            if (thisactivity == null) {
                Log.d(TAG, "CheckUserProfileCb onError() weak Ref is null");
            } else {
                // An error leads to the profile setup.
                thisactivity.enterSetProfileActivity();
            }
        }
    }

    /**
     * Unlike startProfileSetupActivity it does not call finish, so this launch screen stays
     * beneath the profile setup page.
     */
    private void enterSetProfileActivity() {
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("page", AuthenticationType.SET_PROFILE);
        startActivity(intent);
    }

    private void startIntroductionActivity() {
        Log.d(TAG, "-- startIntroductionActivity() --");

        Intent intent = new Intent(this, IntroductionActivity.class);
        // NO_ANIMATION suppresses the default start animation; overridePendingTransition after
        // finish supplies the fade instead.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startMainActivity() {
        // With an unfixed profile, Bradera checks it, and CheckUserProfileCb calls this method
        // again on success or opens profile setup on error.
        boolean isProfileFixed = UncompleteDataHandlerManager
                .isMyProfileFixed();

        if (!isProfileFixed) {
            Log.d(TAG, "Sanity check for Profile Do now");
            mBradera.checkUncompleteProfile(new CheckUserProfileCb(this));
        } else {
            Log.d(TAG, "-- startMainActivity() --");

            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            pref.edit().putInt("page_home", 1)
                    .commit();

            Intent intent = new Intent(this, AlbusMainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an AlbusMainActivity already in the task instead of
            // stacking a second one; page_home 1 is stored just before the intent is sent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    private void startProfileSetupActivity() {
        Log.d(TAG, "-- startProfileSetupActivity() --");

        // Used for WAITFORPROFILE; it finishes this screen so back does not return to the splash.
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("page", AuthenticationType.SET_PROFILE);
        startActivity(intent);

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBraderaStarted() {
        Log.d(TAG, "-- onBraderaStarted() --");

        // Routing waits for this callback instead of running in onCreate, so mBradera is non-null
        // when initAndCheckRegistration uses it.
        initAndCheckRegistration();
    }

    @Override
    public void onBraderaStopped() {
        Log.d(TAG, "-- onBraderaStopped() --");
    }

    @Override
    public void onRegisterProgress() {
        Log.d(TAG, "-- onRegisterProgress() --");
        // Re-runs the same state check, so a registration step that reaches COMPLETE or REGISTERED
        // moves on to the main screen.
        initAndCheckRegistration();
    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        Log.d(TAG, "-- onSignalEvent() --");
        // Returns false for every signal; this screen takes no action on signals.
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

        // After the 1000 ms long delay, the "force_update_number" preference picks the page: true
        // opens phone verification with a push-up transition and leaves this screen open, while
        // false opens the introduction, which finishes it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean disableSignInEmail = CatfishService
                        .getCatfishPreferences().getBoolean(
                                "force_update_number",
                                false);

                if (disableSignInEmail) {
                    Intent intent = new Intent(LaunchScreenActivityNew.this,
                            AuthenticationActivity.class);
                    intent.putExtra("page",
                            AuthenticationType.PHONE_VERIFICATION);

                    if (intent != null) {
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.stay);
                    }

                } else {
                    startIntroductionActivity();
                }
            }
        }, SPLASH_DISPLAY_LONG);
    }

    @Override
    public void onSignalUserNeedToUpgrade(String currentpin) {
        Log.d(TAG, "-- onSignalUserNeedToUpgrade() --");
        Log.d(TAG, "Current PIN received");

        // Opens the migration page right away, with no splash delay, and finishes this screen.
        Intent intent = new Intent(this, AuthenticationActivity.class);
        intent.putExtra("page", AuthenticationType.MIGRATION);
        startActivity(intent);

        finish();
    }

    @Override
    public void onBraderaAction(Constant.ActivityAction action) {
        // CHAT_MESSAGE goes through startMainActivity and its profile check. The group branch
        // opens the main screen directly, with page_home 2 in preferences and page 2 in the
        // intent, without that check. Actions not listed are ignored.
        if (action == Constant.ActivityAction.CHAT_MESSAGE) {
            startMainActivity();
        } else if (action == Constant.ActivityAction.GROUPS_MESSAGE || action == Constant.ActivityAction.GROUPS_DELETE) {

            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            pref.edit().putInt("page_home", 2)
                    .commit();

            Intent intent = new Intent(this, AlbusMainActivity.class);
            intent.putExtra("page", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        } else if (action == Constant.ActivityAction.GROUPS_INVITATION || action == Constant.ActivityAction.FRIENDS) {
            // Group invitations and friend actions open FriendsActivity and finish this screen
            // with no fade transition.
            Intent intent = new Intent(this, FriendsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

            finish();
        }
    }

    @Override
    public void onBraderaUpgrade(int oldVersion, int newVersion) {
        // Only logs; routing is left to the other callbacks.
        Log.d(TAG, "-- onBraderaUpgrade() --");
    }
}
