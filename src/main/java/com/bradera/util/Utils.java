package com.bradera.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the service and the screens: Android version checks, memory sizes for
 * the image caches, and file type, extension, MIME type and name helpers.
 *
 * File type codes (the callers switch on them): 1 image, 2 audio, 3 voice, 4 pdf, 5 doc, 6 video,
 * 7 any other file, 8 apk.
 */
public class Utils {

    private static final int FILE_TYPE_IMAGE = 1;
    private static final int FILE_TYPE_AUDIO = 2;
    private static final int FILE_TYPE_VOICE = 3;
    private static final int FILE_TYPE_PDF = 4;
    private static final int FILE_TYPE_DOC = 5;
    private static final int FILE_TYPE_VIDEO = 6;
    private static final int FILE_TYPE_FILE = 7;
    private static final int FILE_TYPE_APK = 8;

    /**
     * Keys are lower case with the leading dot. Voice notes are recorded as ".amr".
     */
    private static final HashMap<String, Integer> FileTypeMap = new HashMap<String, Integer>();
    static {
        String[] image = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
        String[] audio = {".mp3", ".mp2", ".ogg", ".m4a", ".aac", ".flac", ".wav", ".3ga"};
        String[] doc = {".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".txt", ".rtf", ".odt"};
        String[] video = {".mp4", ".3gp", ".3gpp", ".3gpp2", ".m4v", ".mkv", ".mpg", ".mpeg", ".wmv",
                ".flv", ".ogv", ".avi", ".webm", ".mov"};
        for (String ext : image) FileTypeMap.put(ext, FILE_TYPE_IMAGE);
        for (String ext : audio) FileTypeMap.put(ext, FILE_TYPE_AUDIO);
        for (String ext : doc) FileTypeMap.put(ext, FILE_TYPE_DOC);
        for (String ext : video) FileTypeMap.put(ext, FILE_TYPE_VIDEO);
        FileTypeMap.put(".amr", FILE_TYPE_VOICE);
        FileTypeMap.put(".pdf", FILE_TYPE_PDF);
        FileTypeMap.put(".apk", FILE_TYPE_APK);
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Memory class of the device in megabytes.
     */
    public static int getMemoryClass(Context context) {
        return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    /**
     * Heap limit of this process in bytes, the unit of the image caches' memCacheSize.
     */
    public static int getMaxMemory() {
        return (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
    }

    /**
     * ".ext" of the last path element, in the case it has in the path, or null when the path is
     * null or its name has no extension.
     */
    public static String getExtension(String path) {
        if (path == null)
            return null;
        String name = getFileNameFromPath(path);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1)
            return null;
        return name.substring(dot);
    }

    public static String getExtensionFromUri(Uri uri) {
        return getExtension(uri.getPath());
    }

    public static int getFileTypeFromExtension(String extension) {
        if (extension == null)
            return FILE_TYPE_FILE;
        Integer type = FileTypeMap.get(extension.toLowerCase(Locale.US));
        return (type == null) ? FILE_TYPE_FILE : type;
    }

    public static int getFileTypeFromPath(String path) {
        return getFileTypeFromExtension(getExtension(path));
    }

    public static int getFileTypeFromFileName(String filename) {
        return getFileTypeFromExtension(getExtension(filename));
    }

    /**
     * Maps a PoolDataUploadExecutor.PoolDataType ordinal to a file type code: VOICE (2) is voice,
     * IMAGE (3), TOPIC_IMAGE (4) and FRIEND_PP (6) are images, VIDEO (7) is video, the rest are
     * files.
     */
    public static int poolDataTypeToFileType(int poolDataType) {
        switch (poolDataType) {
            case 2:
                return FILE_TYPE_VOICE;
            case 3:
            case 4:
            case 6:
                return FILE_TYPE_IMAGE;
            case 7:
                return FILE_TYPE_VIDEO;
            default:
                return FILE_TYPE_FILE;
        }
    }

    /**
     * MIME type of the file a Uri names, from its extension, or null when it is not known.
     */
    public static String getmimetype(Uri uri) {
        String ext = getExtension(uri.getPath());
        if (ext == null)
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.US));
    }

    /**
     * MIME type for an extension given with or without its dot, or "*&#47;*" when it is not known.
     */
    public static String getmimetypeFromExtension(String extension) {
        String ext = extension.startsWith(".") ? extension.substring(1) : extension;
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        return (mimetype == null) ? "*/*" : mimetype;
    }

    /**
     * The characters a file name may not hold on common file systems (path separators, ':', '*',
     * '?', '"', '<', '>', '|' and control characters) become '_'.
     */
    public static String getSafeFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }

    public static String getFileNameFromPath(String path) {
        if (path == null)
            return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Gives a name without an extension the one of its MIME type, e.g. "photo" and "image/jpeg"
     * make "photo.jpg". A name with an extension, or a MIME type with none, is kept as it is.
     */
    public static String buildFileName(String name, String mimeType) {
        if (name == null || getExtension(name) != null || mimeType == null)
            return name;
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType.toLowerCase(Locale.US));
        return (ext == null) ? name : name + "." + ext;
    }

    /**
     * Human-readable size: bytes below 1 KB, else KB, MB, GB with at most one decimal, e.g.
     * 1536 gives "1.5 KB".
     */
    public static String getFileSize(long size) {
        if (size < 1024)
            return size + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(value) + " " + units[unit];
    }

    /**
     * Writes each single quote of a JSON text as its JSON unicode escape (backslash, "u0027"), so
     * the text holds no quote that can break the storage it is sent to, and still parses to the
     * same value.
     */
    public static String getSafeQuoteJSON(String json) {
        return json.replace("'", "\\u0027");
    }
}
