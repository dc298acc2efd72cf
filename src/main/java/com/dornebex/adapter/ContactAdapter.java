/*
 * Binds a list of User contacts to rows that show each name and first email address, with an image
 * button that opens an email invitation to that contact. getView inflates a row only when no
 * recycled view is given. In that case it stores a ViewHolder in the row's tag and attaches the
 * click listener once. Every call then rebinds the holder's views and sets the current User as the
 * buttons' tag. The listener reads the User back from that tag, so a recycled row always invites
 * the contact it currently shows.
 */
package com.dornebex.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dornebex.view.CircleImageView;
import com.bradera.model.Email;
import com.bradera.model.User;
import com.bradera.service.CatfishService;
import com.bradera.util.Log;
import com.bradera.util.Utils;
import com.obbenex.paytrenmessenger.R;

import java.util.List;

public class ContactAdapter extends BaseAdapter {

	private static final String TAG = "ContactAdapter";

	private Activity mActivity = null;

	private List<User> mData = null;

	/**
	 * Keeps the given list itself, and getCount and getView read it on every call, so it must be
	 * non-null.
	 */
	public ContactAdapter(Activity activity, List<User> d) {
		mActivity = activity;
		mData = d;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mActivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.item_member_button, null);
			// When Utils.hasKitKat() is true the row is forced right-to-left; otherwise, when
			// Utils.hasJellyBeanMR1() is true, it is forced left-to-right; if neither holds, the
			// inflated direction is kept.
			if (Utils.hasKitKat())
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
			else if (Utils.hasJellyBeanMR1())
				vi.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

			holder.tvName = (TextView) vi.findViewById(R.id.tv_name);
			holder.btnAction = (Button) vi.findViewById(R.id.btn_action);
			holder.tvEmail = (TextView) vi.findViewById(R.id.tv_value);
			holder.rivIcon = (CircleImageView) vi.findViewById(R.id.riv_img);
			holder.btnImageAction = (ImageButton) vi
					.findViewById(R.id.btn_image_action);

			// Only the image button is used for inviting; the text button stays hidden even though
			// it still gets a label and a tag.
			holder.btnAction.setVisibility(View.GONE);
			holder.btnImageAction.setVisibility(View.VISIBLE);
			holder.btnAction
					.setText(mActivity.getString(R.string.btn_invite));
			holder.rivIcon.setImageResource(R.drawable.df_pict);

			holder.btnImageAction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					User holder = (User) v.getTag();

					if (holder == null) {
						Log.e(TAG, "fail to get holder object from view");
					} else {
						Intent emailIntent;
						List<Email> emails = holder.getEmails();
						String emailAddres = "";
						// With no emails the address stays empty, so the mailto URI carries only
						// the subject and body parameters.
						if (emails.size() > 0) {
							emailAddres = emails.get(0).getEmail();
						}
						emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
								.parse("mailto:" + emailAddres 
										+ "?subject="
										+ mActivity.getString(R.string.email_invite_friend_subject)
										+ "&body="
										+ mActivity.getString(com.bradera.R.string.tell_friend)
										+ "\nnic.bradera.com/"
										+ CatfishService.getUserPIN()));
						// A device with no app for the intent only logs an error instead of
						// crashing the click.
						try {
							mActivity.startActivity(emailIntent);
						} catch (ActivityNotFoundException e) {
							Log.e(TAG, "no activity to handle email intent");
						}
					}
				}
			});
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		User friend = mData.get(position);

		holder.btnAction.setTag(friend);
		holder.btnImageAction.setTag(friend);
		holder.tvName.setTypeface(null, Typeface.NORMAL);
		holder.tvName.setText(friend.getName());

		List<Email> emails = friend.getEmails();
		// The else branch clears text that a recycled row may still hold from its previous
		// contact.
		if (emails.size() > 0)
			holder.tvEmail.setText(emails.get(0).getEmail());
		else
			holder.tvEmail.setText("");

		return vi;
	}

	private static class ViewHolder {
		private CircleImageView rivIcon;
		private TextView tvName, tvEmail;
		private Button btnAction;
		private ImageButton btnImageAction;
	}
}
