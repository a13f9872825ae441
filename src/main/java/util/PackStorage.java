/*
 * Maps pack-and-file keys to download uris in a private SharedPreferences file; savePack writes
 * the entries and getStickerFile reads them.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.allania.stickstat.Sticker;
import com.allania.stickstat.StickerPack;

/**
 * Remembers where each downloaded sticker file is, so the sticker content provider can serve it.
 */
public class PackStorage {
    private static final String PREFERENCES_NAME = "sticker_files";

    /**
     * Records the file uri of every sticker of the pack that has one, under the pack's identifier
     * and the sticker's file name.
     */
    public static void savePack(StickerPack pack, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (Sticker sticker : pack.getStickers()) {
            if (sticker.getUri() != null) {
                // Keys look like 1/01.webp for pack 1 and file 01.webp; saving the same sticker
                // again overwrites its key.
                editor.putString(pack.identifier + "/" + sticker.getFileName(), sticker.getUri().toString());
            }
        }
        // apply writes to disk asynchronously but updates the in-memory values at once, so
        // getStickerFile sees them immediately.
        editor.apply();
    }

    /**
     * The file uri savePack recorded for the sticker, or null when it was never downloaded.
     */
    public static Uri getStickerFile(Context context, String identifier, String fileName) {
        String uri = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(identifier + "/" + fileName, null);
        return uri == null ? null : Uri.parse(uri);
    }
}
