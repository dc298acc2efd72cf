/*
 * Asks the gateway to issue a one-time password for the stored account by sending msisdn, PIN and
 * token; only the status is read back.
 */
package com.bradera.ecash.api;

import com.bradera.ecash.ECash;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPGeneral extends ApiBase {

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("msisdn", ECash.getAccount().getMsisdn()));
		params.add(new BasicNameValuePair("credentials", ECash.getAccount().getCredentials().getPin()));
		params.add(new BasicNameValuePair("token", ECash.getAccount().getCredentials().getToken()));
		return params;
	}

	@Override
	public Result<?> parseResponse(String rawData)
			throws JSONException {
		// No result data is set, so getResultData returns null and the status code, itself null
		// when the body has no "status", is the only outcome.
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
	public void onPostResponse(Result<?> result) {

	}

	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.OTP_GENERAL);
	}

}
