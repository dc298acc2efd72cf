/*
 * Hosts one authentication screen at a time: the "page" extra of the launching intent picks a
 * fragment, which is placed in the blank layout's container and kept in mFragment. That field then
 * steers back navigation and its animations, the reset check on resume, and where a crop result
 * goes. For profile photos, the camera or picker result is passed on to cropping, and the crop
 * result is handed to the hosted fragment. The camera output URI is kept in the instance state so
 * it outlives a recreated activity. init must run before initPage, since initPage needs the
 * container id that init sets.
 */
package com.dornebex.authentication2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;

import com.dornebex.crop.Crop;
import com.dornebex.fragment.RegCheckingAccountFragment;
import com.dornebex.fragment.RegVerifyFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.view.CustomEditText;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import java.io.File;

public class AuthenticationActivity extends BaseThemeActivity {
    private static final String TAG = AuthenticationActivity.class.getSimpleName();
    private Intent mIntent;
    /**
     * Container view id set by init; the hosted fragment is placed into it and looked up from it
     * after a restore.
     */
    private int root;
    /**
     * The fragment on screen, created in initPage or found again after a restore; read by
     * onResume, onBackPressed and onActivityResult.
     */
    private Fragment mFragment;

    /**
     * The only type getOutputMediaFile accepts; any other value gives no file.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Where the camera writes its picture; set by capturePhotoCam and restored in onCreate.
     */
    private Uri mFileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreate() --");
        super.onCreate(savedInstanceState);
        init();

        // The URI is restored before initPage so a camera result that arrives after recreation can
        // still find the photo.
        if (savedInstanceState != null) {
            mFileUri = savedInstanceState.getParcelable("file_uri");
        }
        initPage(savedInstanceState);
        applyTheme();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the activity may be recreated while the camera app is in front, and the
        // camera result handling reads only this field.
        outState.putParcelable("file_uri", mFileUri);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "-- onResume() --");
        super.onResume();
        if(mFragment != null){
            if(mFragment instanceof ForgotPasswordFragment){
                CatfishPreferences catfishPreferences =
                        CatfishService.getCatfishPreferences();
                // The flag is cleared before finishing so a later visit to this screen does not
                // close at once; any value other than 1 leaves the screen open.
                if(catfishPreferences.getInt("is_reset_done", 0) == 1){
                    catfishPreferences.edit().putInt("is_reset_done", 0).commit();
                    finish();
                }
            }
        }
    }

    @Override
    public void applyTheme() {
        Log.d(TAG, "-- applyTheme() --");
        super.applyTheme();

        // Task description colours exist only from API 21, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTaskDescriptionColor(getResources().getString(R.color.color_primary));
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "-- onBackPressed() --");
        // A disabled back button skips navigation but still applies the exit animation
        if(!(mFragment instanceof SignInFragment && SignInFragment.disableBackButton)
                && !(mFragment instanceof SignUpFragment && SignUpFragment.disableBackButton)){
            // These two screens ignore back entirely, and the early return also skips the exit
            // animation below.
            if(mFragment instanceof VerificationFragment || mFragment instanceof RegSetProfileFragmentV3){
                return;
            }
            super.onBackPressed();
        }
        // Sign-up and sign-in push down out, other screens slide right, and with no fragment a
        // fade is used.
        if(mFragment != null){
            if(mFragment instanceof SignUpFragment || mFragment instanceof SignInFragment)
                overridePendingTransition(R.anim.stay, R.anim.push_down_out);
            else
                overridePendingTransition(R.anim.stay, R.anim.slide_right);
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public void init() {
        Log.d(TAG, "-- init() --");
        setContentView(R.layout.cf_activity_blank);

        root = R.id.rl_activity_blank;
    }

    public void initPage(Bundle savedInstanceState){
        Log.d(TAG, "-- initPage() --");
        mIntent = getIntent();

        // On a fresh start the fragment is built from the "page" extra; after a restore the
        // fragment manager has already re-added it, so it is only looked up by container id.
        if(savedInstanceState == null) {
            AuthenticationType pageType = (AuthenticationType)mIntent.getSerializableExtra("page");
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            switch(pageType){
                case SIGN_UP:
                    mFragment = SignUpFragment.newInstance();
                    break;
                case SIGN_IN:
                    mFragment = SignInFragment.newInstance();
                    break;
                case VERIFY_ACCOUNT:
                    // The email from the launching intent is handed to RegVerifyFragment inside a
                    // new bundle.
                    Bundle data = new Bundle();
                    data.putString("email", getIntent().getExtras().getString("email"));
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
                case PHONE_VERIFICATION:
                    mFragment = PhoneNumberFragment.newInstance();
                    break;
                case PHONE_WAIT_VERIFICATION:
                    String id = getIntent().getStringExtra("id");
                    mFragment = VerificationFragment.newInstance(id);
                    break;
                case SET_PROFILE:
                    mFragment = RegSetProfileFragmentV3.newInstance();
                    break;
                case REGISTER_EMAIL:
                    mFragment = RegisterEmailFragment.newInstance();
                    break;

            }

            // replace drops whatever sat in the container before adding the chosen fragment.
            fragmentTransaction.replace(root, mFragment);
            fragmentTransaction.commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(root);
        }
    }

    public void dismissKeyboard(CustomEditText editText){
        Log.d(TAG, "-- dissmissKeyboard() --");
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard with no extra conditions; the edit text only supplies the
        // window token.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
    public void choosePhotoByFile(){
        Crop.pickImage(this);
    }

    public void capturePhotoCam() {
        // The output URI is kept in mFileUri because the result for RC_CHOOSE_PHOTO_BY_CAMERA is read
        // from that field, not from the returned intent.
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // create a file to save the image
        File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
        // Nothing is started when the capture folder cannot be made.
        if (file == null) {
            return;
        }
        mFileUri = Uri.fromFile(file);
        // set the image file name
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);

        // start the image capture Intent
        startActivityForResult(intent, AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA);
    }

    /**
     * Gives the fixed file MyProfilePic.jpg in the cache storage folder, so each capture
     * overwrites the last; gives null when the folder cannot be made or when type is not
     * MEDIA_TYPE_IMAGE.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(CatfishPhotoStorage.getCacheStorageDir(null));
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "MyProfilePic" + ".jpg");

        }

        return mediaFile;
    }

    private void beginCrop(Uri source) {
        // Cropped output goes to one fixed file in the app cache, so each crop replaces the last;
        // transparency comes from the default shared preferences, false when unset, and the crop
        // is forced square.
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped_user"));
        boolean transparency = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("photoprofile_transparency_v2", false);
        new Crop(source).output(outputUri, transparency).asSquare().start(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
            // The camera result carries no data here; the photo is read from mFileUri, which was
            // set before the capture started.
            case AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    beginCrop(mFileUri);
                    Log.d(TAG, "activityResult-Retrieve uri=" + mFileUri);

                    if (mFileUri != null) {
                        Log.d(TAG, "Using URI");
                    }
                }
                break;
            // For a picked image the source URI comes from the returned intent.
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    beginCrop(result.getData());
                }
                break;
            // Forwarded whatever resultCode is, so the fragment decides about cancels; the cast
            // means crops are expected only while RegSetProfileFragmentV3 is shown.
            case Crop.REQUEST_CROP:
                ((RegSetProfileFragmentV3)mFragment).handleCropResult(resultCode, result);

                break;
        }
    }


}
