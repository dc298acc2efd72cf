/*
 * Requests the current balance and credit limit for the stored account by sending its msisdn, PIN
 * and token, and returns both in a fresh ECashAccount inside the Result; the hook does nothing, so
 * callers read the figures through getResult.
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

public class BalanceInquiry extends ApiBase {

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("msisdn", ECash.getAccount().getMsisdn()));
        params.add(new BasicNameValuePair("credentials", ECash.getAccount().getCredentials().getPin()));
        params.add(new BasicNameValuePair("token", ECash.getAccount().getCredentials().getToken()));
		return params;
	}

	@Override
	public Result<ECashAccount> parseResponse(String rawData) 
			throws JSONException {
		Result<ECashAccount> result = new Result<ECashAccount>();
		// This is a new account rather than the stored one, so only the balance and upper limit
		// are set on it.
		ECashAccount account = new ECashAccount();
		result.setResultData(account);
	
		JSONObject obj = new JSONObject(rawData);
		if (obj.has("status"))
		{
			result.setStatus(obj.getString("status"));
			result.setStatusCode(ResponseStatus.getResponseCode(obj.getString("status")));
		}
		if (obj.has("upperCreditLimit"))
			account.setUpperCreditLimit((int)Float.parseFloat(obj.getString("upperCreditLimit")));
		if (obj.has("accountBalance"))
			account.setBalance((int)Float.parseFloat(obj.getString("accountBalance")));

		return result;
	}

	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.BALANCE_INQUIRY);
	}

	@Override
	public void onPostResponse(Result<?> result) {
		
	}

}
