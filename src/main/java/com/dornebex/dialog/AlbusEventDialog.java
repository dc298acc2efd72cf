/*
 * Shows an event dialog built from an EventDialogModel: a username input form when the model ID
 * equals ID_EVENT_INPUT_USER_NAME, and otherwise a colored card with title, description, footer
 * and action button. getInstance keeps one dialog per model ID in a static map. onDetach drops the
 * entry, and onCreate re-registers a fragment the framework recreated, rebuilding its model from
 * the fields onSaveInstanceState wrote. Both layouts report the action button through the
 * OnEventDialog listener given to setOnEventDialog. mIsShow is raised in show and cleared in
 * onDismiss, and the card's scroll view is resized to a fraction of the window height after its
 * first layout.
 */
package com.dornebex.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dornebex.util.AlbusUtils;
import com.bradera.eventdialog.EventDialogModel;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.HashMap;
import java.util.Map;

public class AlbusEventDialog extends DialogFragment {

    private static final String TAG = AlbusEventDialog.class.getSimpleName();

    /**
     * Fraction of the window height given to the content scroll view; with a 1920-pixel window it
     * becomes 1344 pixels.
     */
    private static final float SCROLLVIEW_HEIGHT_PERCENT = 0.7f;

    /**
     * Model ID that makes onCreateView inflate the username form instead of the event card.
     */
    public static final String ID_EVENT_INPUT_USER_NAME = "com.bradera.eventdialog.input_username";

    /**
     * Bundle keys for the model fields written in onSaveInstanceState and read back by
     * restoreModel.
     */
    private static final String STATE_ID = "state_id";
    private static final String STATE_TITLE = "state_title";
    private static final String STATE_DESCRIPTION = "state_description";
    private static final String STATE_FOOTER = "state_footer";
    private static final String STATE_ACTION_TEXT = "state_action_text";
    private static final String STATE_COLOR_BASE = "state_color_base";
    private static final String STATE_CANCELABLE = "state_cancelable";
    private static final String STATE_CLOSE_BUTTON = "state_close_button";

    /**
     * One dialog per model ID. An entry is removed when its dialog is detached, so an instance
     * for an ID is kept and reused only until then.
     */
    private static Map<String, AlbusEventDialog> sInstance = new HashMap<String, AlbusEventDialog>();

    /**
     * Display height in pixels, filled by getWindowHeight before the scroll view's layout listener
     * reads it.
     */
    private int mWindowHeight;

    /**
     * Set by the constructor and again on attach, and cleared on detach; the username form reads
     * its colors through it.
     */
    private Context mContext = null;
    private View mView = null;
    private EventDialogModel mDialogModel = null;
    private OnEventDialog mOnEventDialog = null;
    /**
     * True from show until onDismiss, and reported by isShow.
     */
    private boolean mIsShow = false;

    /**
     * Used when the framework recreates the fragment; the model is then rebuilt in onCreate from
     * saved state.
     */
    public AlbusEventDialog() {
        super();
    }

    public AlbusEventDialog(Context context, EventDialogModel dialogModel) {
        super();
        mContext = context;
        mDialogModel = dialogModel;
    }

    /**
     * Returns the dialog already mapped to the model's ID if there is one, otherwise creates,
     * registers and returns a new one; a reused instance keeps the model and context it was built
     * with, not the ones passed now.
     */
    public static AlbusEventDialog getInstance(Context context, EventDialogModel dialogModel) {
        String id = dialogModel.getID();
        AlbusEventDialog object = null;
        if(!sInstance.containsKey(id)) {
            Log.d(TAG, "!!!! Not contains:" + id + ", create new one");
            object = new AlbusEventDialog(context, dialogModel);
            sInstance.put(id, object);
        } else {
            Log.d(TAG, ">>> Contains:" + id + ", get now");
            object = sInstance.get(id);
        }
        return object;
    }

