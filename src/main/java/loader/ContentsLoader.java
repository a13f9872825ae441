/*
 * Parses a JSON asset into StickerPack objects with streaming JsonReader calls and caches the
 * result in a static field shared by all instances. load fills the cache and reports through a
 * callback, while getStickerPacks is the lazy entry point that loads on first use. Parsing walks
 * the top object, the sticker_packs array, each pack object and each sticker object, and skips any
 * key it does not know.
 */
package loader;

import android.content.Context;
import android.util.JsonReader;

import com.allania.stickstat.Sticker;
import com.allania.stickstat.StickerPack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/contents.json, the one list of the app's sticker packs, and keeps the packs for the
 * sticker content provider.
 */
public class ContentsLoader {

    public interface Callback {
        void onLoaded(boolean loaded);
    }

    /**
     * Stays null until a load parses the file; once set, it is handed out directly, so every
     * caller shares one list.
     */
    private static List<StickerPack> stickerPacks;

    /**
     * Calls back false when the file can't be opened and true once it is parsed. A malformed file
     * throws IllegalStateException before any callback.
     */
    public void load(Context context, Callback callback) {
        final InputStream contents;
        try {
            contents = context.getAssets().open("contents.json");
        } catch (IOException e) {
            callback.onLoaded(false);
            return;
        }
        // readStickerPacks closes the stream by closing its reader, and the cache is replaced only
        // after parsing completes.
        stickerPacks = readStickerPacks(contents);
        callback.onLoaded(true);
    }

    /**
     * The packs of the last load, loading them first when nothing has been loaded yet; empty when
     * the file can't be opened.
     */
    public static synchronized List<StickerPack> getStickerPacks(Context context) {
        // synchronized keeps two callers from loading at once; the callback result is ignored
        // because the null check below already covers a failed open.
        if (stickerPacks == null) {
            new ContentsLoader().load(context, loaded -> { });
        }
        // A failed open leaves the field null, so the caller gets a fresh empty list and the next
        // call tries again.
        return stickerPacks == null ? new ArrayList<>() : stickerPacks;
    }

    static List<StickerPack> readStickerPacks(InputStream contents) {
        try (JsonReader reader = new JsonReader(new InputStreamReader(contents, StandardCharsets.UTF_8))) {
            List<StickerPack> packs = new ArrayList<>();
            reader.beginObject();
            while (reader.hasNext()) {
                // Only the sticker_packs key is read; any other top-level value is skipped, and a
                // file without that key yields an empty list.
                if (reader.nextName().equals("sticker_packs")) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        packs.add(readStickerPack(reader));
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return packs;
        } catch (IOException | RuntimeException e) {
            // JsonReader reports wrong token types with IllegalStateException and bad numbers with
            // NumberFormatException; catching RuntimeException folds those and I/O errors into one
            // IllegalStateException.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static StickerPack readStickerPack(JsonReader reader) throws IOException {
        // Missing keys leave identifier, name, publisher and tray image null, label empty and
        // premium false. Keys may appear in any order.
        String identifier = null, name = null, publisher = null, trayImageFile = null, label = "";
        boolean premium = false;
        List<Sticker> stickers = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "identifier": identifier = reader.nextString(); break;
                case "name": name = reader.nextString(); break;
                case "publisher": publisher = reader.nextString(); break;
                case "tray_image_file": trayImageFile = reader.nextString(); break;
                case "label": label = reader.nextString(); break;
                case "premium": premium = reader.nextBoolean(); break;
                case "stickers":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        stickers.add(readSticker(reader));
                    }
                    reader.endArray();
                    break;
                default: reader.skipValue();
            }
        }
        reader.endObject();
        StickerPack pack = new StickerPack(identifier, name, publisher, trayImageFile, label, premium);
        pack.setStickers(stickers);
        return pack;
    }

    private static Sticker readSticker(JsonReader reader) throws IOException {
        String imageFile = null;
        List<String> emojis = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("image_file")) {
                imageFile = reader.nextString();
            } else if (key.equals("emojis")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    emojis.add(reader.nextString());
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // A sticker without image_file gets a null file name, and its emojis default to an empty
        // list.
        return new Sticker(imageFile, emojis);
    }
}
