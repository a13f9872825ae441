package com.allania.stickstat;

import util.PackStorage;

/**
 * Saves the downloaded pack, then starts adding it to WhatsApp; the success flag is ignored.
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
        PackStorage.savePack(pack, this.fragment.context);
        fragment.addPackToWhatsApp(pack.identifier, pack.name);

    }
}
