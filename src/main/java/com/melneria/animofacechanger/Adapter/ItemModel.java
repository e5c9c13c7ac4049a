/*
 * Holds one bitmap that stays null until set; only same-package code can read it, while anyone can
 * write it.
 */
package com.melneria.animofacechanger.Adapter;

import android.graphics.Bitmap;

public class ItemModel {
    private Bitmap bitmap = null;

    Bitmap getBitmap() {
        return this.bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
