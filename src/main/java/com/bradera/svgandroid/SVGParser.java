package com.bradera.svgandroid;

import android.graphics.Picture;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads SVG images from the three forms the app stores them in, and records each into a Picture
 * (parsing and rendering are done by AndroidSVG, com.caverock:androidsvg):
 * <ul>
 * <li>plain stream: SVG XML text;</li>
 * <li>compressed stream: gzip-compressed SVG XML (the status sticker ".cvg" assets);</li>
 * <li>sticker stream: a sticker archive (".cfs", a zip holding a "manifest" entry and SVG
 * entries); its first entry whose name ends in ".svg" is the image.</li>
 * </ul>
 */
public class SVGParser {

    /** Picture size used when the document gives neither width/height nor a viewBox. */
    private static final int DEFAULT_SIZE = 512;

    private SVGParser() {
    }

    public static SVG getSVGFromInputStream(InputStream svgData) throws SVGParseException {
        com.caverock.androidsvg.SVG document;
        try {
            document = com.caverock.androidsvg.SVG.getFromInputStream(svgData);
        } catch (com.caverock.androidsvg.SVGParseException e) {
            throw new SVGParseException(e.getMessage(), e);
        }
        int width = (int) Math.ceil(document.getDocumentWidth());
        int height = (int) Math.ceil(document.getDocumentHeight());
        RectF viewBox = document.getDocumentViewBox();
        if (width <= 0 || height <= 0) {
            if (viewBox != null && viewBox.width() > 0 && viewBox.height() > 0) {
                width = (int) Math.ceil(viewBox.width());
                height = (int) Math.ceil(viewBox.height());
            } else {
                width = DEFAULT_SIZE;
                height = DEFAULT_SIZE;
            }
        }
        Picture picture = document.renderToPicture(width, height);
        return new SVG(picture, new RectF(0, 0, width, height));
    }

    /**
     * Gzip-compressed SVG. A stream that is not gzip data fails with an IOException.
     */
    public static SVG getSVGFromCompressedStream(InputStream compressedSvgData) throws IOException, SVGParseException {
        return getSVGFromInputStream(new GZIPInputStream(compressedSvgData));
    }

    /**
     * A sticker archive of datalen bytes (at most datalen bytes are read). Fails with an
     * IOException when the data is not a zip or holds no ".svg" entry.
     */
    public static SVG getSVGFromStickerStream(InputStream stickerData, long datalen) throws IOException, SVGParseException {
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        byte[] buf = new byte[32 * 1024];
        long remaining = datalen;
        int len;
        while (remaining > 0 && (len = stickerData.read(buf, 0, (int) Math.min(buf.length, remaining))) != -1) {
            archive.write(buf, 0, len);
            remaining -= len;
        }
        ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(archive.toByteArray()));
        try {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().endsWith(".svg")) {
                    return getSVGFromInputStream(zis);
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
        throw new IOException("No SVG entry in sticker stream");
    }
}
