/*
 * Checks that BelnovelMobile's initialize stores the application context rather than the activity
 * it is given, registers a ConnectivityReceiver with that application, and notifies listeners
 * added beforehand. The test calls initialize three times, with an activity, then the application,
 * then null, and reads the shared singleton's context after each call.
 */
package com.belnovel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/** Without the app's start, so that this test's calls are the library's first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BelnovelMobileTest {

    @Test
    public void initializeKeepsTheApplicationListensForConnectivityAndTellsListeners() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener count its calls, because it may only
        // capture effectively final locals.
        final int[] told = {0};
        BelnovelMobile.InitListener listener = new BelnovelMobile.InitListener() {
            @Override
            public void onInitialized() {
                told[0]++;
            }
        };
        BelnovelMobile.getInstance().addInitListener(listener);

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        BelnovelMobile.getInstance().initialize(activity);
        assertEquals(app, BelnovelMobile.getContext());
        boolean listening = false;
        // Robolectric records every receiver registered on the application, so the loop looks for
        // any ConnectivityReceiver among them.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            listening |= receiver instanceof ConnectivityReceiver;
        }
        assertTrue(listening);

        BelnovelMobile.getInstance().initialize(app);
        assertEquals(app, BelnovelMobile.getContext());

        // A null context leaves the stored application in place, and across the three calls the
        // listener is told twice.
        BelnovelMobile.getInstance().initialize(null);
        assertEquals(activity.getApplication(), BelnovelMobile.getContext());
        assertEquals(2, told[0]);
    }
}
