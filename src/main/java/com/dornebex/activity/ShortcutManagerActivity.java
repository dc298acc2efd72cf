/*
 * Opens a chat from a shortcut intent and then closes itself at once. It builds a User from the
 * "friendid" and "name" extras and starts AlbusMainActivity on page 1 with those values.
 */
package com.dornebex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bradera.model.Group;
import com.bradera.model.User;

public class ShortcutManagerActivity extends FragmentActivity {
	private static final String TAG = "ShortcutManagerActivity";

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		User user = new User();
		user.setId(getIntent().getStringExtra("friendid"));
		user.setName(getIntent().getStringExtra("name"));
		gotoUserChat(user);
		// Finishing right after the launch keeps this screen out of the back stack.
		finish();
	}

	public void gotoUserChat(User friend){
		// Page 1 selects the chat view, and the friend's name and ID travel as extras.
		Intent i = new Intent(this, AlbusMainActivity.class)
		.putExtra("page", 1)
		.putExtra("name", friend.getName())
		.putExtra("friendid", friend.getId());
		startActivity(i);
	}
	
	public void gotoGroup(Group group){
		
	}
}
