/*
 * Tests BelnovelManager against a local RecordsBackend on Robolectric. Each test signs a fresh
 * manager in, submits records, waits for the save and error callbacks, and then checks what the
 * backend stored and what remains in the session queue. The singleton is cleared before each test,
 * and again inside some tests, to act as an app restart that reloads the session file. Subclassed
 * managers swap in an ApiClient whose requests can fail once or be parked while holding is set, so
 * a test can see what the manager does while a request is still in flight.
 */
package com.belnovel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belnovel.backend.RecordsBackend;
import com.belnovel.mobile.model.Diabetes;
import com.belnovel.mobile.model.Fitness;
import com.belnovel.mobile.model.Measurement;
import com.belnovel.mobile.model.Routine;
import com.belnovel.mobile.model.Units;
import com.belnovel.mobile.model.Weight;
import com.belnovel.mobile.shealth.AndroidHost;
import com.belnovel.util.GsonProvider;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BelnovelManagerTest {
    private Application app;
    private RecordsBackend backend;
    private ShadowConnectivityManager connectivity;
    private NetworkInfo network;
    /**
     * Saved records and error messages arrive from callbacks, possibly on other threads, while
     * await reads them, hence copy-on-write lists.
     */
    private final List<Measurement> saved = new CopyOnWriteArrayList<>();
    private final List<String> errors = new CopyOnWriteArrayList<>();
    /**
     * Requests parked by hold, in the order the manager made them; tests run them by index.
     */
    private final List<Runnable> held = new CopyOnWriteArrayList<>();
    /**
     * Activity ids of every createRecord call, recorded before holding, so parked posts are
     * counted too.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * Volatile because hold may run on a request thread while the test thread changes the flag.
     */
    private volatile boolean holding;
    private final RecordCallback callback = new RecordCallback() {
        @Override
        public void onRecordSaved(Measurement measurement) {
            saved.add(measurement);
        }

        @Override
        public void onRecordError(Measurement measurement, Error error) {
            errors.add(error.getMessage());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BelnovelMobile.getInstance().initialize(app);
        connectivity = shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class));
        // The current network is kept so the offline test can put it back.
        network = ((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).getActiveNetworkInfo();
        backend = new RecordsBackend().start();
        // Clearing the singleton makes getInstance build a new manager, which reads whatever
        // session file exists.
        BelnovelManager.instance = null;
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Installs the given manager as the singleton, so a subclass with its own createApiClient is
     * what getInstance returns. Credentials are set before ensureApiClient, whose client is then
     * redirected to the local backend.
     */
    private BelnovelManager signIn(BelnovelManager manager) {
        BelnovelManager.instance = manager;
        manager.setCredentials(new Credentials("o1", "u1", "t1"));
        manager.ensureApiClient().baseUrl = backend.baseUrl();
        manager.setRecordCallback(callback);
        return manager;
    }

    private void await(int savedCount, int errorCount) throws InterruptedException {
        // Stops as soon as both counts reach their targets, or after 500 passes of 20 ms.
        for (int i = 0; i < 500 && (saved.size() < savedCount || errors.size() < errorCount); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The counts must match exactly, so an extra save or error that arrives within the wait
        // fails the test, though one arriving later goes unseen.
        assertEquals(savedCount, saved.size());
        assertEquals(errorCount, errors.size());
    }

    /** A manager whose requests wait in held while holding is set, until the test runs them. */
    private BelnovelManager holdingManager() {
        return signIn(new BelnovelManager() {
            @Override
            protected ApiClient createApiClient(Credentials credentials) {
                return new ApiClient(credentials) {
                    @Override
                    void createRecord(Measurement record, ApiCallback listener) {
                        // Recorded before hold, so a parked post still counts.
                        posted.add(record.getActivityId());
                        hold(() -> super.createRecord(record, listener));
                    }

                    @Override
                    void createMedia(Measurement record, File image, ApiCallback listener) {
                        hold(() -> super.createMedia(record, image, listener));
                    }
                };
            }
        });
    }

    private void hold(Runnable request) {
        // The flag is checked when the request is made, not when it runs, so a parked request run
        // while holding is still true can park the next one.
        if (holding) {
            held.add(request);
        } else {
            request.run();
        }
    }

    private static Weight weight(String pounds) {
        Weight weight = new Weight();
        weight.setWeight(new BigDecimal(pounds), Units.WeightUnit.Pounds);
        return weight;
    }

    @Test
    public void credentialsAreFoundAfterARestartAndShutdownDeletesThem() {
        final List<String> heard = new CopyOnWriteArrayList<>();
        BelnovelManager manager = BelnovelManager.getInstance();
        manager.addListener(new BelnovelManager.SessionListener() {
            @Override
            public void onSessionReady(BelnovelManager m) {
                heard.add("ready");
            }

            @Override
            public void onSessionCleared(BelnovelManager m) {
                heard.add("cleared");
            }
        });
        assertFalse(BelnovelManager.isReady());
        manager.setCredentials(new Credentials("o1", "u1", "t1"));

        // Dropping the singleton acts as a restart; the new instance must load the credentials
        // from the session file.
        BelnovelManager.instance = null;
        assertEquals(new Credentials("o1", "u1", "t1"), BelnovelManager.getInstance().getCredentials());
        assertTrue(BelnovelManager.isReady());

        // Shutdown on the old manager still deletes the session_data file, so the next instance
        // has no credentials.
        manager.shutdown();
        assertFalse(app.getFileStreamPath("session_data").exists());
        BelnovelManager.instance = null;
        assertNull(BelnovelManager.getInstance().getCredentials());
        assertFalse(BelnovelManager.isReady());
        // Between being added and the shutdown, the listener hears exactly these three events in
        // this order.
        assertEquals(Arrays.asList("cleared", "ready", "cleared"), heard);

        // With no credentials left, a null list and a real record must both be accepted without
        // throwing; nothing else is asserted.
        manager.submitRecords(null);
        manager.submitRecords(Collections.<Measurement>singletonList(weight("150")));
    }

    @Test
    public void newRecordsArePostedInOrderAndReplacedByTheServersCopy() throws Exception {
        BelnovelManager manager = signIn(new BelnovelManager());
        Diabetes glucose = new Diabetes();
        glucose.setBloodGlucose(new BigDecimal("5.5"), Units.GlucoseUnit.MMOLL);
        Fitness workout = new Fitness();
        workout.setType("Running");

        manager.submitRecords(Arrays.<Measurement>asList(weight("176"), glucose, workout));
        // Three creates; await(3, 0) also asserts that no error arrived.
        await(3, 0);

        assertEquals(Measurement.DataType.Weight, saved.get(0).getDataType());
        assertEquals(Measurement.DataType.Diabetes, saved.get(1).getDataType());
        assertEquals(Measurement.DataType.Fitness, saved.get(2).getDataType());
        JsonObject stored = backend.records("o1", "u1", "weight").get(0);
        assertEquals(stored.get("_id").getAsString(), saved.get(0).getRecordId());
        // The backend holds the pounds converted to kilograms: 176 × 0.45359237 = 79.83225712.
        assertEquals(new BigDecimal("79.83225712"), stored.get("weight").getAsBigDecimal());
        assertEquals(1, backend.records("o1", "u1", "diabetes").size());
        // Every saved record has left the queue.
        assertTrue(manager.session.queue.isEmpty());
    }

    @Test
    public void recordsWithAnIdArePutAndAClientErrorIsReported() throws Exception {
        BelnovelManager manager = signIn(new BelnovelManager());
        manager.submitRecords(Collections.<Measurement>singletonList(weight("150")));
        await(1, 0);

        // The saved object carries the server's _id, so submitting it again updates the stored
        // record instead of adding one.
        Weight update = (Weight) saved.get(0);
        update.setWeight(new BigDecimal("70"), Units.WeightUnit.Kilograms);
        // An _id the backend does not know makes this update fail with a 404.
        Weight unknown = GsonProvider.getInstance().fromJson("{\"_id\":\"nope\",\"activity_id\":\"lost\"}", Weight.class);
        manager.submitRecords(Arrays.<Measurement>asList(update, unknown));
        // The counts are cumulative: the earlier save plus the update gives 2 saves, and the
        // unknown id gives 1 error.
        await(2, 1);

        List<JsonObject> stored = backend.records("o1", "u1", "weight");
        assertEquals(1, stored.size());
        assertEquals(new BigDecimal("70"), stored.get(0).get("weight").getAsBigDecimal());
        assertTrue(errors.get(0), errors.get(0).startsWith("404: No weight record nope"));
        // The failed record is not kept for a retry, so the queue is empty.
        assertTrue(manager.session.queue.isEmpty());
    }

    @Test
    public void routineAndUpdatedSamsungHealthRecordsAreUpsertedByActivityId() throws Exception {
        BelnovelManager manager = signIn(new BelnovelManager());
        // Runs twice, with 1000 and then 2000 steps, reusing the same activity ids both times.
        for (int steps = 1000; steps <= 2000; steps += 1000) {
            Routine day = new Routine();
            day.setActivityId("day-1");
            day.setSteps(new BigDecimal(steps));
            Weight fromSHealth = weight("150");
            fromSHealth.setActivityId("shealth-1");
            fromSHealth.setIntermediarySource("BelnovelMobile Samsung Health");
            fromSHealth.getExtras().put("shealth_is_updated", true);
            manager.submitRecords(Arrays.<Measurement>asList(day, fromSHealth));
            // Two records per pass, so steps / 500 is the running save total: 2, then 4.
            await(steps / 500, 0);
        }

        List<JsonObject> days = backend.records("o1", "u1", "routine");
        // The second routine record replaced the first by activity id, leaving one stored day with
        // 2000 steps.
        assertEquals(1, days.size());
        assertEquals(new BigDecimal("2000"), days.get(0).get("steps").getAsBigDecimal());
        assertEquals("shealth-1", backend.records("o1", "u1", "weight").get(0).get("activity_id").getAsString());
        // The updated weight also matched its activity id, leaving one weight record.
        assertEquals(1, backend.records("o1", "u1", "weight").size());
    }

    @Test
    public void aServerErrorIsSentAgain() throws Exception {
        final int[] sends = {0};
        BelnovelManager manager = signIn(new BelnovelManager() {
            @Override
            protected ApiClient createApiClient(Credentials credentials) {
                return new ApiClient(credentials) {
                    @Override
                    void createRecord(Measurement record, ApiCallback listener) {
                        // The first create answers 503 without making a request; later ones go to
                        // the backend.
                        if (sends[0]++ == 0) {
                            ApiResponse unavailable = new ApiResponse();
                            unavailable.setStatusCode(503);
                            listener.onResult(record, unavailable);
                        } else {
                            super.createRecord(record, listener);
                        }
                    }
                };
            }
        });

        manager.submitRecords(Collections.<Measurement>singletonList(weight("150")));
        await(1, 0);
        // Two sends and no error: the 503 was retried rather than reported.
        assertEquals(2, sends[0]);
        assertEquals(1, backend.records("o1", "u1", "weight").size());
    }

    @Test
    public void aRequestThatGetsNoResponseIsReportedAsAnError() throws Exception {
        BelnovelManager manager = signIn(new BelnovelManager());
        // Starting and then stopping a backend yields an address with nothing listening.
        RecordsBackend gone = new RecordsBackend().start();
        gone.stop();
        manager.ensureApiClient().baseUrl = gone.baseUrl();

        manager.submitRecords(Collections.<Measurement>singletonList(weight("150")));
        await(0, 1);
        // A request that gets no response is reported with status 0 at the start of its message.
        assertTrue(errors.get(0), errors.get(0).startsWith("0: "));
    }

    @Test
    public void aRecordInFlightStaysQueuedWhenItsActivityIdIsSubmittedAgain() throws Exception {
        BelnovelManager manager = holdingManager();
        Weight first = weight("150");
        first.setActivityId("same");
        Weight again = weight("151");
        again.setActivityId("same");

        holding = true;
        // While holding is set, the first record's post is parked, so the next submission, with
        // the same activity id, arrives while that post is in flight.
        manager.submitRecords(Arrays.<Measurement>asList(first, weight("152")));
        manager.submitRecords(Collections.<Measurement>singletonList(again));
        holding = false;
        // Only one request was parked, since the manager posts one record at a time; holding is
        // cleared first so the posts that follow run directly.
        held.get(0).run();
        await(3, 0);
        // The resubmitted record was not merged into the one in flight: three records are stored.
        assertEquals(3, backend.records("o1", "u1", "weight").size());
    }

    @Test
    public void offlineRecordsAreKeptInTheSessionFileAndSentWhenTheNetworkIsBack() throws Exception {
        BelnovelManager manager = signIn(new BelnovelManager());
        connectivity.setActiveNetworkInfo(null);
        Weight first = weight("150");
        first.setActivityId("same");
        Weight second = weight("151");
        second.setActivityId("same");
        Measurement thirdParty = new Measurement();
        thirdParty.setDataType(Measurement.DataType.THIRD_PARTY);
        Weight none = weight("152");
        none.setDataType(Measurement.DataType.None);
        // Five records are submitted with no network: two share an activity id, one is THIRD_PARTY
        // and one has type None.
        manager.submitRecords(Arrays.asList(first, second, thirdParty, none, weight("153")));

        // The restart reloads the queue from the session file; the callback and the backend
        // address must then be set again on the new instance.
        BelnovelManager.instance = null;
        BelnovelManager restarted = BelnovelManager.getInstance();
        restarted.setRecordCallback(callback);
        // Only two stay queued: the THIRD_PARTY and None records are dropped, and the two with the
        // same activity id become one.
        assertEquals(2, restarted.session.queue.size());
        assertEquals(0, backend.records("o1", "u1", "weight").size());

        restarted.ensureApiClient().baseUrl = backend.baseUrl();
        connectivity.setActiveNetworkInfo(network);
        // The broadcast tells the manager the network is back, which sends the queue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        await(2, 0);
        assertEquals("same", saved.get(0).getActivityId());
        java.util.Set<String> weights = new java.util.HashSet<>();
        for (JsonObject stored : backend.records("o1", "u1", "weight")) {
            weights.add(stored.get("weight").getAsString());
        }
        // The stored weights are 151 lb (68.49244787 kg) and 153 lb (69.39963261 kg), so the later
        // record with activity id same replaced the earlier one.
        assertEquals(new java.util.HashSet<>(Arrays.asList("68.49244787", "69.39963261")), weights);
    }

    @Test
    public void anImageIsUploadedToTheSavedRecordAndThenDeleted() throws Exception {
        BelnovelManager manager = signIn(new BelnovelManager());
        File image = new File(app.getCacheDir(), "meal.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[1234]);
        }

        manager.submitRecord(weight("150"), image);
        // Two saves: the record, then the record with its media.
        await(2, 0);

        Measurement withMedia = saved.get(1);
        assertNotNull(withMedia.getRecordId());
        assertEquals(1, withMedia.getRecords().length);
        JsonObject stored = backend.records("o1", "u1", "weight").get(0);
        JsonObject media = stored.getAsJsonArray("media").get(0).getAsJsonObject();
        assertEquals("meal.jpg", media.get("filename").getAsString());
        assertEquals(1234, media.get("size").getAsInt());
        // After the upload the image file is deleted and the session no longer lists it.
        assertFalse(image.exists());
        assertTrue(manager.session.imageFiles.isEmpty());
    }

    @Test
    public void noRecordIsSentWhileAnImageIsUploading() throws Exception {
        BelnovelManager manager = holdingManager();
        File image = new File(app.getCacheDir(), "meal.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[10]);
        }

        holding = true;
        manager.submitRecord(weight("150"), image);
        // Running the parked create while holding is still set lets the manager start the upload,
        // which is parked as the second entry.
        held.get(0).run();
        AndroidHost.await(() -> held.size() == 2);
        // This record is submitted while the upload is parked, and no second post goes out yet, so
        // posted stays at 1.
        manager.submitRecords(Collections.<Measurement>singletonList(weight("151")));
        assertEquals(1, posted.size());

        holding = false;
        // Releasing the upload lets the waiting record go, giving three saves: the record, its
        // copy with media, and the second weight.
        held.get(1).run();
        await(3, 0);
        assertEquals(1, saved.get(1).getRecords().length);
        assertEquals(2, backend.records("o1", "u1", "weight").size());
        assertFalse(image.exists());
    }
}
