/*
 * Lets the user pick one of twenty overlay images, preview it over a scaled photo, and save the
 * blend as an animated GIF. onCreate loads the photo through createAppDir, fills the overlay
 * picker and reads the starting frame rate. onClick then routes taps on the registered views, and
 * the visibility of the speed and mode icons is the only record of the chosen speed and of loop or
 * boomerang mode. Saving runs onCreateGif, which fills the shared images list with alpha-stepped
 * blends from ProcessingBitmap. GifAsyncTask then encodes that list through generateGIF on a
 * worker thread and hands the written path to ShareActivity.
 */
package com.melneria.animofacechanger.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melneria.animofacechanger.Adapter.ClickListener;
import com.melneria.animofacechanger.Adapter.ItemAdapter;
import com.melneria.animofacechanger.Adapter.ItemModel;
import com.melneria.animofacechanger.Adapter.RecyclerTouchListener;
import com.melneria.animofacechanger.Compressor.ImageUtil;
import com.melneria.animofacechanger.GifEncoder;
import com.melneria.animofacechanger.GoogleAd;
import com.melneria.animofacechanger.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is the click listener for the toolbar, tab and function views, and the listener for
 * all four preview animations, so onAnimationEnd can hide the overlay.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class EditorActivity extends AppCompatActivity implements View.OnClickListener, Animation.AnimationListener {
    /**
     * Name of the empty placeholder file that createAppDir creates in the temp folder. imageFile
     * points to it only until the intent's path replaces it, or for good when external storage is
     * not mounted.
     */
    public static final String TEMP_PHOTO_FILE_NAME1 = "funny_face_1.jpg";
    /**
     * Frames for the next GIF, in playback order. onCreateGif rebuilds the list and generateGIF
     * reads it on the worker thread.
     */
    public ArrayList<Bitmap> images;
    String name;
    String extStorageDirectory;
    /**
     * quality is passed to the encoder's setQuality and stays 0 until a quality radio button is
     * checked. duration is the preview animation length in milliseconds, set on each create tap.
     */
    int quality, duration;
    /**
     * Frames per second for the encoder, set once in onCreate to 3, 5 or 10. generateGIF refuses
     * to encode while it is 0.
     */
    float fps;
    /**
     * A single dialog reused across saves: GifAsyncTask shows it before encoding and dismisses it
     * afterwards, and touches outside it do not cancel it.
     */
    ProgressDialog pDialog;
    GoogleAd googleAd;
    CardView item1, item2, item3, item4;
    RelativeLayout imglyt;
    Animation animFadeIn, animFadeOut, animFadeBlink, animQuick;
    Gallery filterGallery;

    TextView txt_loop, txt_boomerang;
    private ImageView backWarp, imgfilter, imgfilter_2,
            func_loop, func_boomerang,
            func_speed_1, func_speed_2, func_speed_3,
            func_create;
    private RelativeLayout topBar, bottomBar, layout_finger, layout_setting, layout_gif, layout_save;
    private File imageFile;
    /**
     * bitmap is the scaled photo that every frame starts from. overlayBitmap is the picked overlay
     * at its resource size; ProcessingBitmap rescales it to match.
     */
    private Bitmap bitmap = null, overlayBitmap = null;
    private RecyclerView recycler_view;
    private ItemAdapter iAdapter;
    private ArrayList<ItemModel> models = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor);

        extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Twenty overlay drawables that are decoded only when picked, with index 0 decoded at
        // startup.
        int overlays[] = {
                R.drawable.img_1,
                R.drawable.img_2,
                R.drawable.img_3,
                R.drawable.img_4,
                R.drawable.img_5,
                R.drawable.img_6,
                R.drawable.img_7,
                R.drawable.img_8,
                R.drawable.img_9,
                R.drawable.img_10,
                R.drawable.img_11,
                R.drawable.img_12,
                R.drawable.img_13,
                R.drawable.img_14,
                R.drawable.img_15,
                R.drawable.img_16,
                R.drawable.img_17,
                R.drawable.img_18,
                R.drawable.img_19,
                R.drawable.img_20
        };

        // Constructing GoogleAd starts loading an interstitial ad straight away.
        googleAd = new GoogleAd(this);

        // Requests a banner ad for the layout's ad view using a default request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        images = new ArrayList<>();

        pDialog = new ProgressDialog(EditorActivity.this);
        pDialog.setMessage("Please Wait...");
        pDialog.setCanceledOnTouchOutside(false);

        txt_loop = (TextView) findViewById(R.id.txt_loop);
        txt_boomerang = (TextView) findViewById(R.id.txt_boomerang);

        backWarp = (ImageView) findViewById(R.id.backWarp);

        item1 = (CardView) findViewById(R.id.item1);
        item2 = (CardView) findViewById(R.id.item2);
        item3 = (CardView) findViewById(R.id.item3);
        item4 = (CardView) findViewById(R.id.item4);

        imgfilter = (ImageView) findViewById(R.id.imgfilter);
        imgfilter_2 = (ImageView) findViewById(R.id.imgfilter_2);

        func_speed_1 = (ImageView) findViewById(R.id.func_speed_1);
        func_speed_2 = (ImageView) findViewById(R.id.func_speed_2);
        func_speed_3 = (ImageView) findViewById(R.id.func_speed_3);

        func_create = (ImageView) findViewById(R.id.func_create);

        func_loop = (ImageView) findViewById(R.id.func_loop);
        func_boomerang = (ImageView) findViewById(R.id.func_boomerang);

        layout_setting = (RelativeLayout) findViewById(R.id.panel_setting);
        layout_finger = (RelativeLayout) findViewById(R.id.panel_finger);
        layout_gif = (RelativeLayout) findViewById(R.id.panel_gif);
        layout_save = (RelativeLayout) findViewById(R.id.panel_save);
        bottomBar = (RelativeLayout) findViewById(R.id.panels);

        // All these views share onClick, which switches on the view id. The save and restore
        // buttons are looked up only to attach that listener.
        backWarp.setOnClickListener(this);

        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        item3.setOnClickListener(this);
        item4.setOnClickListener(this);

        func_speed_1.setOnClickListener(this);
        func_speed_2.setOnClickListener(this);
        func_speed_3.setOnClickListener(this);

        func_create.setOnClickListener(this);

        func_loop.setOnClickListener(this);
        func_boomerang.setOnClickListener(this);

        txt_loop.setOnClickListener(this);
        txt_boomerang.setOnClickListener(this);

        findViewById(R.id.func_onsave).setOnClickListener(this);
        findViewById(R.id.func_restore).setOnClickListener(this);

        // The first visible speed icon decides the frame rate: speed 1 gives 3 fps, speed 2 gives
        // 5 and speed 3 gives 10. Only the state at creation counts here, because later speed taps
        // change the preview duration in onClick, not fps. If no speed icon is visible, fps stays
        // 0.
        if (func_speed_1.getVisibility() == View.VISIBLE) {
            fps = 3;
        } else if (func_speed_2.getVisibility() == View.VISIBLE) {
            fps = 5;
        } else if (func_speed_3.getVisibility() == View.VISIBLE) {
            fps = 10;
        }

        // The first overlay starts out picked, so a save works before any tap on the picker.
        overlayBitmap = BitmapFactory.decodeResource(getResources(), overlays[0]);
        imgfilter_2.setImageBitmap(overlayBitmap);

        // Overlay picker
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        recycler_view.setHasFixedSize(true);

        // position indexes overlays, while the list shows thumbnails in the same order.
        // Both arrays must keep the same length and order.
        recycler_view.addOnItemTouchListener(new RecyclerTouchListener(this, recycler_view,
                new ClickListener() {
                    @Override
                    public void onClick(View view, final int position) {
                        // Decodes the tapped overlay fresh on each tap and shows it on the upper
                        // image view, which drops the reference to the previous overlay bitmap.
                        overlayBitmap = BitmapFactory.decodeResource(getResources(), overlays[position]);
                        imgfilter_2.setImageBitmap(overlayBitmap);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

        // The strip scrolls horizontally. The adapter is given the models list itself, so calling
        // notifyDataSetChanged after the list is filled is enough to show the thumbnails.
        recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        iAdapter = new ItemAdapter(models);
        recycler_view.setAdapter(iAdapter);

        int thumbnails[] = {
                R.drawable.thumb_1,
                R.drawable.thumb_2,
                R.drawable.thumb_3,
                R.drawable.thumb_4,
                R.drawable.thumb_5,
                R.drawable.thumb_6,
                R.drawable.thumb_7,
                R.drawable.thumb_8,
                R.drawable.thumb_9,
                R.drawable.thumb_10,
                R.drawable.thumb_11,
                R.drawable.thumb_12,
                R.drawable.thumb_13,
                R.drawable.thumb_14,
                R.drawable.thumb_15,
                R.drawable.thumb_16,
                R.drawable.thumb_17,
                R.drawable.thumb_18,
                R.drawable.thumb_19,
                R.drawable.thumb_20
        };
        // All twenty thumbnails are decoded up front and stay in memory as the adapter's items.
        for (int thumbnail : thumbnails) {
            ItemModel iModel = new ItemModel();
            iModel.setBitmap(BitmapFactory.decodeResource(getResources(), thumbnail));
            models.add(iModel);
        }
        iAdapter.notifyDataSetChanged();

        // Must run after imgfilter is looked up, because it sets the scaled photo on that view. It
        // also replaces imageFile with the intent's path, which onBackPressed passes on.
        createAppDir();

        // Animation
        imglyt = (RelativeLayout) findViewById(R.id.imglyt);

        // The three preview animations get their durations in onClick before each start. animQuick
        // keeps the 1 ms set below.
        animFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        animFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        animFadeBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        animQuick = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.quick);

        // onAnimationEnd hides the overlay when any of these ends, so every preview finishes with
        // only the photo showing.
        animFadeIn.setAnimationListener(this);
        animFadeOut.setAnimationListener(this);
        animFadeBlink.setAnimationListener(this);

        animQuick.setAnimationListener(this);
        // A 1 ms run lets the restore button hide the overlay almost at once through
        // onAnimationEnd, without the stop toast.
        animQuick.setDuration(1);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backWarp: {
                onBackPressed();
                break;
            }
            // Tapping the visible mode icon or its label swaps to the other mode, so loop becomes
            // boomerang. Whichever icon is visible is the mode that the create and save actions
            // use.
            case R.id.func_loop:
            case R.id.txt_loop: {
                if (func_loop.getVisibility() == View.VISIBLE) {
                    func_boomerang.setVisibility(View.VISIBLE);
                    func_loop.setVisibility(View.GONE);

                    txt_boomerang.setVisibility(View.VISIBLE);
                    txt_loop.setVisibility(View.GONE);
                }
                break;
            }
            // The reverse swap, from boomerang back to loop.
            case R.id.func_boomerang:
            case R.id.txt_boomerang: {
                if (func_boomerang.getVisibility() == View.VISIBLE) {

                    func_loop.setVisibility(View.VISIBLE);
                    func_boomerang.setVisibility(View.GONE);

                    txt_loop.setVisibility(View.VISIBLE);
                    txt_boomerang.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.func_create: {

                // Maps the visible speed icon to a preview length: speed 1 is 1000 ms, speed 2 is
                // 800 ms and speed 3 is 600 ms. If none is visible, the previous duration is kept,
                // which is 0 at first.
                if (func_speed_1.getVisibility() == View.VISIBLE) {
                    duration = 1000;
                } else if (func_speed_2.getVisibility() == View.VISIBLE) {
                    duration = 800;
                } else if (func_speed_3.getVisibility() == View.VISIBLE) {
                    duration = 600;
                }

                animFadeBlink.setDuration(duration);
                animFadeIn.setDuration(duration);
                animFadeOut.setDuration(duration);

                // Loop mode previews the overlay with a fade-in and boomerang mode with a blink.
                // The animation resources define the motion itself.
                if (func_loop.getVisibility() == View.VISIBLE) {
                    onCrossFading();
                } else if (func_boomerang.getVisibility() == View.VISIBLE) {
                    onBlink();
                }
                break;
            }
            // The speed icons advance in a cycle from 1 to 2 to 3 and back to 1, each tap hiding
            // the tapped icon and showing the next.
            case R.id.func_speed_1: {
                if (func_speed_1.getVisibility() == View.VISIBLE) {
                    func_speed_1.setVisibility(View.GONE);
                    func_speed_2.setVisibility(View.VISIBLE);
                    func_speed_3.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.func_speed_2: {
                if (func_speed_2.getVisibility() == View.VISIBLE) {
                    func_speed_1.setVisibility(View.GONE);
                    func_speed_2.setVisibility(View.GONE);
                    func_speed_3.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.func_speed_3: {
                if (func_speed_3.getVisibility() == View.VISIBLE) {
                    func_speed_1.setVisibility(View.VISIBLE);
                    func_speed_2.setVisibility(View.GONE);
                    func_speed_3.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.func_restore: {
                onQuick();
                break;
            }
            // Saving does not depend on any preview having run, because it blends frames straight
            // from bitmap and overlayBitmap.
            case R.id.func_onsave: {
                onCreateGif();
                break;
            }
            // Each tab toggles its own panel. If the panel and the bar are both visible,
            // everything closes. If the panel is hidden and the bar visible, the view switches to
            // this panel. If both are hidden, the bar opens with this panel. A visible panel under
            // a hidden bar matches no branch, so the tap does nothing.
            case R.id.item1: {

                if (layout_setting.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
                    gone();
                } else if (layout_setting.getVisibility() == View.GONE && bottomBar.getVisibility() == View.VISIBLE) {
                    show("setting");
                } else if (layout_setting.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
                    show("setting");
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.item2: {

                if (layout_finger.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
                    gone();
                } else if (layout_finger.getVisibility() == View.GONE && bottomBar.getVisibility() == View.VISIBLE) {
                    show("finger");
                } else if (layout_finger.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
                    show("finger");
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.item3: {

                if (layout_gif.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
                    gone();
                } else if (layout_gif.getVisibility() == View.GONE && bottomBar.getVisibility() == View.VISIBLE) {
                    show("gif");
                } else if (layout_gif.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
                    show("gif");
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.item4: {

                if (layout_save.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
                    gone();
                } else if (layout_save.getVisibility() == View.GONE && bottomBar.getVisibility() == View.VISIBLE) {
                    show("save");
                } else if (layout_save.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
                    show("save");
                    bottomBar.setVisibility(View.VISIBLE);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Returns to StartActivity with the photo path that createAppDir set, passed under
        // ImageUri, then finishes this activity.
        super.onBackPressed();
        Intent intent = new Intent(EditorActivity.this, StartActivity.class);
        intent.putExtra("ImageUri", imageFile.getAbsolutePath());
        startActivity(intent);
        finish();
    }

    /**
     * Runs for all four animations because the activity is their shared listener. Hiding the
     * overlay here ends every preview, and the toast is skipped for the 1 ms restore run.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        imgfilter_2.setVisibility(View.GONE);
        if (animation != animQuick)
            Toast.makeText(getApplicationContext(), "Animation Stopped", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    // show panel
    public void show(String layout) {

        switch (layout) {

            case "setting": {

                item1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorLight));
                item2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item4.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));

                layout_setting.setVisibility(View.VISIBLE);
                layout_finger.setVisibility(View.GONE);
                layout_gif.setVisibility(View.GONE);
                layout_save.setVisibility(View.GONE);

                break;
            }
            case "finger": {
                item1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorLight));
                item3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item4.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));

                layout_setting.setVisibility(View.GONE);
                layout_finger.setVisibility(View.VISIBLE);
                layout_gif.setVisibility(View.GONE);
                layout_save.setVisibility(View.GONE);

                break;
            }

            case "gif": {
                item1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorLight));
                item4.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));

                layout_setting.setVisibility(View.GONE);
                layout_finger.setVisibility(View.GONE);
                layout_gif.setVisibility(View.VISIBLE);
                layout_save.setVisibility(View.GONE);

                break;
            }

            case "save": {
                item1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
                item4.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorLight));

                layout_setting.setVisibility(View.GONE);
                layout_finger.setVisibility(View.GONE);
                layout_gif.setVisibility(View.GONE);
                layout_save.setVisibility(View.VISIBLE);

                break;
            }

        }

    }

    /**
     * Closes the panel area completely: no tab is highlighted, and all four panels and the bar are
     * hidden. On the next tab tap, onClick reads this as the both-hidden state.
     */
    public void gone() {

        item1.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
        item2.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
        item3.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));
        item4.setCardBackgroundColor(ContextCompat.getColor(this, R.color.colorItems));

        layout_setting.setVisibility(View.GONE);
        layout_finger.setVisibility(View.GONE);
        layout_gif.setVisibility(View.GONE);
        layout_save.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void createAppDir() {
        String root = Environment.getExternalStorageDirectory().toString();
        new File(root + "/" + getString(R.string.dir_name) + "/temp").mkdirs(); // Create app dir
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            imageFile = new File(root + "/" + getString(R.string.dir_name) + "/temp/", TEMP_PHOTO_FILE_NAME1);

            try {
                // Opening and closing a stream leaves an empty file, creating it if it is absent.
                new FileOutputStream(imageFile).close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            imageFile = new File(getIntent().getExtras().getString("pathOut").replace("file://", ""));

            // The full-size decode only supplies the pixel config, which ImageUtil.getScaledBitmap
            // receives along with 480 and 320.
            Bitmap.Config config = BitmapFactory.decodeFile(imageFile.getAbsolutePath()).getConfig();
            bitmap = ImageUtil.getScaledBitmap(this, Uri.parse(imageFile.getAbsolutePath()), 480f, 320f, config); // Scale the image
            imgfilter.setImageBitmap(bitmap);
        } else {
            imageFile = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME1);
        }
    }

    /**
     * Opens ShareActivity with the saved GIF's full path under STRING_I_NEED. GifAsyncTask calls
     * it only after a successful write.
     */
    public void share(String result) {
        Intent i = new Intent(EditorActivity.this, ShareActivity.class);
        i.putExtra("STRING_I_NEED", result);
        startActivity(i);
    }

    void onCreateGif() {

        Bitmap sample;
        // Each save encodes only its own frames.
        images.clear();
        // Alpha starts at 1, not 0, and rises by 40 six times: 1, 41, 81, 121, 161, 201 and 241.
        // That makes seven frames, each showing more of the overlay, and all stay within Paint's 0
        // to 255 range.
        int alpha = 1;

        sample = ProcessingBitmap(bitmap, overlayBitmap, alpha);
        images.add(sample);
        for (int i = 1; i <= 6; i++) {
            alpha = alpha + 40;
            sample = ProcessingBitmap(bitmap, overlayBitmap, alpha);
            Log.e("Val:", "" + alpha);
            images.add(sample);
        }

        // Boomerang mode appends the way back, 201, 161, 121, 81, 41 and 1, for thirteen frames
        // that end where they started. Loop mode keeps only the seven rising frames.
        if (func_boomerang.getVisibility() == View.VISIBLE) {
            for (int i = 1; i <= 6; i++) {
                alpha = alpha - 40;
                sample = ProcessingBitmap(bitmap, overlayBitmap, alpha);
                Log.e("Val:", "" + alpha);
                images.add(sample);
            }
        }


        // ProcessingBitmap returns null when a blend fails, for example when no photo was loaded,
        // and a single null frame cancels the whole save.
        if (images != null && !images.isEmpty() && !images.contains(null)) {
            File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.dir_name));
            boolean success = true;

            // mkdir creates only the last folder level, and its parent is the external storage
            // root.
            if (!folder.exists()) {
                success = folder.mkdir();
            }
            if (success) {
                // The name is relative to the external storage root, which GifAsyncTask prepends.
                // The millisecond timestamp gives each save its own file.
                name = "/" + getString(R.string.dir_name) + "/gm_" + System.currentTimeMillis() + ".gif";
                // THREAD_POOL_EXECUTOR lets the encode run alongside other tasks instead of
                // waiting in AsyncTask's serial queue.
                new GifAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, name);
            } else {
                Toast.makeText(EditorActivity.this, "Nothing to save!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(EditorActivity.this, "Nothing to save!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the encoder quality from the radio group: rb1 gives 1, rb2 gives 10 and rb3 gives 20.
     * An unchecked button or any other id leaves quality unchanged. The value is read only when
     * the next GIF is encoded.
     */
    public void onQualityClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rb1:
                if (checked) quality = 1;
                break;
            case R.id.rb2:
                if (checked) quality = 10;
                break;
            case R.id.rb3:
                if (checked) quality = 20;
                break;
        }
    }

    /**
     * Blends secondBitmap over bm at alpha (0–255) into a new bitmap the size of bm. Returns
     * null if the blend fails before that bitmap is created, for example when bm is null.
     */
    private Bitmap ProcessingBitmap(Bitmap bm, Bitmap secondBitmap, int alpha) {

        Bitmap bmOverlay = null;

        try {

            int w = bm.getWidth();

            int h = bm.getHeight();

            // Scaling without filtering stretches the overlay to cover the photo exactly, whatever
            // its own aspect ratio.
            secondBitmap = Bitmap.createScaledBitmap(secondBitmap, w, h, false);

            Bitmap.Config config = bm.getConfig();

            // getConfig returns null for bitmaps whose format has no public config, and ARGB_8888
            // then keeps an alpha channel for the blend.
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }

            bmOverlay = Bitmap.createBitmap(w, h, config);
            Canvas newCanvas = new Canvas(bmOverlay);

            // The photo is drawn first, then the overlay on top at the frame's alpha. Where the
            // overlay is opaque, alpha 1 shows almost only the photo and 241 almost only the
            // overlay.
            newCanvas.drawBitmap(bm, 0, 0, null);

            Paint paint = new Paint();
            paint.setAlpha(alpha);
            newCanvas.drawBitmap(secondBitmap, 0, 0, paint);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmOverlay;
    }

    /**
     * Encodes the images list into an in-memory GIF at fps and the chosen quality and returns the
     * bytes. When fps is 0 it returns null without encoding. It runs on GifAsyncTask's worker
     * thread while looping over the shared list.
     */
    public byte[] generateGIF() {
        ByteArrayOutputStream bos;
        byte[] data;
        if (fps != 0) {
            bos = new ByteArrayOutputStream();

            GifEncoder encoder = new GifEncoder(fps);

            Log.e("FPS", "" + fps);

            encoder.setQuality(quality);
            // Frames are added in list order between start and finish, and the bytes are copied
            // out only after finish.
            encoder.start(bos);

            //noinspection Convert2streamapi
            for (Bitmap bitmap : images) {
                encoder.addFrame(bitmap);
            }

            encoder.finish();

            data = bos.toByteArray();

        } else {
            Toast.makeText(EditorActivity.this, "Error: Frame rate error!", Toast.LENGTH_SHORT).show();
            data = null;
        }
        return data;
    }

    /**
     * Makes the overlay visible before animating, because onAnimationEnd leaves it hidden after
     * each preview. onBlink and onQuick do the same.
     */
    void onCrossFading() {
        imgfilter_2.setVisibility(View.VISIBLE);
        imgfilter_2.startAnimation(animFadeIn);
    }

    void onBlink() {
        imgfilter_2.setVisibility(View.VISIBLE);
        imgfilter_2.startAnimation(animFadeBlink);
    }

    void onQuick() {
        imgfilter_2.setVisibility(View.VISIBLE);
        imgfilter_2.startAnimation(animQuick);
    }

    /**
     * Writes the GIF off the main thread. The argument is the relative name from onCreateGif, the
     * result is that same name on success or null on failure, and root carries the storage root
     * from doInBackground to onPostExecute.
     */
    private class GifAsyncTask extends AsyncTask<String, String, String> {
        String root;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Guarded so that a dialog already showing is left as it is.
            if (!pDialog.isShowing())
                pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Raises this pool thread's priority before the encode and write.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            if (!images.isEmpty()) {
                root = Environment.getExternalStorageDirectory().toString();
                // generateGIF runs inside the try. A null result from a zero fps makes write
                // throw, and the catch returns null. The stream is closed either way.
                try (FileOutputStream outStream = new FileOutputStream(root + params[0])) {
                    outStream.write(generateGIF());
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing usable was written: onPostExecute reports it and shares nothing.
                    return null;
                }
            } else {
                Toast.makeText(EditorActivity.this, " no images are selected", Toast.LENGTH_SHORT).show();
            }
            Log.d("myapp", params[0]);
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("myapp", "" + result);
            // root was set in doInBackground and result is the relative name, so this passes the
            // full file path on. result is null when the GIF could not be written.
            if (result != null)
                share(root + result);
            // The dialog is dismissed after share has been started, and the toast reports success
            // or failure from whether result is null.
            if (pDialog.isShowing())
                pDialog.dismiss();
            Toast.makeText(EditorActivity.this, result != null ? "Saved Successfully." : "Error: GIF not saved!", Toast.LENGTH_SHORT).show();
        }
    }
}
