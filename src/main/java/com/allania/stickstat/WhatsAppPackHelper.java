/*
 * Reports whether each of the two WhatsApp package names is installed and whether it already has a
 * given pack, and turns this app's sticker cursor into Sticker objects. Each Sticker gets a URI
 * that points back into this app's provider. The installed checks use the PackageManager. The
 * added checks query a provider whose authority is built from the WhatsApp package name, and
 * loading stickers queries this app's own provider.
 */
package com.allania.stickstat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tells which WhatsApp variants are installed and which already have a pack, through WhatsApp's
 * sticker_whitelist_check provider, and reads a pack's stickers from this app's provider.
 */
class WhatsAppPackHelper {
    static final String REGULAR_WHATSAPP_PACKAGE = "com.whatsapp";
    static final String BUSINESS_WHATSAPP_PACKAGE = "com.whatsapp.w4b";

    static boolean isRegularWhatsAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(REGULAR_WHATSAPP_PACKAGE, packageManager);
    }

    static boolean isBusinessWhatsAppInstalled(PackageManager packageManager) {
        return isPackageInstalled(BUSINESS_WHATSAPP_PACKAGE, packageManager);
    }

    static boolean isPackAddedToRegularWhatsApp(Context context, String identifier) {
        return isPackAdded(context, identifier, REGULAR_WHATSAPP_PACKAGE);
    }

    static boolean isPackAddedToBusinessWhatsApp(Context context, String identifier) {
        return isPackAdded(context, identifier, BUSINESS_WHATSAPP_PACKAGE);
    }

    private static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 request no extra package details; only whether the lookup throws matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * False when that WhatsApp has no such provider (it is not installed) or answers anything but 1.
     */
    private static boolean isPackAdded(Context context, String identifier, String whatsAppPackage) {
        Uri uri = new Uri.Builder().scheme("content").authority(whatsAppPackage + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row's result column is read; a null cursor or an empty one counts as
            // not added.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }

    /**
     * The pack's stickers from this app's provider, each pointing at its stickers_asset entry.
     */
    static List<Sticker> loadStickers(Context context, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY)
                .appendPath(StickerContentProvider.STICKERS).appendPath(identifier).build();
        List<Sticker> stickers = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor ends the loop at once and gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String fileName = cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_FILE_NAME_IN_QUERY));
                String emojis = cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_FILE_EMOJI_IN_QUERY));
                // Splits on the same comma the provider joined with, so "a,b" becomes [a, b];
                // copying into an ArrayList makes the list changeable, unlike the fixed-size
                // Arrays.asList result.
                Sticker sticker = new Sticker(fileName, new ArrayList<>(Arrays.asList(emojis.split(","))));
                // Each sticker points at stickers_asset/<identifier>/<fileName>, which the
                // provider's openAssetFile resolves to the downloaded file.
                sticker.setUri(new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY)
                        .appendPath(StickerContentProvider.STICKERS_ASSET).appendPath(identifier).appendPath(fileName).build());
                stickers.add(sticker);
            }
        }
        return stickers;
    }
}
