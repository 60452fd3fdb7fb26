/* Stand-in for the media player's sample buffer: data (b), sample time (c) and an end-of-stream flag. */
package com.google.android.b.c;

import java.nio.ByteBuffer;

public class e {
   public ByteBuffer b;
   public long c;
   private boolean endOfStream;

   /** The replacement mode says how a too small buffer is replaced; this stand-in always allocates. */
   public e(int replacementMode) {
   }

   /** Clears the buffer for the next sample. */
   public void a() {
      endOfStream = false;
      if (b != null) {
         b.clear();
      }
   }

   /** True when the buffer marks the end of the stream rather than holding a sample. */
   public boolean c() {
      return endOfStream;
   }

   public void setEndOfStream() {
      endOfStream = true;
   }

   /** Flips the data so that it can be read from the start. */
   public void h() {
      b.flip();
   }
}
