/*
 * Shows a themed launch screen, gets runtime permissions, then routes the user to the next screen
 * by Bradera's registration state. onCreate checks permissions and picks a branded or custom
 * layout. The permission dialog's result creates Bradera, onResume starts it, and onBraderaStarted
 * reads the registration state. From that state it schedules, through mHandler, the main screen,
 * profile setup or an account check. The Bradera callbacks can also send the user to the
 * introduction, the authentication migration page, the friends screen or the main screen.
 * mPermsGranted and mPendingRequestPermission are shared between the permission path and onResume.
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
import com.dornebex.activity.RegisterSettingProfileActivity;
import com.dornebex.authentication.AuthenticationActivity;
import com.dornebex.authentication.AuthenticationType;
import com.dornebex.introduction.IntroductionActivity;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.utils.ThemePacker;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Bradera;
import com.bradera.base.Constant;
import com.bradera.base.IBradera;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.signal.Signal;
import com.bradera.signal.SignalBinderRegistration;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

/**
 * Launch screen that first gets the mandatory permissions, then starts Bradera and routes by
 * registration state. Bradera is started in onResume, finished in onStop and destroyed in
 * onDestroy.
 */
public class LaunchScreenActivity extends BaseThemeActivity implements
        IBradera.IBraderaActivityAction, IBradera.IBraderaRegistration {

    private static final String TAG = LaunchScreenActivity.class.getSimpleName();

    //REQUEST FOR READ PHONE STATE, CAMERA, WRITE/READ EXTERNAL STORAGE, RECORD AUDIO
    private static final int REQUEST_MANDATORY = 100;
    /**
     * Key in CatfishPreferences for the time, in milliseconds, of the last launch that took the
     * registered route; it is compared against a two-hour window.
     */
    private static final String TWOHOURS_LASTSETTIME = "last_time_spalsh";

    //Layout
    private RelativeLayout mBackground;
    private LinearLayout mBackgroundCustom;
    private ImageView mIvBrand;
    private ImageView mIvLogo;
    private ImageView mIvCustom;

    //Permissions/Launcher Screen
    private boolean mPermsGranted = false;
    /**
     * True while the mandatory-permission dialog is open, so that onResume neither finishes the
     * activity nor starts Bradera before the answer arrives.
     */
    private boolean mPendingRequestPermission = false;
    private boolean mIsCustomLaunchScreen = false;
    /**
     * Delays in milliseconds before routing: 1000 after a gap of two hours or more and before the
     * introduction, 500 for a repeat launch within two hours and for profile setup.
     */
    private final int SPLASH_DISPLAY_LONG = 1000;
    private final int SPLASH_DISPLAY_SHORT = 500;

    //Bradera
    private Bradera mBradera = null;
    private int mNotificationID = 0;

    /**
     * Built with no Looper argument, so it binds to the thread that constructs the activity, and
     * every delayed route runs on that thread.
     */
    private Handler mHandler = new Handler();

    /** Activity Life-Cycle Methods **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreate() --");
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "-- onResume() --");
        super.onResume();

        // Without permission the launch ends here. With permission Bradera is started, and
        // onBraderaStarted then performs the registration check.
        if (mPendingRequestPermission == false) {
            // Reached after a denial: the flag is no longer pending but permission is false.
            if (mPermsGranted == false) {
                Log.e(TAG, "We don't have permission");
                finish();
            } else {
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
        // Pairs with start() in onResume; because onResume starts Bradera again each time it runs
        // with permission, onBraderaStarted and routing can run more than once.
        if (mBradera != null) {
            mBradera.finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "-- onDestroy() --");
        super.onDestroy();
        if (mBradera != null) {
            mBradera.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, "-- onRequestPermissionsResult() --");
        if (requestCode == REQUEST_MANDATORY) {
            if (AlbusUtils.verifyPermissions(grantResults)) {
                Log.d(TAG, "REQUEST_MANDATORY: GRANTED");
                // Clearing the pending flag and creating Bradera here lets the onResume that
                // follows the dialog start it.
                mPermsGranted = true;
                mPendingRequestPermission = false;
                onCreateFinal();
            } else {
                Log.d(TAG, "REQUEST_MANDATORY: DENY");
                // A denial only changes the flags; the next onResume then finds the request
                // neither pending nor granted and finishes the activity.
                mPermsGranted = false;
                mPendingRequestPermission = false;
            }
        } else {
            Log.d(TAG, "UNKNOWN REQUEST CODE");
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void applyTheme() {
        Log.d(TAG, "-- applyTheme() --");
        super.applyTheme();

        // Task-description and status-bar colours are applied only on API 21 and higher.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescriptionColor();
            setStatusBarColor(this.getWindow());
        }

        // startCustomLaunchScreen sets mIsCustomLaunchScreen before it calls applyTheme, so only
        // the views of the inflated layout are filled in; the branded path leaves the flag false.
        if (!mIsCustomLaunchScreen) {
            setBrand();
        } else {
            setCustom();
        }

    }

    public void setBrand() {
        // With no theme set, the launch screen keeps the colours and images of its layout.
        if (!isThemeNotSet()) {
            //BACKGROUND
            String color = themePackage.getLaunchScreen().getBackgroundColor();
            setBackgroundColor(mBackground, color);

            //IMAGE
            if(isThemeIncludeType()) {
                // Themes of the included type store the bitmap as a resource id in text, which
                // Integer.valueOf parses and which throws NumberFormatException if the text is not
                // numeric. Other themes store a file name, which is appended to the theme's
                // drawable directory.
                setSourceBitmap(mIvBrand, Integer.valueOf(themePackage.getLaunchScreen().getBitmap()));
            } else {
                String path = ThemePacker.getThemeDrawableDirectoryPath(
                        themePackage.getThemeId(), getApplicationContext());
                path += themePackage.getLaunchScreen().getBitmap();
                setSourceBitmap(mIvBrand, path);
            }
        }
    }

    public void setCustom() {
        if (!isThemeNotSet()) {
            String color = themePackage.getLaunchScreen().getBackgroundColor();
            setBackgroundColor(mBackgroundCustom, color);

            // Both the background bitmap and the logo follow the same rule: a numeric resource id
            // for included themes, otherwise a file name under the theme's drawable directory.
            if(isThemeIncludeType()) {
                setSourceBitmap(mIvCustom,
                        Integer.valueOf(themePackage.getLaunchScreen().getBitmap()));
                setSourceBitmap(mIvLogo,
                        Integer.valueOf(themePackage.getLaunchScreen().getLogo()));
            } else {
                String path = ThemePacker.getThemeDrawableDirectoryPath(
                        themePackage.getThemeId(), getApplicationContext());
                String pathBitmap = path + themePackage.getLaunchScreen().getBitmap();
                setSourceBitmap(mIvCustom, pathBitmap);

                String pathLogo = path + themePackage.getLaunchScreen().getLogo();
                setSourceBitmap(mIvLogo, pathLogo);
            }
        }
    }

    /**
     * Bradera is created only once permissions are granted. Until then it stays null, and every
     * lifecycle call skips it.
     */
    private void onCreateFinal() {
        //1. CREATE BRADERA
        mBradera = new Bradera(this, this, new SignalBinderRegistration());
    }

    /**
     * The permission request returns at once, so the layout is set and themed while the dialog is
     * still showing.
     */
    private void init() {
        Log.d(TAG, "-- init() --");

        //1. PERMISSION
        checkPermission();

        //2. BACKGROUND
        if(isBrandedType()) {
            startBrandedLaunchScreen();
        } else {
            startCustomLaunchScreen();
        }
    }

    private void initAndCheckRegistration() {
        Log.d(TAG, "-- initAndCheckRegistration() --");

        //1. CEK INTENT
        mNotificationID = this.getIntent().getIntExtra("notification_id", 0);
        Log.d(TAG, "Intent Action = " + this.getIntent().getAction());

        //2. CEK REGISTRATION
        Constant.RegistrationState state = mBradera.getRegistrationState();
        // COMPLETE and REGISTERED go to the main screen; the only difference between the paths is
        // how long the splash stays.
        if (state == Constant.RegistrationState.COMPLETE
                || state == Constant.RegistrationState.REGISTERED) {
            final CatfishPreferences pref =
                    CatfishService.getCatfishPreferences();
            // The default of 0 makes a first launch fall on the long path, because currentTime
            // minus 0 is far above 7,200,000.
            long lastMaintain = pref.getLong(TWOHOURS_LASTSETTIME, 0);
            long currentTime = System.currentTimeMillis();

            // 2 * 60 * 60 * 1000 = 7,200,000 ms. For example, a last launch 30 minutes ago gives
            // 1,800,000, which is below the limit, so the 500 ms path runs.
            final long showSplashTime = 2 * 60 * 60 * 1000;
            if (currentTime - lastMaintain < showSplashTime) {
                Log.d(TAG, "SHORT");
                // The timestamp is rewritten on both paths, so the window counts from the latest
                // registered launch, not the first one.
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
        } else if (state == Constant.RegistrationState.WAITFORPROFILE) {
            Log.d(TAG, "WAIT FOR PROFILE TO COMPLETE");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startProfileSetupActivity();
                }
            }, SPLASH_DISPLAY_SHORT);
        } else {
            Log.d(TAG, "Checking Account");
            // For every other state no navigation is scheduled here; the screen changes only when
            // one of the Bradera callbacks below acts.
            mBradera.checkAccount();
        }
    }

    private void startBrandedLaunchScreen() {
        Log.d(TAG, "-- startBrandedLaunchScreen() --");
        setContentView(R.layout.cf_activity_branded_launch_screen);
        //LAYOUT
        mBackground = (RelativeLayout) findViewById(R.id.rl_branded_launch_screen);
        //IMAGEVIEW
        mIvBrand = (ImageView) findViewById(R.id.iv_brand);

        // applyTheme runs after the view lookups because setBrand writes into mBackground and
        // mIvBrand.
        applyTheme();
    }

    private void startCustomLaunchScreen() {
        Log.d(TAG, "-- startCustomLaunchScreen() --");
        setContentView(R.layout.cf_activity_custom_launcher_screen);
        //LAYOUT
        mBackgroundCustom = (LinearLayout) findViewById(R.id.ll_custom_launch_screen);
        //IMAGEVIEW
        mIvLogo = (ImageView) findViewById(R.id.iv_logo);
        mIvCustom = (ImageView) findViewById(R.id.iv_custom);
        // This must be set before applyTheme, which reads it to choose setCustom.
        mIsCustomLaunchScreen = true;

        applyTheme();
    }

    private void checkPermission() {
        Log.d(TAG, "-- checkPermission() --");
        //READ_PHONE
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, " --- REQPERM: REQUEST ALL PERMISSION --- ");
            requestMandatoryPermission();
            return;
        }

        // IF ALL PERMISSION ARE GRANTED (DON'T NEED TO REQUEST PERMISSION)
        if (mPendingRequestPermission == false) {
            Log.d(TAG, " --- REQPERM: ALL ARE GRANTED --- ");
            mPermsGranted = true;
            onCreateFinal();
        }
    }

    @TargetApi(16)
    private void requestMandatoryPermission() {
        Log.d(TAG, "-- requestMandatoryPermission() --");
        Log.d(TAG, "--- requestReadExtStoragePermission ---");

        // The request is made whether or not a rationale would be shown; none is shown.
        mPendingRequestPermission = true;
        // All five permissions are asked for in one dialog. The answer comes back to
        // onRequestPermissionsResult under REQUEST_MANDATORY, where verifyPermissions judges the
        // grantResults.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                REQUEST_MANDATORY);
    }

    private void startIntroductionActivity() {
        Log.d(TAG, "-- startIntroductionActivity() --");
        Intent intent = new Intent(this, IntroductionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // finish() follows startActivity so the launch screen leaves the back stack, and
        // overridePendingTransition is called after both so the fade animation applies.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startMainActivity() {
        Log.d(TAG, "-- startMainActivity() --");
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Writes page_home = 1 to the default SharedPreferences, which is a different store from
        // the CatfishPreferences written during routing. SINGLE_TOP with CLEAR_TOP reuses a main
        // activity already in the task and clears any activities above it.
        pref.edit().putInt("page_home", 1).commit();
        Intent intent = new Intent(this, AlbusMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void startProfileSetupActivity() {
        Log.d(TAG, "-- startProfileSetupActivity() --");
        Intent intent = new Intent(this, RegisterSettingProfileActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /** Bradera Methods **/
    @Override
    public void onBraderaStarted() {
        Log.d(TAG, "-- onBraderaStarted() --");
        initAndCheckRegistration();
    }

    @Override
    public void onBraderaStopped() {
        Log.d(TAG, "-- onBraderaStopped() --");
    }

    @Override
    public void onRegisterProgress() {
        Log.d(TAG, "-- onRegisterProgress() --");
        // Runs the same check again, so a new COMPLETE, REGISTERED or WAITFORPROFILE state
        // schedules routing, while any other state calls checkAccount once more.
        initAndCheckRegistration();
    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        Log.d(TAG, "-- onSignalEvent() --");
        // Returns false for every signal.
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

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startIntroductionActivity();
            }
        }, SPLASH_DISPLAY_LONG);
    }

    @Override
    public void onSignalUserNeedToUpgrade(String currentpin) {
        Log.d(TAG, "-- onSignalUserNeedToUpgrade() --");
        Log.d(TAG, "Current PIN received");
        Intent intent = new Intent(this, AuthenticationActivity.class);
        // Opens the authentication screen on its migration page and closes the launch screen at
        // once, with no delay and no fade transition.
        intent.putExtra("page", AuthenticationType.MIGRATION);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBraderaAction(Constant.ActivityAction action) {
        // Actions that match none of the branches below do nothing, so the launch screen stays up.
        if (action == Constant.ActivityAction.CHAT_MESSAGE) {
            this.startMainActivity();
        } else if(action == Constant.ActivityAction.GROUPS_MESSAGE
                || action == Constant.ActivityAction.GROUPS_DELETE) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // Page 2 is passed twice: in the preferences and as the "page" extra of the intent.
            pref.edit().putInt("page_home", 2).commit();
            Intent mainIntent = new Intent(this, AlbusMainActivity.class);
            mainIntent.putExtra("page", 2);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        } else if(action == Constant.ActivityAction.GROUPS_INVITATION
                || action == Constant.ActivityAction.FRIENDS) {
            Intent mainIntent = new Intent(this, FriendsActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    public void onBraderaUpgrade(int oldVersion, int newVersion) {
        Log.d(TAG, "-- onBraderaUpgrade() --");
    }
}
