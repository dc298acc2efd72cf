/*
 * Completes a transfer priced by TransferInquiry by sending the sender msisdn, receiver, amount,
 * description, token and PIN, plus the OTP when it is needed. The parser writes the receiver,
 * amount and the gateway's transaction number into the caller's ECashTransfer. The hook does
 * nothing, so callers read the outcome through getResult.
 */
package com.bradera.ecash.api;

import com.bradera.ecash.ECash;
import com.bradera.ecash.model.ECashTransfer;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferPayment extends ApiBase {
	private ECashTransfer mTransfer = null;
	private String mSecurePin = null;
	private String mSecureOtp = null;
	
	public TransferPayment(ECashTransfer transfer, String securePin, String secureOtp)
	{
		mTransfer = transfer;
		mSecurePin = securePin;
		mSecureOtp = secureOtp;
	}

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
        params.add(new BasicNameValuePair("msisdn", ECash.getAccount().getMsisdn()));
        params.add(new BasicNameValuePair("toMember", mTransfer.getReceiverMsisdn()));
        params.add(new BasicNameValuePair("amount", String.valueOf(mTransfer.getAmount())));
        params.add(new BasicNameValuePair("description", mTransfer.getDescription()));
        params.add(new BasicNameValuePair("token", ECash.getAccount().getCredentials().getToken()));
        params.add(new BasicNameValuePair("credentials", mSecurePin));
        // Both conditions are needed: if needOtp is true but no OTP was given, or an OTP was given
        // for a transfer that is not flagged, no otp field is sent.
        if (mTransfer.isNeedOtp() && mSecureOtp != null)
        	params.add(new BasicNameValuePair("otp", mSecureOtp));
		return params;
	}

	@Override
	public Result<ECashTransfer> parseResponse(String rawData)
			throws JSONException {
		Result<ECashTransfer> result = new Result<ECashTransfer>();
		// This is the same object the caller passed, so the transaction number lands on it
		// directly and fields absent from the body are left as they were.
		ECashTransfer transfer = mTransfer;
		result.setResultData(transfer);
		
		JSONObject obj = new JSONObject(rawData);
		if (obj.has("status"))
		{
			result.setStatus(obj.getString("status"));
			result.setStatusCode(ResponseStatus.getResponseCode(obj.getString("status")));
		}
        if (obj.has("toAccount"))
            transfer.setReceiverMsisdn(obj.getString("toAccount"));
        if (obj.has("amount"))
            transfer.setAmount((int)Float.parseFloat(obj.getString("amount")));
        if (obj.has("transactionNumber"))
            transfer.setTransactionNumber(obj.getString("transactionNumber"));
        
		return result;
	}

	@Override
	public void onPostResponse(Result<?> result) {

	}

	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.TRANSFER_MEMBER_PAYMENT);
	}
}
