package com.google.android.gms.ads.c;

/**
 * Holds seven consecutive IDs, 2131755193 to 2131755199.
 */
public final class R {
    public static final class string {
        /**
         * Assigned in the static block, so these are not compile-time constants.
         */
        public static final int s1;
        public static final int s2;
        public static final int s3;
        public static final int s4;
        public static final int s5;
        public static final int s6;
        public static final int s7;

        static {
            s1 = 2131755193;
            s2 = 2131755194;
            s3 = 2131755195;
            s4 = 2131755196;
            s5 = 2131755197;
            s6 = 2131755198;
            s7 = 2131755199;
        }
    }

}
