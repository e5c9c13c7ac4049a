/*
 * Shows a GIF file and passes it on to other apps. onCreate reads the file's path from the
 * starting intent, keeps it in a field and decodes the file into the image view. A tap on the
 * share button then builds a send intent from that same path.
 */
package com.melneria.animofacechanger.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.melneria.animofacechanger.R;

import java.io.File;

/**
 * Shows the saved GIF, whose full path comes as "STRING_I_NEED", and hands the file to other apps.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The path is kept in a field because onClick, which runs later, builds the shared Uri
        // from it.
        path = getIntent().getStringExtra("STRING_I_NEED");
        ((ImageView) findViewById(R.id.gif)).setImageBitmap(BitmapFactory.decodeFile(path));
        // The activity is its own listener, so a tap on this view always runs the share action
        // below.
        findViewById(R.id.share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/gif");
        // This is a file Uri for the same path that the preview was decoded from.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        // The chooser asks the user for a receiving app on every tap, with the share string as its
        // title.
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }
}
