/*
 * Checks that SplashActivity, once set up, finishes by itself, starts MainActivity and shows the
 * refreshed toast.
 */
package com.allania.stickstat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void signsInLoadsTheContentsAndOpensTheMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleUntil gives the splash's background work up to 10 s to make it finish.
        Host.idleUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(splash.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());
    }
}
