package com.allania.stickstat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void selectingThePagesLogsTheirNames() throws Exception {
        MainActivity activity = Host.startMain();
        ViewPager pages = activity.findViewById(R.id.view_pager);
        assertEquals("Stickers", pages.getAdapter().getPageTitle(0));
        pages.setCurrentItem(1);
        assertEquals("tab_select Bundle[{name=Status}]", ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg);
    }

    @Test
    public void shareOffersTheShareTextAndIgnoresASecondTapWithinASecond() throws Exception {
        MainActivity activity = Host.startMain();
        View share = activity.findViewById(R.id.share_app);
        share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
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
        assertEquals(1241, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(1241, new String[0], new int[0]);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.permission_declined), ShadowToast.getTextOfLatestToast());

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        activity.onRequestPermissionsResult(1241, new String[0], new int[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.notification).getVisibility());
        assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusPageListsTheStatusImages() throws Exception {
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
