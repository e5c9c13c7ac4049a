/*
 * Callback pair reporting a tap or long press on a view at a list position.
 */
package com.melneria.animofacechanger.Adapter;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
