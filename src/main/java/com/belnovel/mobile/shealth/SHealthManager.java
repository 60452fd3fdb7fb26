/*
 * Public entry point for shealth work: it checks for signed-in credentials and the SDK classes,
 * records subscriptions in SubscriptionStore, and starts SHealthService with an action intent.
 * Results come back by local broadcast to its SHealthReceiver. That receiver logs them, submits
 * captured and updated records to BelnovelManager, and forwards errors, permission results and
 * summaries to a weakly held listener. The single instance registers the receiver and a session
 * listener when first created, and a cleared session triggers resubscribe.
 */
package com.belnovel.mobile.shealth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.belnovel.mobile.NotificationData;
import com.belnovel.mobile.BelnovelManager;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SHealthManager {
    private final Logger logger = new Logger(true);

    /**
     * Starts empty, so callbacks that arrive before setListener, or after the listener has been
     * collected, are dropped silently.
     */
    private WeakReference<SHealthListener> listenerRef = new WeakReference<>(null);

    private final SHealthReceiver callback = new SHealthReceiver() {
        @Override
        protected void onError(SHealthError error) {
            logger.warn("SHealth Error: " + error.name());
            SHealthListener listener = listenerRef.get();
            if (listener != null) {
                listener.onError(error);
            }
        }

        @Override
        protected void onPermissionChange(String[] accepted, String[] denied) {
            logger.info("" + ((accepted == null) ? 0 : accepted.length) + " permissions accepted");
            logger.info("" + ((denied == null) ? 0 : denied.length) + " permissions denied");
            SHealthListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPermissionResult(accepted, denied);
            }
        }

        // Records go to BelnovelManager whether or not a listener is set.
        @Override
        protected void onRecordsCaptured(Measurement[] records) {
            logger.info(records.length + " records captured");
            BelnovelManager.getInstance().submitRecords(Arrays.asList(records));
        }

        @Override
        protected void onRecordsUpdated(Measurement[] records) {
            logger.info(records.length + " records updated");
            BelnovelManager.getInstance().submitRecords(Arrays.asList(records));
        }

        @Override
        protected void onRecordSummary(Map<Measurement.DataType, Integer> counts) {
            logger.info("Received Record Summary");
            SHealthListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSummary(counts);
            }
        }

        @Override
        protected void onHistoricalFetch(Map<Measurement.DataType, Integer> summary) {
            logger.info("Received Historical Pull results");
            SHealthListener listener = listenerRef.get();
            if (listener != null) {
                listener.onHistoricalSummary(summary);
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder {
        private static final SHealthManager INSTANCE = new SHealthManager();
    }

    /**
     * Private, so only InstanceHolder creates it. Nothing in this class unregisters the receiver.
     */
    private SHealthManager() {
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext())
                .registerReceiver(callback, SHealthReceiver.INTENT_FILTER);

        BelnovelManager.getInstance().addListener(new BelnovelManager.SessionListener() {
            @Override
            public void onSessionCleared(BelnovelManager m) {
                // Clears the stored subscriptions and asks the service to drop them.
                resubscribe();
            }

            @Override
            public void onSessionReady(BelnovelManager m) {
            }
        });
    }

    public static SHealthManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Sets the listener told about errors, permission results and summaries. It is held weakly.
     */
    public void setListener(SHealthListener listener) {
        // Replaces any previous listener; passing null stops forwarding.
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Determines the availability of the shealth SDK.
     * </p>
     * This will return false if the SHealth SDK classes cannot be found.
     *
     * @return true if shealth methods can be called
     */
    public static boolean isSHealthAvailable() {
        try {
            // Building any a_2 loads the SDK classes; if they are absent, the JVM throws
            // NoClassDefFoundError, which is caught below. Other errors from the constructor
            // propagate.
            new com.d.a.a.a.i.a_2("TEST", com.d.a.a.a.i.c_2.READ);
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * Set up ongoing subscriptions to data types
     *
     * @param  dataTypes data types to subscribe
     */
    public void addSubscriptions(String... dataTypes) {
        // Passes null notification data, so sendIntent uses startService even on Android O and
        // later.
        addSubscriptions(null, new HashSet<>(Arrays.asList(dataTypes)));
    }

    /**
     * Stops current subscriptions to data types
     *
     * @param  dataTypes data types to unsubscribe
     */
    public void removeSubscriptions(Set<String> dataTypes) {
        // The store is updated first, regardless of SDK availability or credentials, so stored
        // state can change even when MISSING_SHEALTH_JAR is reported.
        SubscriptionStore.removeSubscriptions(dataTypes);

        if (isSHealthAvailable()) {
            sendIntent(BelnovelMobile.getContext(), "com.belnovel.mobile.shealth.removeSHealthSubscriptions",
                    dataTypes, null);
        } else {
            notifyError(SHealthError.MISSING_SHEALTH_JAR);
        }
    }

    /**
     * Set up ongoing subscriptions to data types
     *
     * @param data data to use for the foreground notification sent
     * @param dataTypes data types to subscribe
     */
    public void addSubscriptions(NotificationData data, Set<String> dataTypes) {
        // Credentials and the SDK are checked before anything is stored. A failed check only
        // notifies the listener.
        if (checkPrerequisites()) {
            SubscriptionStore.addSubscriptions(dataTypes);
            sendIntent(BelnovelMobile.getContext(), "com.belnovel.mobile.shealth.addSubscriptions",
                    dataTypes, data);
        }
    }

    /**
     * Removes the currently stored subscriptions from the SHealth SDK.
     */
    public void resubscribe() {
        // Goes through removeSubscriptions with the whole stored set, so the store ends up empty
        // unless names are added between the read and the removal. Nothing is added back here.
        removeSubscriptions(SubscriptionStore.getSubscriptions());
    }

    /**
     * Fetches six months of the data types' history; the listener hears the historical summary.
     *
     * @param dataTypes data types to fetch
     */
    public void fetchHistory(Set<String> dataTypes) {
        // Sent without notification data, so the service is started in the ordinary way.
        if (checkPrerequisites()) {
            sendIntent(BelnovelMobile.getContext(), "com.belnovel.mobile.shealth.fetchHistory",
                    dataTypes, null);
        }
    }

    /**
     * Observe the data types as if the application were launching.
     *
     * @param data data to use for the foreground notification sent
     */
    public void observe(NotificationData data) {
        if (checkPrerequisites()) {
            // Sends whatever SubscriptionStore holds at call time, which may be an empty array.
            sendIntent(BelnovelMobile.getContext(), "com.belnovel.mobile.shealth.observeSubscriptions",
                    SubscriptionStore.getSubscriptions(), data);
        }
    }

    private boolean checkPrerequisites() {
        // Credentials are checked before the SDK, so when both are missing only MISSING_USER is
        // reported.
        if (BelnovelManager.getInstance().getCredentials() == null) {
            logger.info("User is null!");
            notifyError(SHealthError.MISSING_USER);
            return false;
        }
        if (!isSHealthAvailable()) {
            notifyError(SHealthError.MISSING_SHEALTH_JAR);
            return false;
        }
        return true;
    }

    /**
     * Calls the listener directly on the calling thread, without going through a broadcast.
     */
    private void notifyError(SHealthError error) {
        SHealthListener listener = listenerRef.get();
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void sendIntent(Context context, String action, Set<String> dataTypes,
                            NotificationData data) {
        // Send a service intent for the given subscription action
        Intent intent = new Intent(context, SHealthService.class);
        intent.setAction(action);
        // Notification extras are added only with a non-null type set; with null types the service
        // receives the action alone.
        if (dataTypes != null) {
            String[] types = dataTypes.toArray(new String[dataTypes.size()]);
            logger.info("Putting subscriptions in intent...");
            intent.putExtra("subscriptions", types);
            if (data != null) {
                intent.putExtra("notificationId", data.getCode());
                intent.putExtra("notification", data.getNotification());
            }
        }
        // From Android O, a call carrying notification data uses startForegroundService, after
        // which the platform expects the service to call startForeground promptly. All other calls
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && data != null) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /***************************************************************************
     *                                                                           *
     * Inner Classes / Interfaces                                               *
     *                                                                           *
     ***************************************************************************/

    public interface SHealthListener {
        /**
         * Called for errors from notifyError as well as from error broadcasts.
         */
        void onError(SHealthError error);
        void onSummary(Map<Measurement.DataType, Integer> summary);
        void onPermissionResult(String[] acceptedTypes, String[] deniedTypes);
        void onHistoricalSummary(Map<Measurement.DataType, Integer> summary);
    }
}
