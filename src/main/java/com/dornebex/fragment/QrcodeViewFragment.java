/*
 * Shows a QR code for the user named by the host activity's "id" extra and offers scan, share,
 * save and clipboard actions. The code encodes "A3D7:" plus the upper-cased ID Mitra into a bitmap
 * sized to the screen. Comparing the "id" extra with the signed-in user's PIN decides whether
 * share, save and the scan hint are shown. A Bradera client is created in onCreate, started in
 * each onResume, finished in onStop and destroyed in onDestroy. Each start fetches the ID Mitra
 * and rewrites its label. Sharing saves the QR image to a file, then hands its Uri to a dialog
 * whose buttons save, post or forward it.
 */
package com.dornebex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.ScanQrCodeActivity;
import com.dornebex.dialog.AlbusDialog;
import com.dornebex.dialog.AlbusDialogInterface;
import com.dornebex.util.AlbusUtils;
import com.bradera.base.Callback;
import com.bradera.base.Bradera;
import com.bradera.base.IBradera;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.media.StorageDir;
import com.bradera.qrlib.qrcode.QRCodeEncoder;
import com.bradera.service.CatfishService;
import com.bradera.signal.Signal;
import com.bradera.util.ImageViewSaver;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.io.File;
import java.util.Locale;

public class QrcodeViewFragment extends Fragment implements View.OnClickListener, IBradera {
    private static final String TAG = QrcodeViewFragment.class.getSimpleName();
    private Button mBtnScan = null;
    private Button mBtnShare = null;
    private Button mBtnSave = null;
    private ImageView mIvQrcode = null;
    private TextView mTvUsername = null;
    private TextView mTvNic = null;
    private TextView mTvQRScanMsg = null;
    private RelativeLayout mRlCopyNic = null;
    private RelativeLayout mRlCopyUsername = null;
    /**
     * Host activity's intent, kept from onCreateView so the click handlers and getQRCodeImg work
     * from the same extras.
     */
    private Intent mIntent = null;
    /**
     * Value of the "id" extra; it is compared with the user PIN to decide ownership, names the
     * shared PNG file and is forwarded by the pool share.
     */
    private String mUserNic = null;
    private String mUserName = null;
    private Bradera mBradera = null;
    /**
     * Set in getQRCodeImg from preferences or the "customid" extra, and replaced by the fetched
     * value when getIDMitra succeeds.
     */
    private String mCustomId;
    /**
     * Value of the "idmitra" extra; it feeds the label, the QR payload and the clipboard copy.
     */
    private String mIdMitra;

    /**
     * Returns a new qrcode fragment.
     */
    public static QrcodeViewFragment newInstance() {
        QrcodeViewFragment fragmentFirst = new QrcodeViewFragment();
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init Bradera
        mBradera = new Bradera(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, ">>>>>>>> onCreateView:" + TAG);
        // Inflate the layout
        View view = inflater.inflate(R.layout.fragment_qrcode, container, false);
        // Get ImageView
        mIvQrcode = (ImageView) view.findViewById(R.id.iv_qr_code);
        // Get TextView
        mTvUsername = (TextView) view.findViewById(R.id.tv_username);
        mTvNic = (TextView) view.findViewById(R.id.tv_nic);
        // Get Button
        mBtnScan = (Button) view.findViewById(R.id.btn_scan);
        mBtnShare = (Button) view.findViewById(R.id.btn_share);
        mBtnSave = (Button) view.findViewById(R.id.btn_save);
        // Get RelativeLayout
        mRlCopyUsername = (RelativeLayout) view.findViewById(R.id.rl_username);
        mRlCopyNic = (RelativeLayout) view.findViewById(R.id.rl_nic);
        // Get TextView QR Code scan msg
        mTvQRScanMsg = (TextView) view.findViewById(R.id.tv_qr_scan_msg);
        // Get data from extra bundle
        mIntent = getActivity().getIntent();
        // Extras are read again each time the view is recreated, so the fields always match the
        // current host intent.
        mUserNic = mIntent.getStringExtra("id");
        mIdMitra = mIntent.getStringExtra("idmitra");
        mUserName = mIntent.getStringExtra("username");
        Log.d(TAG, "nic:" + mUserNic + " my nic:" + CatfishService.getUserPIN());

        // Set TextView
        mTvNic.setText("ID Mitra: " + mIdMitra);
        // With no username the whole copy row is hidden, so its click listener can never fire with
        // "@null" or "@".
        if ((mUserName == null) || mUserName.isEmpty()) {
            mRlCopyUsername.setVisibility(View.GONE);
        } else {
            mTvUsername.setText("@" + mUserName);
        }

        // Judge whether nic is yours
        String myPIN = CatfishService.getUserPIN();
        // Own code only when the "id" extra equals the stored PIN; this alone decides which
        // buttons stay visible.
        boolean isMynd = (mUserNic.equals(myPIN));
        Log.d(TAG, "isMynd:" + isMynd);
        // Check
        if (!isMynd) {
            mBtnShare.setVisibility(View.GONE);
            mBtnSave.setVisibility(View.GONE);
            mTvQRScanMsg.setVisibility(View.GONE);
            Log.d(TAG, "not mine");
            // LayoutParams
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            mBtnScan.setLayoutParams(params);
        }
        // The QR bitmap is generated once per view creation, before the click listeners are
        // attached.
        if (mIntent != null) {
            getQRCodeImg();
        }
        // Setup On-Click Listener
        mRlCopyUsername.setOnClickListener(this);
        mRlCopyNic.setOnClickListener(this);
        mBtnScan.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        return view;

    }

