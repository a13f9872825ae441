/*
 * Static helpers that the Robolectric tests and StartApp call to prepare and drive the app.
 * startStorage gives the cache folders free space and starts StorageServer over the stubs folder,
 * and buildMain and startMain grant the storage permissions before MainActivity is created.
 * idleUntil is the shared wait: it alternates main-looper runs with short sleeps so that
 * background threads can post their results. finishOutOfOrder installs a monitor on OkDownload's
 * shared instance, and assertStickersSaved then compares each saved file with its source under
 * stubs/assets.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.liulishuo.okdownload.DownloadMonitor;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import storage.StorageServer;
import util.PackStorage;

/**
 * What Android does as the app's host, shared by the tests and the start: the storage stand-in and
 * the device's free space, the main looper run until a result shows, and MainActivity with its
 * storage permissions allowed.
 */
final class Host {

    static void startStorage() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Free space on the device's cache folders, which OkDownload checks before it writes
        ShadowStatFs.registerStats(app.getCacheDir(), 1024, 1024, 1024);
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 1024, 1024, 1024);
        // assertStickersSaved compares saved files against stubs/assets, which lies under the
        // folder passed here.
        StorageServer.start(app, new File("stubs"));
    }

    /** Runs the main looper, giving background work time, until done holds (at most 10 s). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of 25 ms sleep give the 10 s ceiling. idle() runs only main-looper tasks that
        // are already due, and the sleep gives background threads time to post more. done is
        // checked before each round, so a condition that already holds returns without any idling.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a condition that turns true during the last sleep
        // still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** MainActivity with the storage permissions allowed, its pack list loaded. */
    static MainActivity startMain() throws InterruptedException {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        MainActivity activity = buildMain().setup().get();
        awaitPacks(activity);
        return activity;
    }

    /** MainActivity with the storage permissions allowed, not yet created. */
    static ActivityController<MainActivity> buildMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so MainActivity finds them already allowed.
        // MainActivityTest's first test skips this and sees the request with code 1240.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** Waits until the pack list shows its first row with previews. */
    static void awaitPacks(MainActivity activity) throws InterruptedException {
        // packList is looked up on every check because the list view may not exist yet, hence the
        // null test. Requiring children in imageRowView, not just a row, waits until the previews
        // are bound as well.
        idleUntil(() -> packList(activity) != null && packList(activity).getChildCount() > 0
                && ((StickerPackListItemViewHolder) packList(activity).getChildViewHolder(packList(activity).getChildAt(0))).imageRowView.getChildCount() > 0);
    }

    /**
     * Holds the first sticker's download back until the second has finished, so that downloads
     * finish out of list order.
     */
    static void finishOutOfOrder() {
        // A new latch on each call, counted down once when a URL containing 02.webp ends.
        CountDownLatch secondDone = new CountDownLatch(1);
        // setMonitor is called on OkDownload's shared instance, so the monitor applies to every
        // download that follows.
        OkDownload.with().setMonitor(new DownloadMonitor() {
            @Override
            public void taskStart(DownloadTask task) {
            }

            @Override
            public void taskDownloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
            }

            @Override
            public void taskDownloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause) {
                try {
                    // Matching is by substring, so any URL containing 01.webp waits, and 03.webp
                    // takes neither branch. The 5 s bound lets 01.webp end even if 02.webp never
                    // does.
                    if (task.getUrl().contains("01.webp")) {
                        secondDone.await(5, TimeUnit.SECONDS);
                    } else if (task.getUrl().contains("02.webp")) {
                        secondDone.countDown();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that await cleared, so the thread running the
                    // callback still sees it.
                    Thread.currentThread().interrupt();
                }
            }
        });
    }

    /** Each of the pack's three stickers is saved with the file the storage serves for it. */
    static void assertStickersSaved(Context context, String identifier) throws IOException {
        // Only these three names are checked, one per sticker of the pack, and each expected file
        // is read from stubs/assets/<identifier>/<name>.
        for (String file : new String[]{"01.webp", "02.webp", "03.webp"}) {
            Uri saved = PackStorage.getStickerFile(context, identifier, file);
            // The file name is the assertion message, so a failure shows which sticker differs.
            assertArrayEquals(file, Files.readAllBytes(Paths.get("stubs/assets", identifier, file)), Files.readAllBytes(Paths.get(saved.getPath())));
        }
    }

    static BottomFadingRecyclerView packList(MainActivity activity) {
        // findViewById gives null until the fragment's list view exists, which awaitPacks allows
        // for.
        return activity.findViewById(R.id.sticker_pack_list);
    }
}
