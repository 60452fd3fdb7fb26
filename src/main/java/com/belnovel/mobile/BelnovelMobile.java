package com.belnovel.mobile;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.belnovel.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry point for the mobile client library.
 */
public class BelnovelMobile {

    /**
     * Created lazily by getInstance(); context stays null until initialize() gets a non-null
     * context.
     */
    private static BelnovelMobile instance;
    private Context context = null;
    /**
     * Listeners are held weakly so this singleton does not keep them alive. Collected entries are
     * skipped, never removed.
     */
    final List<WeakReference<InitListener>> listeners = new ArrayList<WeakReference<InitListener>>();
    private static final Logger logger = new Logger(true);

    private BelnovelMobile() {}

    /**
     *
     * @return BelnovelMobile The single instance of the class.
     */
    public static BelnovelMobile getInstance() {
        // This error is logged whenever the instance is first created, even if initialize() is
        // called right after.
        if (instance == null) {
            instance = new BelnovelMobile();
            logger.error("Context can't be NULL! Call BelnovelMobile.initialize()");
        }
        return instance;
    }

    /**
     * Initialize the library.
     *  @param context The instance of Context used to initialize the library.
     */
    public void initialize(Context context) {
        Context registered = this.context;
        // Ensure we have a valid context
        if(context == null) {
            logger.error("BelnovelMobile.initialize() was passed a null context!");
            return;
        }

        else if (context instanceof Activity){
            // Activities and Services are swapped for their Application so this singleton does not
            // hold a short-lived component.
            this.context = ((Activity)context).getApplication();
            logger.warn("BelnovelMobile.initialize() was passed an Activity context instead of an application context!");
        }

        else if (context instanceof Service){
            this.context = ((Service)context).getApplication();
            logger.warn("BelnovelMobile.initialize() was passed a Service context instead of an application context!");
        }
        else {
            this.context = context;
        }

        // The receiver goes on the application context kept above, once for each such context.
        if (this.context != registered) {
            ConnectivityReceiver connectivity = new ConnectivityReceiver();
            this.context.registerReceiver(connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        // Listeners are notified on every call that gets a non-null context, repeat calls
        // included.
        InitListener listener;
        for (WeakReference<InitListener> ref : listeners) {
            listener = ref.get();
            if (listener != null) {
                listener.onInitialized();
            }
        }
    }

    /**
     * Adds a listener told on each initialize() that gets a context. It is held weakly.
     */
    public void addInitListener(InitListener listener) {
        listeners.add(new WeakReference<InitListener>(listener));
    }

    /**
     * Returns null until initialize() has been given a non-null context.
     */
    public static Context getContext() {
        return getInstance().context;
    }

    public static interface InitListener {
        public void onInitialized();
    }
}
