/*
 * Queries StickerContentProvider through the application's ContentResolver: pack metadata, the
 * sticker list, and file reads under stickers_asset. The tray image is served from the bundled
 * assets under src/main/assets. A sticker file becomes readable only after PackStorage.savePack
 * has recorded a downloaded copy for it.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import util.PackStorage;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {
    /**
     * Every query and read goes through the application's resolver, which reaches the provider by
     * its authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesPackMetadataStickersAndFiles() throws Exception {
        // metadata/1 and stickers/1 both select the pack with identifier 1.
        try (Cursor pack = resolver.query(uri("metadata/1"), null, null, null, null)) {
            pack.moveToFirst();
            assertEquals("Cats", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("tray_cats.png", pack.getString(pack.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        try (Cursor stickers = resolver.query(uri("stickers/1"), null, null, null, null)) {
            stickers.moveToFirst();
            assertEquals(3, stickers.getCount());
            assertEquals("01.webp", stickers.getString(stickers.getColumnIndexOrThrow("sticker_file_name")));
            // A sticker's emojis come back as one comma-joined string.
            assertEquals("😺,😀", stickers.getString(stickers.getColumnIndexOrThrow("sticker_emoji")));
        }
        // The tray image's bytes must equal the bundled asset file.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/1/tray_cats.png").toPath()), read(uri("stickers_asset/1/tray_cats.png")));

        // Before any save, the sticker has no file to serve and the open fails.
        assertThrows(FileNotFoundException.class, () -> read(uri("stickers_asset/1/01.webp")));
        // A temp file with three known bytes is set as the sticker's Uri, then savePack records
        // the pack, after which the provider serves exactly those bytes.
        File downloaded = File.createTempFile("sticker", ".webp");
        Files.write(downloaded.toPath(), new byte[]{1, 2, 3});
        Sticker sticker = new Sticker("01.webp", Collections.singletonList("😺"));
        sticker.setUri(Uri.fromFile(downloaded));
        StickerPack stickerPack = new StickerPack("1", "Cats", "Stickstat", "tray_cats.png", "Free", false);
        stickerPack.setStickers(Collections.singletonList(sticker));
        PackStorage.savePack(stickerPack, RuntimeEnvironment.getApplication());
        assertArrayEquals(new byte[]{1, 2, 3}, read(uri("stickers_asset/1/01.webp")));
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/" + path);
    }

    private byte[] read(Uri uri) throws Exception {
        // try-with-resources closes the stream even when the read throws.
        try (InputStream in = resolver.openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
