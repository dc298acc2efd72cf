/*
 * Keeps one HashMap from string keys to string values per instance; subclasses write with set.
 */
package com.dornebex.themes.elements;

import java.util.HashMap;

public abstract class Element {
	
	private HashMap<String, String> items = new HashMap<String, String>();
	
	/**
	 * Returns the live map itself, so edits made through it bypass set.
	 */
	public HashMap<String, String> getItems() {
		return items;
	}
	
	public boolean contains(String name_tag) {
		return items.containsKey(name_tag);
	}
	
	public String get(String name_tag) {
		return items.get(name_tag);
	}
	
	protected void set(String name_tag, String value) {
		items.put(name_tag, value);
	}
}
