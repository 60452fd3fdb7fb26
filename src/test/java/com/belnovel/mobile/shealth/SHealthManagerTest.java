/*
 * Drives the Samsung Health collector through SHealthManager's public calls under Robolectric,
 * with AndroidHost running the started services and Platform installing the health app's database.
 * Each test signs in with credentials and creates a platform table for each type it needs. It then
 * subscribes, observes or fetches history, and checks what the shared listener recorded, the
 * service's observers and SubscriptionStore. Results arrive off the test thread, so the tests poll
 * with AndroidHost.await before asserting. tearDown shuts the manager down, which stops the
 * service and empties the stored subscriptions (the unsubscribing test shows this), so each test
 * starts from nothing.
 */
package com.belnovel.mobile.shealth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.belnovel.backend.RecordsBackend;
import com.belnovel.mobile.BelnovelManager;
import com.belnovel.mobile.ClientSetting;
import com.belnovel.mobile.Credentials;
import com.belnovel.mobile.NotificationData;
import com.belnovel.mobile.model.Measurement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/** The collector through SHealthManager's public calls, the service run as Android runs it. */
@RunWith(RobolectricTestRunner.class)
public class SHealthManagerTest {
    /**
     * Type names as the platform uses them; each one is also the name of that type's table in the
     * platform database and the key kept in SubscriptionStore.
     */
    private static final String WEIGHT = "com.samsung.health.weight";
    private static final String STEPS = "com.samsung.shealth.step_daily_trend";
    private static final String EXERCISE = "com.samsung.health.exercise";
    private static final String GLUCOSE = "com.samsung.health.blood_glucose";
    private static final String FOOD_INTAKE = "com.samsung.health.food_intake";
    private static final String FOOD_INFO = "com.samsung.health.food_info";
    private static final String SLEEP = "com.samsung.health.sleep";
    private static final String SLEEP_STAGE = "com.samsung.health.sleep_stage";

