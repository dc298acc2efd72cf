package com.dornebex.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.dornebex.crop.Crop;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.DialogUI;
import com.dornebex.fragment.CreateGroupFragment;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.themes.base.IBaseThemeFragment;
import com.dornebex.util.AlbusModelObject;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.io.File;
import java.util.Locale;

/**
 * Hosts CreateGroupFragment and runs its photo flow: pick or capture, then crop square, then hand
 * the crop result to the fragment. Leaving with a typed group name asks first (dialog 13).
 */
public class CreateGroupActivity extends BaseThemeActivity {

	private static final String TAG = CreateGroupActivity.class.getSimpleName();

	public static final int MEDIA_TYPE_IMAGE = 1;

	private Fragment mFragment = null;

	private Uri mFileUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate CreateGroupActivity");
		setContentView(R.layout.activity_view);

		// Force set layout direction
		if (Utils.hasKitKat()) {
			getResources().getConfiguration().setLayoutDirection(
					getResources().getConfiguration().locale);
		} else if (Utils.hasJellyBeanMR1()) {
			Configuration configuration = getResources().getConfiguration();
			configuration.setLayoutDirection(Locale.ENGLISH);
		}

		RelativeLayout rlBg = (RelativeLayout) findViewById(R.id.rl_background);
		rlBg.setBackgroundResource(R.color.light_grey);
		// Only a fresh start adds the fragment. On recreation the restored instance is looked up
		// instead.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			mFragment = CreateGroupFragment.newInstance();
			ft.replace(R.id.fl_view, mFragment);
			ft.commit();
		} else {
			mFragment = getSupportFragmentManager().findFragmentById(R.id.fl_view);
			mFileUri = savedInstanceState.getParcelable("file_uri");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", mFileUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyTheme();
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		applyStatusBar();
		if (mFragment != null && mFragment instanceof IBaseThemeFragment) {
			((IBaseThemeFragment) mFragment).applyTheme();
		}
	}

	/**
	 * Asks whether to leave without creating the group. Its yes button finishes this activity.
	 */
	public void showDialogAlert() {
		Bundle bundle = new Bundle();
		bundle.putInt("dialog", AlbusDialog.DIALOG_CLOSE_CREATE_GROUP);
		AlbusDialog.showDialog(AlbusDialog.DIALOG_CLOSE_CREATE_GROUP, new DialogUI().getDialogInterface(), this, bundle,
				getSupportFragmentManager());
	}

	public void choosePhotoByFile() {
		Crop.pickImage(this);
	}

	public void capturePhotoCam() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to EXTRA_OUTPUT, so the uri is kept in this field for the
		// RC_CHOOSE_PHOTO_BY_CAMERA result.
		File file = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		// Nothing is started when the capture folder cannot be made.
		if (file == null) {
			return;
		}
		mFileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri);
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
		// The crop is square and goes to the cache file "cropped_user", with the transparency
		// preference of the profile photos.
		Uri imageUri = Uri.fromFile(new File(getCacheDir(), "cropped_user"));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean transparent = sp.getBoolean("photoprofile_transparency_v2", false);

		new Crop(source).output(imageUri, transparent).asSquare().start(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RC_CHOOSE_PHOTO_BY_CAMERA is the camera capture and Crop.REQUEST_PICK the picked image;
		// both start a crop only on RESULT_OK. The crop result Crop.REQUEST_CROP goes to the
		// fragment with any result code.
		switch (requestCode) {
			case AlbusModelObject.RC_CHOOSE_PHOTO_BY_CAMERA:
				if (resultCode == RESULT_OK) {
					beginCrop(mFileUri);
				}
				break;
			case Crop.REQUEST_PICK:
				if (resultCode == RESULT_OK) {
					beginCrop(data.getData());
				}
				break;
			case Crop.REQUEST_CROP:
				((CreateGroupFragment) mFragment).handleCropResult(resultCode, data);
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does what the fragment's close button does: a typed name asks first.
		if (!((CreateGroupFragment) mFragment).isAnyGroupName()) {
			showDialogAlert();
		} else {
			super.onBackPressed();
		}
	}
}
