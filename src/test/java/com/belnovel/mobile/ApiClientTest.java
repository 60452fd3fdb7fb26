/*
 * Checks that ApiClient rejects a record whose data type is None, and a null record, before any
 * request is made. In both cases it calls the callback at once with a response that carries text
 * from the app's resources.
 */
package com.belnovel.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnovel.mobile.model.Measurement;
import com.belnovel.mobile.model.Weight;
import com.belnovel.util.GsonProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void refusesInvalidRecordsBeforeSendingWithTheTextFromTheResources() {
        // The library is initialized so the client can read its message strings through the
        // application.
        BelnovelMobile.getInstance().initialize(RuntimeEnvironment.getApplication());
        ApiClient client = new ApiClient(new Credentials("o1", "u1", "t1"));
        final List<Measurement> records = new ArrayList<>();
        final List<ApiResponse> responses = new ArrayList<>();
        ApiCallback callback = new ApiCallback() {
            @Override
            public void onResult(Measurement record, ApiResponse response) {
                records.add(record);
                responses.add(response);
            }
        };

        Weight none = new Weight();
        none.setDataType(Measurement.DataType.None);
        client.createRecord(none, callback);
        // The null record goes through upsertRecord, the other entry point.
        client.upsertRecord(null, callback);

        // Both results are counted right after the calls, so the client reports these failures
        // before returning.
        assertEquals(2, responses.size());
        assertEquals(none, records.get(0));
        assertEquals("The record has no valid data type.", userId(responses.get(0)));
        assertNull(records.get(1));
        assertEquals("No record was given.", userId(responses.get(1)));
        // No request was made, so the status code is 0.
        assertEquals(0, (int) responses.get(1).getStatusCode());
    }

    /**
     * Reads the userId property of the response's Gson tree, which is where these two messages
     * appear.
     */
    private static String userId(ApiResponse response) {
        return GsonProvider.getInstance().toJsonTree(response).getAsJsonObject().get("userId").getAsString();
    }
}
