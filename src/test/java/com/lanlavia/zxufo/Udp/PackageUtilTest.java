package com.lanlavia.zxufo.Udp;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class PackageUtilTest {

    @Test
    public void framesPayloadWithHeaderLengthIdTerminatorAndChecksum() {
        byte[] frame = PackageUtil.getPackage(7, "ab");
        byte sum = (byte) (7 + 0 + 2 + 0 + 7 + 'a' + 'b' + 0x0A);
        assertArrayEquals(new byte[]{'#', 'c', 'm', '#', 7, 0, 2, 0, 7, 'a', 'b', 0x0A, sum}, frame);
    }
}
