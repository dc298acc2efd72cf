/*
 * Builds an untitled dialog from the shared ecash progress layout, with its text taken from a
 * fixed string resource instead of an argument, so a dialog the framework recreates has nothing to
 * restore.
 */
package com.dornebex.ecash;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbenex.paytrenmessenger.R;

/**
 * Progress dialog shown while the device is registered by SMS. The registerDevice callback
 * dismisses it.
 */
public class ECashProgressVerifyDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 lets the framework pick its default dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The dialog attaches the view itself, so it is not added to the container here.
		View view = inflater.inflate(R.layout.ecash_progress_dialog, container, false);
		((TextView) view.findViewById(R.id.tv_ecash_progress_message)).setText(R.string.ecash_progress_verify);
		return view;
	}
}
