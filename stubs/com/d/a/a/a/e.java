/*
 * Stand-in for the Samsung Health SDK (hidden names, package com.d.a.a.a); no registry serves it
 * and the platform behind it, the Samsung Health app, is a host that is not rebuilt. The platform's
 * data lives in a SQLite database on the device (see f). This class initializes the SDK.
 */
package com.d.a.a.a;

import android.content.Context;

public class e {
    /** Initializes the SDK for the application; the stand-in needs only a context to exist. */
    public void a(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
    }
}
