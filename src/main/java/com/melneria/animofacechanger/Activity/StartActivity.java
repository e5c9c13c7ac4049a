package com.melneria.animofacechanger.Activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.melneria.animofacechanger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Launcher: picks a picture from the gallery and opens the editor on it. Started with
 * "ImageUri", it shows the edited picture, and a tap on it opens the editor again.
 */
public class StartActivity extends AppCompatActivity implements View.OnClickListener {
    private static final int PICK_IMAGE = 1;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        findViewById(R.id.pick).setOnClickListener(this);
        ImageView picture = (ImageView) findViewById(R.id.picture);
        picture.setOnClickListener(this);

        imagePath = getIntent().getStringExtra("ImageUri");
        if (imagePath != null) {
            picture.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
                break;
            }
            case R.id.picture: {
                if (imagePath != null) {
                    openEditor(imagePath);
                }
                break;
            }
        }
    }

    /**
     * The editor reads a file path, so the picked picture is copied into the app's own files and
     * the editor opens on the copy. A cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null) {
            return;
        }
        File copy = new File(getFilesDir(), "picture");
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        openEditor(copy.getAbsolutePath());
    }

    private void openEditor(String path) {
        Intent intent = new Intent(this, EditorActivity.class);
        intent.putExtra("pathOut", path);
        startActivity(intent);
        finish();
    }
}
