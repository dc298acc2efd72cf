/*
 * Maps a media file's extension to an integer media type through a static lookup table. Video
 * types use 1 to 5, audio types 16 to 19, and 0 means unsupported.
 */
package com.bradera.util;

import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class FizzlinkUtil {

    private static final String TAG = "FizzlinkUtil";

    // Fizzlink media types
    public static final int T_UNSUPP      = 0;
    // Video
    public static final int V_MP4         = 1;
    public static final int V_3GP         = 2;
    public static final int V_FLV         = 3;
    public static final int V_OGV         = 4;
    public static final int V_MPEG        = 5;
    // Audio
    public static final int S_MP3         = 16;
    public static final int S_OGG         = 17;
    public static final int S_AAC         = 18;
    public static final int S_FLAC        = 19;

    /**
     * Keys are lowercase and include the leading dot, and lookup is an exact match, so the
     * extension returned by Utils.getExtensionFromUri must have that form to hit. Several audio
     * extensions share the MP3 code (.mp2, .m4a), and entries mapped to T_UNSUPP give the same
     * result as extensions that are absent.
     */
    private static final HashMap<String, Integer> LocalExtensionMap = new HashMap<String, Integer>(); 
    static {
        // Audio
        LocalExtensionMap.put(".mp3", S_MP3);
        LocalExtensionMap.put(".mp2", S_MP3);
        LocalExtensionMap.put(".ogg", S_OGG);
        LocalExtensionMap.put(".amr", T_UNSUPP);
        LocalExtensionMap.put(".m4a", S_MP3);
        LocalExtensionMap.put(".aac", S_AAC);
        LocalExtensionMap.put(".flac", S_FLAC);
        // Video
        LocalExtensionMap.put(".3gp", V_3GP);
        LocalExtensionMap.put(".3gpp", V_3GP);
        LocalExtensionMap.put(".mp4", V_MP4);
        LocalExtensionMap.put(".m4v", V_MP4);
        LocalExtensionMap.put(".mkv", T_UNSUPP);
        LocalExtensionMap.put(".mpg", V_MPEG);
        LocalExtensionMap.put(".mpeg", V_MPEG);
        LocalExtensionMap.put(".wmv", T_UNSUPP);
        LocalExtensionMap.put(".flv", V_FLV);
        LocalExtensionMap.put(".ogv", V_OGV);
        LocalExtensionMap.put(".avi", T_UNSUPP);
    }

    /*
     * This function return the corresponding fizzlink media type for a 
     * media file according to its extension
     */
    public static int getFizzlinkTypeFromExtension(File file) {
        // A null extension, an extension missing from the table, or any exception during
        // conversion or lookup all end in T_UNSUPP.
        try {    
    	    Uri selectedUri=Uri.fromFile(file);
    		String ext = Utils.getExtensionFromUri(selectedUri);
    		if (ext == null)
    		    return T_UNSUPP;
    
    		if (LocalExtensionMap.containsKey(ext)) {
    		    int type = LocalExtensionMap.get(ext);
    		    return type;
    		}
        } catch (Exception ex) {    		
        }
        return T_UNSUPP;
    }

}
