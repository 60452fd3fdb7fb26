/* Stand-in for the media player's playback exception. */
package com.google.android.b;

public class g_2 extends Exception {
   /**
    * The player's class has no public constructor and builds these through static factories.
    */
   public g_2(String message) {
      super(message);
   }
}
