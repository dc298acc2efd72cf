/*
 * Parses a GIF held in memory and yields its frames as ARGB pixels for GifDrawable. The
 * constructor walks the blocks once, recording for each image descriptor a Frame with its area,
 * colour table, LZW start offset and the graphic control values read before it. advance() applies
 * the previous frame's disposal to the shared mPixels buffer, then decodes the next frame's
 * indices with decodeIndices and paints them with drawFrame. After rewind(), getPixels shows a
 * frame only once advance() has been called again.
 */
package com.bradera.gif;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GIF (87a/89a) decoder for {@link GifDrawable}. The constructor reads the block structure; the
 * frames' LZW data is decoded one frame at a time by {@link #advance()}, which composes the frame
 * onto a single ARGB screen buffer following the frame's disposal method.
 */
final class GifDecoder {

    /**
     * LZW codes in a GIF are at most 12 bits wide, so 4096 entries hold every code a frame can
     * define.
     */
    private static final int MAX_CODES = 4096;
    /** Frames with no delay, or one of 10 ms or less, are shown for 100 ms, as browsers do. */
    private static final int MIN_DELAY_MS = 20;
    /**
     * getCurrentDelay returns this for any delay below MIN_DELAY_MS: a stored 1 (10 ms) becomes
     * 100 ms, while a stored 2 (20 ms) is kept.
     */
    private static final int DEFAULT_DELAY_MS = 100;

    /**
     * x, y, w and h are in screen pixels; delay, dispose, transparent and transIndex come from the
     * graphic control block before the frame; dataPos is the offset of the first sub-block length
     * byte of its LZW data.
     */
    private static final class Frame {
        int x, y, w, h;
        boolean interlace;
        boolean transparent;
        int transIndex;
        int delay;
        int dispose;
        int[] colors;
        int codeSize;
        int dataPos;
    }

    final int width;
    final int height;
    /** Number of loops to play; 0 plays forever. 1 when the file has no NETSCAPE2.0 block. */
    final int loopCount;

    private final byte[] mData;
    private final List<Frame> mFrames = new ArrayList<Frame>();
    /**
     * mPixels is the one screen every frame is drawn onto; mRestore is a snapshot for disposal 3,
     * and mIndices is reused across frames and grown only for a larger frame.
     */
    private final int[] mPixels;
    private int[] mRestore;
    private byte[] mIndices;
    /**
     * -1 means no frame has been drawn yet, both after construction and after rewind().
     */
    private int mCurrent = -1;
    private int mPos;

    GifDecoder(byte[] data) throws IOException {
        mData = data;
        // 13 bytes is the 6-byte header plus the 7-byte screen descriptor; only the signature is
        // checked, and reading starts at 6, past the version.
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("Not a GIF file");
        }
        mPos = 6;
        width = u16();
        height = u16();
        int packed = u8();
        mPos += 2; // background colour index, pixel aspect ratio
        int[] globalColors = null;
        if ((packed & 0x80) != 0) {
            // The low three bits N give 2^(N+1) entries, computed as 2 << N: N=0 gives 2, N=7
            // gives 256.
            globalColors = colorTable(2 << (packed & 7));
        }
        if (width <= 0 || height <= 0) {
            throw new IOException("Invalid GIF size");
        }

