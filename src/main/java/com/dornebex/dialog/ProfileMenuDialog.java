/*
 * Shows a full-screen profile menu as a dialog over the host activity. onCreateView inflates the
 * layout, and initBinding wires the views, fills in the user's picture and name, and registers a
 * layout listener. Once the menu panel has a positive size, that listener starts a circular reveal
 * from the panel's top-right corner, and the animation's start callback shows the overlay and the
 * notification and like badges. Each menu row either opens another screen or app and then
 * dismisses the dialog, or, for the overlay, only dismisses it. The host context is cast to
 * AlbusMainActivity and, on Lollipop and later, to BaseThemeActivity, so it must be both.
 */
package com.dornebex.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornebex.activity.AlbusMainActivity;
import com.dornebex.activity.CustomActionBarPageActivity;
import com.dornebex.activity.FizzlinkActivity;
import com.dornebex.activity.MenuActivity;
import com.dornebex.activity.SettingsActivity;
import com.dornebex.imagespan.SmiledText;
import com.dornebex.themes.base.BaseThemeActivity;
import com.dornebex.view.CircleImageView;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.setting.CatfishPreferences;
import com.bradera.util.Log;
import com.obbenex.paytrenmessenger.R;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

public class ProfileMenuDialog extends DialogFragment {

    public static final String TAG = ProfileMenuDialog.class.getSimpleName();

    /**
     * Preferences key that is reset to zero when the user opens their own profile from this menu.
     */
    private static final String PREVIOUS_NOTIF_COUNT = "previous_notif_count";

    /**
     * Comes from the newInstance constructor, or else from onAttach, and is cast to host activity
     * types in several methods.
     */
    private Context mContext;

    private View mVScreenOverlay;
    private CircleImageView mCivProfilePictureBig;
    private LinearLayout mLlProfile;
    private TextView mTvNotification;
    private ImageView mIvLike;
    private TextView mTvProfileName;
    private RelativeLayout mRlMenuProfile;
    /**
     * The five menu rows, in the fixed order that initBinding fills them.
     */
    private RelativeLayout[] menuItems;

    /**
     * Pixel measurements of the menu panel, captured by the layout listener and used to place and
     * size the reveal circle.
     */
    private double menuRight;
    private double menuWidth;
    private double menuHeight;
    /**
     * Both counts are read only when the reveal animation starts, so they must be set before the
     * dialog is shown for the badges to reflect them.
     */
    private int countNotifications;
    private int countLikes;
    /**
     * Read only in initBinding, so it must be set before the view is created.
     */
    private User mUser;

    public static ProfileMenuDialog newInstance(Context context) {
        Log.d(TAG, "-- newInstance() --");
        // The count and user setters store plain fields, not fragment arguments. A fragment
        // recreated through the no-arg constructor therefore starts with zero counts and a null
        // user.
        ProfileMenuDialog dialog = new ProfileMenuDialog(context);
        return dialog;
    }

    public ProfileMenuDialog() {
    }

    public ProfileMenuDialog(Context context) {
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps a context passed to the constructor and falls back to the attached activity
        // otherwise.
        if (mContext == null) {
            mContext = activity;
        }
    }

    public void setCountNotifications(int count) {
        this.countNotifications = count;
    }

