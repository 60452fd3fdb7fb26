/* Stand-in for the Samsung Health SDK's pending result. */
package com.d.a.a.a;

import android.os.Handler;

public class j<T> {
    private final T result;
    private final Handler handler;

    j(T result, Handler handler) {
        this.result = result;
        this.handler = handler;
    }

    /** Waits for the result and returns it. */
    public T a() {
        // Returns at once, whereas the SDK's await blocks until its result arrives.
        return result;
    }

    /** Hands the result to the listener on the handler's looper. */
    public void a(final b_2<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }

    public interface b_2<T> {
        void a(T result);
    }
}
