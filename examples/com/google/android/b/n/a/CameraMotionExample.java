/*
 * Gives b_2 one camera-motion format and six timed samples, then steps a position forward and
 * calls a(position, 0) until v() returns true, printing every callback the a_2 implementation
 * receives; a final resetPosition and call go back to the start.
 */
package com.google.android.b.n.a;

import com.google.android.b.m_2;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The player's part for the camera-motion renderer, on the player stand-in: run with
 * mvn -q -Pexamples test -Dtest=CameraMotionExample
 */
public class CameraMotionExample {

    @Test
    public void run() throws Exception {
        b_2 renderer = new b_2();
        m_2 cameraMotion = new m_2("application/x-camera-motion");
        m_2 video = new m_2("video/avc");
        // Prints what a(m_2) returns for each of the two formats.
        System.out.println("supports camera motion: " + renderer.a(cameraMotion) + ", video: " + renderer.a(video));

        renderer.a(7, new a_2() {
            @Override
            public void a(long timeUs, float[] rotation) {
                System.out.printf("at %d us: %.4f %.4f %.4f%n", timeUs, rotation[0], rotation[1], rotation[2]);
            }

            @Override
            public void a() {
                System.out.println("camera motion reset");
            }
        });

        // A turn about the vertical axis, 10 degrees every 50 ms, in a stream placed 2 s into the timeline.
        long offset = 2000000;
        int count = 6;
        long[] times = new long[count];
        byte[][] samples = new byte[count][];
        for (int i = 0; i < count; i++) {
            // Sample times run from 2000000 to 2250000 in steps of 50000, starting at the same
            // offset that is passed to enable.
            times[i] = offset + i * 50000L;
            // Each sample is 16 little-endian bytes: an int 0 and then three floats, the second of
            // which grows by 10 degrees in radians; for example, i = 3 gives about 0.5236.
            samples[i] = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(0).putFloat(0).putFloat((float) Math.toRadians(10 * i)).putFloat(0).array();
        }
        renderer.enable(new m_2[]{cameraMotion}, times, samples, offset, offset);

        // The position advances 100000 per pass, twice the sample spacing: 2000000, 2100000,
        // 2200000 and on.
        for (long position = offset; !renderer.v(); position += 100000) {
            System.out.println("render at " + position);
            renderer.a(position, 0);
        }
        System.out.println("seek back to the start");
        renderer.resetPosition(offset);
        renderer.a(offset, 0);
    }
}
