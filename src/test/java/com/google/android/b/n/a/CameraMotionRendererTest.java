/*
 * Registers a listener on the renderer that writes each three-float call as "time x y z" and each
 * call without arguments as "reset". Each test then enables the renderer with timed samples,
 * drives it and compares the written text in order.
 */
package com.google.android.b.n.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.b.m_2;

import org.junit.Before;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class CameraMotionRendererTest {
    private final b_2 renderer = new b_2();
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        renderer.a(7, new a_2() {
            @Override
            public void a(long timeUs, float[] rotation) {
                heard.add(timeUs + " " + rotation[0] + " " + rotation[1] + " " + rotation[2]);
            }

            @Override
            public void a() {
                heard.add("reset");
            }
        });
    }

    /**
     * A sample is 16 little-endian bytes: the int 0, then x, y and z as floats.
     */
    private static byte[] sample(float x, float y, float z) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putFloat(x).putFloat(y).putFloat(z).array();
    }

    private void enable(long[] times, byte[][] samples) {
        renderer.enable(new m_2[]{new m_2("application/x-camera-motion")}, times, samples, 1000000, 1000000);
    }

    @Test
    public void samplesReachTheListenerAsThreeFloatsAtTheirTimeLessTheOffset() {
        assertEquals(4, renderer.a(new m_2("application/x-camera-motion")));
        assertEquals(0, renderer.a(new m_2("video/avc")));
        // The two samples at 1,000,000 and 1,050,000 are expected to be heard at 0 and 50000, that
        // is, less 1,000,000.
        enable(new long[]{1000000, 1050000}, new byte[][]{sample(0.5f, -1f, 2f), sample(0.25f, 0f, 3.5f)});

        renderer.a(1000000, 0);
        assertTrue(renderer.v());
        renderer.resetPosition(1000000);

        assertEquals(List.of("reset", "0 0.5 -1.0 2.0", "50000 0.25 0.0 3.5", "reset"), heard);
        assertTrue(renderer.u());
    }

    @Test
    public void readAheadStopsAHundredMillisecondsPastThePositionAndDropsBadSamples() {
        // The second sample is only 12 bytes, shorter than the 16 that sample() builds, and is
        // expected never to reach the listener.
        enable(new long[]{1000000, 1050000, 1100000, 1150000, 1200000},
                new byte[][]{sample(1, 1, 1), new byte[12], sample(3, 3, 3), sample(4, 4, 4), sample(5, 5, 5)});

        renderer.a(1000000, 0);
        // At position 1,000,000 the listener hears the samples up to 1,100,000 but not the one at
        // 1,150,000; at position 1,100,000 it reaches 1,200,000.
        assertArrayEquals(new String[]{"reset", "0 1.0 1.0 1.0", "100000 3.0 3.0 3.0"}, heard.toArray());
        renderer.a(1100000, 0);
        assertEquals("200000 5.0 5.0 5.0", heard.get(heard.size() - 1));
        assertFalse(renderer.v());
    }
}
