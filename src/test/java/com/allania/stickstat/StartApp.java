/*
 * Walks the app one screen at a time. Each activity is given time to settle, any permission
 * request is answered with every permission granted, and its visible texts and previews are
 * printed. The activity it started is then built with that same intent, and the walk ends once no
 * activity with a component is started. settle supplies two seconds of looper and background time
 * per step, and print walks the view tree depth first.
 */
package com.allania.stickstat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The start (mvn test -Dtest=StartApp): Robolectric as the host creates the application, launches
 * SplashActivity, follows each activity of the app that it starts, allows the permission requests,
 * and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The storage server is started before the splash, so any download during the walk can
        // reach it.
        Host.startStorage();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Number of toasts already printed; only a newer one is printed, so each toast appears
        // once.
        int toasts = 0;
        while (activity != null) {
            settle();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // Granted in the shadow application first, so later permission checks agree with
                // the all-granted answer passed below. POST_NOTIFICATIONS is included with the
                // storage pair.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
                // One grant per requested permission, the same length as the request.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                // Settles again for any work the answer starts.
                settle();
            }
            System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            print(activity.getWindow().getDecorView(), "");
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A missing intent ends the walk, and so does one without a component, such as a
            // chooser. Otherwise the class is loaded by name and built with the intent itself, so
            // it sees its extras.
            activity = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** Lets the main looper and the background work run for two seconds. */
    private static void settle() throws InterruptedException {
        // The condition holds only once the wall clock passes end. idleUntil waits at least 10 s
        // in all, so this 2 s wait never hits its timeout.
        long end = System.currentTimeMillis() + 2000;
        Host.idleUntil(() -> System.currentTimeMillis() > end);
    }

    private static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts print nothing, and a SimpleDraweeView prints as "preview" because its image
        // can't be shown as text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof SimpleDraweeView) {
            System.out.println(indent + "preview");
        }
        // Children are printed two spaces deeper than their parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
