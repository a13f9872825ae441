package com.allania.stickstat;

import android.widget.Toast;

import util.PackStorage;

/**
 * Saves the downloaded pack, then starts adding it to WhatsApp. When a download failed, it only
 * says so.
 */
class AddPackCallback implements StickerPackListFragment.ResultCallback {
    final StickerPackListFragment fragment;
    final StickerPack pack;
    AddPackCallback(StickerPackListFragment fragment, StickerPack pack) {
        this.fragment = fragment;
        this.pack = pack;
    }

    @Override
    public void onComplete(boolean success) {
        if (!success) {
            Toast.makeText(fragment.context, R.string.something_wrong, Toast.LENGTH_LONG).show();
            return;
        }
        PackStorage.savePack(pack, this.fragment.context);
        fragment.addPackToWhatsApp(pack.identifier, pack.name);

    }
}
