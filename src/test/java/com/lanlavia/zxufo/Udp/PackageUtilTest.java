/*
 * Checks PackageUtil's byte framing and ByteUtil's MAC encoding against fixed expected bytes.
 */
package com.lanlavia.zxufo.Udp;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilTest {

    @Test
    public void framesPayloadWithHeaderLengthIdTerminatorAndChecksum() {
        byte[] frame = PackageUtil.getPackage(7, "ab");
        // The checksum adds every byte after the four-byte header through the terminator:
        // 7+2+7+97+98+10 = 221, kept as a byte.
        byte sum = (byte) (7 + 0 + 2 + 0 + 7 + 'a' + 'b' + 0x0A);
        assertArrayEquals(new byte[]{'#', 'c', 'm', '#', 7, 0, 2, 0, 7, 'a', 'b', 0x0A, sum}, frame);
    }

    @Test
    public void encodesTheLastEightHexDigitsOfAMac() {
        // 0xC2D3E4F5 + 20170101, XOR 0x400, big-endian
        assertArrayEquals(new byte[]{(byte) 0xC4, 0x07, (byte) 0xAE, 0x6A}, ByteUtil.encode("A0B1C2D3E4F5"));
    }
}
