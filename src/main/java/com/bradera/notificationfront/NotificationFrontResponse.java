/*
 * Handles a notification UI response: when built with the key "friendAlias", running it passes the
 * message's username and user pin to the client's onGetFriendAlias, and with any other key run
 * does nothing.
 */
package com.bradera.notificationfront;

import com.bradera.service.CatfishMessageObject;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIResponseExecutor;

public class NotificationFrontResponse extends CUIResponseExecutor
{
    public static final String FRIEND_ALIAS = "friendAlias";

    private ICatfishClientInterface mClient;
    private CatfishMessageObject mCmo;
    private String mKey = "";

    public NotificationFrontResponse(ICatfishClientInterface client, String key, CatfishMessageObject cmo)
    {
        super(client);

        mCmo = cmo;
        mKey = key;
        mClient = client;
    }

    public void run()
    {
        if (mKey.equals(FRIEND_ALIAS))
        {
            mClient.onGetFriendAlias(mCmo.username, mCmo.userpin);
        }
    }

}
