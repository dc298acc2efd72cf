/*
 * Shows a profile-style dialog whose content is set up by an AlbusDialogInterface, chosen by the
 * numeric "dialog" argument. newInstance copies the name, id, friend id, dialog number and
 * optional username from the bundle. The caller must then call setInterface and setContext before
 * the view is created, because onCreateView calls mIDialog and passes mContext without a null
 * check. For ids 33, 68, 69 and 71 the fragment also fills in the name, username, add button and
 * promoted-friend photo itself, and for 68, 69 and 71 it wires the add button. Dismissal is
 * forwarded to the interface only for a fixed subset of ids.
 */
package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.view.CustomImageView;
import com.bradera.media.CatfishPhotoStorage;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

public class ProfileDialogFragment extends DialogFragment{
    private static final String TAG = "ProfileDialogFragment";
    /**
     * The dialog number from newInstance. Cases 33 and 68 pass it to onCreateDialog, while
     * onCreateView switches on mDialogId, which it reads again from the arguments.
     */
    int dialog;
    private Context mContext = null;
    private AlbusDialogInterface mIDialog = null;
    /**
     * Called with mId when the add button is pressed in cases 68 and 69. If it is null, the press
     * only logs and the dialog stays open.
     */
    public AlbusDialog.OnAddButtonListener mAddBtnListener = null;
    private View mView = null;
    /**
     * mUsername stays null when the bundle has no "username" key, and the layout cases then hide
     * the username line.
     */
    private String mName = null, mId = null, mUsername = null;
    private int mDialogId = -1;
    private Button mBtnCancel = null, mBtnAction = null, mBtnConditional = null;
    private TextView mTvName = null, mTvNotif = null;
    private CustomImageView mDialogPic = null;
    private String mFriendId;

