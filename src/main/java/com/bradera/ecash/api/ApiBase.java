/*
 * Runs one gateway call as a Runnable: run takes the subclass's form fields, posts them
 * URL-encoded to the subclass's address, passes the response body to the subclass's parser,
 * applies the shared status handling and then calls the subclass hook. The parsed Result stays in
 * mResult for getResult.
 */
package com.bradera.ecash.api;

import android.util.Log;

import com.bradera.ecash.ECash;
import com.bradera.ecash.http.HttpResult;
import com.bradera.ecash.http.SimpleHttpClient;
import com.bradera.ecash.model.ECashAccount;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONException;

public abstract class ApiBase implements Runnable {
	private static final String TAG = ApiBase.class.getName();
	
	protected ECashAccount mAccount = null;
	private Result<?> mResult = null;
	
	public ApiBase() { };
	
	public ApiBase(ECashAccount account) {
		mAccount = account;
	}
	
	public void run() {
		SimpleHttpClient httpClient = new SimpleHttpClient();
		List<NameValuePair> params = generateRequest();
		try {
            // Params and response bodies carry PIN and token, so only the url and status are logged
            Log.d(TAG, " --- REQUEST --- url = " + getUrl());
			UrlEncodedFormEntity requestEntity = new UrlEncodedFormEntity(params);
			
			HttpResult postResult = httpClient.requestPost(getUrl(), requestEntity);
			
			// If encoding or parsing throws, the catch blocks only print the trace, so mResult
			// keeps its earlier value (null on a first run) and neither post action runs.
			mResult = parseResponse(postResult.getResponseData());
			Log.d(TAG, " --- RESPONSE --- status = " + mResult.getStatus());
			// This runs before onPostResponse, so on TOKEN_EXPIRED or REG_KEY_NOT_FOUND the ECash
			// clear calls have already happened when the subclass hook sees the result; a null
			// status code matches neither branch.
			defaultPostAction();
			onPostResponse(mResult);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Result<?> getResult() {
		return mResult;
	}
	
	private void defaultPostAction() {
		if (getResult().getStatusCode() == ResponseStatus.StatusCode.RESPONSE_TOKEN_EXPIRED)
		{
			ECash.clearAccountCredentials();
		}
		else if (getResult().getStatusCode() == ResponseStatus.StatusCode.RESPONSE_REG_KEY_NOT_FOUND)
		{
			ECash.clearAccount();
		}
	}
	
	public abstract List<NameValuePair> generateRequest();
	public abstract Result<?> parseResponse(String rawData) 
			throws JSONException;
	public abstract String getUrl();
	public abstract void onPostResponse(Result<?> result);
}
