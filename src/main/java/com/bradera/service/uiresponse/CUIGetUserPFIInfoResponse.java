/*
 * Returns a user profile lookup to the client: the found flag given at construction, plus the pin,
 * name and status from the REST result. A finished client receives nothing, and cleaningup() runs
 * regardless.
 */
package com.bradera.service.uiresponse;

import com.bradera.service.CatfishRESTAPI;
import com.bradera.service.ICatfishClientInterface;

public class CUIGetUserPFIInfoResponse extends CUIResponseExecutor{

    private boolean mPFIIFound = false;
    
    public CUIGetUserPFIInfoResponse(ICatfishClientInterface ifclient, CatfishRESTAPI.CatfishResult result, boolean bfound) {
        super(ifclient, result);
        mPFIIFound = bfound;
    }

    @Override
    public void run() {
        
        if (!ifselfclient.isFinish()) ifselfclient.onGetUserProfileResult(mPFIIFound, ifresult.userpin, ifresult.username, ifresult.userstatus);
        cleaningup();
    }
}
