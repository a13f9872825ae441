/*
 * Checks that StickerPackValidator throws IllegalStateException naming the faulty field for each
 * bad pack. The same pack with valid fields passes.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerPackValidatorTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rejectsWhatWhatsAppWouldNotTake() {
        // In order: a slash in the identifier, an empty name, a 129-character publisher, and a
        // tray file that doesn't exist.
        assertRejected(new StickerPack("1/2", "Cats", "Stickstat", "tray_cats.png", "", false), "identifier");
        assertRejected(new StickerPack("1", "", "Stickstat", "tray_cats.png", "", false), "name");
        assertRejected(new StickerPack("1", "Cats", "p".repeat(129), "tray_cats.png", "", false), "publisher");
        assertRejected(new StickerPack("1", "Cats", "Stickstat", "missing.png", "", false), "tray image");
        // The valid pack must pass; any throw fails the test.
        StickerPackValidator.verifyStickerPackValidity(context, new StickerPack("1", "Cats", "Stickstat", "tray_cats.png", "", false));
    }

    private void assertRejected(StickerPack pack, String reason) {
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> StickerPackValidator.verifyStickerPackValidity(context, pack));
        // The reason only has to appear somewhere in the message, which also serves as the
        // assertion text.
        assertTrue(e.getMessage(), e.getMessage().contains(reason));
    }
}
