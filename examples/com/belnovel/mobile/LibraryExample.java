/*
 * Walks the record library through one session against a local RecordsBackend. It initializes the
 * library, signs a manager in and points its API client at the backend. It then submits four
 * records in one batch, one record with an image, and one record while the network is off. Every
 * save or error callback bumps one shared counter, and each await waits for a running total, so
 * the steps must stay in this order. At the end it prints what the backend stored for each data
 * type and stops the backend.
 */
package com.belnovel.mobile;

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
import com.belnovel.mobile.model.Nutrition;
import com.belnovel.mobile.model.Routine;
import com.belnovel.mobile.model.Units;
import com.belnovel.mobile.model.Weight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library as an app uses it, on Robolectric, against the records backend stand-in: run with
 * mvn -q -Pexamples test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    /**
     * Running total of callbacks of either kind; await compares it with cumulative targets, not
     * per-step counts.
     */
    private final AtomicInteger results = new AtomicInteger();
    /**
     * Counts an error the same as a save, so a failing record still lets the next await finish.
     */
    private final RecordCallback callback = new RecordCallback() {
        @Override
        public void onRecordSaved(Measurement record) {
            // getRecords is null on a record with no media, so the media count is printed only
            // when there is an array.
            System.out.println("saved: " + record.getDataType() + " id " + record.getRecordId() + ", activity "
                    + record.getActivityId() + (record.getRecords() == null ? "" : ", media entries " + record.getRecords().length));
            results.incrementAndGet();
        }

        @Override
        public void onRecordError(Measurement record, Error error) {
            System.out.println("error: " + record.getDataType() + " " + error.getMessage());
            results.incrementAndGet();
        }
    };

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelnovelMobile.getInstance().addInitListener(new BelnovelMobile.InitListener() {
            @Override
            public void onInitialized() {
                System.out.println("library initialized");
            }
        });
        // The init listener is added before initialize so it is already registered when
        // initialization reports.
        BelnovelMobile.getInstance().initialize(app);

        RecordsBackend backend = new RecordsBackend().start();
        BelnovelManager manager = BelnovelManager.getInstance();
        // The session gets credentials first; the next line then redirects the manager's API
        // client to the local backend's address.
        manager.setCredentials(new Credentials("org-1", "user-1", "token-1"));
        manager.ensureApiClient().baseUrl = backend.baseUrl();
        manager.setRecordCallback(callback);
        System.out.println("session ready: " + BelnovelManager.isReady() + ", backend at " + backend.baseUrl());

        Weight weight = new Weight();
        weight.setWeight(new BigDecimal("176"), Units.WeightUnit.Pounds);
        Diabetes glucose = new Diabetes();
        glucose.setBloodGlucose(new BigDecimal("5.5"), Units.GlucoseUnit.MMOLL);
        glucose.setMealRelation(Diabetes.MealRelation.BEFORE);
        Routine day = new Routine();
        day.setSteps(new BigDecimal("8042"));
        day.setDistance(new BigDecimal("6100"));
        Fitness workout = new Fitness();
        workout.setType("Running");
        workout.setStartTime(new Date(System.currentTimeMillis() - 1800000));
        workout.setDuration(new BigDecimal("1800"));
        workout.setDistance(new BigDecimal("5000"));
        manager.submitRecords(Arrays.<Measurement>asList(weight, glucose, day, workout));
        // Four records bring four callbacks, so the target is 4.
        await(4);

        Nutrition lunch = new Nutrition();
        lunch.setMeal("Lunch");
        lunch.setCalories(new BigDecimal("640"));
        File photo = new File(app.getCacheDir(), "lunch.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[2048]);
        }
        manager.submitRecord(lunch, photo);
        // A record with an image brings two saved callbacks, the record and then the record with
        // its media, so the total goes from 4 to 6.
        await(6);
        // The manager deletes the image once it is uploaded, so this is expected to print false.
        System.out.println("image file still there: " + photo.exists());

        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager connectivity = shadowOf(connectivityManager);
        // The current network is kept so it can be restored after the offline step.
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // With no active network, submitRecords keeps the record in the session queue instead of
        // sending it, so the next line reports a queue size of 1.
        connectivity.setActiveNetworkInfo(null);
        Weight offline = new Weight();
        offline.setWeight(new BigDecimal("12"), Units.WeightUnit.Stones);
        manager.submitRecords(Arrays.<Measurement>asList(offline));
        System.out.println("network off: " + manager.session.queue.size() + " record queued in the session file");
        connectivity.setActiveNetworkInfo(network);
        // Restoring the shadow's network announces nothing by itself, so the connectivity
        // broadcast is sent here; the queued record then goes out, taking the total to 7.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        await(7);

        for (String label : new String[]{"weight", "diabetes", "routine", "fitness", "nutrition"}) {
            System.out.println("backend " + label + ": " + backend.records("org-1", "user-1", label));
        }
        backend.stop();
    }

    /**
     * Waits at most 500 passes of 20 ms, about 10 seconds, and returns quietly if the target is
     * not reached, so a missing callback shows only as absent output.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.get() < count; i++) {
            // Robolectric leaves main-looper tasks queued until it is idled, so each pass runs
            // whatever has been posted there before sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