    /**
     * Fetches the ID Mitra asynchronously and, on success, overwrites the label set from the
     * intent extra. It runs on every Bradera start, which means on every resume.
     */
    private void getIDMitra() {
        mBradera.getPaytrenIDMitra(mUserNic, new Callback.FetchIDMitraCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(String IDMitra) {
                mCustomId = IDMitra;
                mTvNic.setText("ID Mitra: " + IDMitra);
            }

            @Override
            public void onFailed(String errorResponse, String errorMessage) {

            }
        });
    }

    /**
     * Builds the payload and renders it into mIvQrcode. The side is 7/8 of the shorter screen edge
     * in integer pixels; a 1080x1920 display gives 1080*7/8 = 945.
     */
    private void getQRCodeImg() {
        // WindowManager
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 7 / 8;
        QRCodeEncoder encoder = null;
        try {
            // Own code takes the custom id from preferences, defaulting to "" if absent; another
            // user's takes it from the "customid" extra.
            if(mUserNic.equals(CatfishService.getUserPIN())){
                mCustomId = CatfishService.getCatfishPreferences().getString("customid","");
            } else {
                mCustomId = getActivity().getIntent().getStringExtra("customid");
            }
            // The payload is a fixed prefix plus the ID Mitra, or the "id" extra when there is none,
            // in upper case. Locale.US keeps case mapping independent of the device locale.
            final String string = "A3D7:" + (mIdMitra != null ? mIdMitra : mUserNic).toUpperCase(Locale.US);
            Log.d(TAG, " --- QRCODE string = --- " + string);
            encoder = new QRCodeEncoder(string, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(),
                    smallerDimension);
            Bitmap bitmap = encoder.encodeAsBitmap();
            mIvQrcode.setImageBitmap(bitmap);
        } catch (final WriterException e) {
            Log.e(TAG, "Could not encode barcode", e);
        } catch (final IllegalArgumentException e) {
            Log.e(TAG, "Could not encode barcode", e);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every view registered in onCreateView has a case
        // here.
        switch (v.getId()) {
            case R.id.btn_scan:
                // Intent scan qrcode
                Intent intents = new Intent(getActivity(), ScanQrCodeActivity.class);
                startActivity(intents);
                break;
            case R.id.btn_share:
                if (mIvQrcode != null) {
                    // The image is written into the app's image storage directory under the "id"
                    // extra as file name, after creating the directory if needed.
                    String qrPath = CatfishPhotoStorage.getImageStorageDir(getActivity());
                    File fOut = new File(qrPath);
                    fOut.mkdirs();
                    qrPath += "/" + mUserNic;
                    ImageViewSaver.saveView(mIvQrcode, qrPath);
                    // The Uri points at that path plus ".png"; the dialog's share actions read the
                    // file from this Uri.
                    File cameraFile = new File(qrPath + ".png");
                    Uri qrUri = Uri.fromFile(cameraFile);
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialog", 34);
                    // The cast requires the host to be a MenuActivity; any other host throws
                    // ClassCastException when share is tapped.
                    AlbusDialog.showDialog(34, new QRCodeDialog(qrUri), getActivity(), bundle, ((MenuActivity) getActivity()).getSupportFragmentManager());
                }
                break;
            case R.id.btn_save:
                if (mIvQrcode != null) {
                    // Saves to the shared media directory under a name from a string resource, and
                    // the toast shows the full resulting path.
                    String qrPathDir = StorageDir.getMediaDir(StorageDir.MEDIA_TYPE_OTHER);
                    File fOut = new File(qrPathDir);
                    fOut.mkdirs();
                    String qrPath = qrPathDir + getActivity().getString(com.bradera.R.string.my_nic);
                    ImageViewSaver.saveView(mIvQrcode, qrPath);
                    AlbusUtils.setToastView(getActivity(), getString(R.string.saveqrcode_success) + qrPath);
                }
                break;
            case R.id.rl_username:
                AlbusUtils.copyToClipboard(getActivity(), "@" + mUserName);
                AlbusUtils.setToastView(getActivity(), getString(R.string.username_copied));
                break;
            case R.id.rl_nic:
                // Copies the intent's ID Mitra, not the value getIDMitra may have put into the
                // label since.
                AlbusUtils.copyToClipboard(getActivity(), mIdMitra);
                AlbusUtils.setToastView(getActivity(), getString(R.string.nic_copied));
                break;
            default:
                break;

        }

    }

    /**
     * Dialog callbacks bound to one saved QR image; the listener installed in onCreateDialog
     * captures the Uri and the dialog fragment.
     */
    private class QRCodeDialog implements AlbusDialogInterface {
        private Uri mUri;

        public QRCodeDialog(Uri uri) {
            mUri = uri;
        }

        @Override
        public void onCreateDialog(int dialog, DialogFragment dialogView, View view, Bundle data,
                                   Context context) {
            // The listener is registered through a static setter each time the dialog is created,
            // so the latest dialog's listener is the one in place.
            AlbusDialog.setOnShareButtonClicked(new AlbusDialog.OnShareButtonListener.OnShareQRButtonListener() {
                @Override
                public void onSaveToGallery() {
                    // Same save as the btn_save branch; the dialog stays open afterwards.
                    if (mIvQrcode != null) {
                        String qrPathDir = StorageDir.getMediaDir(StorageDir.MEDIA_TYPE_OTHER);
                        File fOut = new File(qrPathDir);
                        fOut.mkdirs();
                        String qrPath = qrPathDir + getActivity().getString(com.bradera.R.string.my_nic);
                        ImageViewSaver.saveView(mIvQrcode, qrPath);
                        AlbusUtils.setToastView(getActivity(), getString(R.string.saveqrcode_success) + qrPath);
                    }
                }

                @Override
                public void onShareToPoolClicked() {
                    // The dialog is dismissed before the page activity starts. The page also
                    // receives the user id along with the image path.
                    dialogView.dismiss();
                    String qrPath = mUri.getPath();
                    Intent intent = new Intent(getActivity(), CustomActionBarPageActivity.class);
                    intent.putExtra("page", 41);
                    intent.putExtra("identity", 42);
                    intent.putExtra("id", mUserNic);
                    intent.putExtra("path", qrPath);
                    startActivity(intent);
                }

                @Override
                public void onShareToMyStatusClicked() {
                    // Status sequence from preferences, 0 when none is stored, is sent with the
                    // image Uri and an empty caption.
                    final long userstatusseq = CatfishService.getCatfishPreferences().getLong("userstatus_seq", 0);
                    final String imagetype = "image";
                    String qrPath = mUri.getPath();
                    AlbusUtils.setToastView(getActivity(), getString(R.string.share_qrcode_success));
                    mBradera.shareQrCodeToMyStatus(getActivity(), mUri, "", userstatusseq, imagetype, new Callback() {
                        @Override
                        public void onSuccess() {
                            AlbusUtils.setToastView(getActivity(), getString(R.string.share_qrcode_success));
                            // The dialog closes only on success; onError leaves it open with no
                            // message.
                            dialogView.dismiss();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                @Override
                public void onShareToFriendClicked() {
                    dialogView.dismiss();
                    String qrPath = mUri.getPath();
                    Intent intent = new Intent(getActivity(), CustomActionBarPageActivity.class);
                    // Unlike the pool share, only the image path is passed, with no user id.
                    intent.putExtra("page", 34);
                    intent.putExtra("identity", 40);
                    intent.putExtra("path", qrPath);
                    startActivity(intent);
                }
            });
        }

        @Override
        public void onShowDialog(int dialog, DialogFragment dialogView, View view, Bundle data) {

        }

        @Override
        public void onDismissDialog(int dialog, DialogFragment dialogView, View view, Bundle data) {

        }

        @Override
        public void onCancelDialog(int dialog, android.content.DialogInterface dialogView,
                                   Context context) {
        }
    }
    @Override
    public void onBraderaStarted() {
        // Runs on every start, so the label and mCustomId are refreshed on each resume.
        getIDMitra();
    }

    @Override
    public void onBraderaStopped() {

    }

    @Override
    public void onRegisterProgress() {

    }

    @Override
    public boolean onSignalEvent(Signal signal) {
        // Returning false for every signal leaves all signals unhandled here.
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Bradera is started in onResume and finished in onStop. Every resume starts it again and
        // triggers getIDMitra through onBraderaStarted.
        mBradera.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mBradera.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Bradera instance created in onCreate, once per fragment lifetime.
        mBradera.destroy();
    }
}
