package com.melneria.animofacechanger;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app, Robolectric being the Android host, and saves a PNG of the start screen under
 * target/. Given -Dpicture=FILE it picks FILE as the gallery would and saves the editor that opens.
 * Not a test (the default run leaves it out): mvn test -Dtest=StartApp -Dpicture=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity start = AppHost.launch();
        save(start, "target/start.png");
        String picture = System.getProperty("picture");
        if (picture != null) {
            save(AppHost.open(AppHost.pick(start, new File(picture))), "target/editor.png");
        }
    }

    private static void save(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + name);
    }
}
