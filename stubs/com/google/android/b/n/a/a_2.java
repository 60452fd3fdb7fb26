/* Stand-in for the media player's camera-motion listener, handed to the renderer with message 7. */
package com.google.android.b.n.a;

public interface a_2 {
   /** A rotation sample at the given time. */
   void a(long timeUs, float[] rotation);

   /** The camera motion was reset. */
   void a();
}
