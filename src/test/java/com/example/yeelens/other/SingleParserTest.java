/*
 * Checks that SingleParser drops a packet's first 19 bytes, adds a four-byte start code, types the
 * frame from byte 0 and rejects bad input.
 */
package com.example.yeelens.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SingleParserTest {

    @Test
    public void packetBecomesOneStartCodeFrame() {
        byte[] packet = new byte[119];
        packet[0] = 0;
        for (int i = 19; i < packet.length; i++) packet[i] = (byte) i;
        SingleParser parser = new SingleParser();
        // 119 bytes minus the 19 dropped gives 100, plus the four-byte start code gives 104.
        assertEquals(104, parser.putSingleData(packet, packet.length));
        FrameEntity frame = parser.getSingleData();
        assertEquals(104, frame.length());
        assertEquals(FrameType.TYPE_IDR, frame.getType());
        assertArrayEquals(new byte[]{0, 0, 0, 1, 19, 20}, Arrays.copyOf(frame.getData(), 6));
        assertNull(parser.getSingleData());

        // A first byte of 1 gives a P frame instead of IDR.
        packet[0] = 1;
        parser.putSingleData(packet, 50);
        assertSame(FrameType.TYPE_P, parser.getSingleData().getType());
    }

    @Test
    public void shortOrOversizedPacketsAreDropped() {
        SingleParser parser = new SingleParser();
        // 18 bytes is fewer than the 19 dropped, and 31 overstates the 30-byte array; both return
        // 0.
        assertEquals(0, parser.putSingleData(new byte[18], 18));
        assertEquals(0, parser.putSingleData(new byte[30], 31));
        assertEquals(0, parser.putSingleData(null, 30));
        assertNull(parser.getSingleData());
    }
}
