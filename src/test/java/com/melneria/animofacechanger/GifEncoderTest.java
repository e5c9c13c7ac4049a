/*
 * Checks that GifEncoder returns a single frame intact by encoding it into memory and decoding it
 * with ImageIO, with Robolectric supplying Bitmap. One test draws 16 colours and expects exact
 * pixels at quality 0 and 20. The other draws a gradient of far more than 256 colours at quality 1
 * and lets each colour channel drift by up to 32.
 */
package com.melneria.animofacechanger;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GifEncoderTest {

    /**
     * Calls setQuality, start, addFrame and finish in that order, and reads the bytes back only
     * after finish.
     */
    private static BufferedImage encode(Bitmap frame, int quality) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifEncoder encoder = new GifEncoder(10);
        encoder.setQuality(quality);
        encoder.start(out);
        encoder.addFrame(frame);
        encoder.finish();
        return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
    }

    @Test
    public void aFewColoursComeBackExactAtQualityZeroAndTwenty() throws Exception {
        // 16 colours at random over 128x128 pixels: the LZW table fills and is cleared
        Random random = new Random(1);
        int[] colours = new int[16];
        for (int i = 0; i < colours.length; i++) {
            // Setting alpha to 0xff keeps every colour opaque, so getPixel and getRGB agree on the
            // top byte.
            colours[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap frame = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 128; y++) {
            for (int x = 0; x < 128; x++) {
                frame.setPixel(x, y, colours[random.nextInt(colours.length)]);
            }
        }
        for (int quality : new int[]{0, 20}) {
            BufferedImage image = encode(frame, quality);
            for (int y = 0; y < 128; y++) {
                for (int x = 0; x < 128; x++) {
                    assertEquals(frame.getPixel(x, y), image.getRGB(x, y));
                }
            }
        }
    }

    @Test
    public void moreThan256ColoursComeBackNear() throws Exception {
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Multiplication binds before the shift and the shift before the OR, so x=63, y=63
                // gives red, green and blue of 252 each.
                frame.setPixel(x, y, 0xff000000 | x * 4 << 16 | y * 4 << 8 | (x + y) * 2);
            }
        }
        BufferedImage image = encode(frame, 1);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                for (int shift = 0; shift <= 16; shift += 8) {
                    // Shifts 0, 8 and 16 pick blue, green and red. Alpha is not compared.
                    int distance = Math.abs((frame.getPixel(x, y) >> shift & 0xff) - (image.getRGB(x, y) >> shift & 0xff));
                    assertTrue(distance <= 32);
                }
            }
        }
    }
}
