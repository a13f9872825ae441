/*
 * Shows the sticker packs in a list and turns a tap on a pack into a download, followed by a
 * request to add it to WhatsApp. onCreateView starts PackLoadTask, whose result reaches
 * onPacksLoaded. That method stores the packs in the activity intent, builds the adapter and runs
 * the PackDetailsLoadTask that onResume prepared to attach each pack's stickers. A tap goes
 * through onPackSelected to downloadStickers, which counts finished downloads in shared fields and
 * calls the ResultCallback once the count reaches the URL count. AddPackCallback then saves the
 * pack and calls addPackToWhatsApp, which sends the enable intent with request code 200, read back
 * in onActivityResult.
 */
package com.allania.stickstat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import util.NetworkUtils;

/**
 * Lists the sticker packs. Selecting a pack downloads its stickers and then offers to add
 * the pack to WhatsApp.
 */
public class StickerPackListFragment extends Fragment {


    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerPackListAdapter adapter;
    /**
     * Set from the container in onCreateView; the toasts, the network check and the file paths all
     * read it, so those methods assume the view has been created.
     */
    Context context;
    /**
     * Replaced by a new task in each onResume and cancelled in onPause; onPacksLoaded runs it only
     * while it is still PENDING, because an AsyncTask can be executed once.
     */
    private PackDetailsLoadTask detailsLoadTask;
    /**
     * Null until the first PackLoadTask result arrives; onResume loads sticker details only once
     * this is set.
     */
    private ArrayList<StickerPack> stickerPacks;
    /**
     * Batch state shared with the download listener: totalStickers is how many task ends to wait
     * for, downloadedCount how many have arrived and downloadFailed whether any ended other than
     * COMPLETED; downloadStickers resets all three before starting.
     */
    private int totalStickers;
    private int downloadedCount = 0;
    private boolean downloadFailed;
    /**
     * Created once by setupProgressDialog and reused for every batch; showProgressDialog resets
     * its range to the sticker count each time.
     */
    private ProgressDialog progressDialog;

    /**
     * Receives the outcome of one downloadStickers batch: true only when every sticker download
     * ended COMPLETED.
     */
    interface ResultCallback {

        void onComplete(boolean success);
    }



    /**
     * Adapter click handler that routes the tapped pack to onPackSelected.
     */
    private final StickerPackListAdapter.OnPackClickListener packClickListener = (pack) -> onPackSelected( pack);

