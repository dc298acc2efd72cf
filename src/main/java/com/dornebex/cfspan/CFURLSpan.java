/*
 * Handles taps on link spans and picks a target from the URL. Links starting with "nic:" or "@"
 * open a profile dialog. Links on the two file-link hosts open the in-app file viewer, under
 * either the custom scheme or http(s). The web download page and all other URLs go to ACTION_VIEW.
 * The prefix checks run before any scheme comparison, so schemeless text such as "@name" never
 * reaches scheme.equals. mStart and mEnd hold a character range that is carried alongside the URL.
 */
package com.dornebex.cfspan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.Browser;
import android.support.v4.app.FragmentActivity;
import android.text.style.URLSpan;
import android.view.View;

import com.dornebex.activity.FizzlinkFileViewerActivity;
import com.dornebex.dialog.NicProfileDialog;
import com.bradera.util.Log;

public class CFURLSpan extends URLSpan {

    public static final String TAG = "CFURLSpan";

    public static final String BRADERA_SCHEME = "bradera";
    public static final String NIC_SCHEME = "nic:";
    public static final String NIC_FRAGMENT_TAG = "NIC";
    public static final String USERNAME_AT = "@";
    public static final String USERNAME_DOMAIN = "user.messenger.example";
    public static final String FL_DOMAIN = "fl.messenger.example";
    public static final String FIZZLINK_DOMAIN = "links.messenger.example";
    public static final String NIC_DOMAIN = "nic.messenger.example";
    public static final String BRADERA_DOMAIN = "messenger.example";
    public static final String BRADERA_WEB_DOMAIN = "www.messenger.example";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";
    public static final String BRADERA_DOWNLOAD_PATH = "/download";

    /**
     * The Parcel constructor leaves these at 0, because only the URL is read from the parcel.
     */
    public int mStart = 0;
    public int mEnd = 0;
    /**
     * Constructs a {@link URLSpan} from a url string.
     */
    public CFURLSpan(String url) {
        super(url);
    }

    /**
     * Constructs a {@link URLSpan} from a parcel.
     */
    public CFURLSpan(Parcel src) {
        super(src);
    }


    /**
     * The range is copied only from another CFURLSpan. A plain URLSpan produces a span with mStart
     * and mEnd set to 0.
     */
    public CFURLSpan(URLSpan span){
        super(span.getURL());
        if(span instanceof CFURLSpan){
            this.mStart = ((CFURLSpan) span).mStart;
            this.mEnd = ((CFURLSpan) span).mEnd;
        }
    }

    public CFURLSpan(String url ,int start ,int end) {
        super(url);
        this.mStart = start;
        this.mEnd = end;
    }

    @Override
    public void onClick(View widget) {
        final Context context = widget.getContext();

        String url = getURL();

        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        Log.d(TAG, "FIZZLINK: " + uri.getLastPathSegment());

        if(url.startsWith(NIC_SCHEME)) {
            showNicProfile(widget.getContext(), url);
        } else if(url.startsWith(USERNAME_AT)) {
            // Turns a mention into the nic form, for example "@alice" becomes "nic:alice", and
            // showNicProfile then extracts "alice".
            showNicProfile(widget.getContext(), url.replace(USERNAME_AT, NIC_SCHEME));
        } else if(scheme.equals(BRADERA_SCHEME)) {
            // For either file-link host, the last path segment becomes the "slink" extra; a path
            // ending in "/abc" gives "abc". "room" is always FL_DOMAIN, even when the host was
            // FIZZLINK_DOMAIN.
            if(uri.getHost().equals(FL_DOMAIN) || uri.getHost().equals(FIZZLINK_DOMAIN)){
                final Intent intent = new Intent(context, FizzlinkFileViewerActivity.class);
                intent.putExtra("slink", uri.getLastPathSegment());
                intent.putExtra("filepath", "");
                intent.putExtra("room", FL_DOMAIN);
                context.startActivity(intent);
            } else {
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // EXTRA_APPLICATION_ID lets the browser reuse one window for links opened from
                // this app instead of opening a new one each time.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            }
        } else {
            if(scheme.equals(HTTP_SCHEME) || scheme.equals(HTTPS_SCHEME)){
                // Only the exact path "/download" on the main web hosts is opened externally here.
                // The return stops it from reaching the later checks.
                if (uri.getHost().equals(BRADERA_WEB_DOMAIN) || uri.getHost().equals(BRADERA_DOMAIN)) {
                    String path = uri.getPath();
                    if (path != null && path.equals(BRADERA_DOWNLOAD_PATH)) {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        context.startActivity(intent);
                        return;
                    }
                }
                // http(s) links on the file-link hosts open the viewer exactly as the
                // custom-scheme branch does.
                if (uri.getHost().equals(FL_DOMAIN) || uri.getHost().equals(FIZZLINK_DOMAIN)) {
                    final Intent intent = new Intent(context, FizzlinkFileViewerActivity.class);
                    intent.putExtra("slink", uri.getLastPathSegment());
                    intent.putExtra("filepath", "");
                    intent.putExtra("room", FL_DOMAIN);
                    context.startActivity(intent);
                    return;
                }
            }
            // Any other scheme, or any http(s) host not matched above, falls through to a generic
            // view intent.
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            context.startActivity(intent);
        }

    }

    /**
     * Does nothing unless the context is a FragmentActivity, because the dialog needs its support
     * FragmentManager. The id is the text between the first and second colon, so "nic:alice" gives
     * "alice".
     */
    private void showNicProfile(Context context, String url) {
        Log.d(TAG, "showNicProfile:" + url);

        if(context instanceof FragmentActivity) {
            String id = url.split(":")[1];
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            NicProfileDialog nicProfileDialog = NicProfileDialog.newInstance(bundle);
            nicProfileDialog.show(((FragmentActivity) context).getSupportFragmentManager(), NIC_FRAGMENT_TAG);
        }
    }


}
