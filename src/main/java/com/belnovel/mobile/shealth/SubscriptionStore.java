/*
 * Stores the set of subscribed data type names under one key of the app's private preferences
 * file, reading and writing whole sets. SHealthManager updates it before sending the matching
 * service intents.
 */
package com.belnovel.mobile.shealth;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovel.mobile.BelnovelMobile;

import java.util.HashSet;
import java.util.Set;

/**
 * Persists subscribed data type names in private shared preferences. Each read or write holds
 * LOCK, and an add or remove holds it from its read to its write.
 */
public class SubscriptionStore {
    /**
     * Java monitors are reentrant, so addSubscriptions and removeSubscriptions can call the locked
     * read and write while already holding it.
     */
    private static final Object LOCK = new Object();

    public static Set<String> getSubscriptions() {
        synchronized (LOCK) {
            SharedPreferences pref = BelnovelMobile
                    .getContext()
                    .getSharedPreferences("belnovel.shealth.pref", Context.MODE_PRIVATE);
            // Returns a copy, so callers may change it without touching the set the preferences
            // object hands out.
            return new HashSet<>(pref.getStringSet("shealthSubscriptions", new HashSet<String>()));
        }
    }

    static void saveSubscriptions(Set<String> subscriptions) {
        synchronized (LOCK) {
            Set<String> toSave = new HashSet<>();
            if (subscriptions != null) {
                toSave.addAll(subscriptions);
            }
            SharedPreferences.Editor editor = BelnovelMobile
                    .getContext()
                    .getSharedPreferences("belnovel.shealth.pref", Context.MODE_PRIVATE)
                    .edit();
            editor.putStringSet("shealthSubscriptions", toSave);
            // commit writes synchronously, so a following read sees the new set.
            editor.commit();
        }
    }

    public static boolean addSubscriptions(Set<String> subscriptions) {
        synchronized (LOCK) {
            Set<String> currentSubscriptions = getSubscriptions();
            // True only if some name was new: stored {A} plus {A, B} gives true. The set is
            // written back even when nothing changed.
            boolean retval = currentSubscriptions.addAll(subscriptions);

            saveSubscriptions(currentSubscriptions);

            return retval;
        }
    }

    public static boolean removeSubscriptions(Set<String> subscriptions) {
        synchronized (LOCK) {
            Set<String> currentSubscriptions = getSubscriptions();
            boolean retval = currentSubscriptions.removeAll(subscriptions);

            saveSubscriptions(currentSubscriptions);

            return retval;
        }
    }
}
