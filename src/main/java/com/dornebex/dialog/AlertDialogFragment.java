package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

/**
 * The yes/no alert behind AlbusDialog's alert ids. One layout serves every id: a title (hidden
 * unless an id shows it), a message, and the cancel and action buttons. The ids whose interface
 * only registers a click listener get their text here; the others are filled by the interface.
 */
public class AlertDialogFragment extends DialogFragment {
	private static final String TAG = "AlertDialogFragment";
	private AlbusDialogInterface mIDialog = null;
	private Context mContext = null;
	private AlbusDialog.OnActionClickListener mActionListener = null;
	private View mView = null;

	private int mDialogId = -1;

	/**
	 * Create a new instance of {@link AlertDialogFragment}.
	 * @param data A bundle to pass data to the dialog. Its "dialog" entry is the dialog id.
	 * @return {@link AlertDialogFragment}
	 */
	public static AlertDialogFragment newInstance(Bundle data) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setArguments(data);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
	}

	/**
	 * Set a {@link Context} to Inflate the layout
	 * @param context
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * Set {@link AlbusDialogInterface} implementation to trigger method in activity
	 * @param idialog
	 */
	public void setInterface(AlbusDialogInterface idialog) {
		mIDialog = idialog;
	}

	/**
	 * Set {@link AlbusDialog.OnActionClickListener} implementation to trigger method in activity.
	 * Interfaces call this through AlbusDialog.setOnActionClickListener from inside onCreateDialog.
	 * @param action
	 */
	public void setClickListener(AlbusDialog.OnActionClickListener action) {
		mActionListener = action;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "~~~ onCreateView ~~~");
		mDialogId = getArguments().getInt("dialog");
		mView = inflater.inflate(R.layout.dialog_alert, container, false);

		// Until an interface binds them, both buttons only close the dialog.
		mView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mView.findViewById(R.id.btn_action).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setAlertText(mDialogId);

		// The interface comes after the texts above, so it can still change any of them.
		mIDialog.onCreateDialog(mDialogId, this, mView, getArguments(), mContext);

		if (mActionListener != null) {
			setActionBtn();
		}

		if (Utils.hasKitKat()) {
			mView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
		} else if (Utils.hasJellyBeanMR1()) {
			mView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		return mView;
	}

	/**
	 * Texts for the ids no interface fills. Any other id keeps the layout's empty message and its
	 * cancel and OK buttons until the interface sets them.
	 */
	private void setAlertText(int id) {
		TextView tvTitle = (TextView) mView.findViewById(R.id.tv_title);
		TextView tvNotif = (TextView) mView.findViewById(R.id.tv_notif);
		Button btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		Button btnAction = (Button) mView.findViewById(R.id.btn_action);
		Bundle bundle = getArguments();

		switch (id) {
			case AlbusDialog.DIALOG_GROUP_DELETE_NOTIF: {
				String group = bundle.getString("group");
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(mContext.getString(R.string.alert_group_deleted_title));
				tvNotif.setText(mContext.getString(R.string.alert_group_deleted_msg)
						.replace("[group]", group == null ? "" : group));
				btnCancel.setText(mContext.getString(R.string.no_upercase));
				btnAction.setText(mContext.getString(R.string.yes_upercase));
				break;
			}
			case AlbusDialog.DIALOG_REGISTER: {
				String email = bundle.getString("email");
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(mContext.getString(R.string.alert_verify_email_title));
				tvNotif.setText(mContext.getString(R.string.alert_verify_email_msg)
						.replace("[email]", email == null ? "" : email));
				btnCancel.setText(mContext.getString(R.string.no_upercase));
				btnAction.setText(mContext.getString(R.string.yes_upercase));
				break;
			}
			case AlbusDialog.DIALOG_DELETE_CATEGORY:
				tvNotif.setText(mContext.getString(R.string.alert_delete_category_msg));
				btnAction.setText(mContext.getString(R.string.btn_delete));
				break;
			case AlbusDialog.DIALOG_CANCEL_UPLOAD_FIZZLINK:
				tvNotif.setText(mContext.getString(R.string.alert_cancel_upload_msg));
				btnCancel.setText(mContext.getString(R.string.no_upercase));
				btnAction.setText(mContext.getString(R.string.yes_upercase));
				break;
			case AlbusDialog.DIALOG_DELETE_FIZZLINK:
				tvNotif.setText(mContext.getString(R.string.alert_delete_fizzlink_msg));
				btnAction.setText(mContext.getString(R.string.btn_delete));
				break;
			case AlbusDialog.DIALOG_CONTRIBUTORS:
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(mContext.getString(R.string.alert_contributors_title));
				tvNotif.setText(mContext.getString(R.string.alert_contributors_msg));
				btnCancel.setVisibility(View.GONE);
				break;
			case AlbusDialog.DIALOG_FILE_DOESNT_EXIST:
				tvNotif.setText(mContext.getString(R.string.alert_file_not_exist_msg));
				btnCancel.setVisibility(View.GONE);
				break;
			case AlbusDialog.DIALOG_LOGIN_ALERT:
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(mContext.getString(R.string.alert_login_title));
				tvNotif.setText(mContext.getString(R.string.login_alert));
				btnAction.setText(mContext.getString(R.string.alert_continue));
				break;
			case AlbusDialog.DIALOG_FIZZLINK_EXCEED_LIMIT_UPLOAD:
				tvNotif.setText(mContext.getString(R.string.alert_file_too_large_msg));
				btnCancel.setVisibility(View.GONE);
				break;
			case AlbusDialog.DIALOG_LOGIN_FAILED_NO_USER:
				tvNotif.setText(mContext.getString(R.string.login_error) + " "
						+ mContext.getString(R.string.register_error_account_not_register));
				btnCancel.setVisibility(View.GONE);
				break;
			case AlbusDialog.DIALOG_LOGIN_FAILED_WRONG_PASS:
				tvNotif.setText(mContext.getString(R.string.login_error) + " "
						+ mContext.getString(R.string.register_error_auth_error));
				btnCancel.setVisibility(View.GONE);
				break;
			case AlbusDialog.DIALOG_LOGIN_FAILED:
				tvNotif.setText(mContext.getString(R.string.login_error));
				btnCancel.setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * With a listener, each button closes the dialog and then reports to it. Several listeners
	 * never dismiss (fizzlink cancel and delete, the deleted-group notice, the login alert); those
	 * that do only repeat a dismiss that has already happened.
	 */
	private void setActionBtn() {
		mView.findViewById(R.id.btn_action).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mActionListener.onActionYesListener();
			}
		});
		mView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mActionListener.onActionNoListener();
			}
		});
	}

	/**
	 * super.onStart is what shows the dialog, so the interface runs just before it becomes visible.
	 */
	@Override
	public void onStart() {
		mIDialog.onShowDialog(mDialogId, this, mView, getArguments());
		super.onStart();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		mIDialog.onDismissDialog(mDialogId, this, mView, getArguments());
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mIDialog.onCancelDialog(mDialogId, dialog, mContext);
		super.onCancel(dialog);
	}
}
