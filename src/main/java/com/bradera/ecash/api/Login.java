/*
 * Logs in with the device uid and the PIN the caller passes, and on success stores an account
 * built from the response. parseResponse fills msisdn and token into a new account and its
 * credentials; onPostResponse adds the PIN and stores the account only when the status is
 * PROCESSED.
 */
package com.bradera.ecash.api;

import com.bradera.ecash.ECash;
import com.bradera.ecash.model.ECashAccount;
import com.bradera.ecash.model.ECashCredentials;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ApiBase {
	private String mSecurePin = null;
	
	public Login(String securePin) {
		mSecurePin = securePin;
	}

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", ECash.getUid()));
		params.add(new BasicNameValuePair("credentials", mSecurePin));
		return params;
	}

    @Override
    public Result<ECashAccount> parseResponse(String rawData) 
            throws JSONException {
        Result<ECashAccount> result = new Result<ECashAccount>();
        ECashAccount ecashAccount = new ECashAccount();
        // Credentials are attached before parsing so the token lands on them and onPostResponse
        // can set the PIN on the same object.
        ECashCredentials credentials = new ECashCredentials();
        ecashAccount.setCredentials(credentials);
        result.setResultData(ecashAccount);
    
        JSONObject obj = new JSONObject(rawData);
        if (obj.has("status"))
        {
            result.setStatus(obj.getString("status"));
            result.setStatusCode(ResponseStatus.getResponseCode(obj.getString("status")));
        }
        if (obj.has("msisdn"))
            ecashAccount.setMsisdn(obj.getString("msisdn"));
        if (obj.has("token"))
            credentials.setToken(obj.getString("token"));

        return result;
    }
    
	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.LOGIN);
	}
	
	@Override
	public void onPostResponse(Result<?> result)
	{
		if (result.getStatusCode() == ResponseStatus.StatusCode.RESPONSE_PROCESSED) {
			ECashAccount account = (ECashAccount) result.getResultData();
			
			/* Append pin from the caller into result data */
			account.getCredentials().setPin(mSecurePin);
		
			// The response carries no PIN, yet BalanceInquiry and OTPGeneral later send
			// ECash.getAccount().getCredentials().getPin(), so the account must be stored with it.
			ECash.storeAccount(account);
		}
	}
}
