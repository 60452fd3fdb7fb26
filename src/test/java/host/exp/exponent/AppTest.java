/*
 * Starts the app and its React Native module the way the hosts call them, and checks which
 * services they start and what those services do. Credentials go into the BelnovelManager
 * singleton, and tearDown shuts it down so that no session or subscription carries over into the
 * next test. AndroidHost runs the started services. Platform installs the health app's database
 * where a test needs the service to connect.
 */
package host.exp.exponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.belnovel.mobile.BelnovelManager;
import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.Credentials;
import com.belnovel.mobile.shealth.AndroidHost;
import com.belnovel.mobile.shealth.Platform;
import com.belnovel.mobile.shealth.SHealthService;
import com.belnovel.mobile.shealth.SubscriptionStore;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** The app's start and the React Native module, as the hosts call them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AndroidHost host = new AndroidHost(app);

    /**
     * Builds the module through BelnovelPackage, as React Native would, takes the first module and
     * checks the name that JavaScript uses for it.
     */
    private BelnovelModule module() {
        BelnovelModule module = (BelnovelModule) new BelnovelPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
        assertEquals("Belnovel", module.getName());
        return module;
    }

    @After
    public void tearDown() {
        BelnovelManager.getInstance().shutdown();
    }

    @Test
    public void startWithAStoredSessionObservesInTheForeground() {
        // Robolectric creates the manifest's application, so MainApplication is already the
        // context before onCreate is called here.
        assertTrue(app instanceof MainApplication);
        assertEquals(app, BelnovelMobile.getContext());
        assertNull(shadowOf(app).getNextStartedService());
        // Credentials are stored and the pending services run before onCreate, so only what
        // onCreate starts is left to inspect.
        BelnovelManager.getInstance().setCredentials(new Credentials("o1", "u1", "t1"));
        host.runServices();

        app.onCreate();

        // peek leaves the intent queued, so the later runServices can still start it.
        Intent observe = shadowOf(app).peekNextStartedService();
        assertEquals("com.belnovel.mobile.shealth.observeSubscriptions", observe.getAction());
        assertNotNull(observe.getParcelableExtra("notification"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getNotificationChannels().size());
        // The platform is installed only now, just before the service runs.
        Platform.install(app);
        SHealthService service = host.runServices();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Samsung Health sync", shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
    }

    @Test
    public void theNotificationsStopActionStopsTheService() throws Exception {
        String weight = "com.samsung.health.weight";
        BelnovelManager.getInstance().setCredentials(new Credentials("o1", "u1", "t1"));
        host.runServices();
        SQLiteDatabase db = Platform.install(app);
        // A granted, stored subscription makes the service register a content observer on that
        // type's URI.
        db.execSQL("CREATE TABLE permission_grant (type TEXT PRIMARY KEY)");
        db.execSQL("INSERT INTO permission_grant (type) VALUES (?)", new Object[]{weight});
        SubscriptionStore.addSubscriptions(new HashSet<>(Arrays.asList(weight)));
        app.onCreate();
        SHealthService service = host.runServices();
        Uri changes = Uri.parse("content://com.sec.android.app.shealth/" + weight);
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(changes).size());

        // Sends the first action of the foreground notification.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();

        // The service stops and unregisters its observer, but unlike shutdown it leaves the stored
        // subscription in place.
        assertNull(host.runServices());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(changes).isEmpty());
        assertEquals(new HashSet<>(Arrays.asList(weight)), SubscriptionStore.getSubscriptions());
    }

    @Test
    public void startSessionSavesNewCredentialsOnceAndObserves() {
        BelnovelModule module = module();

        // The arguments come as user, org, token, while Credentials takes org, user, token.
        module.startSessionWithUserID("user", "org", "token");
        assertEquals(new Credentials("org", "user", "token"), BelnovelManager.getInstance().getCredentials());
        Intent observe = null;
        // Drains every started service and keeps the last one, which must be the observe request.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            observe = intent;
        }
        assertEquals("com.belnovel.mobile.shealth.observeSubscriptions", observe.getAction());
        assertTrue(observe.hasExtra("notification"));

        // The same credentials a second time start nothing.
        module.startSessionWithUserID("user", "org", "token");
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void enableHealthSubscriptionsSubscribesTheCategoriesButCaffeineAndDisablingRemovesThem() {
        BelnovelModule module = module();
        BelnovelManager.getInstance().setCredentials(new Credentials("o1", "u1", "t1"));
        host.runServices();

        // Enabling puts the nine types in the store at once, before any service runs, and queues
        // an addSubscriptions intent that carries them.
        module.enableHealthSubscriptions(true);
        Intent subscribe = shadowOf(app).peekNextStartedService();
        assertEquals("com.belnovel.mobile.shealth.addSubscriptions", subscribe.getAction());
        assertEquals(new HashSet<>(Arrays.asList("com.samsung.shealth.step_daily_trend", "com.samsung.health.blood_glucose",
                "com.samsung.health.weight", "com.samsung.health.exercise", "com.samsung.health.sleep",
                "com.samsung.health.sleep_stage", "com.samsung.health.food_info", "com.samsung.health.food_intake",
                "com.samsung.health.water_intake")), new HashSet<>(Arrays.asList(subscribe.getStringArrayExtra("subscriptions"))));
        assertEquals(9, SubscriptionStore.getSubscriptions().size());

        // Disabling empties the store.
        module.enableHealthSubscriptions(false);
        assertTrue(SubscriptionStore.getSubscriptions().isEmpty());
    }
}
