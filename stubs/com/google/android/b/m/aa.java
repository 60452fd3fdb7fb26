/* Stand-in for the media player's assertions. */
package com.google.android.b.m;

public final class aa {
   /** Hands back its argument, which must not be null. */
   public static <T> T a(T reference) {
      if (reference == null) {
         throw new NullPointerException();
      }
      return reference;
   }
}
