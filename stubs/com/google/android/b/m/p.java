/* Stand-in for the media player's byte reader over an array. */
package com.google.android.b.m;

public final class p {
   private byte[] data = new byte[0];
   private int position;

   public p() {
   }

   /** Reads data from the start; this stand-in does not bound reads by limit. */
   public void a(byte[] data, int limit) {
      this.data = data;
      this.position = 0;
   }

   /**
    * No range check here, unlike the player's reader, which rejects a position outside zero to
    * limit.
    */
   public void c(int position) {
      this.position = position;
   }

   /** Reads the next four bytes as a little-endian int. */
   public int q() {
      int value = (data[position] & 0xFF)
            | (data[position + 1] & 0xFF) << 8
            | (data[position + 2] & 0xFF) << 16
            | (data[position + 3] & 0xFF) << 24;
      position += 4;
      return value;
   }
}
