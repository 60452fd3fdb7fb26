/*
 * Stand-in for the media player's base renderer. The player is a host program and is not rebuilt
 * here: this base takes the stream that the player would hand to an enabled renderer (its formats,
 * offset and samples) and gives the samples out one by one, then the end of the stream.
 */
package com.google.android.b;

import com.google.android.b.c.e;

import java.nio.ByteBuffer;

public abstract class b_2 {
   private long[] sampleTimes;
   private byte[][] samples;
   private int next;
   private boolean readEndOfStream;

   /** The track type says which kind of stream the renderer plays; this stand-in needs no more of it. */
   public b_2(int trackType) {
   }

   /** The player enables the renderer on a stream: samples[i] is due at sampleTimes[i]. */
   public final void enable(m_2[] formats, long[] sampleTimes, byte[][] samples, long positionUs, long offsetUs) {
      this.sampleTimes = sampleTimes;
      this.samples = samples;
      a(formats, offsetUs);
      resetPosition(positionUs);
   }

   /** The player seeks: the stream starts again at the first sample due at or after positionUs. */
   public final void resetPosition(long positionUs) {
      next = 0;
      while (next < samples.length && sampleTimes[next] < positionUs) {
         next++;
      }
      readEndOfStream = false;
      a(positionUs, false);
   }

   /** Messages that the renderer does not take itself are ignored. */
   public void a(int messageType, Object message) throws g_2 {
   }

   protected void a(m_2[] formats, long offset) {
   }

   protected void a(long position, boolean joining) {
   }

   protected void p() {
   }

   /** True once the end of the stream has been read. */
   protected final boolean g() {
      return readEndOfStream;
   }

   /** Reads the next sample into the buffer: -4 when one was read, -3 when there is none. */
   protected final int a(n_2 formatHolder, e buffer, boolean formatRequired) {
      // The format holder and formatRequired are ignored and -5 is never returned, so formats come
      // only through enable; the player's read can give a format change instead of a sample.
      if (samples == null || readEndOfStream) {
         return -3;
      }
      if (next == samples.length) {
         readEndOfStream = true;
         buffer.setEndOfStream();
         return -4;
      }
      byte[] sample = samples[next];
      if (buffer.b == null || buffer.b.capacity() < sample.length) {
         buffer.b = ByteBuffer.allocate(sample.length);
      }
      buffer.b.put(sample);
      // The time is the sample's own: the player's read adds the stream offset to it, which this
      // stub hands only to a(formats, offset).
      buffer.c = sampleTimes[next++];
      return -4;
   }

   public abstract int a(m_2 format);

   public abstract void a(long positionUs, long elapsedRealtimeUs);

   public abstract boolean v();

   public abstract boolean u();
}
