/*
 * Links one User to one Group with a friend flag and a position. All four fields are plain mutable
 * values set without checks, and both references start as null.
 */
package com.bradera.model;

public class GroupMember {

	// Attributes
	private User mUser = null;
	private Group mGroup = null;
	private boolean mIsFriend = false;
	private int mPosition = 0;

	// Constructors
	public GroupMember() {
	}

	// Getters and Setters
	public void setUser(User user) {
		mUser = user;
	}

	public void setGroup(Group group) {
		mGroup = group;
	}

	public void setIsFriend(boolean isFriend) {
		mIsFriend = isFriend;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public User getUser() {
		return mUser;
	}

	public Group getGroup() {
		return mGroup;
	}

	public boolean isFriend() {
		return mIsFriend;
	}

	public int getPosition() {
		return mPosition;
	}

}
