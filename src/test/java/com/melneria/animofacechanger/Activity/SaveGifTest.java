/*
 * Robolectric tests of saving. A test taps Save, polls until the progress dialog closes and takes
 * the share intent that was started. It then reads the written GIF back with the JDK's ImageIO
 * reader to check frame count, size, per-frame delay, centre colour and folder. Saves repeat with
 * each mode, and the last test blocks the output folder to check the failure toast.
 */
package com.melneria.animofacechanger.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.melneria.animofacechanger.AppHost;
import com.melneria.animofacechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveGifTest {

    /**
     * Taps Save and waits while the background encoding shows its dialog. Returns the share screen's
     * intent, or null when none was started.
     */
    private static Intent save(Activity editor) throws InterruptedException {
        editor.findViewById(R.id.func_onsave).performClick();
        // This polls for up to 600 rounds of 50 ms, about 30 seconds. Each round sleeps so the
        // background encoding can progress, then idles the main looper so its posted results run
        // and the dialog can close.
        for (int i = 0; i < 600 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // With no started activity, for example after a failed save, this gives null.
        return shadowOf(editor).getNextStartedActivity();
    }

    /**
     * Reads every frame back, holding each to the delay of the start-up speed, 3 frames a second.
     */
    private static List<BufferedImage> frames(Intent share) throws Exception {
        // The JDK's GIF reader, not Android's, gives every frame and its metadata.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(new File(share.getStringExtra("STRING_I_NEED"))));
        List<BufferedImage> frames = new ArrayList<>();
        // Passing true makes the reader scan the whole file to count the frames.
        for (int i = 0; i < reader.getNumImages(true); i++) {
            IIOMetadataNode metadata = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            // The delay is in hundredths of a second. At 3 frames a second, GifEncoder's
            // Math.round(100 / 3f) gives 33.
            assertEquals("33", ((IIOMetadataNode) metadata.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            frames.add(reader.read(i));
        }
        return frames;
    }

    private static int redAtCentre(BufferedImage frame) {
        // This takes the red channel, 0 to 255, of the pixel at the centre of the frame.
        return frame.getRGB(frame.getWidth() / 2, frame.getHeight() / 2) >> 16 & 0xff;
    }

    @Test
    public void eachSaveWritesItsOwnFramesInLoopAndBoomerangAndOpensTheShareScreen() throws Exception {
        EditorActivity editor = EditorActivityTest.openOn(960, 480);
        Intent share = save(editor);
        assertEquals("Saved Successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File gif = new File(share.getStringExtra("STRING_I_NEED"));
        // The GIF goes into the dir_name folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.dir_name)), gif.getParentFile());
        assertTrue(gif.getName().matches("gm_\\d+\\.gif"));

        // the red first overlay shows more strongly over the blue picture from frame to frame
        List<BufferedImage> loop = frames(share);
        // Loop mode gives 7 frames at the same 480x240 size as the picture shown in the editor.
        assertEquals(7, loop.size());
        assertEquals(480, loop.get(0).getWidth());
        assertEquals(240, loop.get(0).getHeight());
        // Each frame must be strictly redder than the one before it.
        for (int i = 1; i < loop.size(); i++) {
            assertTrue(redAtCentre(loop.get(i)) > redAtCentre(loop.get(i - 1)));
        }

        // Boomerang gives 13 frames, and the first and last have the same red.
        editor.findViewById(R.id.func_loop).performClick();
        List<BufferedImage> boomerang = frames(save(editor));
        assertEquals(13, boomerang.size());
        assertEquals(redAtCentre(boomerang.get(0)), redAtCentre(boomerang.get(12)));

        // Switching back to loop gives 7 again, so each save uses the mode current at the time.
        editor.findViewById(R.id.func_boomerang).performClick();
        assertEquals(7, frames(save(editor)).size());
    }

    @Test
    public void theShareScreenShowsTheGifAndSendsTheFileThroughAChooser() throws Exception {
        Intent toShare = save(EditorActivityTest.openOn(960, 480));
        String path = toShare.getStringExtra("STRING_I_NEED");
        Activity share = AppHost.open(toShare);
        // The share screen decodes the saved file at its full 480 width.
        assertEquals(480, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.gif)).getDrawable()).getBitmap().getWidth());

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent, which carries the type and the stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        // The stream is the file Uri of the same path the editor passed on.
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aGifThatCannotBeWrittenIsReportedAndNotShared() throws Exception {
        // a file where the app's folder belongs, so the GIF can't be written into it
        File external = Environment.getExternalStorageDirectory();
        // This creates the external storage directory in case it does not exist yet.
        external.mkdirs();
        new File(external, "AnimoFaceChanger").createNewFile();
        // No activity is started, so the share screen never opens on a failed save.
        assertNull(save(EditorActivityTest.openOn(960, 480)));
        assertEquals("Error: GIF not saved!", ShadowToast.getTextOfLatestToast());
    }
}