    public boolean isShow() {
        return mIsShow;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces the constructor's context with the hosting activity.
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // Removes the map entry only while it still points to this instance, so a newer dialog
        // registered under the same ID stays.
        if(mDialogModel != null && sInstance.get(mDialogModel.getID()) == this) {
            sInstance.remove(mDialogModel.getID());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment recreated through the no-argument constructor has no model, so it is rebuilt
        // from the bundle and registered unless another dialog already holds that ID.
        if(mDialogModel == null && savedInstanceState != null) {
            mDialogModel = restoreModel(savedInstanceState);
            if(!sInstance.containsKey(mDialogModel.getID())) {
                sInstance.put(mDialogModel.getID(), this);
            }
        }
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no model.
        if(mDialogModel != null) {
            outState.putString(STATE_ID, mDialogModel.getID());
            outState.putCharSequence(STATE_TITLE, mDialogModel.getTitle());
            outState.putCharSequence(STATE_DESCRIPTION, mDialogModel.getDescription());
            outState.putCharSequence(STATE_FOOTER, mDialogModel.getFooter());
            outState.putCharSequence(STATE_ACTION_TEXT, mDialogModel.getActionButtonText());
            outState.putString(STATE_COLOR_BASE, mDialogModel.getColorBase());
            outState.putBoolean(STATE_CANCELABLE, mDialogModel.isCancelable());
            outState.putBoolean(STATE_CLOSE_BUTTON, mDialogModel.useCloseButton());
        }
    }

    /**
     * Builds a fresh model from the keys onSaveInstanceState writes; a boolean missing from the
     * bundle comes back false.
     */
    private static EventDialogModel restoreModel(Bundle state) {
        EventDialogModel model = new EventDialogModel();
        model.setID(state.getString(STATE_ID));
        model.setTitle(state.getString(STATE_TITLE));
        model.setDescription(state.getString(STATE_DESCRIPTION));
        model.setFooter(state.getString(STATE_FOOTER));
        model.setActionButtonText(state.getString(STATE_ACTION_TEXT));
        model.setColorBase(state.getString(STATE_COLOR_BASE));
        model.setCancelable(state.getBoolean(STATE_CANCELABLE));
        model.setUseCloseButton(state.getBoolean(STATE_CLOSE_BUTTON));
        return model;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView:" + mDialogModel.getID() + " " + mDialogModel.isCancelable() + " " + mDialogModel.useCloseButton());
        // The input-username ID gets the username form; every other ID gets the event card.
        if(mDialogModel.getID().equals(ID_EVENT_INPUT_USER_NAME)) {
            mView = inflater.inflate(R.layout.dialog_set_username, container, false);
            final EditText etvalue = (EditText) mView.findViewById(R.id.et_user_edittext);
            // Filters apply in array order, AlbusUtils.AllLower(2) first, then a 15-character cap
            // that matches the counter's denominator.
            etvalue.setFilters(new InputFilter[]{new AlbusUtils.AllLower(2), new InputFilter.LengthFilter(15)});
            // The form starts empty, so the counter reads 0/15 and the action button starts
            // disabled in the dimmed color.
            etvalue.setText("");
            final TextView tvCount = (TextView) mView.findViewById(R.id.tv_count);
            tvCount.setText("0/15");
            final Button btnAction = (Button) mView.findViewById(R.id.btn_action);
            btnAction.setEnabled(false);
            btnAction.setTextColor(mContext.getResources().getColor(R.color.blue54));
            etvalue.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Uses the field's current length rather than the callback arguments; at 6 or
                    // more characters the button is enabled in blue, below that it is disabled in
                    // blue54, so six accepted characters show 6/15 and enable it.
                    int countChar = etvalue.getText().length();
                    tvCount.setText(new StringBuilder(String.valueOf(countChar)).append("/").append(15).toString());
                    if(countChar>=6){
                        btnAction.setEnabled(true);
                        btnAction.setTextColor(mContext.getResources().getColor(R.color.blue));
                    } else {
                        btnAction.setEnabled(false);
                        btnAction.setTextColor(mContext.getResources().getColor(R.color.blue54));
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the entered text as value and -1 as extra; with no listener set the
                    // tap does nothing.
                    if(mOnEventDialog != null) {
                        mOnEventDialog.onButtonActionClick(AlbusEventDialog.this, mDialogModel, etvalue.getText().toString(), -1);
                    }
                }
            });
        } else {
            mView = inflater.inflate(R.layout.dialog_event, container, false);
            RelativeLayout rootView = (RelativeLayout) mView.findViewById(R.id.rl_root);
            // Kept in a field so the layout listener can resize it once the first layout pass is
            // done.
            mSvContent = (ScrollView) mView.findViewById(R.id.sv_content);
            mSvContent.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollViewContentOnGlobal());
            ImageButton closeButton = (ImageButton) mView.findViewById(R.id.ib_close);
            TextView title = (TextView) mView.findViewById(R.id.tv_title);
            TextView description = (TextView) mView.findViewById(R.id.tv_description);
            TextView footer = (TextView) mView.findViewById(R.id.tv_footer);
            Button actionButton = (Button) mView.findViewById(R.id.btn_action);
            ImageView imageEvent = (ImageView) mView.findViewById(R.id.iv_img);

