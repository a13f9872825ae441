/*
 * Binds a list of packs to recyclable rows. Each row shows the pack's name and up to
 * maxNumberOfStickersInARow previews, spaced by a minimum margin. The row spec is set from outside
 * through setImageRowSpec and triggers a full rebind only when it changes. Each row's tap goes to
 * the listener passed in at construction.
 */
package com.allania.stickstat;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * A row per pack, with as many previews as setImageRowSpec allows. A tap on a row hands its pack
 * to the listener.
 */
class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> {

    interface OnPackClickListener {
        void onPackClicked(StickerPack pack);
    }

    private List<StickerPack> stickerPacks;
    private final OnPackClickListener onPackClickListener;
    /**
     * Defaults to one preview per row until setImageRowSpec is called.
     */
    private int maxNumberOfStickersInARow = 1;
    private int minMarginBetweenImages;

    StickerPackListAdapter(List<StickerPack> stickerPacks, OnPackClickListener onPackClickListener) {
        this.stickerPacks = stickerPacks;
        this.onPackClickListener = onPackClickListener;
    }

    void setStickerPackList(List<StickerPack> stickerPackList) {
        // Only swaps the reference; rows change when the adapter is next notified or bound.
        this.stickerPacks = stickerPackList;
    }

    void setImageRowSpec(int maxNumberOfStickersInARow, int minMarginBetweenImages) {
        // Skipping unchanged values avoids rebinding every row when the same spec is set again.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow || this.minMarginBetweenImages != minMarginBetweenImages) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            this.minMarginBetweenImages = minMarginBetweenImages;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerPackListItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_pack_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackListItemViewHolder viewHolder, int index) {
        final StickerPack pack = stickerPacks.get(index);
        viewHolder.titleView.setText(pack.name);
        // The listener captures this row's pack and is replaced on every bind, so a recycled row
        // never reports its previous pack.
        viewHolder.itemView.setOnClickListener(view -> onPackClickListener.onPackClicked(pack));
        // Recycled rows still hold the previews of their last pack, so those are cleared first.
        viewHolder.imageRowView.removeAllViews();
        int previewSize = viewHolder.itemView.getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        // A limit of 4 with 2 stickers gives 2 previews, and a pack with no stickers gets none.
        int previewCount = Math.min(maxNumberOfStickersInARow, pack.getStickers().size());
        for (int i = 0; i < previewCount; i++) {
            SimpleDraweeView preview = new SimpleDraweeView(viewHolder.itemView.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(previewSize, previewSize);
            // Only the gaps between previews get the margin; the first preview starts flush.
            layoutParams.setMarginStart(i == 0 ? 0 : minMarginBetweenImages);
            preview.setLayoutParams(layoutParams);
            preview.setImageURI(pack.getStickers().get(i).getUri());
            viewHolder.imageRowView.addView(preview);
        }
    }

    @Override
    public int getItemCount() {
        return stickerPacks.size();
    }
}