    /**
     * Downloads every URL into the sticker cache directory as one okdownload queue and attaches
     * each resulting file URI to the matching sticker. urls[i] must be the address of
     * pack.getStickers().get(i), as buildStickerUrls makes it. Without network it only shows a
     * toast and cb is not called, so nothing is saved.
     */
    private void downloadStickers(String stickersDirPath, String[] urls, StickerPack pack, ResultCallback cb) {
        // Try and Download only if Internet is available.
        if (NetworkUtils.isInternetAvailable(context)) {

            // The dialog's maximum is the URL count, so with 12 stickers the bar moves from 0 to
            // 12 as tasks end.
            showProgressDialog(urls.length, pack.identifier);
            // Files land in the external cache directory, or the internal one when external
            // storage is absent; progress callbacks are throttled to at most one per 300 ms.
            final DownloadContext.Builder downloadManager = new DownloadContext.QueueSet()
                    .setParentPathFile(getStickerCacheDir(Objects.requireNonNull(getContext())))
                    .setMinIntervalMillisCallbackProcess(300)
                    .commit();

            // Binds one download task per URL into the same queue.
            for (String url : urls) {
                downloadManager.bind(url)
                        .addTag(0, url.indexOf(url));
            }
            // Reset before the downloads start, so the counter begins at zero for this pack and
            // totalStickers is the number of completions to wait for.
            totalStickers = urls.length;
            downloadedCount = 0;
            downloadFailed = false;
            // The queue-level listener does nothing; all completion handling is in the per-task
            // DownloadListener1. start(..., false) runs the tasks in parallel rather than
            // serially, so taskEnd calls arrive in any order.
            downloadManager.setListener(new DownloadContextListener() {
                @Override
                public void taskEnd(DownloadContext downloadContext, DownloadTask task, EndCause cause, Exception realCause, int remainCount) {

                }

                @Override
                public void queueEnd(DownloadContext downloadContext) {

                }
            }).build().start(new DownloadListener1() {
                // Progress, retry, connection and start events are ignored; only taskEnd changes
                // state.
                @Override
                public void progress(DownloadTask task, long currentOffset, long totalLength) {

                }

                @Override
                public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {

                }

                @Override
                public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {

                }

                @Override
                public void taskStart(@NonNull DownloadTask task, @NonNull Listener1Assist.Listener1Model model) {

                }
                @Override
                public void taskEnd(@NonNull DownloadTask task, EndCause cause, @Nullable Exception realCause, @NonNull Listener1Assist.Listener1Model model) {

                    // A download that failed or was cancelled has no complete file to use; it
                    // still counts, so the dialog closes and the callback reports the failure.
                    if (cause == EndCause.COMPLETED) {
                        // A completed task has its file on disk; requireNonNull turns a missing
                        // file into an exception inside the listener.
                        File downloadedFile = Objects.requireNonNull(task.getFile());
                        Uri contentURI = Uri.fromFile(downloadedFile);
                        // Grants read and write access on the file URI to this app's own package.
                        context.grantUriPermission(context.getPackageName(), contentURI, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // The task's URL picks the sticker, since urls[i] belongs to sticker i
                        // whatever order the downloads finish in; the counter only tracks progress.
                        pack.getStickers().get(Arrays.asList(urls).indexOf(task.getUrl())).setUri(contentURI);
                    } else {
                        downloadFailed = true;
                    }

                    // The bar shows the stickers finished, this one included.
                    downloadedCount++;
                    progressDialog.setProgress(downloadedCount);
                    // Once every URL has reported, the dialog closes and the callback runs, with
                    // false when any download failed.
                    if (downloadedCount >= totalStickers) {

                         if (progressDialog != null)
                                    progressDialog.dismiss();
                         // Example: for 12 URLs with one failure, the twelfth taskEnd reaches this
                         // line and cb gets false, so AddPackCallback shows its error toast and
                         // neither saves the pack nor contacts WhatsApp.
                         cb.onComplete(!downloadFailed);
                    }
                }

            }, false);
        } else {
            Toast.makeText(context, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Configures the shared dialog with the pack identifier as its title and shows it. It then
     * sets progress to 0 and the maximum to n, so a reused dialog does not keep the previous
     * batch's position.
     */
    private void showProgressDialog(int n, String title) {
        setupProgressDialog(title);
        progressDialog.show();
        progressDialog.setProgress(0);
        progressDialog.setMax(n);
    }



    /**
     * Chooses where to send the enable request from which WhatsApp apps are installed and which
     * already hold the pack. If neither holds it, a chooser opens; if exactly one lacks it, that
     * package is targeted; if both hold it, the update prompt shows. Example: added to regular but
     * not business, so the business package is launched directly. Any exception during the checks
     * ends in the same prompt.
     */
    final void addPackToWhatsApp(String identifier, String stickerPackName) {
        try {
            if (WhatsAppPackHelper.isRegularWhatsAppInstalled(getActivity().getPackageManager()) || WhatsAppPackHelper.isBusinessWhatsAppInstalled(getActivity().getPackageManager())) {
                boolean packAddedToBusinessWhatsApp = WhatsAppPackHelper.isPackAddedToBusinessWhatsApp(context ,identifier) ;
                boolean packAddedToRegularWhatsApp = WhatsAppPackHelper.isPackAddedToRegularWhatsApp(context, identifier) ;

                if (!packAddedToBusinessWhatsApp && !packAddedToRegularWhatsApp) {
                    //User Pack is not added yet in any version of Whatsapp.
                    launchChooser(identifier, stickerPackName);
                } else if (!packAddedToBusinessWhatsApp) {
                    launchWhatsAppDirectly(identifier, stickerPackName, WhatsAppPackHelper.BUSINESS_WHATSAPP_PACKAGE);
                } else if (!packAddedToRegularWhatsApp) {
                    launchWhatsAppDirectly(identifier, stickerPackName, WhatsAppPackHelper.REGULAR_WHATSAPP_PACKAGE);
                } else {
                    Toast.makeText(context,R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
                }

            } else {
                //user dont have any version of WhatsApp Installed
                Toast.makeText(context,R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {

            Toast.makeText(context,R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the ENABLE_STICKER_PACK intent carrying the pack id, its name and this app's sticker
     * content-provider authority, plus the URI grant flags.
     */
    private Intent createWhatsAppIntent(String identifier, String stickerPackName) {
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "com.allania.stickstat.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }


    /**
     * getExternalCacheDir returns null when shared storage is unavailable, and then the internal
     * cache directory is used.
     */
    private static File getStickerCacheDir(Context context) {
        File externalCacheDir = context.getExternalCacheDir();
        return externalCacheDir == null ? context.getCacheDir() : externalCacheDir;
    }



    /**
     * Packs whose label ends in the marker character and are not premium are only logged. Every
     * other pack is downloaded and, on success, saved and offered to WhatsApp through
     * AddPackCallback.
     */
    private void onPackSelected(StickerPack pack) {

        // The escape is one surrogate pair, so endsWith compares the label's last two UTF-16
        // units.
        if ( pack.getLabel().endsWith("\uD83D\uDC51") && !pack.isPremium()) {
            Log.i("premium",
                    "StickerType");
        } else {
            // Makes sure the sticker directory and the no-media marker exist before any download
            // starts.
            String stickersDirPath = prepareStickersDirectory();
            String[] urls = buildStickerUrls(pack);

            downloadStickers(stickersDirPath, urls, pack,
                    new AddPackCallback(this, pack));
        }
    }

    /**
     * Callback for ad SDK initialization; its status is not acted on.
     */
    private static void onAdsInitialized(InitializationStatus initializationStatus) {

    }

    /**
     * Wraps the intent in a system chooser so the user picks the receiving app; request code 200
     * ties the answer to onActivityResult.
     */
    private void launchChooser(String pIdentifier, String pStickerPackName) {
        Intent intent = createWhatsAppIntent(pIdentifier, pStickerPackName);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), 200);
        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * setPackage restricts the intent to one app; if that app is missing, startActivityForResult
     * throws ActivityNotFoundException and the update prompt shows instead.
     */
    private void launchWhatsAppDirectly(String pIdentifier, String pStickerPackName, String packageName) {
        Intent intent = this.createWhatsAppIntent(pIdentifier, pStickerPackName);
        intent.setPackage(packageName);
        try {
            startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads and validates the packs off the main thread and returns a pair whose first value
     * carries an error message and whose second carries the list on success.
     */
    private class PackLoadTask extends AsyncTask< Void, Void, Pair<String, ArrayList>> {

        /**
         * Held weakly so the background work does not keep a finished activity alive.
         */
        private final WeakReference<Activity> activityWeakReference;

        PackLoadTask(Activity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected Pair<String, ArrayList> doInBackground(Void... voids) {
            try {
                final Context context = activityWeakReference.get();
                if (context != null) {
                    // If verifying any single pack throws, the catch turns the whole load into an
                    // error carrying that message, and no pack is shown.
                    final ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context);
                    // An empty result is reported as an error rather than shown as an empty list.
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    for (StickerPack stickerPack : stickerPackList) {
                        StickerPackValidator.verifyStickerPackValidity(context, stickerPack);
                    }
                    return new Pair<>(null, stickerPackList);
                } else {
                    return new Pair<>("could not fetch sticker packs", null);
                }
            } catch ( Exception e) {
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList> pair) {

            // If the activity or the fragment's view is gone, the result is dropped; the next
            // view loads the packs again.
            if (activityWeakReference.get() == null || getView() == null) {
                return;
            }
            // A null message means success; otherwise the toast shows the load or exception
            // message.
            if (pair.first == null) {
                onPacksLoaded(pair.second);
            } else {
                Toast.makeText(context, pair.first, Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Fills in each pack's stickers from WhatsAppPackHelper.loadStickers in the background, then
     * hands the same pack objects to the adapter. The packs are changed in place, so the objects
     * in stickerPacks carry the stickers too.
     */
    private class PackDetailsLoadTask extends AsyncTask< StickerPack, Void, List<StickerPack> > {

        private final WeakReference<Activity> activityWeakReference;

        PackDetailsLoadTask(Activity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... packs) {
            final Activity activity = activityWeakReference.get();
            if (activity == null) {
                // With the activity gone, the packs come back untouched and onPostExecute drops
                // them.
                return Arrays.asList(packs);
            }
            for (StickerPack stickerPack : packs) {
                List<Sticker> stickers = WhatsAppPackHelper.loadStickers(activity, stickerPack.identifier);
                stickerPack.setStickers(stickers);
            }
            return Arrays.asList(packs);
        }

        @Override
        protected void onPostExecute( List<StickerPack> result) {
            final Activity activity = activityWeakReference.get();
            if (activity == null) {
                return;
            }

            // adapter is already set at this point: onPacksLoaded calls setupAdapter on the main
            // thread before this result can be delivered, and onResume only runs the task after
            // that has happened.
            adapter.setStickerPackList(result);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Only request code 200 is handled; a cancelled result carrying a validation_error extra is
     * logged, and nothing else is done with the answer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                final String validationError = data.getStringExtra("validation_error");
                if (validationError != null) {

                    Log.e("StickerPackListFragment", "Validation failed:" + validationError);
                }
            }
        }
    }



    /**
     * Requires a non-null container, whose context becomes the fragment's context. Inflates the
     * layout, starts the ads SDK and one banner request, then launches PackLoadTask, whose result
     * fills the list.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = container.getContext();
        View rootView = inflater.inflate(R.layout.sticker, container, false);
        MobileAds.initialize(context, StickerPackListFragment::onAdsInitialized);
        AdView mAdView = rootView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        PackLoadTask packLoadTask = new PackLoadTask(getActivity());
        packLoadTask.execute();
        return rootView ;
    }

    /**
     * Cancelling with interruption stops a running details load; the next onResume creates a fresh
     * task.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (detailsLoadTask != null && !detailsLoadTask.isCancelled()) {
            detailsLoadTask.cancel(true);
        }
    }

    /**
     * Always makes a new task because an AsyncTask runs only once; it runs here only if the packs
     * are already known, and otherwise onPacksLoaded runs it.
     */
    @Override
    public void onResume() {
        super.onResume();
        detailsLoadTask = new PackDetailsLoadTask(getActivity());
        if (stickerPacks != null) {
            detailsLoadTask.execute(stickerPacks.toArray(new StickerPack[stickerPacks.size()]));
        }
    }

    /**
     * Sizes the preview row from the first visible row's measured width. Images per row is width
     * divided by preview size, clamped to between 1 and 5, and the leftover width is spread over
     * the gaps. Example: width 1000 and preview 180 give 5 images and (1000 - 900) / 4 = 25 px
     * between them. Nothing changes until a row has been laid out.
     */
    private void updateGridLayout() {
        int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        final StickerPackListItemViewHolder firstVisibleDetailsViewHolder = (StickerPackListItemViewHolder)
                recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (firstVisibleDetailsViewHolder != null) {
            int parentWidth = firstVisibleDetailsViewHolder.imageRowView.getMeasuredWidth();
            int max = parentWidth / previewSize;
            int maxNumberOfImagesInARow = Math.max(1, max);
            int maxNumberOfImagesInAllowedRange = Math.min(5, maxNumberOfImagesInARow);
            // With a single image the divisor is held at 1 so it cannot be zero.
            int minMarginBetweenImages = (parentWidth - (maxNumberOfImagesInAllowedRange * previewSize)) / 
                    (Math.max(maxNumberOfImagesInAllowedRange - 1, 1));
            adapter.setImageRowSpec(maxNumberOfImagesInAllowedRange, minMarginBetweenImages);
        }
    }
    /**
     * Creates the dialog on the first call only, but resets style, title and message on every
     * call. Back presses and outside taps cannot close it, so it stays until the last download
     * ends.
     */
    private void setupProgressDialog(String message){
        if (progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(message);
        progressDialog.setMessage(getResources().getString(R.string.downloading_progress));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Puts the loaded list into the activity's intent as a parcelable extra and reads it back into
     * stickerPacks, then starts detail loading and builds the adapter.
     */
    private void onPacksLoaded(ArrayList stickerPackList) {
        recyclerView = getView().findViewById(R.id.sticker_pack_list);
        final Intent intent = getActivity().getIntent();
        intent.putParcelableArrayListExtra("sticker_pack_list", stickerPackList);
        this.stickerPacks = getActivity().getIntent().getParcelableArrayListExtra("sticker_pack_list");
        // Runs the task prepared in onResume, unless onPause cancelled it or onResume already ran
        // it for packs kept from an earlier view.
        if (detailsLoadTask != null && !detailsLoadTask.isCancelled() && detailsLoadTask.getStatus() == AsyncTask.Status.PENDING) {
            detailsLoadTask.execute(stickerPacks.toArray(new StickerPack[stickerPacks.size()]));
        }
        setupAdapter(stickerPacks);
    }

    /**
     * Sets up a vertical list with dividers. Each global layout pass calls updateGridLayout, so
     * the image row spec follows changes in width.
     */
    private void setupAdapter(List<StickerPack> stickerPackList) {
        adapter = new StickerPackListAdapter(stickerPackList, packClickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration( recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(this::updateGridLayout);
    }

    /**
     * Builds one URL per sticker in sticker order, which downloadStickers relies on. The path
     * /identifier/fileName is encoded as a single segment, so pack cats with file 01.webp becomes
     * %2Fcats%2F01.webp after assets.
     */
    private String[] buildStickerUrls(StickerPack pack) {
        String[] urls = new String[pack.getStickers().size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = String.format("https://firebasestorage.googleapis.com/v0/b/your-project.appspot.com/o/assets%s?alt=media",
                    Uri.encode(String.format("/%s/%s", pack.identifier, pack.getStickers().get(i).fileName)));
        }
        return urls;
    }

    /**
     * Ensures files/.stickers exists and that an empty .nomedia file sits in the files root; a
     * failure to create the marker is only printed. It returns the directory's name, .stickers,
     * rather than its absolute path.
     */
    private String prepareStickersDirectory() {
        String rootPath = context.getFilesDir().getAbsolutePath();
        String stickersDirPath = rootPath + "/.stickers";
        File stickersDir = new File(stickersDirPath);
        if (!stickersDir.exists()) {
            if (stickersDir.mkdirs()) {
                File noMedia = new File(rootPath + "/.noMedia");
                try {
                    noMedia.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                stickersDir.mkdirs();
            }
        }
        File noMedia = new File(rootPath + "/.nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stickersDir.getName();
    }






}
