/*
 * Fetches stored download data for a link code and posts the cursor to the client under the
 * GET_SLINKCHACE key. The constructor keeps the code only if it is alphanumeric; otherwise it
 * becomes an empty string. run() queries with whichever value the constructor left.
 */
package com.bradera.service.uidbexec;

import android.database.Cursor;

import com.bradera.service.CatfishService;
import com.bradera.service.CatfishUIBinder;
import com.bradera.service.FizzlinkDataStorage;
import com.bradera.service.ICatfishClientInterface;
import com.bradera.service.uiresponse.CUIDatabaseResponse;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CUIGetSlinkChaceDBExecutor extends CUIDatabaseExecutorBase
{
    /**
     * Matches any single character that is not an ASCII letter or digit.
     */
    private static final Pattern mAlnumPattern = Pattern.compile("[^a-zA-Z0-9]");
    private String mSlink = null;
            
    public CUIGetSlinkChaceDBExecutor(ICatfishClientInterface ifclient, String slinkCode)
    {
        super(null, ifclient, CatfishUIBinder.DatabaseRequestOP.UNKNOWN);
        mSlink = slinkCode;
        // Only plain alphanumeric codes are looked up; anything else becomes empty.
        if(slinkCode == null || slinkCode.isEmpty())
            mSlink = "";
        else
        {
            // Lowercasing does not change the result of the check, and mSlink keeps the caller's
            // case. For example, "Ab12" passes and is kept as "Ab12", while "ab-12" contains '-',
            // so find() succeeds and the code is replaced.
            String slinkMatcher = slinkCode.toLowerCase(Locale.US);
            Matcher matcher = mAlnumPattern.matcher(slinkMatcher);
            if(matcher.find())
                mSlink = "";
            
        }
    }
    
    @Override
    public void run()
    {
        FizzlinkDataStorage fizzlinkDataStorage = new FizzlinkDataStorage(CatfishService.getServiceInstance());
        Cursor cursor = fizzlinkDataStorage.getFizzlinkDownloadData(mSlink);
        
        postResponse(new CUIDatabaseResponse(mIfclient, "com.bradera.db.GET_SLINKCHACE", cursor));
    }
    

}
