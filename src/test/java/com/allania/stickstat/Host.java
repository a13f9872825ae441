package com.allania.stickstat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import storage.StorageServer;

/**
 * What Android does as the app's host, shared by the tests and the start: the storage stand-in,
 * the main looper run until a result shows, and MainActivity with its storage permissions allowed.
 */
final class Host {

    static void startStorage() throws IOException {
        StorageServer.start(RuntimeEnvironment.getApplication(), new File("stubs"));
    }

    /** Runs the main looper, giving background work time, until done holds (at most 10 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** MainActivity with the storage permissions allowed, its pack list loaded. */
    static MainActivity startMain() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> packList(activity) != null && packList(activity).getChildCount() > 0
                && ((StickerPackListItemViewHolder) packList(activity).getChildViewHolder(packList(activity).getChildAt(0))).imageRowView.getChildCount() > 0);
        return activity;
    }

    static BottomFadingRecyclerView packList(MainActivity activity) {
        return activity.findViewById(R.id.sticker_pack_list);
    }
}