    public void setCountLikes(int count) {
        this.countLikes = count;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreate() --");
        super.onCreate(savedInstanceState);
        // A frameless style with the custom theme lets the layout fill the window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BaldwynDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreateView() --");
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        View view = inflater.inflate(R.layout.dialog_menu_profile, container, false);
        initBinding(view);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "-- onCreateDialog() --");
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // This must run before the dialog gets its content view, which the fragment sets after
        // this method returns.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((BaseThemeActivity) mContext).setStatusBarColor(window);
            ((BaseThemeActivity) mContext).setTaskDescriptionColor();
        }
        // On Lollipop and later, the host activity also applies its colors to the status bar and
        // task description.
        return dialog;
    }

    private void initBinding(View view) {
        Log.d(TAG, "-- initBinding() --");
        mVScreenOverlay = view.findViewById(R.id.v_screen_overlay);
        mVScreenOverlay.setOnClickListener(new MenuProfileClickListener());
        mCivProfilePictureBig = (CircleImageView) view.findViewById(R.id.civ_profile_big);
        mCivProfilePictureBig.setOnClickListener(new MenuProfileClickListener());
        // The picture is loaded only when a user was set, passing the inverse of the activity's
        // isFirst() through to updateUserPic.
        if (mUser != null) {
            AlbusMainActivity activity = (AlbusMainActivity) mContext;
            activity.updateUserPic(mUser, !activity.isFirst(), mCivProfilePictureBig);
        }
        mLlProfile = (LinearLayout) view.findViewById(R.id.ll_profile);
        mLlProfile.setOnClickListener(new MenuProfileClickListener());
        mTvNotification = (TextView) view.findViewById(R.id.tv_notification);
        mIvLike = (ImageView) view.findViewById(R.id.iv_like);
        mTvProfileName = (TextView) view.findViewById(R.id.tv_profile_name);
        if (mUser != null) {
            mTvProfileName.setText(SmiledText.getSmiledText(mContext, mUser.getName(), mTvProfileName));
        }
        mRlMenuProfile = (RelativeLayout) view.findViewById(R.id.rl_menu_profile);
        // The listener runs on every layout pass until it removes itself, which it does only after
        // the panel has a measured size.
        mRlMenuProfile.getViewTreeObserver().addOnGlobalLayoutListener(new DialogOnGlobalLayout());
        menuItems = new RelativeLayout[5];
        menuItems[0] = (RelativeLayout) view.findViewById(R.id.rl_add_friends);
        menuItems[1] = (RelativeLayout) view.findViewById(R.id.rl_keep_box);
        menuItems[2] = (RelativeLayout) view.findViewById(R.id.rl_paytren_apps);
        menuItems[3] = (RelativeLayout) view.findViewById(R.id.rl_settings);
        menuItems[4] = (RelativeLayout) view.findViewById(R.id.rl_about);
        // Every row gets a listener; the click handler tells the rows apart by view id.
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setOnClickListener(new MenuProfileClickListener());
        }
    }

    // Once the menu is measured, reveal it in a circle from its top-right corner.
    private class DialogOnGlobalLayout implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            Log.d(TAG, "-- onGlobalLayout() --");
            menuRight = mRlMenuProfile.getRight();
            menuWidth = mRlMenuProfile.getWidth();
            menuHeight = mRlMenuProfile.getHeight();
            Log.d(TAG, String.valueOf(menuRight));
            Log.d(TAG, String.valueOf(menuWidth));
            Log.d(TAG, String.valueOf(menuHeight));
            // Passes before measurement report zero and are skipped, leaving the listener
            // registered for a later pass.
            if (menuWidth > 0 && menuHeight > 0) {
                // getRight is relative to the parent, so the circle's center is the panel's
                // top-right corner in parent coordinates.
                int x = (int) menuRight;
                int y = 0;
                float startRadius = 0f;
                // The radius is the panel diagonal, so the circle reaches the opposite bottom-left
                // corner. For example, width 300 and height 400 give sqrt(90000 + 160000) = 500.
                float endRadius = (float) Math.sqrt(Math.pow(menuWidth, 2) + Math.pow(menuHeight, 2));
                animationStart(mRlMenuProfile, x, y, startRadius, endRadius);
                // The API 16 method replaces the older, differently named one, so the call is
                // chosen by SDK level.
                if (Build.VERSION.SDK_INT >= 16) {
                    mRlMenuProfile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRlMenuProfile.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        }
    }

    private void animationStart(View view, int x, int y, float startRadius, float endRadius) {
        Log.d(TAG, "-- animationStart() --");
        // Below API 21 the library backport draws the reveal; from 21 on, the platform animator
        // does. Both run for 500 ms with deceleration.
        if (Build.VERSION.SDK_INT < 21) {
            SupportAnimator animator = ViewAnimationUtils.createCircularReveal(view, x, y,
                    startRadius, endRadius);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new DialogSupportAnimator());
            animator.start();
        } else {
            Animator animator = android.view.ViewAnimationUtils.createCircularReveal(view, x, y,
                    startRadius, endRadius);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.addListener(new DialogAndroidAnimator());
            animator.start();
        }
    }

    /**
     * The same start actions as DialogAndroidAnimator, adapted to the backport's listener
     * interface.
     */
    private class DialogSupportAnimator implements SupportAnimator.AnimatorListener {

        @Override
        public void onAnimationStart() {
            showScreenOverlay();
            showNotification();
        }

        @Override
        public void onAnimationEnd() {
        }

        @Override
        public void onAnimationCancel() {
        }

        @Override
        public void onAnimationRepeat() {
        }

    }

    private class DialogAndroidAnimator implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            showScreenOverlay();
            showNotification();
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    private class MenuProfileClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Tapping the large picture or the profile row has the same effect.
            if (view.getId() == R.id.civ_profile_big || view.getId() == R.id.ll_profile) {
                menuProfilePictureBigClick();
            } else if (view.getId() == R.id.rl_add_friends) {
                menuProfileAddFriendsClick();
            } else if (view.getId() == R.id.rl_keep_box) {
                menuProfileKeepBoxClick();
            }else if (view.getId() == R.id.rl_paytren_apps) {
                menuPaytrenClick();
            } else if (view.getId() == R.id.rl_settings) {
                menuProfileSettingsClick();
            } else if (view.getId() == R.id.rl_about) {
                menuProfileAboutClick();
            } else if (view.getId() == R.id.v_screen_overlay) {
                // A tap on the overlay outside the menu only closes the dialog.
                dismiss();
            }
        }
    }

    private void showScreenOverlay() {
        Log.d(TAG, "-- showScreenOverlay() --");
        mVScreenOverlay.setVisibility(View.VISIBLE);
    }

    private void showNotification() {
        Log.d(TAG, "-- showNotification() --");
        if (countNotifications > 0) {
            // Counts above 99 are capped in the label: 150 shows "99+", and 42 shows "42".
            String s = countNotifications > 99 ? "99+" : String.valueOf(countNotifications);
            mTvNotification.setText(s);
            // Badges are only made visible here, never hidden, so a zero count leaves whatever
            // visibility the layout gives them.
            if (mTvNotification.getVisibility() == View.GONE) {
                mTvNotification.setVisibility(View.VISIBLE);
            }
        }
        if (countLikes > 0) {
            if (mIvLike.getVisibility() == View.GONE) {
                mIvLike.setVisibility(View.VISIBLE);
            }
        }
    }

    private void menuProfilePictureBigClick() {
        // Besides opening the profile, this resets the stored previous notification count to zero.
        Log.d(TAG, "-- menuProfilePictureBigClick() --");
        ((AlbusMainActivity) mContext).launchMyProfile();
        CatfishPreferences pref = CatfishService.getCatfishPreferences();
        // commit writes synchronously before the dialog is dismissed.
        pref.edit().putInt(PREVIOUS_NOTIF_COUNT, 0).commit();
        dismiss();
    }

    private void menuProfileAddFriendsClick() {
        Log.d(TAG, "-- menuProfileAddFriendsClick() --");
        Intent intent = new Intent(mContext, CustomActionBarPageActivity.class);
        // The target activity reads the "page" extra to choose what to display.
        intent.putExtra("page", 48);
        startActivity(intent);
        dismiss();
    }

    private void menuProfileKeepBoxClick() {
        Log.d(TAG, "-- menuProfileKeepBoxClick() --");
        Intent intent = new Intent(mContext, FizzlinkActivity.class);
        startActivity(intent);
        dismiss();
    }

    private void menuProfileSettingsClick() {
        Log.d(TAG, "-- menuProfileSettingsClick() --");
        Intent intent = new Intent(mContext, SettingsActivity.class);
        // SettingsActivity receives an "identity" extra of 1.
        intent.putExtra("identity", 1);
        startActivity(intent);
        dismiss();
    }

    private void menuProfileAboutClick() {
        Log.d(TAG, "-- menuProfileAboutClick() --");
        Intent intent = new Intent(mContext, MenuActivity.class);
        intent.putExtra("page", 25);
        startActivity(intent);
        dismiss();
    }

    private void menuPaytrenClick() {
        // openApp handles the case where the app is missing, so the dialog is dismissed either
        // way.
        openApp(mContext, "com.treni.paytren");
        dismiss();
    }

    public void openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that case shows a toast instead of crashing.
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            Toast.makeText(context,getString(R.string.package_not_found),Toast.LENGTH_SHORT).show();
            return;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
    }
}
