package com.dornebex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dornebex.crop.Crop;
import com.dornebex.fragment.RegSetProfileFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.util.AlbusModelObject;
import com.dornebex.view.CustomEditText;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.Locale;

/**
 * Hosts RegSetProfileFragment and runs its photo flow: pick or capture, then crop, then hand the
 * result to the fragment.
 */
public class RegisterSettingProfileActivity extends BaseThemeActivity {

	private static final String TAG = RegisterSettingProfileActivity.class.getSimpleName();

	private Fragment mFragment = null;

	private Uri mFileUri = null;

	public static final int MEDIA_TYPE_IMAGE = 1;

	public RelativeLayout mRlBg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate RegisterSettingProfileActivity");
		setContentView(R.layout.activity_view);

		// Force set layout direction
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			configuration.setLayoutDirection(Locale.ENGLISH);
		}

		mRlBg = (RelativeLayout) findViewById(R.id.rl_background);
		mRlBg.setBackgroundResource(R.color.light_grey);
		// Only a fresh start adds the fragment. On recreation the restored instance is looked up
		// instead.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mFragment = RegSetProfileFragment.newInstance();
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		} else {
			mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_view);
			mFileUri = savedInstanceState.getParcelable("file_uri");
		}
		applyTheme();
	}

    @Override
    public void applyTheme() {
        Log.d(TAG, "-- applyTheme() --");
        super.applyTheme();

        setTaskDescriptionColor(getResources().getString(R.color.color_primary));
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", mFileUri);
	}

	public void choosePhotoByFile() {
		Crop.pickImage(this);
	}

	public void capturePhotoCam() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to EXTRA_OUTPUT, so the uri is kept in this field. The
		// RC_CHOOSE_PHOTO_BY_CAMERA result reads it back.
		File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		// Nothing is started when the capture folder cannot be made.
		if (file == null) {
			return;
		}
		mFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
		// RC_CHOOSE_PHOTO_BY_CAMERA must match the camera case in onActivityResult.
		startActivityForResult(intent, AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA);
	}

	/**
	 * Returns null if the directory cannot be created, or for any type other than
	 * MEDIA_TYPE_IMAGE. The file name is fixed, so each capture overwrites the previous one.
	 */
	private static File getOutputMediaFile(int type) {
		File mediaStorageDir = new File(CatfishPhotoStorage.getCacheStorageDir(null));

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(TAG, "failed to create directory");
				return null;
			}
		}

		File mediaFile = null;

		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "MyProfilePic.jpg");
		}

		return mediaFile;
	}

	private void beginCrop(Uri source) {
		// Every crop writes to the same cache file "cropped_user" and is forced square. The
		// transparency flag comes from the default shared preferences.
		Uri imageUri = Uri.fromFile(new File(getCacheDir(), "cropped_user"));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean transparent = sp.getBoolean("photoprofile_transparency_v2", false);

		Crop crop = new Crop(source).output(imageUri, transparent).asSquare();
		crop.start(this);
	}

	/**
	 * Dismisses keyboard.
	 *
	 * @param et
	 *            the focused edit text.
	 */
	public void dismissKeyboard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RC_CHOOSE_PHOTO_BY_CAMERA is the camera capture and Crop.REQUEST_PICK carries the picked
		// image uri in data; both only start a crop on RESULT_OK. Crop.REQUEST_CROP is passed to the
		// fragment with any resultCode, so the fragment must handle cancellation.
		switch (requestCode) {
			case AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA:
				if (resultCode == RESULT_OK) {
					// The camera wrote the picture to the requested output uri
					beginCrop(mFileUri);
					Log.d(TAG, "activityResult-Retrieve uri=" + mFileUri);
					if (mFileUri != null) {
						Log.d(TAG, "Using URI");
					}
				}
				break;
			case Crop.REQUEST_PICK:
				if (resultCode == RESULT_OK) {
					beginCrop(data.getData());
				}
				break;
			case Crop.REQUEST_CROP:
				((RegSetProfileFragment) mFragment).handleCropResult(resultCode, data);
				break;

			default:
				break;
		}
	}

	/**
	 * Dismisses keyboard.
	 *
	 * @param et
	 *            the focused edit text.
	 */
	public void dismissKeyboard(CustomEditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		// The cast holds because this activity only ever hosts RegSetProfileFragment. In mode 9,
		// back sends the whole task to the background instead of finishing.
		boolean isUpdateMode = ((RegSetProfileFragment) mFragment).getMode() == 9;
		if (isUpdateMode) {
			moveTaskToBack(true);
		} else {
			super.onBackPressed();
		}
	}

}
