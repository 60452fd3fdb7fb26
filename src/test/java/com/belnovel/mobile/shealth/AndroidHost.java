/*
 * Drives SHealthService for Robolectric tests. runServices replays every start intent the
 * application issued on one service controller, and destroys that controller once a stop was
 * requested. The controller is kept across calls, so later starts reach the same instance until it
 * is destroyed. await polls a condition while idling the main looper.
 */
package com.belnovel.mobile.shealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

/** Android's part for the tests and examples: runs the service starts and stops that the code asks for. */
public class AndroidHost {
    private final Application app;
    private ServiceController<SHealthService> service;
    /**
     * Counts up across all starts, so each startCommand gets a new id.
     */
    private int startId;

    public AndroidHost(Application app) {
        this.app = app;
    }

    /** Runs each requested start on the one service, as Android does, and destroys it when stopped. */
    public SHealthService runServices() {
        // Idling first runs posted work that may still issue starts, and idling after each start
        // lets the service's own posted work run before the next intent.
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(SHealthService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            idle();
        }
        if (service != null && shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
        return service == null ? null : service.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // This last idle runs even when the condition never held, so callers must check the
        // condition again.
        idle();
    }
}
