/*
 * Exposes sticker data through four URI shapes matched by a UriMatcher: all pack metadata, one
 * pack's metadata, one pack's sticker list, and a single file under a pack. Every lookup goes back
 * to ContentsLoader's cached pack list, so nothing is parsed until the first query or file open.
 * Cursors are built in memory as MatrixCursors. Their column names are the constants below, and
 * StickerPackLoader and WhatsAppPackHelper read the columns back by those names. File opens take
 * the tray icon from the assets and every other sticker from the path PackStorage recorded.
 */
package com.allania.stickstat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import loader.ContentsLoader;
import util.PackStorage;

/**
 * Serves the packs of contents.json to this app and to WhatsApp: the packs' metadata, each pack's
 * stickers, and the files (tray icons from the assets, stickers from their downloaded files).
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Every URI built in StickerPackLoader and WhatsAppPackHelper uses this authority, and Android
     * routes those URIs only to a provider declared under the same string.
     */
    static final String AUTHORITY = "com.allania.stickstat.stickercontentprovider";

    /**
     * Column names of the returned cursors; readers look columns up by these names, so renaming
     * one breaks every reader.
     */
    static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    static final String STICKER_PACK_LABEL_IN_QUERY = "sticker_pack_label";
    static final String STICKER_PACK_PREMIUM_IN_QUERY = "sticker_pack_premium";
    static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    static final String METADATA = "metadata";
    static final String STICKERS = "stickers";
    static final String STICKERS_ASSET = "stickers_asset";

    /**
     * Match codes returned by MATCHER; an unmatched URI gives NO_MATCH and falls to the default
     * branches.
     */
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        // Each * stands for exactly one path segment, so metadata/1 matches but metadata/1/x does
        // not; stickers_asset needs both an identifier segment and a file name segment.
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    @Override
    public boolean onCreate() {
        // No setup is needed here, because pack data is loaded lazily through ContentsLoader on
        // first use.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are not applied; every match returns all of its
        // columns in a fixed order.
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return getPackInfo(getStickerPackList());
            case METADATA_CODE_FOR_SINGLE_PACK:
                StickerPack pack = findPack(uri.getLastPathSegment());
                // An unknown identifier yields an empty cursor rather than an error.
                return getPackInfo(pack == null ? Collections.emptyList() : Collections.singletonList(pack));
            case STICKERS_CODE:
                // findPack returns null for an unknown identifier, which
                // getStickersForAStickerPack turns into an empty cursor.
                return getStickersForAStickerPack(findPack(uri.getLastPathSegment()));
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private List<StickerPack> getStickerPackList() {
        return ContentsLoader.getStickerPacks(getContext());
    }

    /**
     * Linear search by exact, case-sensitive identifier; if two packs share an identifier, the
     * first one wins.
     */
    private StickerPack findPack(String identifier) {
        for (StickerPack pack : getStickerPackList()) {
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    private Cursor getPackInfo(List<StickerPack> stickerPackList) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY,
                STICKER_PACK_PUBLISHER_IN_QUERY, STICKER_PACK_ICON_IN_QUERY, STICKER_PACK_LABEL_IN_QUERY, STICKER_PACK_PREMIUM_IN_QUERY});
        for (StickerPack pack : stickerPackList) {
            // premium is stored as 1 or 0 because MatrixCursor rows hold no booleans;
            // StickerPackLoader maps 1 back to true.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, pack.label, pack.premium ? 1 : 0});
        }
        return cursor;
    }

    private Cursor getStickersForAStickerPack(StickerPack pack) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        if (pack != null) {
            for (Sticker sticker : pack.getStickers()) {
                // Emojis are joined with commas, so [a, b] becomes "a,b";
                // WhatsAppPackHelper.loadStickers splits on the same comma.
                cursor.addRow(new Object[]{sticker.fileName, TextUtils.join(",", sticker.emojis)});
            }
        }
        return cursor;
    }

    /**
     * stickers_asset/<identifier>/<file>: the tray icon from the assets, or the sticker file that
     * PackStorage recorded when the pack was downloaded.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // The match check comes before indexing the segments, so a shorter, unmatched URI fails
        // with FileNotFoundException instead of an index error. For stickers_asset/1/01.webp the
        // segments are [stickers_asset, 1, 01.webp].
        StickerPack pack = MATCHER.match(uri) == STICKERS_ASSET_CODE ? findPack(segments.get(1)) : null;
        if (pack == null) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        String fileName = segments.get(2);
        // The tray icon is always read from the assets folder named after the identifier, such as
        // 1/tray.png, and never from a download.
        if (fileName.equals(pack.trayImageFile)) {
            try {
                return getContext().getAssets().openFd(pack.identifier + "/" + fileName);
            } catch (IOException e) {
                // openFd's IOException is rethrown as FileNotFoundException, the only checked
                // exception this method declares.
                throw new FileNotFoundException(e.getMessage());
            }
        }
        Uri stickerFile = PackStorage.getStickerFile(getContext(), pack.identifier, fileName);
        if (stickerFile == null) {
            throw new FileNotFoundException("Not downloaded: " + uri);
        }
        // Offset 0 with UNKNOWN_LENGTH exposes the whole file; getPath drops the file scheme from
        // the recorded uri.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(new File(stickerFile.getPath()), ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // Every file URI reports image/webp, including the tray icon.
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only, so all writes throw.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
