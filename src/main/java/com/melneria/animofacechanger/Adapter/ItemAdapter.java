/*
 * Feeds a RecyclerView one row per ItemModel. Each row is inflated from item_face and cast to
 * ImageView, and binding puts that model's bitmap into it. The list is held by reference, so the
 * row count is the list's size at each getItemCount call.
 */
package com.melneria.animofacechanger.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melneria.animofacechanger.R;

import java.util.List;

/**
 * Lists the overlay thumbnails, one ImageView row per ItemModel.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    private List<ItemModel> models;

    public ItemAdapter(List<ItemModel> models) {
        this.models = models;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face, parent, false));
    }

    /**
     * This relies on item_face's root view being the ImageView, so no child lookup is needed.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(models.get(position).getBitmap());
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * The holder keeps no child references, because the row's root view is the image itself.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
