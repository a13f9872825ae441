/*
 * Queries the provider's metadata path and turns each cursor row into a StickerPack.
 */
package com.allania.stickstat;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Reads the packs' metadata from the sticker content provider, as WhatsApp reads it. The packs come
 * without stickers; WhatsAppPackHelper.loadStickers fills them.
 */
class StickerPackLoader {

    static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IllegalStateException {
        Uri uri = new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY)
                .appendPath(StickerContentProvider.METADATA).build();
        ArrayList<StickerPack> stickerPacks = new ArrayList<>();
        // Try-with-resources closes the cursor even when a column lookup throws.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor == null) {
                // A null cursor means no provider answered for the authority; this is reported as
                // IllegalStateException, the method's declared failure.
                throw new IllegalStateException("could not fetch from content provider, " + StickerContentProvider.AUTHORITY);
            }
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow fails on a missing column rather than reading the wrong
                // one; premium maps 1 to true and any other value to false.
                stickerPacks.add(new StickerPack(
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_IDENTIFIER_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_NAME_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_PUBLISHER_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_ICON_IN_QUERY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_LABEL_IN_QUERY)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_PREMIUM_IN_QUERY)) == 1));
            }
        }
        return stickerPacks;
    }
}
