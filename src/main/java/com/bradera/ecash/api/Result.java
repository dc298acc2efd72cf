/*
 * Holds one parsed response: the raw status text, its StatusCode and an optional payload. Parsers
 * set the status fields only when the body has "status", so both can stay null.
 */
package com.bradera.ecash.api;

import com.bradera.ecash.api.ResponseStatus.StatusCode;

public class Result<T> {
	private String status = null;
	private StatusCode statusCode = null;
	private T resultData = null;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public StatusCode getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}
	
	public T getResultData() {
		return resultData;
	}
	public void setResultData(T resultData) {
		this.resultData = resultData;
	}
	
}
