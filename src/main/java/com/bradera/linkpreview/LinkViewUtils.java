package com.bradera.linkpreview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bradera.media.StorageDir;
import com.bradera.service.CatfishMessageObject;
import com.bradera.util.Log;
import com.bradera.util.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the first link of a text and fetches what its preview shows. The fetchers fill the
 * message's title, desc, author, data (the page's address) and imagethumb_uri (the local path of
 * the preview image, under StorageDir's "Other" folder).
 */
public class LinkViewUtils {

    private static final String TAG = "LinkViewUtils";

    /** A link starts with http://, https:// or www. and runs to the next space, quote or angle. */
    private static final Pattern LINK_PATTERN = Pattern.compile("(?i)\\b(?:https?://|www\\.)[^\\s<>\"]+");
    /** Sentence marks that end a link in a text are not part of it. */
    private static final String TRAILING_MARKS = ".,;:!?)]}'";

    private static final int TIMEOUT_MS = 15000;
    private static final String USER_AGENT = "Mozilla/5.0 (Linux; Android)";
    /** The preview image is kept no larger than this on its longer side. */
    private static final int THUMB_MAX_SIDE = 480;

    /**
     * @return the first link in text, or "" when it has none
     */
    public static String getFirstLinkCapture(String text) {
        if (text == null)
            return "";
        Matcher matcher = LINK_PATTERN.matcher(text);
        if (!matcher.find())
            return "";
        String link = matcher.group();
        int end = link.length();
        while (end > 0 && TRAILING_MARKS.indexOf(link.charAt(end - 1)) >= 0)
            end--;
        return link.substring(0, end);
    }

    /**
     * True when the link names an image file, whose preview is the image itself.
     */
    public static boolean useImageMeta(String url) {
        return Utils.getFileTypeFromPath(Uri.parse(toHttpUrl(url)).getPath()) == 1;
    }

    /**
     * Fetches the link with a plain GET, for a link to an image: the title is the image's file
     * name and, with saveImage, the image becomes the preview image.
     *
     * @return true when the server answered 200 with the data
     */
    public static boolean fetchDataUsingHttpGet(CatfishMessageObject msg, boolean saveImage) {
        HttpURLConnection connection = null;
        try {
            connection = open(toHttpUrl(msg.first_url));
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "HTTP GET " + msg.first_url + ": " + connection.getResponseCode());
                return false;
            }
            byte[] data = readAll(connection.getInputStream());
            msg.data = connection.getURL().toString();
            msg.title = Utils.getFileNameFromPath(connection.getURL().getPath());
            msg.desc = "";
            if (saveImage) {
                msg.imagethumb_uri = saveThumb(msg.first_url, data);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "HTTP GET " + msg.first_url + ": " + e.getMessage());
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Fetches the page and reads its Open Graph and plain meta tags: og:title or the page title,
     * og:description or description, author or article:author, og:url or the page's address, and
     * og:image, which is fetched as the preview image.
     *
     * @return true when the page was fetched and parsed
     */
    public static boolean fetchDataUsingJSOUP(CatfishMessageObject msg) {
        try {
            Document doc = Jsoup.connect(toHttpUrl(msg.first_url))
                    .userAgent(USER_AGENT)
                    .timeout(TIMEOUT_MS)
                    .get();
            msg.title = firstOf(meta(doc, "og:title"), doc.title());
            msg.desc = firstOf(meta(doc, "og:description"), meta(doc, "description"));
            msg.author = firstOf(meta(doc, "author"), meta(doc, "article:author"));
            msg.data = firstOf(meta(doc, "og:url"), doc.location());

            Element image = metaElement(doc, "og:image");
            String imageUrl = (image == null) ? "" : image.absUrl("content");
            if (!imageUrl.isEmpty()) {
                msg.imagethumb_uri = fetchThumb(imageUrl);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "JSOUP " + msg.first_url + ": " + e.getMessage());
            return false;
        }
    }

    /** A "www." link gets http:// so it can be fetched. */
    private static String toHttpUrl(String link) {
        if (link.regionMatches(true, 0, "http://", 0, 7) || link.regionMatches(true, 0, "https://", 0, 8))
            return link;
        return "http://" + link;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static Element metaElement(Document doc, String name) {
        Element element = doc.select("meta[property=" + name + "]").first();
        if (element == null)
            element = doc.select("meta[name=" + name + "]").first();
        return element;
    }

    private static String meta(Document doc, String name) {
        Element element = metaElement(doc, name);
        return (element == null) ? "" : element.attr("content").trim();
    }

    private static String firstOf(String first, String second) {
        return (first != null && !first.isEmpty()) ? first : second;
    }

    /**
     * @return the local path of the preview image of imageUrl, or null when it cannot be had
     */
    private static String fetchThumb(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = open(imageUrl);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            return saveThumb(imageUrl, readAll(connection.getInputStream()));
        } catch (IOException e) {
            Log.e(TAG, "image " + imageUrl + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Decodes the image scaled down to THUMB_MAX_SIDE and writes it as a JPEG named after the url.
     *
     * @return the file's path, or null when the data is no image or cannot be written
     */
    private static String saveThumb(String url, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / (sample * 2) >= THUMB_MAX_SIDE)
            sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null)
            return null;

        File dir = new File(StorageDir.getMediaDir(StorageDir.MEDIA_TYPE_OTHER));
        if (!dir.exists() && !dir.mkdirs())
            return null;
        File file = new File(dir, "linkpreview_" + Integer.toHexString(url.hashCode()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "write " + file + ": " + e.getMessage());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + file + ": " + e.getMessage());
                }
            }
        }
    }
}
