/*
 * Runs the app end to end on Robolectric. An AndroidHost wraps the application, the platform
 * database from Platform.install gets empty tables, and the module built by BelnovelPackage starts
 * a session and turns subscriptions on and off. Between steps the example calls runServices so
 * started services run, writes rows and announces their types, and waits either on the listener's
 * printed lines or on the local RecordsBackend receiving records. Each wait depends on output from
 * the step before it, so the steps must keep this order.
 */
package host.exp.exponent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.belnovel.backend.RecordsBackend;
import com.belnovel.mobile.BelnovelManager;
import com.belnovel.mobile.ClientSetting;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.mobile.shealth.AndroidHost;
import com.belnovel.mobile.shealth.Platform;
import com.belnovel.mobile.shealth.SHealthError;
import com.belnovel.mobile.shealth.SHealthManager;
import com.belnovel.mobile.shealth.SHealthService;
import com.belnovel.mobile.shealth.SubscriptionStore;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app as its hosts run it, on Robolectric: Android starts MainApplication from the manifest and
 * runs the service starts, the React Native host builds the module through the package and calls
 * it as JavaScript would, and the Samsung Health platform is played on the stand-in's database.
 * Run with mvn -q -Pexamples test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    /**
     * Every listener line is kept here; a copy-on-write list lets the waits read it while
     * callbacks add to it, possibly from another thread.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /** Held here: the manager holds its listener weakly. */
    private final SHealthManager.SHealthListener listener = new SHealthManager.SHealthListener() {
        @Override
        public void onError(SHealthError error) {
            print("error: " + error);
        }

        @Override
        public void onSummary(Map<Measurement.DataType, Integer> summary) {
            print("summary: " + summary);
        }

        @Override
        public void onPermissionResult(String[] accepted, String[] denied) {
            print("accepted: " + Arrays.toString(accepted) + "\ndenied: " + Arrays.toString(denied));
        }

        @Override
        public void onHistoricalSummary(Map<Measurement.DataType, Integer> summary) {
            print("history: " + summary);
        }
    };

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost android = new AndroidHost(app);
        System.out.println("app started: " + app.getClass().getSimpleName());
        // The listener is registered before anything starts, so errors and summaries from every
        // later step reach it.
        SHealthManager.getInstance().setListener(listener);

        // The phone has Samsung Health with these types of data.
        SQLiteDatabase platform = Platform.install(app);
        String[] types = {"com.samsung.health.weight", "com.samsung.shealth.step_daily_trend", "com.samsung.health.food_intake",
                "com.samsung.health.food_info", "com.samsung.health.sleep", "com.samsung.health.sleep_stage", "com.samsung.health.exercise"};
        // Each type gets a table holding only a datauuid column, before the module is created.
        for (String type : types) {
            platform.execSQL("CREATE TABLE \"" + type + "\" (datauuid TEXT)");
        }

        // BelnovelPackage returns a one-element list, so get(0) is the module.
        BelnovelModule module = (BelnovelModule) new BelnovelPackage().createNativeModules(new ReactApplicationContext(app)).get(0);
        // The arguments are user, then organization, then token; the print below reads both ids
        // back from the manager's credentials.
        module.startSessionWithUserID("user-1", "org-1", "token-1");
        System.out.println("credentials saved: user " + BelnovelManager.getInstance().getCredentials().getUserId()
                + " of " + BelnovelManager.getInstance().getCredentials().getOrgId());
        // runServices returns the service it ran, and its last foreground notification gives the
        // title printed next.
        SHealthService service = android.runServices();
        System.out.println("in the foreground with: "
                + shadowOf(service).getLastForegroundNotification().extras.getString("android.title"));
        RecordsBackend backend = new RecordsBackend().start();
        // ClientSetting is pointed at the local backend before subscriptions are enabled, so
        // uploads from the later steps reach it.
        ClientSetting.pointAt(backend.baseUrl());

        module.enableHealthSubscriptions(true);
        // Enabling only requests the service; runServices runs it, and the wait ends at the first
        // listener line.
        android.runServices();
        AndroidHost.await(() -> !heard.isEmpty());
        System.out.println("stored subscriptions: " + SubscriptionStore.getSubscriptions());

        // Samsung Health records new data and announces the changes.
        long now = System.currentTimeMillis();
        // All rows are written before any announcement; the info row info-1 is written before the
        // intake row that names it, and the stage row names the sleep row night-1.
        Platform.row(platform, types[0], "datauuid", "weight-1", "weight", 81.3, "body_fat", 21.5, "create_time", now + 1, "update_time", now + 1);
        Platform.row(platform, types[1], "datauuid", "steps-1", "count", 10234, "distance", 7400.0, "calorie", 310.0,
                "source_type", -2, "create_time", now, "update_time", now);
        Platform.row(platform, types[3], "datauuid", "info-1", "name", "Porridge", "calorie", 150.0, "protein", 5.0, "carbohydrate", 27.0);
        Platform.row(platform, types[2], "datauuid", "meal-1", "name", "Breakfast", "amount", 2.0, "meal_type", 100001,
                "food_info_id", "info-1", "update_time", now + 1);
        Platform.row(platform, types[4], "datauuid", "night-1", "start_time", now - 8 * 3600000L, "end_time", now, "update_time", now + 1);
        Platform.row(platform, types[5], "datauuid", "stage-1", "sleep_id", "night-1", "stage", 40004);
        Platform.row(platform, types[6], "datauuid", "run-1", "start_time", now - 1800000L, "end_time", now, "exercise_type", 1002,
                "duration", 1800000, "distance", 5000.0, "calorie", 320.0, "create_time", now + 1, "update_time", now + 1);
        // Only the five types with a backend label are announced; the food info and sleep stage
        // rows are only named by id from the intake and sleep rows.
        for (String type : new String[]{types[0], types[1], types[2], types[4], types[6]}) {
            Platform.announce(app, type);
        }
        // Labels pair by position with the five announced types: weight, step trend, food intake,
        // sleep and exercise.
        String[] labels = {"weight", "routine", "nutrition", "sleep", "fitness"};
        // The wait ends only when every label has at least one stored record.
        AndroidHost.await(() -> {
            for (String label : labels) {
                if (backend.records("org-1", "user-1", label).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        for (String label : labels) {
            System.out.println("backend " + label + ": " + backend.records("org-1", "user-1", label));
        }

        SHealthManager.getInstance().fetchHistory(new HashSet<>(Arrays.asList(types[1], types[6])));
        android.runServices();
        // Waits until the latest listener line is a history summary; heard is not empty here
        // because the earlier wait required a line.
        AndroidHost.await(() -> heard.get(heard.size() - 1).startsWith("history"));
        SHealthManager.getInstance().fetchHistory(new HashSet<>(Arrays.asList(types[0])));
        // The second history fetch is run but not waited on.
        android.runServices();

        module.enableHealthSubscriptions(false);
        // The effect of disabling is shown through the stored subscriptions and whether
        // runServices still returns a service.
        System.out.println("stored subscriptions: " + SubscriptionStore.getSubscriptions()
                + ", service running: " + (android.runServices() != null));
        backend.stop();
    }

    /**
     * Writes each line to standard output and records it for the waits.
     */
    private void print(String line) {
        System.out.println(line);
        heard.add(line);
    }
}
