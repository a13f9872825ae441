/*
 * Robolectric tests of MainActivity's own behaviour: the storage permission prompt, page selection
 * reported to analytics, the share button, the battery-optimization request and its pulsing
 * button, and the status page. Most tests get a ready activity from Host.startMain, which grants
 * storage permissions first. The permission test builds one without them so that the request can
 * be seen. Results are read back through Robolectric's shadows: started intents, permission
 * requests, toasts, dialogs and log lines.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutStoragePermissionsItAsksForThemAndBuildsThePagesOnTheAnswer() {
        // Built directly rather than through Host, so no permissions are granted and the activity
        // has to ask.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1240, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Both permissions are denied, yet the pager still gets an adapter: the pages are built
        // whatever the answer.
        activity.onRequestPermissionsResult(1240, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNotNull(((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter());
    }

    @Test
    public void selectingThePagesLogsTheirNames() throws Exception {
        MainActivity activity = Host.startMain();
        ViewPager pages = activity.findViewById(R.id.view_pager);
        assertEquals("Stickers", pages.getAdapter().getPageTitle(0));
        pages.setCurrentItem(1);
        // The stub FirebaseAnalytics logs name, a space, then Bundle.toString(), which gives this
        // text. get(0) requires it to be the first such line in this test.
        assertEquals("tab_select Bundle[{name=Status}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void shareOffersTheShareTextAndIgnoresASecondTapWithinASecond() throws Exception {
        MainActivity activity = Host.startMain();
        View share = activity.findViewById(R.id.share_app);
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent arrives wrapped in a chooser under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
        // The second click follows the first at once, well inside one second, so nothing new is
        // started.
        share.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void batteryResultHidesTheButtonWhenExemptAndExplainsWhenNot() throws Exception {
        MainActivity activity = Host.startMain();
        activity.findViewById(R.id.notification).performClick();
        // The system request and the permission request, in the order the host records them
        assertTrue(Arrays.asList(shadowOf(activity).getNextStartedActivity().getAction(), shadowOf(activity).getNextStartedActivity().getAction())
                .contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        // The battery request uses code 1241, apart from the storage request's 1240.
        assertEquals(1241, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Empty arrays both times: what the activity answers depends on the PowerManager state,
        // not on the grant results. Not yet exempt gives a dialog and the declined toast.
        activity.onRequestPermissionsResult(1241, new String[0], new int[0]);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.permission_declined), ShadowToast.getTextOfLatestToast());

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Marks this package as exempt, so the same empty callback now counts as granted and hides
        // the button.
        shadowOf(powerManager).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        activity.onRequestPermissionsResult(1241, new String[0], new int[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.notification).getVisibility());
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void batteryButtonStopsPulsingOnceTheScreenIsDestroyed() {
        // Destroyed before its first frame, while the pulse runs
        ActivityController<MainActivity> controller = Host.buildMain().create().start().resume();
        GradientDrawable background = (GradientDrawable) controller.get().findViewById(R.id.notification).getBackground();
        // After destroy, the test paints the background red and runs 500 ms of looper time. A
        // pulse still running would change the colour, so red surviving shows it has stopped.
        controller.pause().stop().destroy();
        background.setColor(Color.RED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Color.RED, background.getColor().getDefaultColor());
    }

    @Test
    public void statusPageListsTheStatusImages() throws Exception {
        // The status page reads this folder under the external storage directory. Two empty image
        // files are enough for two rows and for the empty message to be hidden.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        assertTrue(statuses.mkdirs());
        assertTrue(new File(statuses, "a.jpg").createNewFile());
        assertTrue(new File(statuses, "b.png").createNewFile());
        MainActivity activity = Host.startMain();
        LinearLayout statusList = activity.findViewById(R.id.status_list);
        assertEquals(2, statusList.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.status_empty).getVisibility());
    }
}
