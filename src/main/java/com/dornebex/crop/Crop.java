package com.dornebex.crop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dornebex.util.AlbusUtils;
import com.obbenex.paytrenmessenger.R;

/**
 * Builds the request for {@link CropImageActivity}: new Crop(source).output(uri, transparent)
 * .asSquare().start(activity). The result arrives in onActivityResult under REQUEST_CROP, with
 * RESULT_OK and the output uri (getOutput), or RESULT_ERROR and the cause (getError).
 */
public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int REQUEST_PICK = 9162;
    public static final int RESULT_ERROR = 404;

    static interface Extra {
        String ASPECT_X = "aspect_x";
        String ASPECT_Y = "aspect_y";
        String TRANSPARENT = "transparent";
        String ERROR = "error";
    }

    private Intent cropIntent;

    /**
     * @param source Uri of the image to crop
     */
    public Crop(Uri source) {
        cropIntent = new Intent();
        cropIntent.setData(source);
    }

    /**
     * @param output Uri the cropped image is written to
     * @param transparent true keeps the alpha channel by writing a PNG; false writes a JPEG
     */
    public Crop output(Uri output, boolean transparent) {
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        cropIntent.putExtra(Extra.TRANSPARENT, transparent);
        return this;
    }

    /**
     * Locks the crop frame to a square.
     */
    public Crop asSquare() {
        cropIntent.putExtra(Extra.ASPECT_X, 1);
        cropIntent.putExtra(Extra.ASPECT_Y, 1);
        return this;
    }

    /**
     * Opens the crop screen; its result comes back to activity under REQUEST_CROP.
     */
    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    public Intent getIntent(Context context) {
        cropIntent.setClass(context, CropImageActivity.class);
        return cropIntent;
    }

    /**
     * @return the output uri of a successful crop
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    /**
     * @return the cause of a RESULT_ERROR crop
     */
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(Extra.ERROR);
    }

    /**
     * Lets the user pick an image; the chosen uri comes back to activity under REQUEST_PICK.
     */
    public static void pickImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            AlbusUtils.setToastView(activity, activity.getString(R.string.file_manager_check));
        }
    }

}
