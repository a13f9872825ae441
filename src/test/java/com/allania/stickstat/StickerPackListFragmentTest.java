/*
 * Drives StickerPackListFragment inside MainActivity: listing the packs, tapping one to download
 * its stickers and hand it to WhatsApp, and the cases where nothing is downloaded or saved.
 * WhatsApp is given by installed package records plus WhitelistCheck providers, whose result
 * column says whether that variant already has the pack. Download tests call Host.startStorage
 * first, and the others only need the list that Host.startMain waits for. Outcomes are read from
 * started intents, toasts, dialogs and PackStorage.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import util.PackStorage;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListFragmentTest {

    @Test
    public void listsEachPackWithItsNameAndPreviews() throws Exception {
        MainActivity activity = Host.startMain();
        StickerPackListItemViewHolder first = (StickerPackListItemViewHolder) Host.packList(activity).findViewHolderForAdapterPosition(0);
        // Two packs; the first, Cats, shows three previews, one per sticker.
        assertEquals(2, Host.packList(activity).getAdapter().getItemCount());
        assertEquals("Cats", first.titleView.getText().toString());
        assertEquals(3, first.imageRowView.getChildCount());
    }

    @Test
    public void tappedPackDownloadsEachStickerToItsOwnFileAndIsOfferedToWhatsApp() throws Exception {
        Host.startStorage();
        MainActivity activity = Host.startMain();
        // Regular WhatsApp is installed, so there is an app to offer the pack to.
        install(WhatsAppPackHelper.REGULAR_WHATSAPP_PACKAGE);
        // Makes 01.webp end after 02.webp. Each file must still match its own sticker, which is
        // checked by name.
        Host.finishOutOfOrder();
        Host.packList(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The files are checked right after this, so the chooser is expected only once all three
        // downloads are done.
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent enable = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The extras name pack 1 and the provider's authority.
        assertEquals("1", enable.getStringExtra("sticker_pack_id"));
        assertEquals(StickerContentProvider.AUTHORITY, enable.getStringExtra("sticker_pack_authority"));
        Host.assertStickersSaved(activity, "1");
    }

    @Test
    public void aStickerThatFailsToDownloadLeavesThePackUnsavedAndSaysSo() throws Exception {
        Host.startStorage();
        MainActivity activity = Host.startMain();
        // Changes the first pack's object from the activity's intent. The test relies on the
        // fragment reading these same objects, so the second sticker now asks the storage for a
        // file it doesn't have.
        StickerPack pack = activity.getIntent().<StickerPack>getParcelableArrayListExtra("sticker_pack_list").get(0);
        pack.getStickers().set(1, new Sticker("missing.webp", new ArrayList<>()));
        Host.packList(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.something_wrong), ShadowToast.getTextOfLatestToast());
        // Even the first sticker, whose file exists, is not saved, because the failed download
        // keeps the whole pack unsaved.
        assertNull(PackStorage.getStickerFile(activity, "1", "01.webp"));
    }

    @Test
    public void packsLoadAgainEachTimeTheListViewIsRecreated() throws Exception {
        // The first load is held until the view is gone
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work goes into held instead of running.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity activity = Host.buildMain().setup().get();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // Detaching destroys the fragment's view while its load is still held.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Restores the normal executor, so later loads run at once.
        ShadowPausedAsyncTask.reset();
        // The held load now runs and delivers its result while the fragment has no view.
        held.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // Reattaching creates a new view, which must load and show the packs again.
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Host.awaitPacks(activity);
        // Recreated once the packs are known
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Host.awaitPacks(activity);
        // Still two after recreating twice, so reloading doesn't add the packs a second time.
        assertEquals(2, Host.packList(activity).getAdapter().getItemCount());
    }

    @Test
    public void nothingDownloadsForACrownedPackNotPremiumOrWithoutNetwork() throws Exception {
        MainActivity activity = Host.startMain();
        // The second pack: tapping it shows neither a dialog nor a toast.
        Host.packList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // With no active network, tapping the first pack only shows the internet_unavailable
        // toast, and nothing is saved.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Host.packList(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.internet_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(PackStorage.getStickerFile(activity, "1", "01.webp"));
    }

    @Test
    public void addToWhatsAppOpensTheVariantThatLacksThePack() throws Exception {
        MainActivity activity = Host.startMain();
        StickerPackListFragment fragment = (StickerPackListFragment) activity.getSupportFragmentManager().getFragments().get(0);
        String failed = activity.getString(R.string.add_pack_fail_prompt_update_whatsapp);

        // Neither WhatsApp package is installed yet, so the update prompt is shown.
        fragment.addPackToWhatsApp("1", "Cats");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        install(WhatsAppPackHelper.REGULAR_WHATSAPP_PACKAGE);
        install(WhatsAppPackHelper.BUSINESS_WHATSAPP_PACKAGE);
        WhitelistCheck regular = whitelistCheck(WhatsAppPackHelper.REGULAR_WHATSAPP_PACKAGE);
        WhitelistCheck business = whitelistCheck(WhatsAppPackHelper.BUSINESS_WHATSAPP_PACKAGE);
        // Both providers answer 0, the int default, so a plain chooser is started.
        fragment.addPackToWhatsApp("1", "Cats");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Regular now reports 1, so the intent is aimed at the business package alone.
        regular.result = 1;
        fragment.addPackToWhatsApp("1", "Cats");
        assertEquals(WhatsAppPackHelper.BUSINESS_WHATSAPP_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());

        business.result = 1;
        // Both report 1. The earlier toast had the same text, so it is cleared first to prove a
        // new one is shown, and nothing is started.
        ShadowToast.reset();
        fragment.addPackToWhatsApp("1", "Cats");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    private static void install(String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        // Only a package record is installed, with no activities or providers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(packageInfo);
    }

    private static WhitelistCheck whitelistCheck(String packageName) {
        ProviderInfo info = new ProviderInfo();
        // The app queries the authority made of the package name plus this suffix.
        // buildContentProvider registers the provider under it, so those queries reach this
        // instance.
        info.authority = packageName + ".provider.sticker_whitelist_check";
        return Robolectric.buildContentProvider(WhitelistCheck.class).create(info).get();
    }

    /** WhatsApp's sticker_whitelist_check provider, answering whether it has the pack. */
    public static class WhitelistCheck extends ContentProvider {
        /**
         * What every query returns: 0 unless a test sets it.
         */
        int result;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One row with a single result column, whatever the uri or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{result});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
