/*
 * On start, registers a receiver that stops SHealthService when the stop action is broadcast, then
 * hands the application to BelnovelModule.initializeBelnovel.
 */
package host.exp.exponent;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.belnovel.mobile.shealth.SHealthService;

/**
 * The app's start: initializes the library and, with a stored session, Samsung Health observing.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The foreground notification's Stop action broadcasts this implicit action, which only a
        // receiver registered in code is given.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An explicit intent for the service class stops that service regardless of how
                // many times it was started.
                context.stopService(new Intent(context, SHealthService.class));
            }
        }, new IntentFilter("com.belnovel.mobile.shealth.STOP_SHEALTH_SERVICE"));
        BelnovelModule.initializeBelnovel(this);
    }
}
