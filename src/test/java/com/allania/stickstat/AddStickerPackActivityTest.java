/*
 * Runs the pack-adding screen under Robolectric and checks both outcomes of addStickerPack. In the
 * first, every sticker downloads, the files are saved and an analytics log entry appears. In the
 * second, one sticker fails to download and nothing is saved. Each test reads the first pack
 * through the real content provider and loads its stickers before adding it.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import util.PackStorage;

@RunWith(RobolectricTestRunner.class)
public class AddStickerPackActivityTest {

    /** A screen that offers packs through the base class, as the base class expects. */
    public static class PackScreen extends AddStickerPackActivity {
    }

    @Test
    public void addStickerPackDownloadsSavesHandsOnAndLogsThePack() throws Exception {
        Host.startStorage();
        PackScreen screen = Robolectric.buildActivity(PackScreen.class).setup().get();
        StickerPack pack = StickerPackLoader.fetchStickerPacks(screen).get(0);
        pack.setStickers(WhatsAppPackHelper.loadStickers(screen, pack.identifier));
        Host.finishOutOfOrder();
        screen.addStickerPack(pack);
        // Waits until a toast appears, which marks the end of the add attempt.
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // No WhatsApp is installed, so the hand-off ends in its toast
        assertEquals(screen.getString(R.string.add_pack_fail_prompt_update_whatsapp), ShadowToast.getTextOfLatestToast());
        Host.assertStickersSaved(screen, "1");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.startsWith("add_sticker")));
    }

    @Test
    public void aStickerThatFailsToDownloadLeavesThePackUnsavedAndSaysSo() throws Exception {
        Host.startStorage();
        PackScreen screen = Robolectric.buildActivity(PackScreen.class).setup().get();
        StickerPack pack = StickerPackLoader.fetchStickerPacks(screen).get(0);
        List<Sticker> stickers = WhatsAppPackHelper.loadStickers(screen, pack.identifier);
        // Swapping the second sticker for a file name with no source makes exactly one download
        // fail.
        stickers.set(1, new Sticker("missing.webp", new ArrayList<>()));
        pack.setStickers(stickers);
        screen.addStickerPack(pack);
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        // No file record exists for 01.webp of pack 1, which shows the pack's files were not
        // saved.
        assertNull(PackStorage.getStickerFile(screen, "1", "01.webp"));
    }
}
