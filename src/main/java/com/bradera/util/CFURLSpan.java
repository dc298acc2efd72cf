/*
 * A URLSpan whose click sends nic links, the app's own scheme, download pages and short-link hosts
 * to specific handlers, and opens everything else through a normal view intent. It can carry start
 * and end offsets of the span.
 */
package com.bradera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Browser;
import android.text.style.URLSpan;
import android.view.View;

/**
 * You can create this class when you want to control the click event on the URLSpanned TextView
 * It handles fizzlink, nic and the app's own download links specially.
 */
public class CFURLSpan extends URLSpan 
{
	public static final String TAG = "CFURLSpan";
	public static final String FIZZLINK_DOMAIN = "link.chatapp.example";
	public static final String FL_DOMAIN = "fl.chatapp.example";
	public static final String NIC_DOMAIN = "nic.chatapp.example";
	public static final String BRADERA_WEB_DOMAIN = "www.chatapp.example";
	public static final String BRADERA_DOMAIN = "chatapp.example";
	public static final String BRADERA_DOWNLOAD_PATH = "/download";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String NIC_SCHEME = "nic:";
    public static final String BRADERA_SCHEME = "bradera";
    public static final String NIC_FRAGMENT_TAG = "NIC";
    /**
     * Offsets of the span in its text, set only by the offset constructor or copied from another
     * CFURLSpan; otherwise they stay 0.
     */
    public int mStart=0;
    public int mEnd=0;
		
	public CFURLSpan(Parcel src) {
        super(src);
    }
	public CFURLSpan(String url) {
		super(url);
	}
	
	public CFURLSpan(String url, int start, int end) {
        super(url);
        mStart = start;
        mEnd = end;
    }

	/**
	 * Copies the URL from any URLSpan, but copies offsets only when the source is a CFURLSpan; a
	 * plain URLSpan leaves them at 0.
	 */
	public CFURLSpan(URLSpan urlspan) {
        super(urlspan.getURL());
        if (urlspan instanceof CFURLSpan) {
            mStart = ((CFURLSpan)urlspan).mStart;
            mEnd = ((CFURLSpan)urlspan).mEnd;
        }
    }
	
	/**
	 * Routing order is nic: prefix, then bradera scheme, then the http(s) hosts. Any URL not
	 * handled by a branch falls through to the plain ACTION_VIEW at the end.
	 */
	@Override
	public void onClick(View widget) 
	{
	    Context context = widget.getContext();
        String url   = getURL();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Checked on the raw string before any scheme test, so a "nic:" URL never reaches the http
        // branches.
        if (url.startsWith(NIC_SCHEME)) {
            showNicProfile(widget.getContext(), url);
        } 
        else if (BRADERA_SCHEME.equals(scheme)) {
        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        	// Tagging the intent with this app's package name lets a browser reuse one window for
        	// links from this app.
        	intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        	context.startActivity(intent);
        } 
        else if (HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme))  //start with http or https
        {           	        	
        	if (uri.getHost().equals(NIC_DOMAIN)) 
        	{
        		String nic_url = NIC_SCHEME
        				+ uri.getLastPathSegment();
        		showNicProfile(widget.getContext(), nic_url);
        		return;
        	}
        	else if (uri.getHost().equals(BRADERA_WEB_DOMAIN) || 
        			uri.getHost().equals(BRADERA_DOMAIN))
        	{
        		String path = uri.getPath();
        		// Only the exact path "/download" is handled here; any other path on these hosts
        		// falls through to the generic view intent at the end.
        		if (path!=null && path.equals(BRADERA_DOWNLOAD_PATH)) 
        		{
        			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                	intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                	context.startActivity(intent);
                		return;
                	}
        	}
        	else if (uri.getHost().equals(FL_DOMAIN) || uri.getHost().equals(FIZZLINK_DOMAIN)) 
        	{
        		Uri uriFizzlink = 
        				Uri.parse(BRADERA_SCHEME + "://" + FL_DOMAIN + "/" + uri.getLastPathSegment());
                Intent intent = new Intent(Intent.ACTION_VIEW, uriFizzlink);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
                return;
        	}
        }
        
        // Reached by non-http schemes other than the app scheme, and by http(s) URLs whose host
        // and path match none of the handled cases.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        context.startActivity(intent);
	}
	
	
	private void showNicProfile(Context context, String url) {
	}
}
