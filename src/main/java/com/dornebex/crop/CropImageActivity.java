/*
 * Runs the crop screen that Crop starts. onCreate reads the source uri, output uri, transparency
 * and aspect from the intent, decodes the source at reduced size and upright, and hands that
 * bitmap and aspect to CropImageView. On done, onSaveClicked cuts the view's frame out of that
 * same decoded bitmap and compresses it to the output uri, so the saved image has the decoded
 * resolution rather than the source's. Cancel ends with RESULT_CANCELED, a load or save failure
 * with Crop.RESULT_ERROR, and only a completed write with RESULT_OK and the output uri.
 */
package com.dornebex.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.obbenex.paytrenmessenger.R;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen {@link Crop} starts. It shows the source image with a crop frame, and on done
 * writes the framed part to the output uri as PNG (transparent) or JPEG. The result is RESULT_OK
 * with the output uri, RESULT_CANCELED, or Crop.RESULT_ERROR with the cause.
 */
public class CropImageActivity extends Activity {

    // longest side the source is decoded at; larger images are sampled down by powers of two
    private static final int MAX_SIZE = 2048;

    /**
     * Output uri from MediaStore.EXTRA_OUTPUT; onSaveClicked writes to it and puts it back in the
     * result.
     */
    private Uri saveUri;
    private boolean transparent;
    /**
     * The sampled and rotated source; getCropRect's bitmap coordinates refer to this bitmap, and
     * it is the one that gets cropped.
     */
    private Bitmap bitmap;
    private CropImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity_crop);

        imageView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.btn_crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked();
            }
        });

        Intent intent = getIntent();
        Uri sourceUri = intent.getData();
        saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        transparent = intent.getBooleanExtra(Crop.Extra.TRANSPARENT, false);
        int aspectX = intent.getIntExtra(Crop.Extra.ASPECT_X, 0);
        int aspectY = intent.getIntExtra(Crop.Extra.ASPECT_Y, 0);

        // A failed load finishes at once with RESULT_ERROR, so the image view never receives a
        // bitmap.
        try {
            bitmap = loadBitmap(sourceUri);
        } catch (IOException | RuntimeException e) {
            Log.e("Error reading image: " + e.getMessage(), e);
            setResultException(e);
            return;
        }

        // Without an aspect the frame keeps the image's own proportions.
        float aspect = (aspectX > 0 && aspectY > 0) ? (float) aspectX / aspectY
                : (float) bitmap.getWidth() / bitmap.getHeight();
        // If the view has no size yet, setImage only stores the bitmap, and the frame is laid out
        // later from onSizeChanged.
        imageView.setImage(bitmap, aspect);
    }

    private Bitmap loadBitmap(Uri uri) throws IOException {
        if (uri == null) {
            throw new IOException("No image to crop");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight without allocating pixels; it consumes the
        // stream, hence a second stream for the real decode.
        options.inJustDecodeBounds = true;
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            closeSilently(is);
        }

        int sampleSize = 1;
        // Doubles until both sides fit, with integer division: 5000 x 3000 gives 5000, then 2500,
        // both over 2048, then 1250 x 750 at sampleSize 4.
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }

        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap decoded;
        is = getContentResolver().openInputStream(uri);
        try {
            decoded = BitmapFactory.decodeStream(is, null, options);
        } finally {
            closeSilently(is);
        }
        // decodeStream returns null instead of throwing for data it cannot decode; the IOException
        // sends that case to the error result in onCreate.
        if (decoded == null) {
            throw new IOException("Cannot decode " + uri);
        }

        // Camera pictures carry their orientation in EXIF; the frame works on the upright image.
        int rotation = getExifRotation(uri);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // A 90 or 270 rotation swaps width and height, which is why onCreate takes the default
            // aspect from the returned bitmap.
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        }
        return decoded;
    }

    /**
     * Only file uris are read; other sources are taken as upright.
     */
    private static int getExifRotation(Uri uri) {
        // This ExifInterface constructor takes a file path, which only a file uri supplies.
        if (!"file".equals(uri.getScheme())) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF is not fatal; the image is then used as decoded.
            Log.e("Error getting Exif data", e);
            return 0;
        }
    }

    private void onSaveClicked() {
        Rect rect = imageView.getCropRect();
        OutputStream os = null;
        try {
            // createBitmap throws for a frame of zero width or height; that and any write error
            // reach the catch and end with RESULT_ERROR.
            Bitmap cropped = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
            os = getContentResolver().openOutputStream(saveUri);
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            cropped.compress(transparent ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException | RuntimeException e) {
            Log.e("Cannot save cropped image: " + e.getMessage(), e);
            setResultException(e);
            return;
        } finally {
            // Also runs after the catch returns, so the stream is closed on both paths; os is
            // still null if opening failed, which closeSilently accepts.
            closeSilently(os);
        }
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
        finish();
    }

    private void setResultException(Throwable throwable) {
        // Throwable is Serializable, which is how Crop.getError reads it back from the result
        // intent.
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.Extra.ERROR, throwable));
        finish();
    }

    private static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
