/*
 * Reports the code and message of an email registration result to the client unless the client is
 * finished, in which case it only logs. cleaningup() follows in both branches, after the callback
 * returns.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.util.Log;

 public class CUIEmailregisterResponse extends CUIResponseExecutor 
 {
 	private static final String TAG = "CUIEmailregisterResponse";
 	
 	public CUIEmailregisterResponse(ICatfishClientInterface ifclient, CatfishRESTAPI.CatfishResult result) 
 	{
 		super(ifclient, result);
 	}
 
 	@Override
 	public void run(){
 		if (!ifselfclient.isFinish()){
 		 ifselfclient.onEmailRegistered(ifresult.code, ifresult.message);
 		}
 		else 
 		{
 			Log.d(TAG, "client interface id finish ");
 		}
 		cleaningup();
 	}
 }
