/*
 * Looks up one friend's stored profile by pin and sends the resulting cursor to the client under
 * the GET_FRIEND_PROFILEINFO_DB key. The caller chooses the operation when building the executor.
 * Only GET_FRIEND_PROFILEINFO_DB does any work; any other value makes run() return without
 * posting.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FriendListDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.ICatfishUIBinder;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

public class CUIGetFriendProfileDBExecutor extends CUIDatabaseExecutorBase
{
    private String mFriendPin = null;
    
    /**
     * This form sets no pin, so mFriendPin stays null.
     */
    public CUIGetFriendProfileDBExecutor(ICatfishUIBinder iBinder, ICatfishClientInterface ifclient, CatfishUIBinder.DatabaseRequestOP operation)
    {
        super(iBinder, ifclient, operation);
    }
    
    public CUIGetFriendProfileDBExecutor(ICatfishUIBinder iBinder, ICatfishClientInterface ifclient, String friendpin, CatfishUIBinder.DatabaseRequestOP operation)
    {
        super(iBinder, ifclient, operation);
        mFriendPin = friendpin;
    }
    
    @Override
    public void run()
    {
        switch(mOperation)
        {
            case GET_FRIEND_PROFILEINFO_DB:
                FriendListDataStorage friendListDataStorage = new FriendListDataStorage(CatfishService.getServiceInstance());
                Cursor cursor = friendListDataStorage.getFriend(mFriendPin);
                
                // The cursor is passed over still open. The response either gives it to the client
                // or closes it when the client is finished or absent.
                postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_FRIEND_PROFILEINFO_DB_KEY", cursor));
                
                break;
            default:
                break;
        }
    }
}
