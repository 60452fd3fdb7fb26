/*
 * Bridges the JavaScript side, under the module name "Belnovel", to BelnovelManager credentials
 * and SHealthManager subscriptions. startSessionWithUserID stores new credentials and starts
 * observing, while the static initializeBelnovel does the same observing at startup when
 * BelnovelManager already holds credentials. Observing always goes through setupSubscriptions,
 * which registers the notification channel before handing SHealthManager a prebuilt notification
 * that carries a stop action. enableHealthSubscriptions either subscribes to the permission names
 * of a fixed set of health categories or calls resubscribe. The static notification constants tie
 * the channel, the notification and its ID together, so they must change together.
 */
package host.exp.exponent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.NotificationCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.mixfit.mixfit.R;
import com.belnovel.mobile.Credentials;
import com.belnovel.mobile.NotificationData;
import com.belnovel.mobile.BelnovelManager;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.shealth.HealthCategories;
import com.belnovel.mobile.shealth.SHealthManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * React Native bridge module that sets up Belnovel credentials and Samsung Health subscriptions.
 */
public class BelnovelModule extends ReactContextBaseJavaModule {
    /**
     * User-visible channel name shown in the system notification settings on Android 8.0 and
     * later.
     */
    private static final String SHEALTH_NOTIFICATION_CHANNEL_NAME = "BelnovelSHealthChannel";
    /**
     * Paired with the notification in NotificationData so the same notification can be referred to
     * later by this ID.
     */
    private static final int SHEALTH_NOTIFICATION_ID = 1;

    /**
     * Fixed, so every start registers the same channel again and the user's settings for it stay.
     */
    private static final String SHEALTH_NOTIFICATION_CHANNEL_ID = "BelnovelSHealthChannelID";
    /**
     * The categories whose permission names are merged when subscriptions are enabled; iteration
     * order does not matter because the results go into a set.
     */
    private static final Set<HealthCategories.HealthCategory> SHEALTH_SUBSCRIPTION_SETS = new HashSet<>(Arrays.asList(
                                                                                    HealthCategories.HealthCategory.ROUTINE,
                                                                                    HealthCategories.HealthCategory.DIABETES,
                                                                                    HealthCategories.HealthCategory.WEIGHT,
                                                                                    HealthCategories.HealthCategory.FITNESS,
                                                                                    HealthCategories.HealthCategory.SLEEP,
                                                                                    HealthCategories.HealthCategory.NUTRITION));

    BelnovelModule(ReactApplicationContext reactContext) {
      super(reactContext);
    }

    @Override
    public String getName() {
        return "Belnovel";
    }

    @ReactMethod
    public void startSessionWithUserID(String userID, String organizationID, String token) {
        // Compared with the incoming values so that a repeated call with credentials that equals
        // reports as matching does not create the channel and observe a second time.
        Credentials currentCredentials = BelnovelManager.getInstance().getCredentials();
        Credentials newCredentials = new Credentials(organizationID, userID, token);

        // A null means no session has been stored yet, so the first call always stores the
        // credentials and starts observing.
        if(currentCredentials == null || !currentCredentials.equals(newCredentials)) {
            BelnovelManager.getInstance().setCredentials(newCredentials);
            setupSubscriptions(getReactApplicationContext().getApplicationContext());
        }
    }

    @ReactMethod
    public void enableHealthSubscriptions(boolean trigger) {
        // When true, subscribes to every permission of the listed categories. When false, removes
        // the stored subscriptions.
        if(trigger) {
            // A set, so a permission name listed by more than one category is passed to
            // SHealthManager only once.
            Set<String> sHealthSubscribeParams = new HashSet<>();

            for(HealthCategories.HealthCategory category: SHEALTH_SUBSCRIPTION_SETS) {
                sHealthSubscribeParams.addAll(Arrays.asList(HealthCategories.getPermissionNames(category)));
            }

            // Removed after all categories are merged, so this permission stays out even when
            // several categories list it.
            sHealthSubscribeParams.remove("com.samsung.health.caffeine_intake");

            SHealthManager.getInstance().addSubscriptions(sHealthSubscribeParams.toArray(new String[0]));
        } else {
            SHealthManager.getInstance().resubscribe();
        }
    }

    /**
     * Static, so it needs no module instance; it starts observing for credentials BelnovelManager
     * already has, without waiting for startSessionWithUserID.
     */
    static void initializeBelnovel(Context applicationContext) {
        // Must run before reading credentials, since BelnovelManager is queried right after.
        BelnovelMobile.getInstance().initialize(applicationContext);
        if(BelnovelManager.getInstance().getCredentials() != null) {
            setupSubscriptions(applicationContext);
        }
    }

    private static void setupSubscriptions(Context applicationContext) {
        // The channel must exist before observing, because the notification is built with
        // setChannelId and Android 8.0 and later will not show a notification whose channel is
        // missing.
        createNotificationChannel(applicationContext);
        SHealthManager.getInstance().observe(getNotificationParams(applicationContext));
    }

    private static void createNotificationChannel(Context applicationContext) {
        // Notification channels exist only from API 26 (O); older releases ignore the channel ID
        // on the notification.
        if(android.os.Build.VERSION_CODES.O <= android.os.Build.VERSION.SDK_INT) {
            NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // getSystemService can return null, in which case no channel is made and observing
            // still goes ahead.
            if (manager == null) {
                return;
            }

            NotificationChannel channel = new NotificationChannel(SHEALTH_NOTIFICATION_CHANNEL_ID,
                    SHEALTH_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            manager.createNotificationChannel(channel);
        }
    }

    private static NotificationData getNotificationParams(Context applicationContext) {
        return new NotificationData(SHEALTH_NOTIFICATION_ID, getSHealthScanningNotification(applicationContext));
    }

    private static Notification getSHealthScanningNotification(Context applicationContext) {
        // Broadcast when the user taps the stop action; the receiver for this action string is
        // registered elsewhere.
        Intent intent = new Intent("com.belnovel.mobile.shealth.STOP_SHEALTH_SERVICE");
        PendingIntent notificationIntent = PendingIntent.getBroadcast(applicationContext, 201, intent, 0);

        Resources resources = applicationContext.getResources();
        // A single action button, a title and a body text from app resources, tied to the channel
        // created above.
        return new NotificationCompat.Builder(applicationContext).
                addAction(R.drawable.ic_clear_tintable, resources.getString(R.string.shealth_stop_service), notificationIntent).
                setContentTitle(resources.getString(R.string.shealth_notification_title)).
                setContentText(resources.getString(R.string.shealth_notification_text)).
                setChannelId(SHEALTH_NOTIFICATION_CHANNEL_ID).
                setSmallIcon(R.mipmap.ic_launcher).
                build();
    }
}
