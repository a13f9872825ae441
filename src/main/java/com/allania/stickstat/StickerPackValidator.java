/*
 * Throws IllegalStateException on the first rule a pack breaks and returns quietly when all of
 * them hold. The text fields are checked before the tray file is opened.
 */
package com.allania.stickstat;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Checks a listed pack against WhatsApp's stated limits: identifier, name and publisher of at most
 * 128 characters, an identifier of letters, digits, '_', '-', '.' and spaces, and a tray image in
 * the assets of at most 50 KB.
 */
class StickerPackValidator {
    private static final int CHAR_COUNT_MAX = 128;
    /**
     * The limit is compared against a byte count, so it amounts to 50 × 1024 = 51200 bytes.
     */
    private static final long TRAY_IMAGE_FILE_SIZE_MAX_KB = 50;

    static void verifyStickerPackValidity(Context context, StickerPack stickerPack) throws IllegalStateException {
        // checkText runs before matches, so a null identifier fails with the "is empty" message
        // instead of a NullPointerException.
        checkText(stickerPack.identifier, "identifier");
        // For example, "my pack-1.a" passes, while "pack/1" or "pack!" fails.
        if (!stickerPack.identifier.matches("[a-zA-Z0-9_\\-. ]+")) {
            throw new IllegalStateException("sticker pack identifier should only contain a-z, A-Z, 0-9, _, -, . and space: " + stickerPack.identifier);
        }
        checkText(stickerPack.name, "name");
        checkText(stickerPack.publisher, "publisher");
        if (TextUtils.isEmpty(stickerPack.trayImageFile)) {
            throw new IllegalStateException("sticker pack tray image file is empty, sticker pack identifier: " + stickerPack.identifier);
        }
        long size = 0;
        // The tray image is looked up in the folder named after the identifier, the same path the
        // provider serves it from.
        try (InputStream tray = context.getAssets().open(stickerPack.identifier + "/" + stickerPack.trayImageFile)) {
            byte[] buffer = new byte[8192];
            // Size is counted by reading the stream to its end; a 51200-byte file passes and a
            // 51201-byte file fails.
            for (int read; (read = tray.read(buffer)) > 0; ) {
                size += read;
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot open tray image, " + stickerPack.trayImageFile, e);
        }
        if (size > TRAY_IMAGE_FILE_SIZE_MAX_KB * 1024) {
            throw new IllegalStateException("tray image should be less than " + TRAY_IMAGE_FILE_SIZE_MAX_KB + " KB, tray image file: " + stickerPack.trayImageFile);
        }
    }

    private static void checkText(String value, String field) {
        if (TextUtils.isEmpty(value)) {
            throw new IllegalStateException("sticker pack " + field + " is empty");
        }
        if (value.length() > CHAR_COUNT_MAX) {
            throw new IllegalStateException("sticker pack " + field + " cannot exceed " + CHAR_COUNT_MAX + " characters");
        }
    }
}