    private Application app;
    private AndroidHost android;
    /**
     * Listener callbacks can come from threads other than the test's, as the polling waits show,
     * hence copy-on-write lists.
     */
    private final List<SHealthError> errors = new CopyOnWriteArrayList<>();
    private final List<Set<String>> permissionResults = new CopyOnWriteArrayList<>();
    private final List<Map<Measurement.DataType, Integer>> summaries = new CopyOnWriteArrayList<>();
    private final List<Map<Measurement.DataType, Integer>> histories = new CopyOnWriteArrayList<>();
    /**
     * Records every callback in order of arrival, since the tests read these lists by index.
     */
    private final SHealthManager.SHealthListener listener = new SHealthManager.SHealthListener() {
        @Override
        public void onError(SHealthError error) {
            errors.add(error);
        }

        @Override
        public void onSummary(Map<Measurement.DataType, Integer> summary) {
            summaries.add(summary);
        }

        @Override
        public void onPermissionResult(String[] acceptedTypes, String[] deniedTypes) {
            // Each permission result adds two entries, accepted then denied, so index 0 holds the
            // first result's granted set and index 1 its refused set.
            permissionResults.add(new HashSet<>(Arrays.asList(acceptedTypes)));
            permissionResults.add(new HashSet<>(Arrays.asList(deniedTypes)));
        }

        @Override
        public void onHistoricalSummary(Map<Measurement.DataType, Integer> summary) {
            histories.add(summary);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        android = new AndroidHost(app);
        // The manager is a singleton, so the listener is set again before every test.
        SHealthManager.getInstance().setListener(listener);
    }

    @After
    public void tearDown() {
        // Shutdown stops the service and clears the stored subscriptions, so the singletons hold
        // nothing when the next test starts.
        BelnovelManager.getInstance().shutdown();
    }

    /**
     * Signs in and first runs whatever services are pending, before the platform exists. Only then
     * does it install the platform database and create one empty table per given type; in the
     * first test, a subscribed type without a table comes back denied.
     */
    private SQLiteDatabase signInWithPlatform(String... types) {
        BelnovelManager.getInstance().setCredentials(new Credentials("o1", "u1", "t1"));
        android.runServices();
        SQLiteDatabase db = Platform.install(app);
        for (String type : types) {
            db.execSQL("CREATE TABLE \"" + type + "\" (datauuid TEXT)");
        }
        return db;
    }

    /**
     * Stores the types through the manager, runs the service that the call starts and waits for
     * the first permission result, so callers can read permissionResults.get(0) and get(1) at
     * once.
     */
    private SHealthService subscribe(String... types) throws InterruptedException {
        SHealthManager.getInstance().addSubscriptions(types);
        SHealthService service = android.runServices();
        AndroidHost.await(() -> !permissionResults.isEmpty());
        return service;
    }

    private static Set<String> set(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    public void subscribingAsksPermissionsAndObservesTheGrantedTypes() throws Exception {
        signInWithPlatform(WEIGHT, STEPS);

        SHealthService service = subscribe(WEIGHT, STEPS, GLUCOSE);

        // Only WEIGHT and STEPS have tables, so GLUCOSE is the one denied.
        assertEquals(set(WEIGHT, STEPS), permissionResults.get(0));
        assertEquals(set(GLUCOSE), permissionResults.get(1));
        // Observers exist only for the granted types, while the store keeps all three types that
        // were asked for, the denied one included.
        assertEquals(set(WEIGHT, STEPS), service.observers.keySet());
        assertEquals(set(WEIGHT, STEPS, GLUCOSE), SubscriptionStore.getSubscriptions());
    }

    @Test
    public void subscribingNeedsASession() {
        // No credentials were set in this test, so the request is refused at once on the test
        // thread and no service is started.
        SHealthManager.getInstance().addSubscriptions(WEIGHT);

        assertEquals(Collections.singletonList(SHealthError.MISSING_USER), errors);
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(SubscriptionStore.getSubscriptions().isEmpty());
    }

    @Test
    public void observeWatchesTheStoredTypesInTheForeground() {
        SQLiteDatabase db = signInWithPlatform(WEIGHT);
        // The grant is written by hand and the subscription goes straight into the store, so
        // observe must find both without any permission request.
        db.execSQL("CREATE TABLE permission_grant (type TEXT PRIMARY KEY)");
        db.execSQL("INSERT INTO permission_grant (type) VALUES (?)", new Object[]{WEIGHT});
        SubscriptionStore.addSubscriptions(set(WEIGHT));
        Notification notification = new Notification();

        // The id and notification passed in must be the ones the service uses for its foreground
        // notification, as the asserts on 7 check.
        SHealthManager.getInstance().observe(new NotificationData(7, notification));
        SHealthService service = android.runServices();

        assertEquals(set(WEIGHT), service.observers.keySet());
        assertEquals(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void aChangeIsReadQueuedForUploadAndSummarized() throws Exception {
        SQLiteDatabase db = signInWithPlatform(WEIGHT, STEPS, FOOD_INTAKE, FOOD_INFO, SLEEP, SLEEP_STAGE);
        // Uploads go to a local RecordsBackend whose base URL replaces the client's, so the test
        // can read the stored records back.
        RecordsBackend backend = new RecordsBackend().start();
        ClientSetting.pointAt(backend.baseUrl());
        subscribe(WEIGHT, STEPS, FOOD_INTAKE, FOOD_INFO, SLEEP, SLEEP_STAGE);
        long now = System.currentTimeMillis();

        // The FOOD_INFO and SLEEP_STAGE rows are reached only through the rows that point at them:
        // the intake's food_info_id "fi" and the stage's sleep_id "s1".
        Platform.row(db, WEIGHT, "datauuid", "w1", "weight", 72.5, "create_time", now, "update_time", now + 1);
        Platform.row(db, STEPS, "datauuid", "d1", "count", 9000, "source_type", -2, "create_time", now, "update_time", now);
        Platform.row(db, FOOD_INFO, "datauuid", "fi", "protein", 4.0, "name", "Toast");
        Platform.row(db, FOOD_INTAKE, "datauuid", "m1", "amount", 2.0, "food_info_id", "fi", "update_time", now + 1);
        Platform.row(db, SLEEP, "datauuid", "s1", "start_time", now - 3600000, "end_time", now, "update_time", now + 1);
        Platform.row(db, SLEEP_STAGE, "datauuid", "st", "sleep_id", "s1", "stage", 40001);
        // Only the four main types are announced, and the test expects four summaries, one per
        // announcement.
        for (String type : Arrays.asList(WEIGHT, STEPS, FOOD_INTAKE, SLEEP)) {
            Platform.announce(app, type);
        }
        // Summaries can arrive before the sleep and nutrition uploads finish, so the wait covers
        // those records as well.
        AndroidHost.await(() -> summaries.size() == 4 && backend.records("o1", "u1", "sleep").size() == 1
                && backend.records("o1", "u1", "nutrition").size() == 1);

        assertEquals(4, summaries.size());
        JsonObject weight = backend.records("o1", "u1", "weight").get(0);
        // The platform's datauuid comes back as the record's activity_id.
        assertEquals("w1", weight.get("activity_id").getAsString());
        assertEquals("BelnovelMobile Samsung Health", weight.get("intermediary_source").getAsString());
        assertEquals(9000, backend.records("o1", "u1", "routine").get(0).get("steps").getAsInt());
        // The expected protein is the food's 4.0 times the intake amount of 2.0, which gives 8.
        assertEquals(8, backend.records("o1", "u1", "nutrition").get(0).get("protein").getAsInt());
        // The stage row's value is expected as the "AWAKE" stage in the extras of the sleep
        // record.
        assertEquals("AWAKE", backend.records("o1", "u1", "sleep").get(0).getAsJsonObject("extras").get("stage").getAsString());

        // A new weight row and its announcement must give a summary that counts only that row
        // (Weight 1), so w1 is not counted again.
        long later = System.currentTimeMillis();
        Platform.row(db, WEIGHT, "datauuid", "w2", "weight", 73.0, "create_time", later, "update_time", later);
        Platform.announce(app, WEIGHT);
        AndroidHost.await(() -> summaries.size() == 5);
        assertEquals(Collections.singletonMap(Measurement.DataType.Weight, 1), summaries.get(4));
        backend.stop();
    }

    @Test
    public void summaryTypesStartNoFetch() throws Exception {
        // Announcing the two linked types on their own must start no read.
        SQLiteDatabase db = signInWithPlatform(FOOD_INFO, SLEEP_STAGE);
        subscribe(FOOD_INFO, SLEEP_STAGE);

        Platform.row(db, FOOD_INFO, "datauuid", "fi", "protein", 4.0, "update_time", System.currentTimeMillis() + 1);
        Platform.announce(app, FOOD_INFO);
        Platform.announce(app, SLEEP_STAGE);
        // An absence cannot be awaited, so the test sleeps 300 ms and idles to let any started
        // work finish before checking that no summary arrived.
        Thread.sleep(300);
        AndroidHost.idle();

        assertTrue(summaries.isEmpty());
    }

    @Test
    public void historyGivesASummaryOfSixMonthsAndRefusesOtherTypesOrMissingGrants() throws Exception {
        SQLiteDatabase db = signInWithPlatform(STEPS, EXERCISE, WEIGHT);
        // One day is 86,400,000 ms. The step rows lie 30 and 240 days back and the exercise 90
        // days back. The asserts expect the window to keep the 30-day and 90-day rows and drop the
        // 240-day row, giving Routine 1 and Fitness 1.
        long day = 24 * 3600000L;
        long now = System.currentTimeMillis();
        Platform.row(db, STEPS, "datauuid", "recent", "count", 100, "source_type", -2, "create_time", now - 30 * day);
        Platform.row(db, STEPS, "datauuid", "old", "count", 100, "source_type", -2, "create_time", now - 240 * day);
        Platform.row(db, EXERCISE, "datauuid", "run", "start_time", now - 90 * day, "end_time", now - 90 * day + 60000,
                "create_time", now - 90 * day);

        // History is fetched here without any subscription.
        SHealthManager.getInstance().fetchHistory(set(STEPS, EXERCISE));
        android.runServices();
        AndroidHost.await(() -> !histories.isEmpty());
        // WEIGHT is refused with INVALID_DATA_TYPE, and that is the only error, so the first
        // request raised none.
        SHealthManager.getInstance().fetchHistory(set(WEIGHT));
        android.runServices();

        assertEquals(1, (int) histories.get(0).get(Measurement.DataType.Routine));
        assertEquals(1, (int) histories.get(0).get(Measurement.DataType.Fitness));
        assertEquals(2, histories.get(0).size());
        assertEquals(Collections.singletonList(SHealthError.INVALID_DATA_TYPE), errors);

        // With the exercise table dropped and its grant row deleted, a new request for EXERCISE
        // must fail with INVALID_PERMISSION.
        db.execSQL("DROP TABLE \"" + EXERCISE + "\"");
        db.execSQL("DELETE FROM permission_grant WHERE type = ?", new Object[]{EXERCISE});
        SHealthManager.getInstance().fetchHistory(set(EXERCISE));
        android.runServices();
        assertEquals(SHealthError.INVALID_PERMISSION, errors.get(1));
    }

    @Test
    public void concurrentChangesToTheStoredSubscriptionsAreAllKept() throws Exception {
        // Four threads each add 50 distinct types plus "shared", then remove "shared". A lost
        // update would drop a distinct type, so 4 × 50 = 200 must remain, and "shared" is absent
        // because every thread's last step removes it.
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            final String type = "type-" + t + "-";
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 50; i++) {
                    SubscriptionStore.addSubscriptions(set(type + i, "shared"));
                    SubscriptionStore.removeSubscriptions(set("shared"));
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            thread.join();
        }

        assertEquals(200, SubscriptionStore.getSubscriptions().size());
    }

    @Test
    public void unsubscribingRemovesObserversAndTheServiceStopsWhenNoneRemain() throws Exception {
        signInWithPlatform(WEIGHT, STEPS);
        SHealthService service = subscribe(WEIGHT, STEPS);

        // Removing one type keeps the same service running with the other type's observer, and the
        // store drops the removed type.
        SHealthManager.getInstance().removeSubscriptions(set(WEIGHT));
        assertEquals(service, android.runServices());
        assertEquals(set(STEPS), service.observers.keySet());
        assertEquals(set(STEPS), SubscriptionStore.getSubscriptions());

        // Shutdown stops the service and clears both its observers and the store.
        BelnovelManager.getInstance().shutdown();
        assertNull(android.runServices());
        assertTrue(service.observers.isEmpty());
        assertTrue(SubscriptionStore.getSubscriptions().isEmpty());
    }

    @Test
    public void connectionErrorsAreReportedAndTheServiceRecovers() throws Exception {
        // Credentials are set but the platform is not installed, so the service cannot connect.
        BelnovelManager.getInstance().setCredentials(new Credentials("o1", "u1", "t1"));
        android.runServices();

        SHealthManager.getInstance().addSubscriptions(WEIGHT);
        SHealthService service = android.runServices();
        AndroidHost.await(() -> !errors.isEmpty());
        assertEquals(SHealthError.RESOLVING_CONNECTION_FAILED, errors.get(0));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.sec.android.app.shealth", install.getDataString());

        // After this listener call, the test expects a second error, CONNECTION_FAILED.
        service.connectionListener.a(new com.d.a.a.a.a_2(1, false));
        AndroidHost.await(() -> errors.size() == 2);
        assertEquals(SHealthError.CONNECTION_FAILED, errors.get(1));

        // With the platform now installed, the service is expected to end up connected.
        Platform.install(app);
        service.connectionListener.b();
        AndroidHost.idle();
        assertTrue(service.connected);

        // Removing the task must schedule an alarm about 1000 ms ahead, with 500 ms of tolerance,
        // whose intent carries the observeSubscriptions action.
        service.onTaskRemoved(new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 1000) < 500);
        assertEquals("com.belnovel.mobile.shealth.observeSubscriptions",
                shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void healthCategoriesNameTheirPermissions() {
        // SLEEP names the sleep and sleep-stage types in that order, and NUTRITION names four
        // types.
        assertArrayEquals(new String[]{SLEEP, SLEEP_STAGE}, HealthCategories.getPermissionNames(HealthCategories.HealthCategory.SLEEP));
        assertEquals(4, HealthCategories.getPermissionNames(HealthCategories.HealthCategory.NUTRITION).length);
        // Samsung Health counts as available in this test setup.
        assertTrue(SHealthManager.isSHealthAvailable());
        assertNotNull(HealthCategories.getPermissions(HealthCategories.HealthCategory.BLOOD_PRESSURE));
    }
}