        int loops = 1;
        // pending gathers graphic control values until an image descriptor takes it; a fresh Frame
        // replaces it so they do not carry over, and a frame without one keeps delay 0, dispose 0
        // and no transparency.
        Frame pending = new Frame();
        try {
            boolean done = false;
            while (!done) {
                int block = u8();
                switch (block) {
                    case 0x2C: // image descriptor
                        Frame f = pending;
                        pending = new Frame();
                        f.x = u16();
                        f.y = u16();
                        f.w = u16();
                        f.h = u16();
                        int flags = u8();
                        f.interlace = (flags & 0x40) != 0;
                        // A local table overrides the global one; with neither, colors is null and
                        // the frame is rejected below.
                        f.colors = (flags & 0x80) != 0 ? colorTable(2 << (flags & 7)) : globalColors;
                        f.codeSize = u8();
                        // Only the offset is kept; the LZW data is decoded later by decodeIndices,
                        // and skipSubBlocks moves past it now.
                        f.dataPos = mPos;
                        skipSubBlocks();
                        // A code size of 1 to 11 keeps the first code width, codeSize + 1, at 12
                        // bits or less and the clear code below MAX_CODES.
                        if (f.colors == null || f.codeSize < 1 || f.codeSize > 11) {
                            throw new IOException("Invalid GIF frame");
                        }
                        mFrames.add(f);
                        break;
                    case 0x21: // extension
                        int label = u8();
                        if (label == 0xF9) { // graphic control
                            int size = u8();
                            int start = mPos;
                            int gce = u8();
                            // Bits 2-4 hold the disposal method and bit 0 the transparency flag;
                            // the delay is stored in hundredths of a second, hence the factor 10
                            // to get milliseconds.
                            pending.dispose = (gce >> 2) & 7;
                            pending.transparent = (gce & 1) != 0;
                            pending.delay = u16() * 10;
                            pending.transIndex = u8();
                            // Jumping to start + size follows the declared block size even when it
                            // is not the usual 4.
                            mPos = start + size;
                            skipSubBlocks();
                        } else if (label == 0xFF) { // application
                            int size = u8();
                            // The length is clamped to the bytes left, so a truncated identifier
                            // does not overrun mData.
                            String app = new String(mData, mPos, Math.min(size, mData.length - mPos), "US-ASCII");
                            mPos += size;
                            if (app.equals("NETSCAPE2.0") || app.equals("ANIMEXTS1.0")) {
                                int sub;
                                while ((sub = u8()) > 0) {
                                    int start = mPos;
                                    // A sub-block of at least 3 bytes whose first byte has low
                                    // bits 1 carries the loop count little-endian: 03 01 00 00
                                    // gives loops 0, playing forever.
                                    if (sub >= 3 && (u8() & 7) == 1) {
                                        loops = u16();
                                    }
                                    mPos = start + sub;
                                }
                            } else {
                                skipSubBlocks();
                            }
                        } else {
                            skipSubBlocks();
                        }
                        break;
                    default: // 0x3B trailer, or anything unknown ends the stream
                        done = true;
                        break;
                }
            }
        } catch (IOException truncated) {
            // A cut-off file keeps the frames read completely before the cut.
        }
        // A file cut off before any complete image descriptor still fails here.
        if (mFrames.isEmpty()) {
            throw new IOException("GIF has no frames");
        }
        loopCount = loops;
        mPixels = new int[width * height];
    }

    int getFrameCount() {
        return mFrames.size();
    }

    int getCurrentFrameIndex() {
        return mCurrent;
    }

    /** Display time of the current frame, in milliseconds. */
    int getCurrentDelay() {
        // Math.max lets this be asked before the first advance(), when mCurrent is -1, by reading
        // frame 0.
        int delay = mFrames.get(Math.max(mCurrent, 0)).delay;
        return delay < MIN_DELAY_MS ? DEFAULT_DELAY_MS : delay;
    }

    /** The composed screen, width x height ARGB pixels. */
    int[] getPixels() {
        return mPixels;
    }

    /** The next call to advance() shows the first frame on a cleared screen. */
    void rewind() {
        mCurrent = -1;
    }

    /** Disposes of the current frame and draws the next one; after the last comes the first. */
    void advance() {
        int next = mCurrent + 1;
        if (next >= mFrames.size()) {
            next = 0;
        }
        // Wrapping to frame 0 clears the screen to transparent, so each loop starts alike whatever
        // the last frame's disposal.
        if (next == 0) {
            Arrays.fill(mPixels, 0);
        } else {
            Frame prev = mFrames.get(mCurrent);
            // Disposal 2 clears the previous frame's area to transparent 0; disposal 3 copies back
            // the screen saved before that frame; other values leave the pixels.
            if (prev.dispose == 2) {
                fillRect(prev, 0);
            } else if (prev.dispose == 3 && mRestore != null) {
                System.arraycopy(mRestore, 0, mPixels, 0, mPixels.length);
            }
        }
        Frame f = mFrames.get(next);
        // The snapshot is taken before f is drawn, so disposing of f with method 3 brings back the
        // screen as it was before f.
        if (f.dispose == 3) {
            if (mRestore == null) {
                mRestore = new int[mPixels.length];
            }
            System.arraycopy(mPixels, 0, mRestore, 0, mPixels.length);
        }
        drawFrame(f);
        mCurrent = next;
    }

    private void fillRect(Frame f, int color) {
        // Rows and columns past the screen's bottom and right edges are clipped; x and y come from
        // u16 and are never negative.
        for (int row = f.y; row < Math.min(f.y + f.h, height); row++) {
            int from = row * width + f.x;
            int to = row * width + Math.min(f.x + f.w, width);
            if (from < to) {
                Arrays.fill(mPixels, from, to, color);
            }
        }
    }

    private void drawFrame(Frame f) {
        int count = f.w * f.h;
        if (mIndices == null || mIndices.length < count) {
            mIndices = new byte[count];
        }
        decodeIndices(f, mIndices, count);
        int pass = 0;
        int step = 8;
        int line = 0;
        for (int i = 0; i < f.h; i++) {
            int row = i;
            if (f.interlace) {
                // Rows are stored in four passes: every 8th from 0, every 8th from 4, every 4th
                // from 2, every 2nd from 1.
                while (line >= f.h) {
                    // The while handles frames shorter than a pass's start row; for h = 3 the rows
                    // come out as 0, 2, 1, passes 1 and 3 giving none and one.
                    pass++;
                    switch (pass) {
                        case 1: line = 4; break;
                        case 2: line = 2; step = 4; break;
                        default: line = 1; step = 2; break;
                    }
                }
                row = line;
                line += step;
            }
            int dy = f.y + row;
            if (dy >= height) {
                // The row is skipped but i still advances, so the source offset stays aligned with
                // the decoded indices.
                continue;
            }
            int src = i * f.w;
            int dst = dy * width;
            for (int col = 0; col < f.w; col++) {
                int dx = f.x + col;
                if (dx >= width) {
                    break;
                }
                int index = mIndices[src + col] & 0xFF;
                if (f.transparent && index == f.transIndex) {
                    // A transparent index leaves whatever the screen held there, from the earlier
                    // frame or the clear.
                    continue;
                }
                // An index past the colour table paints transparent 0.
                mPixels[dst + dx] = index < f.colors.length ? f.colors[index] : 0;
            }
        }
    }

    /**
     * LZW decoding of the frame's image data into colour indices. Pixels past the end of damaged
     * data stay at index 0.
     */
    private void decodeIndices(Frame f, byte[] out, int count) {
        // Zeroing first is what leaves index 0 in pixels that damaged data never reaches.
        Arrays.fill(out, 0, count, (byte) 0);
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];

        int dataSize = f.codeSize;
        // With a code size of 8, clear is 256, end of info 257, the first free code 258, and codes
        // start 9 bits wide with mask 511.
        int clear = 1 << dataSize;
        int endOfInfo = clear + 1;
        int available = clear + 2;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        int oldCode = -1;
        // Codes below clear stand for themselves; their prefix entries are never read.
        for (int code = 0; code < clear; code++) {
            suffix[code] = (byte) code;
        }

        int pos = f.dataPos;
        int blockLeft = 0;
        int datum = 0;
        int bits = 0;
        int first = 0;
        int top = 0;
        int pi = 0;
        while (pi < count) {
            if (bits < codeSize) {
                if (blockLeft == 0) {
                    // A zero-length sub-block ends the image data, and decoding stops.
                    if (pos >= mData.length || (blockLeft = mData[pos++] & 0xFF) == 0) {
                        break;
                    }
                }
                if (pos >= mData.length) {
                    break;
                }
                // Bytes are added above the bits already held, since GIF packs codes least
                // significant bit first.
                datum |= (mData[pos++] & 0xFF) << bits;
                bits += 8;
                blockLeft--;
                continue;
            }
            int code = datum & codeMask;
            datum >>= codeSize;
            bits -= codeSize;

            if (code == clear) {
                codeSize = dataSize + 1;
                codeMask = (1 << codeSize) - 1;
                available = clear + 2;
                oldCode = -1;
                continue;
            }
            // A code beyond the next free one cannot be decoded, so decoding stops and the rest
            // stays 0.
            if (code == endOfInfo || code > available) {
                break;
            }
            // The first code after a clear is a single index and is written directly.
            if (oldCode == -1) {
                out[pi++] = suffix[code];
                oldCode = code;
                first = code;
                continue;
            }
            int inCode = code;
            // A code equal to the next free one is the previous string plus that string's own
            // first index, pushed here first.
            if (code == available) {
                stack[top++] = (byte) first;
                code = oldCode;
            }
            // Walking the prefix chain pushes indices last to first; the stack has one spare slot
            // for the extra index pushed above.
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            // Once 4096 codes are defined the table stops growing and the width stays at 12 bits
            // until a clear code.
            if (available < MAX_CODES) {
                prefix[available] = (short) oldCode;
                suffix[available] = (byte) first;
                available++;
                // The width grows when available reaches the next power of two: at 512 with 9-bit
                // codes, the mask becomes 511 + 512 = 1023, 10 bits.
                if ((available & codeMask) == 0 && available < MAX_CODES) {
                    codeSize++;
                    codeMask += available;
                }
            }
            oldCode = inCode;
            // Output stops at count; indices left on the stack are dropped by the reset below.
            while (top > 0 && pi < count) {
                out[pi++] = stack[--top];
            }
            top = 0;
        }
    }

    private int[] colorTable(int size) throws IOException {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Each entry is an RGB triplet with alpha forced to opaque.
            table[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        }
        return table;
    }

    private void skipSubBlocks() throws IOException {
        int size;
        while ((size = u8()) > 0) {
            // Each sub-block is a length byte and that many bytes; length 0 ends the chain.
            mPos += size;
        }
    }

    private int u8() throws IOException {
        if (mPos >= mData.length) {
            // Running out of data is thrown as an IOException, which the constructor's block loop
            // treats as a cut-off file.
            throw new IOException("Unexpected end of GIF data");
        }
        return mData[mPos++] & 0xFF;
    }

    private int u16() throws IOException {
        // GIF stores 16-bit values little-endian, low byte first.
        return u8() | (u8() << 8);
    }
}
