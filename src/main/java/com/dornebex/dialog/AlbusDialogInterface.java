package com.dornebex.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Callbacks from the dialogs AlbusDialog shows. id is the dialog's "dialog" argument, view is the
 * inflated dialog layout and bundle the arguments the dialog was created with.
 */
public interface AlbusDialogInterface {

	/**
	 * Called from the dialog's onStart, just before it becomes visible.
	 */
	void onShowDialog(int id, DialogFragment dialog, View view, Bundle bundle);

	/**
	 * Called once the layout is inflated, so the implementation can fill the views and bind the
	 * buttons.
	 */
	void onCreateDialog(int id, DialogFragment dialog, View view, Bundle bundle, Context context);

	void onDismissDialog(int id, DialogFragment dialog, View view, Bundle bundle);

	void onCancelDialog(int id, DialogInterface dialog, Context context);
}
