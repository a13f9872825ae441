/*
 * Downloads every sticker file of a pack into the cache while a progress dialog counts finished
 * files, then saves the pack and asks WhatsApp to enable it. addStickerPack first stores
 * appContext, which every helper below reads. buildStickerUrls builds one URL per sticker and
 * passes them to downloadStickers. Its per-file listener writes each file's URI onto the matching
 * sticker and counts finished files against totalStickers. Once every file has finished it calls
 * the DownloadCallback a single time. Both launch methods use request code 200, which
 * onActivityResult filters on.
 */
package com.allania.stickstat;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener1;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import util.NetworkUtils;
import util.PackStorage;

public abstract class AddStickerPackActivity extends BaseActivity {
  // Set previous progress to 0
  private int completedCount = 0;
  /**
   * Number of files in the current download; taskEnd ends the download once completedCount reaches
   * it.
   */
  private int totalStickers;
  /**
   * Set when a file of the current pack fails or is cancelled, so the pack is not saved.
   */
  private boolean downloadFailed;
  /**
   * Application context taken in addStickerPack; it stays null until then, so no download helper
   * may run earlier.
   */
  private Context appContext;
  /**
   * Created lazily by the first setupProgressDialog call and reused for later packs.
   */
  private ProgressDialog progressDialog;

  /**
   * getExternalCacheDir returns null when shared storage is unavailable, so the internal cache is
   * the fallback.
   */
  private static File getCacheDirectory(Context context) {
    final File externalCacheDirectory = context.getExternalCacheDir();
    return externalCacheDirectory == null ? context.getCacheDir() : externalCacheDirectory;
  }

  private static void onProgressDismissed(final DialogInterface dialogInterface) {
  }

