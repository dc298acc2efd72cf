/*
 * Sends a message that SMSBuilder builds from the device uid to the gateway, as if it came from
 * the fixed test msisdn.
 */
package com.bradera.ecash.api;

import com.bradera.ecash.ECash;
import com.bradera.ecash.sms.SMSBuilder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SimulateSMS extends ApiBase {

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		SMSBuilder smsBuilder = new SMSBuilder(Operation.SIMULATE_SMS, ECash.getUid());
	    params.add(new BasicNameValuePair("message", smsBuilder.build().getMessage()));
        params.add(new BasicNameValuePair("msisdn", Constant.DEFAULT_TEST_MSISDN));		
		return params;
	}

	@Override
	public Result<?> parseResponse(String rawData)
			throws JSONException {
		// The body is ignored and PROCESSED is always reported, so the token and registration
		// handling in run never fires for this call.
		Result<?> result = new Result<Object>();
		result.setStatus("PROCESSED");
		result.setStatusCode(ResponseStatus.getResponseCode("PROCESSED"));
		return result;
	}

	@Override
	public void onPostResponse(Result<?> result) {

	}

	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.SIMULATE_SMS);
	}

}