            // Runs before the first layout pass, so the listener reads a filled-in window height.
            getWindowHeight();

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
            // model's color must be a valid color string such as #5c6bc0.
            rootView.setBackgroundColor(Color.parseColor(mDialogModel.getColorBase()));
            title.setText(mDialogModel.getTitle());
            description.setText(mDialogModel.getDescription());
            footer.setText(mDialogModel.getFooter());
            actionButton.setText(mDialogModel.getActionButtonText());
            // Back and outside-tap cancelling follow the model; the close button, when shown,
            // dismisses whatever this setting is.
            setCancelable(mDialogModel.isCancelable());
            if(mDialogModel.useCloseButton()) {
                closeButton.setVisibility(View.VISIBLE);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                closeButton.setVisibility(View.GONE);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnEventDialog != null) {
                        // The card has no text input, so value is null.
                        mOnEventDialog.onButtonActionClick(AlbusEventDialog.this, mDialogModel, null, -1);
                    }
                }
            });
            // The image is the same drawable whatever the model holds.
            imageEvent.setImageResource(R.drawable.df_username);
        }

        return mView;
    }

    private ScrollView mSvContent;

    // Limits the content scroll view to a fraction of the window height after the first layout pass
    private class ScrollViewContentOnGlobal implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            // For example, 0.7 of a 1280-pixel window gives 896 pixels, truncated to int.
            int destHeight = (int) (SCROLLVIEW_HEIGHT_PERCENT*mWindowHeight);
            Log.d(TAG, "ScrollViewContentOnGlobal:" + destHeight);

            // Fresh params carry no rules of their own, so the position below the close button is
            // set on them here.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, destHeight);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.ib_close);
            mSvContent.setLayoutParams(layoutParams);

            // Removing the listener after its first call applies the height once;
            // removeOnGlobalLayoutListener exists from API 16, and older devices use the
            // deprecated name.
            if (Utils.hasJellyBean()) {
                mSvContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection Deprecation
                mSvContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }
    }

    /**
     * Reads the default display's height in pixels through the hosting activity, so the fragment
     * must be attached when it runs.
     */
    private void getWindowHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = this.getActivity().getWindowManager();
        window.getDefaultDisplay().getMetrics(metrics);

        mWindowHeight = metrics.heightPixels;
        Log.d(TAG, "getWindowHeight:" + mWindowHeight);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, ">>> Dismiss dialog");
        // Cleared before the framework's dismissal handling runs.
        mIsShow = false;
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Log.d(TAG, ">>> Show dialog");
        // The flag is raised even when the call returns early below.
        mIsShow = true;
        // A dialog the fragment manager restored is already added and showing.
        if(isAdded()) {
            return;
        }
        super.show(manager, tag);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Model for the card announcing the username feature: not cancelable, no close button, fixed
     * base color and ID.
     */
    public static EventDialogModel generateUserNameFeatureEvent(Context context) {
        EventDialogModel model = new EventDialogModel();
        model.setTitle(context.getString(R.string.dialog_title_username));
        model.setDescription(context.getString(R.string.dialog_desc_username));
        model.setFooter(context.getString(R.string.dialog_footer_username));
        model.setActionButtonText(context.getString(R.string.dialog_act_button_username));
        model.setColorBase("#5c6bc0");
        model.setCancelable(false);
        model.setUseCloseButton(false);
        model.setID("com.bradera.eventdialog.event_set_username");
        return model;
    }

    /**
     * Only one listener is held, so a new one replaces any previous one.
     */
    public void setOnEventDialog(OnEventDialog event) {
        if(mOnEventDialog != null) {
            mOnEventDialog = null;
        }
        mOnEventDialog = event;
    }

    /**
     * Callback for the action button of both layouts; value carries the typed username or null,
     * and extra is always -1 here.
     */
    public static interface OnEventDialog {
        public void onButtonActionClick(DialogFragment dialog, EventDialogModel model, String value, int extra);
    }

    /**
     * Model carrying only the input ID, which is all onCreateView needs to pick the username form;
     * its other fields stay unset.
     */
    public static EventDialogModel generateUserNameInputEvent(Context context) {
        EventDialogModel model = new EventDialogModel();
        model.setID(ID_EVENT_INPUT_USER_NAME);
        return model;
    }
}
