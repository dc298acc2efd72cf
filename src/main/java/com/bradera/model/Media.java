/*
 * Describes one media file by name, path, size and sender ID. The image-named accessors read and
 * write the general file fields; for example, setImagePath fills mFilePath.
 */
package com.bradera.model;

public class Media {
	
	// Attributes
	private String mFileName = "";
	private String mFilePath = "";
	private String mUserId = "";
	/**
	 * Held as an int, so the size cannot exceed Integer.MAX_VALUE.
	 */
	private int mFileSize =0;
	
	// Constructors
	
	public Media() {

	}

	// Getters and Setters

	public void setImagePath(String imagePath) {
		this.mFilePath = imagePath;
	}
	
	public void setImageName(String imageName) {
		this.mFileName = imageName;
	}
	
	public void setImageSize(int imageSize) {
		this.mFileSize = imageSize;
	}
	
	public void setSenderId(String senderId) {
		this.mUserId = senderId;
	}
	
	public String getImagePath() {
		return this.mFilePath;
	}
	
	public String getImageName() {
		return this.mFileName;
	}
	
	public int getImageSize() {
		return this.mFileSize;
	}
	public String getSenderId() {
		return this.mUserId;
	}

}
