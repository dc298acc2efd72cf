package com.bradera.localstorage;

/**
 * No data is stored under the key asked for. Unchecked, so the readers can catch it around code
 * that does not declare it.
 */
public class DataNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
