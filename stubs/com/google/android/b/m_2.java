/* Stand-in for the media player's track format: only its MIME type (field g) is read. */
package com.google.android.b;

public final class m_2 {
   public final String g;

   public m_2(String mimeType) {
      this.g = mimeType;
   }
}
