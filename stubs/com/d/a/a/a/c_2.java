/*
 * Stand-in for the Samsung Health SDK's data observer. A change to a type is announced through
 * Android's own change notification, ContentResolver.notifyChange on content://<f.a()>/<type>, and
 * each observer of that type then hears a(type) on its handler.
 */
package com.d.a.a.a;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public abstract class c_2 {
    private final Handler handler;
    private ContentObserver registration;

    public c_2(Handler handler) {
        this.handler = handler;
    }

    /** The type's data changed. */
    public abstract void a(String type);

    /** Starts observing the type. */
    public static void a(f client, final String type, final c_2 observer) {
        observer.registration = new ContentObserver(observer.handler) {
            @Override
            public void onChange(boolean selfChange) {
                observer.a(type);
            }
        };
        client.context.getContentResolver().registerContentObserver(
                Uri.parse("content://" + f.a() + "/" + type), false, observer.registration);
    }

    /** Stops the observer. */
    public static void a(f client, c_2 observer) {
        if (observer.registration != null) {
            client.context.getContentResolver().unregisterContentObserver(observer.registration);
            observer.registration = null;
        }
    }
}
