/*
 * Holds one phone number and its type label as two strings, both starting as "" and set without
 * null checks.
 */
package com.bradera.model;

public class PhoneNumber {
	
	// Attributes
	private String mTypeString = "";
	private String mNumber = "";
	
	// Constructors
	public PhoneNumber() {
	}
	
	// Getters and Setters	
	public void setNumber(String number) {
		this.mNumber = number;
	}
	
	public void setType(String typeString) {
		this.mTypeString = typeString;
	}
	
	public String getNumber() {
		return this.mNumber;
	}
	
	public String getType() {
		return this.mTypeString;
	}
}
