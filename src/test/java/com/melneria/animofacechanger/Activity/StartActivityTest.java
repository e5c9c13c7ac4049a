/*
 * Robolectric tests of the start screen. A cancelled pick starts nothing and leaves the screen
 * open. A real pick starts the editor on a byte-identical copy stored at another path. The
 * editor's back button passes that path as ImageUri, so the reopened start screen shows the
 * picture, and a tap on it starts the editor on the same path.
 */
package com.melneria.animofacechanger.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.melneria.animofacechanger.AppHost;
import com.melneria.animofacechanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void cancelOpensNothingAndPickOpensTheEditorOnACopy() throws Exception {
        Activity start = AppHost.launch();
        // Null means nothing was started after the cancel.
        assertNull(AppHost.pick(start, null));
        // The screen is not finishing, because finish is only called when the editor is opened.
        assertFalse(start.isFinishing());

        File picture = AppHost.picture(40, 20, Color.RED);
        Intent editor = AppHost.pick(start, picture);
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("pathOut"));
        // The copy lives at a different path but holds exactly the picked file's bytes.
        assertNotEquals(picture, copy);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void backShowsThePictureOnTheStartScreenAndATapReopensTheEditor() throws Exception {
        Intent toEditor = AppHost.pick(AppHost.launch(), AppHost.picture(40, 20, Color.RED));
        String path = toEditor.getStringExtra("pathOut");
        Activity editor = AppHost.open(toEditor);
        // Going back from the editor starts the start screen with the editor's path as ImageUri.
        editor.findViewById(R.id.backWarp).performClick();
        Intent back = shadowOf(editor).getNextStartedActivity();
        assertEquals(path, back.getStringExtra("ImageUri"));

        Activity start = AppHost.open(back);
        ImageView picture = (ImageView) start.findViewById(R.id.picture);
        // The picture is decoded at full size, so it keeps the original width of 40.
        assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        picture.performClick();
        // A tap on the picture opens the editor again on the very same copy.
        assertEquals(path, shadowOf(start).getNextStartedActivity().getStringExtra("pathOut"));
    }
}
