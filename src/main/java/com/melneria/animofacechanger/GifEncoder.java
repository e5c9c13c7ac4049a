package com.melneria.animofacechanger;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes an animated GIF89a that loops forever: start writes the header, each addFrame one frame
 * (the first sets the size) with its own table of up to 256 colours and LZW-compressed pixels,
 * finish the trailer.
 */
public class GifEncoder {
    private final int delay; // hundredths of a second a frame is shown
    private int quality = 1;
    private OutputStream out;
    private boolean sizeSet;
    private int bits, bitCount, codeSize, nextCode;

    public GifEncoder(float fps) {
        delay = Math.round(100 / fps);
    }

    /**
     * The colour table is built from every quality-th pixel, 1 the best. Below 1 counts as 1.
     */
    public void setQuality(int quality) {
        this.quality = Math.max(1, quality);
    }

    public void start(OutputStream out) {
        this.out = out;
        write('G', 'I', 'F', '8', '9', 'a');
    }

    public void addFrame(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        if (!sizeSet) {
            // Logical screen without a global colour table, then the loop-forever extension.
            write(w, w >> 8, h, h >> 8, 0, 0, 0);
            write(0x21, 0xff, 11, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 3, 1, 0, 0, 0);
            sizeSet = true;
        }
        // Graphic control extension with the delay, then the image with a 256-entry local table.
        write(0x21, 0xf9, 4, 0, delay, delay >> 8, 0, 0);
        write(0x2c, 0, 0, 0, 0, w, w >> 8, h, h >> 8, 0x87);
        int[] palette = palette(pixels);
        int[] table = new int[768];
        for (int i = 0; i < palette.length; i++) {
            table[3 * i] = palette[i] >> 16;
            table[3 * i + 1] = palette[i] >> 8;
            table[3 * i + 2] = palette[i];
        }
        write(table);
        write(8);
        byte[] data = compress(index(pixels, palette));
        for (int offset = 0; offset < data.length; offset += 255) {
            int length = Math.min(255, data.length - offset);
            write(length);
            write(data, offset, length);
        }
        write(0);
    }

    public void finish() {
        write(0x3b);
    }

    /**
     * Averages the sampled pixels in boxes of the colour cube, the boxes growing until at most 256
     * are filled, so a frame of few colours keeps them exactly.
     */
    private int[] palette(int[] pixels) {
        for (int shift = 0; ; shift++) {
            Map<Integer, long[]> boxes = new HashMap<>();
            for (int i = 0; i < pixels.length; i += quality) {
                int r = pixels[i] >> 16 & 0xff, g = pixels[i] >> 8 & 0xff, b = pixels[i] & 0xff;
                int key = (r >> shift) << 16 | (g >> shift) << 8 | b >> shift;
                long[] sum = boxes.get(key);
                if (sum == null) {
                    boxes.put(key, sum = new long[4]);
                }
                sum[0] += r;
                sum[1] += g;
                sum[2] += b;
                sum[3]++;
            }
            if (boxes.size() <= 256) {
                int[] palette = new int[boxes.size()];
                int i = 0;
                for (long[] sum : boxes.values()) {
                    palette[i++] = (int) (sum[0] / sum[3]) << 16 | (int) (sum[1] / sum[3]) << 8 | (int) (sum[2] / sum[3]);
                }
                return palette;
            }
        }
    }

    /**
     * Maps each pixel to its nearest palette colour.
     */
    private byte[] index(int[] pixels, int[] palette) {
        Map<Integer, Integer> nearest = new HashMap<>();
        byte[] indexed = new byte[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i] & 0xffffff;
            Integer best = nearest.get(rgb);
            if (best == null) {
                int bestDistance = Integer.MAX_VALUE;
                for (int c = 0; c < palette.length; c++) {
                    int dr = (rgb >> 16) - (palette[c] >> 16);
                    int dg = (rgb >> 8 & 0xff) - (palette[c] >> 8 & 0xff);
                    int db = (rgb & 0xff) - (palette[c] & 0xff);
                    int distance = dr * dr + dg * dg + db * db;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = c;
                    }
                }
                nearest.put(rgb, best);
            }
            indexed[i] = (byte) (int) best;
        }
        return indexed;
    }

    /**
     * LZW with 8-bit symbols: clear code 256, end code 257, codes of 9 to 12 bits, and a clear
     * once all 4096 codes are taken.
     */
    private byte[] compress(byte[] indexed) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        Map<Integer, Integer> codes = new HashMap<>();
        codeSize = 9;
        nextCode = 258;
        emit(data, 256);
        int prefix = indexed[0] & 0xff;
        for (int i = 1; i < indexed.length; i++) {
            int symbol = indexed[i] & 0xff;
            Integer known = codes.get(prefix << 8 | symbol);
            if (known != null) {
                prefix = known;
                continue;
            }
            emit(data, prefix);
            if (nextCode < 4096) {
                codes.put(prefix << 8 | symbol, nextCode++);
            } else {
                emit(data, 256);
                codes.clear();
                codeSize = 9;
                nextCode = 258;
            }
            prefix = symbol;
        }
        emit(data, prefix);
        emit(data, 257);
        if (bitCount > 0) {
            data.write(bits);
        }
        bits = 0;
        bitCount = 0;
        return data.toByteArray();
    }

    /**
     * Writes a code at the current size. The size grows as the decoder's will: once the code to
     * be taken next no longer fits.
     */
    private void emit(ByteArrayOutputStream data, int code) {
        bits |= code << bitCount;
        for (bitCount += codeSize; bitCount >= 8; bitCount -= 8) {
            data.write(bits);
            bits >>>= 8;
        }
        if (nextCode >= 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
    }

    private void write(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        write(bytes, 0, bytes.length);
    }

    private void write(byte[] bytes, int offset, int length) {
        try {
            out.write(bytes, offset, length);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
