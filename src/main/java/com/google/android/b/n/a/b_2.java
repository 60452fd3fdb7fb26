/*
 * Consumes samples of the "application/x-camera-motion" track and passes three float values from
 * each 16-byte sample to a listener set through message type 7. Each sample's time is reduced by
 * the stream offset before it reaches the listener. Seeking and the p() override reset the last
 * sample time and call the listener's a(). Reading runs ahead of playback by a fixed margin.
 */
package com.google.android.b.n.a;

import com.google.android.b.c.e;
import com.google.android.b.g_2;
import com.google.android.b.m.aa;
import com.google.android.b.m.p;
import com.google.android.b.m_2;
import com.google.android.b.n_2;

import java.nio.ByteBuffer;

public class b_2 extends com.google.android.b.b_2 {
   private final e sampleBuffer;
   private final n_2 formatHolder;
   private final p scratch;
   private long streamOffset;
   private long lastSampleTime;
   private a_2 listener;

   public b_2() {
      super(5);
      this.formatHolder = new n_2();
      this.sampleBuffer = new e(1);
      this.scratch = new p();
   }

   @Override
   public int a(m_2 format) {
      // Returns 4 for the camera-motion MIME type and 0 for any other format.
      return "application/x-camera-motion".equals(format.g)?4:0;
   }

   @Override
   public void a(int messageType, Object message) throws g_2 {
      // The message is cast to a_2, so an object of another type throws ClassCastException; other
      // message types go to the superclass.
      if(messageType == 7) {
         this.listener = (a_2)message;
      } else {
         super.a(messageType, message);
      }

   }

   @Override
   protected void a(m_2[] formats, long offset) {
      // Stored so listener times are relative to this stream, e.g. sample time 5100000 minus
      // offset 5000000 gives 100000.
      this.streamOffset = offset;
   }

   @Override
   protected void a(long position, boolean joining) {
      this.resetState();
   }

   @Override
   protected void p() {
      this.resetState();
   }

   @Override
   public void a(long positionUs, long elapsedRealtimeUs) {
      // Samples are read while the last one is under 100000 past the position: at position
      // 2000000, reading continues until a sample at or above 2100000 arrives.
      while(!this.g() && this.lastSampleTime < 100000L + positionUs) {
         this.sampleBuffer.a();
         // Any result other than -4 ends this render pass without changing lastSampleTime.
         if(this.a(this.formatHolder, this.sampleBuffer, false) != -4) {
            return;
         }

         if(this.sampleBuffer.c()) {
            return;
         }

         this.sampleBuffer.h();
         this.lastSampleTime = this.sampleBuffer.c;
         if(this.listener != null) {
            // Samples are still read and their times recorded when no listener is set; only
            // parsing is skipped.
            float[] angles = this.parseAngles(this.sampleBuffer.b);
            if(angles != null) {
               aa.a(this.listener).a(this.lastSampleTime - this.streamOffset, angles);
            }
         }
      }

   }

   @Override
   public boolean v() {
      return this.g();
   }

   // A sample is 16 bytes: 4 leading bytes are skipped, then three float values follow.
   private float[] parseAngles(ByteBuffer buffer) {
      // A sample with anything but 16 bytes remaining is ignored.
      if(buffer.remaining() != 16) {
         return null;
      } else {
         this.scratch.a(buffer.array(), buffer.limit());
         // Skips the first 4 bytes; each of the three values is the int from q() read as float
         // bits.
         this.scratch.c(buffer.arrayOffset() + 4);
         float[] angles = new float[3];

         for(int i = 0; i < 3; ++i) {
            angles[i] = Float.intBitsToFloat(this.scratch.q());
         }

         return angles;
      }
   }

   private void resetState() {
      // Resetting to 0 lets the render loop read again from the new position.
      this.lastSampleTime = 0L;
      if(this.listener != null) {
         this.listener.a();
      }

   }

   @Override
   public boolean u() {
      return true;
   }
}
