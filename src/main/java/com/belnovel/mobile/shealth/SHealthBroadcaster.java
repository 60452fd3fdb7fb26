/*
 * Publishes shealth outcomes as local broadcasts inside the app's process, with one action string
 * per kind and the payload in extras. Each method builds a fresh Intent and sends it through the
 * LocalBroadcastManager of the application context. Delivery therefore reaches only receivers
 * registered there, such as the one SHealthManager registers.
 */
package com.belnovel.mobile.shealth;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.belnovel.mobile.BelnovelMobile;
import com.belnovel.mobile.model.Measurement;

import java.util.HashMap;
import java.util.Map;

class SHealthBroadcaster {
    static void broadcastError(SHealthError error) {
        Intent intent = new Intent("com.belnovel.mobile.shealth.error");
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext()).sendBroadcast(intent);
    }

    /**
     * Either array may be null; SHealthManager's receiver logs a null array as zero.
     */
    static void broadcastPermissionChange(String[] acceptedPermissions,
                                                 String[] deniedPermissions) {
        Intent intent = new Intent("com.belnovel.mobile.shealth.permission_change");
        intent.putExtra("acceptedPermissions", acceptedPermissions);
        intent.putExtra("deniedPermissions", deniedPermissions);
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext()).sendBroadcast(intent);
    }

    static void broadcastRecordsCaptured(Measurement[] records) {
        Intent intent = new Intent("com.belnovel.mobile.shealth.records_captured");
        intent.putExtra("records", records);
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext()).sendBroadcast(intent);
    }

    static void broadcastRecordsUpdated(Measurement[] records) {
        Intent intent = new Intent("com.belnovel.mobile.shealth.records_updated");
        intent.putExtra("records", records);
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext()).sendBroadcast(intent);
    }

    static void broadcastSummary(Map<Measurement.DataType,Integer> summary) {
        Intent intent = new Intent("com.belnovel.mobile.shealth.record_summary");
        // Copied into a HashMap so the extra is stored as a Serializable, whatever Map type the
        // caller passes.
        intent.putExtra("summary", new HashMap<>(summary));
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext()).sendBroadcast(intent);
    }

    /**
     * Uses the same extra key as broadcastSummary but a different action, so receivers tell a
     * history fetch from a live summary by the action alone.
     */
    static void broadcastHistoricalFetch(Map<Measurement.DataType,Integer> summary) {
        Intent intent = new Intent("com.belnovel.mobile.shealth.historical_fetch");
        intent.putExtra("summary", new HashMap<>(summary));
        LocalBroadcastManager.getInstance(BelnovelMobile.getContext()).sendBroadcast(intent);
    }
}
