/*
 * Checks the device uid with the gateway and, when the status is PROCESSED, hands ECash a new
 * ECashAccount with nothing set on it; the body is read only for its status.
 */
package com.bradera.ecash.api;

import com.bradera.ecash.ECash;
import com.bradera.ecash.model.ECashAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Validate extends ApiBase {
	
	public Validate() {};

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", ECash.getUid()));
		return params;
	}

	@Override
	public Result<?> parseResponse(String rawData) 
			throws JSONException {
		Result<?> result = new Result<Object>();
	
		JSONObject obj = new JSONObject(rawData);
		if (obj.has("status"))
		{
			result.setStatus(obj.getString("status"));
			result.setStatusCode(ResponseStatus.getResponseCode(obj.getString("status")));
		}

		return result;
	}

	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.VALIDATE);
	}

	@Override
	public void onPostResponse(Result<?> result) {
		// Any other status, including a missing one (a null code), stores nothing; for
		// REG_KEY_NOT_FOUND, run has already called ECash.clearAccount.
		if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED)
		{
			ECashAccount account = new ECashAccount();
			ECash.storeAccount(account);
		}
	}
}
