package com.dornebex.cfspan;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Linkify for the app's texts: besides web addresses (Linkify.WEB_URLS, also the app's own
 * "bradera://" links), e-mail addresses (EMAIL_ADDRESSES) and phone numbers (PHONE_NUMBERS) it
 * links "nic:&lt;id&gt;" (NIC) and "@username" (USERNAME_AT). Every link is a {@link CFURLSpan},
 * which opens a profile for the last two. Overlapping matches keep the one that starts first, or
 * the longer one.
 */
public class CFLinkify {

    /** Links "nic:&lt;id&gt;". The bit is above Linkify's own masks (1, 2, 4, 8). */
    public static final int NIC = 0x10;
    /** Links "@username". */
    public static final int USERNAME_AT = 0x20;

    private static final Pattern BRADERA_URL = Pattern.compile(
            "(?i)" + Pattern.quote(CFURLSpan.BRADERA_SCHEME + "://") + "[^\\s]+");
    private static final Pattern NIC_PATTERN = Pattern.compile(
            Pattern.quote(CFURLSpan.NIC_SCHEME) + "[A-Za-z0-9_.]*[A-Za-z0-9_]");
    // An "@" inside a word (an e-mail address) does not start a username.
    private static final Pattern USERNAME_PATTERN = Pattern.compile(
            "(?<![A-Za-z0-9_.])" + Pattern.quote(CFURLSpan.USERNAME_AT) + "[A-Za-z0-9_.]*[A-Za-z0-9_]");

    private static class LinkSpec {
        String url;
        int start;
        int end;
    }

    /**
     * Links the matches of mask in the TextView's text and makes the links clickable.
     *
     * @return whether any link was made
     */
    public static boolean addLinks(TextView text, int mask) {
        if (mask == 0) {
            return false;
        }
        CharSequence t = text.getText();
        if (t instanceof Spannable) {
            if (addLinks((Spannable) t, mask)) {
                addLinkMovementMethod(text);
                return true;
            }
            return false;
        }
        SpannableString s = SpannableString.valueOf(t);
        if (addLinks(s, mask)) {
            addLinkMovementMethod(text);
            text.setText(s);
            return true;
        }
        return false;
    }

    private static boolean addLinks(Spannable text, int mask) {
        URLSpan[] old = text.getSpans(0, text.length(), URLSpan.class);
        for (int i = old.length - 1; i >= 0; i--) {
            text.removeSpan(old[i]);
        }

        ArrayList<LinkSpec> links = new ArrayList<LinkSpec>();
        if ((mask & Linkify.WEB_URLS) != 0) {
            gatherLinks(links, text, BRADERA_URL, new String[] { CFURLSpan.BRADERA_SCHEME + "://" }, null, null);
            gatherLinks(links, text, Patterns.WEB_URL, new String[] { "http://", "https://", "rtsp://" },
                    Linkify.sUrlMatchFilter, null);
        }
        if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
            gatherLinks(links, text, Patterns.EMAIL_ADDRESS, new String[] { "mailto:" }, null, null);
        }
        if ((mask & Linkify.PHONE_NUMBERS) != 0) {
            gatherLinks(links, text, Patterns.PHONE, new String[] { "tel:" },
                    Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
        }
        if ((mask & NIC) != 0) {
            gatherLinks(links, text, NIC_PATTERN, new String[] { CFURLSpan.NIC_SCHEME }, null, null);
        }
        if ((mask & USERNAME_AT) != 0) {
            gatherLinks(links, text, USERNAME_PATTERN, new String[] { CFURLSpan.USERNAME_AT }, null, null);
        }

        pruneOverlaps(links);
        if (links.isEmpty()) {
            return false;
        }
        for (LinkSpec link : links) {
            text.setSpan(new CFURLSpan(link.url, link.start, link.end), link.start, link.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return true;
    }

    private static void gatherLinks(ArrayList<LinkSpec> links, Spannable s, Pattern pattern,
            String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
        Matcher m = pattern.matcher(s);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            if (matchFilter == null || matchFilter.acceptMatch(s, start, end)) {
                LinkSpec spec = new LinkSpec();
                String url = m.group(0);
                if (transformFilter != null) {
                    url = transformFilter.transformUrl(m, url);
                }
                spec.url = makeUrl(url, schemes);
                spec.start = start;
                spec.end = end;
                links.add(spec);
            }
        }
    }

    /**
     * Gives the url the first scheme when it has none of them; a scheme it has is lower-cased.
     */
    private static String makeUrl(String url, String[] schemes) {
        for (String scheme : schemes) {
            if (url.regionMatches(true, 0, scheme, 0, scheme.length())) {
                if (!url.regionMatches(false, 0, scheme, 0, scheme.length())) {
                    url = scheme + url.substring(scheme.length());
                }
                return url;
            }
        }
        return schemes[0] + url;
    }

    private static void pruneOverlaps(ArrayList<LinkSpec> links) {
        Collections.sort(links, new Comparator<LinkSpec>() {
            @Override
            public int compare(LinkSpec a, LinkSpec b) {
                if (a.start != b.start) {
                    return a.start < b.start ? -1 : 1;
                }
                return b.end - a.end;
            }
        });
        int i = 0;
        while (i < links.size() - 1) {
            LinkSpec a = links.get(i);
            LinkSpec b = links.get(i + 1);
            if (b.start < a.end) {
                // b starts inside a: the longer of the two stays.
                links.remove(b.end > a.end && (b.end - b.start) > (a.end - a.start) ? i : i + 1);
            } else {
                i++;
            }
        }
    }

    private static void addLinkMovementMethod(TextView t) {
        MovementMethod m = t.getMovementMethod();
        if (!(m instanceof LinkMovementMethod) && t.getLinksClickable()) {
            t.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
