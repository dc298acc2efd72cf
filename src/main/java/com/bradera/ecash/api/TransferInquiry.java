/*
 * Asks the gateway to price a member-to-member transfer before it is paid. The request sends the
 * sender msisdn, receiver, amount and token. The parser writes the receiver, amount, fee, final
 * amount and OTP flag back into the same ECashTransfer the caller passed, which TransferPayment
 * can then take. When that flag is set, the hook starts an OTP request at once.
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

public class TransferInquiry extends ApiBase {
    private ECashTransfer mTransfer = null;
    
    public TransferInquiry(ECashTransfer transfer) {
        mTransfer = transfer;
    }

	@Override
	public List<NameValuePair> generateRequest() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("msisdn", ECash.getAccount().getMsisdn()));
        params.add(new BasicNameValuePair("toMember", mTransfer.getReceiverMsisdn()));
        params.add(new BasicNameValuePair("amount", String.valueOf(mTransfer.getAmount())));
        params.add(new BasicNameValuePair("token", ECash.getAccount().getCredentials().getToken()));
		return params;
	}

	@Override
	public Result<ECashTransfer> parseResponse(String rawData)
			throws JSONException {
		Result<ECashTransfer> result = new Result<ECashTransfer>();
	    // The caller's object is reused, not copied, so fields missing from the body keep the
	    // caller's values and every change shows up through the caller's reference.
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
        if (obj.has("totalFee"))
            transfer.setFee((int)Float.parseFloat(obj.getString("totalFee")));
        if (obj.has("finalAmount"))
            transfer.setFinalAmount((int)Float.parseFloat(obj.getString("finalAmount")));
        if (obj.has("otp"))
            transfer.setNeedOtp((obj.getString("otp").compareTo("true") == 0));
        
        transfer.setSender(ECash.getAccount());
		return result;
	}
    
    @Override
    public void onPostResponse(Result<?> result) {
        if (result.getResultData() instanceof ECashTransfer)
        {
            if (((ECashTransfer)result.getResultData()).isNeedOtp())
            {
                ECash.newOTPGeneralRequest().executeSync();
            }
        }
    }

	@Override
	public String getUrl() {
		return ApiUrl.getUrl(Operation.TRANSFER_MEMBER_INQUIRY);
	}
}
