/*
 * Robolectric tests of the editor screen, each reached through the app's real flow. A test
 * launches the launcher, answers the pick with a blue picture and opens the started editor. The
 * tests then click views by id and read shown bitmaps, view visibilities, animation durations,
 * toasts and the quality field. They cover how the picture is scaled, which overlay is shown, the
 * mode and speed toggles, preview and restore, quality and the card panels.
 */
package com.melneria.animofacechanger.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melneria.animofacechanger.AppHost;
import com.melneria.animofacechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Launches the app and picks a blue picture of that size, which opens the editor.
     */
    static EditorActivity openOn(int width, int height) throws Exception {
        // Each call makes a new picture file and a new launcher activity, so every editor starts
        // fresh.
        return (EditorActivity) AppHost.open(AppHost.pick(AppHost.launch(), AppHost.picture(width, height, Color.BLUE)));
    }

    private static Bitmap shown(Activity activity, int id) {
        // This assumes the view holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    private static Bitmap overlay(Activity activity, int drawable) {
        // The resource is decoded anew, so sameAs compares pixels rather than identity.
        return BitmapFactory.decodeResource(activity.getResources(), drawable);
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            // performClick runs the listener at once, so the ids take effect in the order given.
            activity.findViewById(id).performClick();
        }
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Robolectric runs the frames of a started animation to its end, if it has one.
     */
    private static void runAnimation() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void opensThePictureScaledToFitWithTheFirstOverlayAndTwentyThumbnails() throws Exception {
        // Both size checks match a fit within 480 by 320 that keeps the ratio. 960x480 scales by
        // min(480/960, 320/480) = 0.5 to 480x240. 300x600 scales by min(480/300, 320/600) = 0.533
        // to 160x320.
        EditorActivity wide = openOn(960, 480);
        assertEquals(480, shown(wide, R.id.imgfilter).getWidth());
        assertEquals(240, shown(wide, R.id.imgfilter).getHeight());
        Bitmap tall = shown(openOn(300, 600), R.id.imgfilter);
        assertEquals(160, tall.getWidth());
        assertEquals(320, tall.getHeight());

        // At start the overlay view holds the first overlay, img_1.
        assertTrue(shown(wide, R.id.imgfilter_2).sameAs(overlay(wide, R.drawable.img_1)));
        assertEquals(20, ((RecyclerView) wide.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aTapOnTheThirdThumbnailPutsItsOverlayOverThePicture() throws Exception {
        EditorActivity editor = openOn(960, 480);
        // The thumbnails sit in the panel that item2 opens. Idling the main looper lets the list
        // lay out its rows, so getChildAt finds them.
        click(editor, R.id.item2);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) editor.findViewById(R.id.recycler_view);
        // Child 2 is the third row, whose overlay is img_3: indexes count from zero, drawable
        // names from one.
        View third = list.getChildAt(2);
        float x = third.getLeft() + third.getWidth() / 2f, y = third.getTop() + third.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time, sent to the list itself, reach its item
        // touch listeners as a single tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(shown(editor, R.id.imgfilter_2).sameAs(overlay(editor, R.drawable.img_3)));
    }

    @Test
    public void modeSwitchesByIconOrLabelAndSpeedsCycle() throws Exception {
        EditorActivity editor = openOn(960, 480);
        // The label is clicked here and the icon below, showing that either one switches the mode.
        click(editor, R.id.txt_loop);
        assertEquals(View.VISIBLE, visibility(editor, R.id.func_boomerang));
        assertEquals(View.VISIBLE, visibility(editor, R.id.txt_boomerang));
        assertEquals(View.GONE, visibility(editor, R.id.func_loop));
        click(editor, R.id.func_boomerang);
        assertEquals(View.VISIBLE, visibility(editor, R.id.txt_loop));
        assertEquals(View.GONE, visibility(editor, R.id.txt_boomerang));

        // Speed cycles 1 to 2 to 3 and back to 1, with only the current icon visible.
        click(editor, R.id.func_speed_1);
        assertEquals(View.VISIBLE, visibility(editor, R.id.func_speed_2));
        assertEquals(View.GONE, visibility(editor, R.id.func_speed_1));
        click(editor, R.id.func_speed_2);
        assertEquals(View.VISIBLE, visibility(editor, R.id.func_speed_3));
        click(editor, R.id.func_speed_3);
        assertEquals(View.VISIBLE, visibility(editor, R.id.func_speed_1));
        assertEquals(View.GONE, visibility(editor, R.id.func_speed_3));
    }

    @Test
    public void previewEndsWithTheOverlayHiddenAndRestoreHidesItWithoutAToast() throws Exception {
        EditorActivity editor = openOn(960, 480);
        View overlay = editor.findViewById(R.id.imgfilter_2);
        click(editor, R.id.func_create);
        // The default preview runs for 1000 ms.
        assertEquals(1000, overlay.getAnimation().getDuration());
        runAnimation();
        // Once the animation ends, the overlay is hidden and a toast reports the stop.
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Animation Stopped", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // This switches to boomerang and the next speed before creating again. That makes the run
        // 800 ms, and the overlay is visible again although the last preview hid it.
        click(editor, R.id.func_loop, R.id.func_speed_1, R.id.func_create);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(800, overlay.getAnimation().getDuration());
        runAnimation();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Animation Stopped", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Restore leaves the overlay hidden and, unlike a finished preview, shows no toast.
        click(editor, R.id.func_restore);
        runAnimation();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theSecondQualityButtonSetsQualityTen() throws Exception {
        EditorActivity editor = openOn(960, 480);
        // The quality buttons sit in the panel that item1 opens, so it is clicked first.
        click(editor, R.id.item1, R.id.rb2);
        // The field is read directly, which works because the test shares the editor's package.
        assertEquals(10, editor.quality);
    }

    @Test
    public void cardsOpenTheirPanelAndTheOpenCardClosesAll() throws Exception {
        EditorActivity editor = openOn(960, 480);
        // A card opens the shared panels container together with its own panel.
        click(editor, R.id.item1);
        assertEquals(View.VISIBLE, visibility(editor, R.id.panels));
        assertEquals(View.VISIBLE, visibility(editor, R.id.panel_setting));

        // Tapping another card swaps panels instead of stacking them.
        click(editor, R.id.item3);
        assertEquals(View.GONE, visibility(editor, R.id.panel_setting));
        assertEquals(View.VISIBLE, visibility(editor, R.id.panel_gif));
        CardView open = (CardView) editor.findViewById(R.id.item3), other = (CardView) editor.findViewById(R.id.item1);
        // The open card is coloured colorLight and the others colorItems.
        assertEquals(ContextCompat.getColor(editor, R.color.colorLight), open.getCardBackgroundColor().getDefaultColor());
        assertEquals(ContextCompat.getColor(editor, R.color.colorItems), other.getCardBackgroundColor().getDefaultColor());

        // Tapping the open card again closes its panel and the container.
        click(editor, R.id.item3);
        assertEquals(View.GONE, visibility(editor, R.id.panel_gif));
        assertEquals(View.GONE, visibility(editor, R.id.panels));
    }
}