  /**
   * Lets the user pick the handling app from a system chooser; the result arrives in
   * onActivityResult under code 200.
   */
  private void launchChooser(String selectedStickerPackId, String stickerPackName) {
    Intent intent = createStickerIntent(selectedStickerPackId, stickerPackName);

    try {
      startActivityForResult(
          Intent.createChooser(intent, getString(R.string.add_to_whatsapp)),
          200);
    } catch (ActivityNotFoundException e) {
      // Thrown when no installed app handles the enable action.
      Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Sends the same enable intent straight to the one package named by app.
   */
  private void launchWhatsApp(String selectedStickerPackId, String stickerPackName, String app) {
    Intent intent = createStickerIntent(selectedStickerPackId, stickerPackName);
    intent.setPackage(app);

    try {
      startActivityForResult(intent, 200);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The dialog cannot be cancelled by back or outside touches, so it stays up until taskEnd
   * dismisses it after the last file.
   */
  private void setupProgressDialog(String pack_name) {
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(this);
    }
    progressDialog.setIndeterminate(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setTitle(pack_name);
    progressDialog.setMessage(getResources().getString(R.string.downloading_progress));
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setOnDismissListener(AddStickerPackActivity::onProgressDismissed);
  }

  /**
   * Each URL holds the percent-encoded "/identifier/fileName" path: identifier "cats" and file
   * "01.webp" become "%2Fcats%2F01.webp", because Uri.encode also encodes slashes, giving
   * ".../o/assets%2Fcats%2F01.webp?alt=media". Index i of the array matches sticker i.
   */
  private String[] buildStickerUrls(StickerPack stickerPack) {
    // Download url for each sticker file of the pack
    String[] stickerUrls = new String[stickerPack.getStickers().size()];

    for (int i = 0; i < stickerUrls.length; ++i) {
      final String encodedStickerPath = Uri.encode(
          String.format("/%s/%s", stickerPack.identifier, stickerPack.getStickers().get(i).fileName));
      stickerUrls[i] = String.format("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/assets%s?alt=media", encodedStickerPath);
    }

    return stickerUrls;
  }

  /**
   * Creates the ".stickers" folder under the internal files directory and marker files beside it.
   * It returns only the folder name, ".stickers", not its path.
   */
  private String ensureStickerDirectory() {
    String stickerPath = appContext.getFilesDir().getAbsolutePath() + "/.stickers";
    File stickerDir = new File(stickerPath);

    if (!stickerDir.exists()) {
      if (stickerDir.mkdirs()) {
        File noMediaFile = new File(appContext.getFilesDir().getAbsolutePath() + "/.noMedia");
        try {
          noMediaFile.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      } else {
        // Handle directory creation failure
        stickerDir.mkdirs();
      }
    }

    // This marker is created whenever it is missing, whether or not the folder was just made.
    File nomediaFile = new File(appContext.getFilesDir().getAbsolutePath() + "/.nomedia");
    if (!nomediaFile.exists()) {
      try {
        nomediaFile.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return stickerDir.getName();
  }

  /**
   * Without a connection it shows a toast and returns, and the callback is never called, so
   * nothing is saved. With a connection, one task per URL runs into the cache directory.
   */
  private void downloadStickers(String stickerDirectory, String[] stickerUrls, StickerPack stickerPack, DownloadCallback callback) {
    if (NetworkUtils.isInternetAvailable(appContext)) {
      startProgress(stickerUrls.length, stickerPack.identifier);

      // Create a download request
      DownloadContext.Builder manager = new DownloadContext.QueueSet()
              .setParentPathFile(getCacheDirectory(appContext))
              .setMinIntervalMillisCallbackProcess(300)
              .commit();

      // One task is bound per URL, in stickerUrls order.
      for (String url : stickerUrls) {
        manager.bind(url)
                .addTag(0, url.indexOf(url));
      }

      // Counters are reset for this pack before start, because the listener reads and updates
      // these shared fields.
      totalStickers = stickerUrls.length;
      completedCount = 0;
      downloadFailed = false;

      manager
        .setListener(new DownloadContextListener() {
          @Override
          public void taskEnd(DownloadContext downloadContext, DownloadTask task, EndCause cause, Exception realCause, int remainCount) {
            // Nothing
          }

          @Override
          public void queueEnd(DownloadContext downloadContext) {
            // Nothing
          }
        })
        .build()
        .start(new DownloadListener1() {
            @Override
            public void taskStart(DownloadTask task, Listener1Assist.Listener1Model model) {
              // Nothing
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {
              // Nothing
            }

            // Runs once per finished file, failed or cancelled ones included. The task's URL picks
            // the sticker, since stickerUrls[i] belongs to sticker i whatever order the files
            // finish in.
            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
              // Any cause other than COMPLETED, such as an error or a cancel, marks the pack as
              // failed, but it still counts toward completedCount.
              if (cause == EndCause.COMPLETED) {
                // Generate file URI from the downloaded file
                File file = task.getFile();
                assert file != null;
                Uri fileUri = Uri.fromFile(file);
                // Grants read and write access on the file URI to this app's own package.
                appContext.grantUriPermission(appContext.getPackageName(), fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Store the downloaded file's uri on the sticker
                stickerPack.getStickers().get(Arrays.asList(stickerUrls).indexOf(task.getUrl())).setUri(fileUri);
              } else {
                downloadFailed = true;
              }

              // With three stickers, the bar shows 1, 2 and then 3 of a maximum of 3. The third
              // taskEnd meets 3 >= 3, dismisses the dialog and fires the callback.
              completedCount++;
              progressDialog.setProgress(completedCount);

              if (completedCount >= totalStickers) {
                if (progressDialog != null) {
                  progressDialog.dismiss();
                }
                // False when any file failed.
                callback.onDownloadComplete(!downloadFailed);
              }
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
              // Nothing
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
              // Nothing
            }
          }, false);
    } else {
      Toast.makeText(appContext, R.string.internet_unavailable, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The dialog is shown first, then reset to 0 with its maximum set to the number of files.
   */
  private void startProgress(int max, String pack_name) {
    setupProgressDialog(pack_name);
    progressDialog.show();
    progressDialog.setProgress(0);
    progressDialog.setMax(max);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results of enable requests (code 200) are read; a cancel that carries a
    // validation_error extra is logged.
    if (requestCode == 200) {
      if (resultCode == RESULT_CANCELED && data != null) {
        final String validationError = data.getStringExtra("validation_error");
        if (validationError != null) {
          Log.e("AddStickerPackActivity", "Validation failed:" + validationError);
        }
      }
    }
  }

  /**
   * Captures the application context, then downloads every sticker. Saving, the hand-off and the
   * analytics event happen only after all files finish, and only when none failed.
   */
  protected void addStickerPack(final StickerPack stickerPack) {
    // Must come first: ensureStickerDirectory and buildStickerUrls are evaluated as arguments,
    // left to right, before downloadStickers runs, and they read appContext.
    appContext = getApplicationContext();

    // Start downloading stickers
    downloadStickers(ensureStickerDirectory(), buildStickerUrls(stickerPack), stickerPack, new DownloadCallback() {
        @Override
        public void onDownloadComplete(boolean success) {
          // A failed or cancelled file stops here with a toast, so the pack is not saved or handed
          // off.
          if (!success) {
            Toast.makeText(appContext, R.string.something_wrong, Toast.LENGTH_LONG).show();
            return;
          }
          // Once all stickers have been downloaded, store the sticker pack
          PackStorage.savePack(stickerPack, appContext);
          // Reached only after savePack returns, so the pack is stored before the enable request
          // is sent.
          addToWhatsApp(stickerPack.identifier, stickerPack.name);

          // The analytics event records the pack's identifier and name once the hand-off has
          // started.
          final Bundle bundle = new Bundle();
          bundle.putString("identifier", stickerPack.identifier);
          bundle.putString("name", stickerPack.name);
          analytics.logEvent("add_sticker", bundle);
        }
    });
  }

  /**
   * The authority extra names this app's sticker content provider, and sticker_pack_id and
   * sticker_pack_name identify the pack within it.
   */
  private Intent createStickerIntent(String selectedStickerPackId, String stickerPackName) {
    Intent intent = new Intent();
    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
    intent.putExtra("sticker_pack_id", selectedStickerPackId);
    intent.putExtra("sticker_pack_authority", "com.allania.stickstat.stickercontentprovider");
    intent.putExtra("sticker_pack_name", stickerPackName);

    return intent;
  }

  /**
   * With neither WhatsApp variant installed, a toast is shown. If the pack is in neither, the
   * chooser opens. If it is in exactly one, the other package is launched directly. If it is in
   * both, a toast is shown. Any exception from the helper checks also ends in the same toast.
   */
  protected void addToWhatsApp(String selectedStickerPackId, String stickerPackName) {
    try {
      if (WhatsAppPackHelper.isRegularWhatsAppInstalled(getPackageManager()) || WhatsAppPackHelper.isBusinessWhatsAppInstalled(getPackageManager())) {
        boolean packAddedToRegularWhatsApp = WhatsAppPackHelper.isPackAddedToRegularWhatsApp(AddStickerPackActivity.this, selectedStickerPackId);
        boolean packAddedToBusinessWhatsApp = WhatsAppPackHelper.isPackAddedToBusinessWhatsApp(AddStickerPackActivity.this, selectedStickerPackId);

        if (packAddedToRegularWhatsApp || packAddedToBusinessWhatsApp) {
          // Example: added to business only, so regular is launched; added to regular only, so
          // this is false and the next branch launches business.
          if (!packAddedToRegularWhatsApp) {
            launchWhatsApp(selectedStickerPackId, stickerPackName, WhatsAppPackHelper.REGULAR_WHATSAPP_PACKAGE);
          } else if (!packAddedToBusinessWhatsApp) {
            launchWhatsApp(selectedStickerPackId, stickerPackName, WhatsAppPackHelper.BUSINESS_WHATSAPP_PACKAGE);
          } else {
            Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
          }
        } else {
          launchChooser(selectedStickerPackId, stickerPackName);
        }
      } else {
        Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
      }
    } catch (Exception e) {
      Toast.makeText(this, R.string.add_pack_fail_prompt_update_whatsapp, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Invoked once, after every download has finished, with false when any failed.
   */
  private interface DownloadCallback {
    void onDownloadComplete(boolean success);
  }
}
