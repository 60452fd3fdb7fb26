package host.exp.exponent;

import android.app.Application;

/**
 * The app's start: initializes the library and, with a stored session, Samsung Health observing.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BelnovelModule.initializeBelnovel(this);
    }
}
