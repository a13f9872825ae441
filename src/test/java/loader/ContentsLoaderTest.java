/*
 * Tests ContentsLoader's two failure paths. readStickerPacks on truncated JSON throws
 * IllegalStateException. load, given a context whose getAssets returns the system's assets rather
 * than the app's, calls back false exactly once.
 */
package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentsLoaderTest {

    @Test
    public void malformedContentsThrowAndUnreadableContentsCallBackFalse() {
        // The JSON stops right after the first key's colon.
        assertThrows(IllegalStateException.class, () -> ContentsLoader.readStickerPacks(
                new ByteArrayInputStream("{\"sticker_packs\": [{\"identifier\": ".getBytes(StandardCharsets.UTF_8))));

        List<Boolean> results = new ArrayList<>();
        // Only getAssets is overridden; everything else comes from the application.
        new ContentsLoader().load(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        }, results::add);
        // Checked right after load returns, so the single false callback ran during the call.
        assertEquals(List.of(false), results);
    }
}
