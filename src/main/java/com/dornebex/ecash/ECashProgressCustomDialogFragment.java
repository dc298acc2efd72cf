package com.dornebex.ecash;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbenex.paytrenmessenger.R;

/**
 * Progress dialog with a spinner and the message given at construction, shown while an ecash
 * request runs. The request's callback dismisses it.
 */
public class ECashProgressCustomDialogFragment extends DialogFragment {

	private String mMessage = null;

	public ECashProgressCustomDialogFragment() {
	}

	public ECashProgressCustomDialogFragment(String message) {
		mMessage = message;
		// Kept in the arguments, so a dialog the framework rebuilds shows it too.
		Bundle args = new Bundle();
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) mMessage = getArguments().getString("message");
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.ecash_progress_dialog, container, false);
		((TextView) view.findViewById(R.id.tv_ecash_progress_message)).setText(mMessage);
		return view;
	}
}
