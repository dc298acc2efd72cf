/*
 * Reads the device contacts and builds one User for each contact that has at least one email row.
 * Each User is named from the first non-empty display name among its email rows, and duplicate
 * addresses are dropped. Emails are fetched with a separate query per contact. stop() sets a flag
 * checked in both loops, which makes fetchContactData return null instead of a partial list. The
 * flag is never reset, so a stopped instance keeps returning null.
 */
package com.dornebex.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.bradera.model.Email;
import com.bradera.model.User;
import com.bradera.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SyncContactUtil {

	private static final String TAG = "ContactSyncUtil";

	private boolean isStop = false;

	public List<User> fetchContactData(Context context) {
		List<User> collection = new ArrayList<>();
		try {
			ContentResolver cr = context.getContentResolver();

			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
					null, null, null, null);

			// With no contacts the loop is skipped and an empty list is returned.
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					if(this.isStop) return null;
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					// The selection is built by appending the contact id, limiting the email rows
					// to that one contact.
					Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

					User currentUser =new User();

					List<Email> emails=new ArrayList<>();

					List<String> isDuplicatesEmail=new ArrayList<>();

					boolean insertEmail=false;

					while (emailCur.moveToNext()) {
						if(this.isStop) return null;
						insertEmail=true;

						String name = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
						String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

						// A null or empty name is replaced by the next row's name, so the first
						// non-empty name wins.
						if(currentUser.getName() == null || currentUser.getName().equals("")) {
							currentUser.setName(name);
						}

						// Exact string comparison, so addresses that differ only in case are both
						// kept.
						if(isDuplicatesEmail.contains(email)) {
							continue;
						}
						else {
							Email emailItem=new Email();
							emailItem.setEmail(email);
							emails.add(emailItem);
							isDuplicatesEmail.add(email);
						}
					}
					// Contacts with no email rows are left out of the result.
					if(insertEmail) {
						currentUser.setEmails(emails);
						collection.add(currentUser);
					}
					emailCur.close();
				}
			}
			cur.close();

		} catch (Exception e) {
			Log.e(TAG, "Exception : " + e);
		}

		return collection;
	}

	public void stop() {
		this.isStop = true;
	}
}
