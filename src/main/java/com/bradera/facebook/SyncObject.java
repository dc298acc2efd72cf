/*
 * Immutable id and nic pair that sync replies carry in their listSync lists.
 */
package com.bradera.facebook;

public class SyncObject {

	private String mId = null;
	private String mNic = null;
	public SyncObject(String id, String nic){
		mId = id;
		mNic = nic;
	}
	public String getId(){
		return mId;
	}
	public String getNic(){
		return mNic;
	}
}
