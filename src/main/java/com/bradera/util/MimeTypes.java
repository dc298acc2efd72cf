package com.bradera.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MimeTypes {
    private Map<String,String> mMimeTypes = new HashMap<String,String>();

    public MimeTypes() {
    }

    /**
     * Stores the MIME type under the lower-cased extension string as key, as getMimeType looks it up.
     */
    public void put(String mimetype, String extensions) {
        String ext = extensions.toLowerCase(Locale.US);
        mMimeTypes.put(ext, mimetype);
    }

    public String getMimeType(String filename) {

        String extension = FileUtils.getExtension(filename);
        String mimetype;
        if (extension.length() > 0) {
            // The platform lookup drops the extension's first character. An empty extension skips
            // the platform lookup and goes straight to the local map.
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (mimetype != null)
                return mimetype;
        }

        extension = extension.toLowerCase(Locale.US);

        mimetype = mMimeTypes.get(extension);
        if (mimetype == null)
            mimetype = "*/*";

        return mimetype;
    }
}
