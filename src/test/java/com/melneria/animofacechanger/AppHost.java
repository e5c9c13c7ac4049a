package com.melneria.animofacechanger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it: starts the launcher activity that the manifest names,
 * each activity that the app asks for, and answers the app's pick as the gallery would.
 */
public class AppHost {

    public static Activity launch() throws ClassNotFoundException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        return open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Taps Pick and answers with the picture, or cancels when it is null. Returns what the app
     * started then.
     */
    public static Intent pick(Activity start, File picture) {
        start.findViewById(R.id.pick).performClick();
        ShadowActivity shadow = shadowOf(start);
        Intent request = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity(); // the same request, from the list of all
        if (picture == null) {
            shadow.receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            shadow.receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        return shadow.getNextStartedActivity();
    }

    /**
     * A PNG of one colour, as the gallery holds it.
     */
    public static File picture(int width, int height, int color) throws IOException {
        File file = File.createTempFile("gallery", ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