    public static ProfileDialogFragment newInstance(Bundle data){
        ProfileDialogFragment dialog = new ProfileDialogFragment();
        dialog.setArguments(data);
        dialog.mName = data.getString("name");
        dialog.mId = data.getString("id");
        dialog.mFriendId = data.getString("friendid");
        dialog.dialog = data.getInt("dialog");
        if (data.getString("username") != null)
            dialog.mUsername = data.getString("username");
        return dialog;
    }
    /**
     * Must be set before the view is created. It is passed to onCreateDialog, used for photo
     * lookups and, in case 71, cast to CustomActionBarPageActivity.
     */
    public void setContext(Context context){
        mContext = context;
    }
    /**
     * Required before onCreateView, because every handled case calls onCreateDialog on it.
     */
    public void setInterface(AlbusDialogInterface idialog){
        mIDialog = idialog;
    }
    public void setAddClickListener(AlbusDialog.OnAddButtonListener action) {
        mAddBtnListener = action;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.dialog_profile, container, false);
        if (Utils.hasKitKat()) {
            mView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        } else if (Utils.hasJellyBeanMR1()) {
            mView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        // getInt returns 0 when the key is missing, and 0 matches no case, so the inflated layout
        // is returned without any setup.
        mDialogId = getArguments().getInt("dialog");
        Log.d(TAG, "onCreateView:"+mDialogId);
        // Most ids only delegate to the interface under the same number, while the block cases
        // below also fill the views themselves.
        switch (mDialogId){
            case 9:
                mIDialog.onCreateDialog(9, this, mView, getArguments(), mContext);
                break;
            case 10:
                mIDialog.onCreateDialog(10, this, mView, getArguments(), mContext);
                break;
            case 11:
                mIDialog.onCreateDialog(11, this, mView, getArguments(), mContext);
                break;
            case 26:
                mIDialog.onCreateDialog(26, this, mView, getArguments(), mContext);
                break;
            case 30:
                mIDialog.onCreateDialog(30, this, mView, getArguments(), mContext);
                break;
            // Delegates using the dialog field, then fills in the name, username and photo, but
            // attaches no click listener to the add button.
            case 33:
            {
                mIDialog.onCreateDialog(dialog, this, mView, getArguments(), mContext);
                mBtnAction = (Button) mView.findViewById(R.id.btn_positive);
                mBtnCancel = (Button) mView.findViewById(R.id.btn_negative);
                mBtnConditional = (Button) mView.findViewById(R.id.btn_conditional);
                mTvName = (TextView) mView.findViewById(R.id.tv_name);
                mTvNotif = (TextView) mView.findViewById(R.id.tv_notif);

                mTvName.setText(mName);
                // A username of "jo" is shown as "@jo", and a null or empty username hides the
                // line.
                if(((mUsername) != null) && !mUsername.isEmpty()) {
                    mTvNotif.setText("@" + mUsername);
                } else {
                    mTvNotif.setVisibility(View.GONE);
                }
                mBtnAction.setText(getResources().getString(R.string.btn_add));
                mBtnConditional.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);

                mDialogPic = (CustomImageView) mView.findViewById(R.id.civ_img);
                ImageView img_dummy = (ImageView)mView.findViewById(R.id.iv_img_dummy);
                // The placeholder image is hidden only when a pooled photo exists for mId;
                // otherwise it stays visible behind the custom image view.
                Bitmap bitmap = CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
                if (bitmap != null) {mDialogPic.setImageBitmap(bitmap); img_dummy.setVisibility(View.GONE); }
                break;
            }
            // Ids 62, 63 and 65 are pure delegation, like ids 9 to 30.
            case 62:
                mIDialog.onCreateDialog(62, this, mView, getArguments(), mContext);
                break;
            case 63:
                mIDialog.onCreateDialog(63, this, mView, getArguments(), mContext);
                break;
            case 65:
                mIDialog.onCreateDialog(65, this, mView, getArguments(), mContext);
                break;
            // Same layout as case 33, plus an add button that hands mId to mAddBtnListener and
            // closes the dialog.
            case 68:{
                mIDialog.onCreateDialog(dialog, this, mView, getArguments(), mContext);
                mBtnAction = (Button) mView.findViewById(R.id.btn_positive);
                mBtnCancel = (Button) mView.findViewById(R.id.btn_negative);
                mBtnConditional = (Button) mView.findViewById(R.id.btn_conditional);
                mTvName = (TextView) mView.findViewById(R.id.tv_name);
                mTvNotif = (TextView) mView.findViewById(R.id.tv_notif);

                mTvName.setText(mName);
                if(mUsername != null && !mUsername.isEmpty()) {
                    mTvNotif.setText("@" + mUsername);
                } else {
                    mTvNotif.setVisibility(View.GONE);
                }
                mBtnAction.setText(getResources().getString(R.string.btn_add));
                mBtnConditional.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);

                mDialogPic = (CustomImageView) mView.findViewById(R.id.civ_img);
                ImageView img_dummy = (ImageView)mView.findViewById(R.id.iv_img_dummy);
                Bitmap bitmap = CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
                if (bitmap != null) {mDialogPic.setImageBitmap(bitmap); img_dummy.setVisibility(View.GONE); }

                mBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAddBtnListener != null)
                        {

                            mAddBtnListener.onAddButtonClicked(mId);
                            dismiss();
                            Log.d("ProfileDialogFragment", "coba1");
                       } else Log.d("ProfileDialogFragment", "coba");
                    }
                });
                break;
            }
            // Delegates to the interface under number 9, then sets up the same add layout and
            // listener as case 68.
            case 69: {
                mIDialog.onCreateDialog(9, this, mView, getArguments(), mContext);
                mBtnAction = (Button) mView.findViewById(R.id.btn_positive);
                mBtnCancel = (Button) mView.findViewById(R.id.btn_negative);
                mBtnConditional = (Button) mView.findViewById(R.id.btn_conditional);
                mTvName = (TextView) mView.findViewById(R.id.tv_name);
                mTvNotif = (TextView) mView.findViewById(R.id.tv_notif);

                mTvName.setText(mName);
                if(mUsername != null && !mUsername.isEmpty()) {
                    mTvNotif.setText("@" + mUsername);
                } else {
                    mTvNotif.setVisibility(View.GONE);
                }
                mBtnAction.setText(getResources().getString(R.string.btn_add));
                mBtnConditional.setVisibility(View.GONE);
                mBtnCancel.setVisibility(View.GONE);

                mDialogPic = (CustomImageView) mView.findViewById(R.id.civ_img);
                ImageView img_dummy = (ImageView)mView.findViewById(R.id.iv_img_dummy);
                Bitmap bitmap = CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
                if (bitmap != null) {mDialogPic.setImageBitmap(bitmap); img_dummy.setVisibility(View.GONE); }

                mBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAddBtnListener != null)
                        {

                            mAddBtnListener.onAddButtonClicked(mId);
                            dismiss();
                            Log.d("ProfileDialogFragment", "coba1");
                        } else Log.d("ProfileDialogFragment", "coba");
                    }
                });
                break;
            }
            // Shows the name and photo with no username line. The conditional button gets a block
            // label and a toast listener but stays hidden.
            case 71: {
                mIDialog.onCreateDialog(71, this, mView, getArguments(), mContext);
                mBtnAction = (Button) mView.findViewById(R.id.btn_positive);
                mBtnCancel = (Button) mView.findViewById(R.id.btn_negative);
                mBtnConditional = (Button) mView.findViewById(R.id.btn_conditional);
                mTvName = (TextView) mView.findViewById(R.id.tv_name);
                mDialogPic = (CustomImageView) mView.findViewById(R.id.civ_img);
                ImageView img_dummy = (ImageView) mView.findViewById(R.id.iv_img_dummy);

                mTvName.setText(mName);
                mBtnAction.setText(getResources().getString(R.string.btn_add));
                mBtnConditional.setText(getResources().getString(R.string.btn_block));
                mBtnCancel.setVisibility(View.GONE);
                mBtnConditional.setVisibility(View.GONE);

                Bitmap bitmap = CatfishPhotoStorage.getPromotedFriendProfilePhotoBitmapInPool(mContext, mId);
                if (bitmap != null) {
                    mDialogPic.setImageBitmap(bitmap);
                    img_dummy.setVisibility(View.GONE);
                }

                mBtnConditional.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(v.getContext(),"bisa diklik2",Toast.LENGTH_SHORT).show();
                    }
                });

                // Requires mContext to be a CustomActionBarPageActivity, otherwise the cast
                // throws. After a toast, the friend request goes through that activity and the
                // dialog closes.
                mBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(v.getContext(),"bisa diklik",Toast.LENGTH_SHORT).show();
                        ((CustomActionBarPageActivity) mContext).addFriend(mId);

                        dismiss();
                    }
                });
                break;
            }
            // Case 72 only delegates.
            case 72:
                mIDialog.onCreateDialog(72, this, mView, getArguments(), mContext);
                break;

        }

        return mView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only ids 9, 10, 11, 26, 30 and 62 are forwarded. Other ids, including the ones whose
        // views are filled in above, get no dismissal callback.
        if(mDialogId == 9)
            mIDialog.onDismissDialog(9, this, mView, getArguments());
        else if (mDialogId == 10)
            mIDialog.onDismissDialog(10, this, mView, getArguments());
        else if (mDialogId == 11)
            mIDialog.onDismissDialog(11, this, mView, getArguments());
        else if (mDialogId == 26)
            mIDialog.onDismissDialog(26, this, mView, getArguments());
        else if (mDialogId == 30)
            mIDialog.onDismissDialog(30, this, mView, getArguments());
        else if (mDialogId == 62)
            mIDialog.onDismissDialog(62, this, mView, getArguments());
        super.onDismiss(dialog);
    }
    @Override
    public void onStart(){
        if(mDialogId == 9)
            mIDialog.onDismissDialog(9, this, mView, getArguments());
        else if (mDialogId == 10)
            mIDialog.onDismissDialog(10, this, mView, getArguments());
        else if (mDialogId == 11)
            mIDialog.onDismissDialog(11, this, mView, getArguments());
        else if (mDialogId == 26)
            mIDialog.onDismissDialog(26, this, mView, getArguments());
        else if (mDialogId == 30)
            mIDialog.onDismissDialog(30, this, mView, getArguments());
        super.onStart();
    }
}
