/*
 * Looks up the title view and the preview-row view once per inflated row, so each bind can reuse
 * them.
 */
package com.allania.stickstat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * One pack row: the pack's name above a row of sticker previews.
 */
class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {
    final TextView titleView;
    final LinearLayout imageRowView;

    /**
     * Both lookups expect the ids of the sticker_pack_list_item layout and yield null for any
     * other layout.
     */
    StickerPackListItemViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.sticker_pack_title);
        imageRowView = itemView.findViewById(R.id.sticker_packs_list_item_image_list);
    }
}
