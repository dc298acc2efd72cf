/*
 * Walks the pull parser's events from its current one to the end of the document, and stores the
 * mimetype and extension attributes of each "type" start tag in a new MimeTypes, which it returns;
 * all other events are skipped.
 */
package com.bradera.util;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads res/xml/mimetypes.xml: one {@code <type extension=".ext" mimetype="type/subtype"/>} element
 * per extension, inside a {@code <MimeTypes>} root.
 */
public class MimeTypeParser {

    private static final String TAG_TYPE = "type";
    private static final String ATTR_EXTENSION = "extension";
    private static final String ATTR_MIMETYPE = "mimetype";

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        int eventType = in.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG && TAG_TYPE.equals(in.getName())) {
                String extension = in.getAttributeValue(null, ATTR_EXTENSION);
                String mimetype = in.getAttributeValue(null, ATTR_MIMETYPE);
                // The MIME type comes first here; an attribute the element lacks is passed as
                // null.
                mimeTypes.put(mimetype, extension);
            }
            eventType = in.next();
        }
        return mimeTypes;
    }
}
