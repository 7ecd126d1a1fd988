/*
 * Static helpers that move between bytes and the textual and binary forms the drone protocol uses:
 * hex strings, XOR check bytes, a four-byte id derived from a MAC string, and integers written as
 * bytes. int2byte is big-endian, while writeShort and writeInt put the low byte first, so callers
 * must pick the one that matches the field.
 */
package com.lanlavia.zxufo.Udp;

import android.util.Log;

import java.util.ArrayList;

public class ByteUtil {

    /**
     * 将字节数组转换为16进制字符串
     */
    public static String bytes2hexString(byte[] b) {
        // Masking with 0xFF makes a negative byte read as 0 to 255, so -1 gives "ff"; single
        // digits are padded, so 0x0A gives "0a". Output is lowercase.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            String plainText = Integer.toHexString(0xFF & b[i]);
            if (plainText.length() == 1){
                plainText = "0" + plainText;
            }
            buffer.append(plainText);
        }
        return buffer.toString(); }

    /**
     * 将16进制字符串转换为字节数组
     * @param src String
     * @return byte[]
     */
   public static byte[] hexString2Bytes(String src) {
        if (src == null || src.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase input match the table in charToByte; an odd-length string
        // loses its last character, since l rounds down, e.g. "1a" gives {0x1A}.
        src = src.toUpperCase();
        int l = src.length() / 2;
        byte[] ret = new byte[l];
        char[] tmp = src.toCharArray();
        for (int i = 0; i < l; i++) {
            ret[i] = (byte) (charToByte(tmp[i * 2]) << 4 | charToByte(tmp[i * 2 + 1]));
        }
        return ret;
    }

    private static byte charToByte(char c) {
        // A character outside 0-9A-F gives -1 here.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * 生成校验码
     */
    public static byte getXorCheck(byte[] data, int begIndex) {
        // A negative start returns 0xFF without reading data; otherwise every byte from begIndex
        // to the end is XORed, e.g. {1,2,3} from 0 gives 0.
        if (begIndex < 0 ) {
            return (byte) 0xFF;
        }
        byte result = data[begIndex];
        for (int i = begIndex+1; i < data.length; i++) {
            result ^= data[i];
        }
        return result;
    }
    public static byte getXorCheck(byte[] data, int begIndex,int len) {
        if (begIndex < 0 ) {
            return (byte) 0xFF;
        }
        byte result = data[begIndex];
        // len is an end index, not a count: bytes begIndex through len-1 are XORed.
        for (int i = begIndex+1; i < len; i++) {
            result ^= data[i];
        }
        return result;
    }


    public static byte[] encode(String mac) {
        if (mac == null || mac.length() != 12) {
            return null;
        }
        // Only the last eight characters are used, read as hex (they may exceed Integer.MAX_VALUE,
        // so through a long). For example "xxxx00000005" gives 5, plus 20170101 is 20170106,
        // then XOR 0x400.
        String substring = mac.substring(4, 12);
        // A non-hex character makes parseLong throw NumberFormatException; the int cast keeps the
        // low 32 bits.
        int id=(int) Long.parseLong(substring, 16);
        Log.d("hytd", "id--" + id+" substring"+substring);
        int i=id+20170101;
         i=i^0x400;
        return int2byte(i);
    }
    public static byte[] int2byte(int res) {
        // Highest byte first: 0x01020304 gives {1,2,3,4}.
        byte[] targets = new byte[4];

        targets[3] = (byte) (res & 0xff);// 最低位
        targets[2] = (byte) ((res >> 8) & 0xff);// 次低位
        targets[1] = (byte) ((res >> 16) & 0xff);// 次高位
        targets[0] = (byte) (res >>> 24);// 最高位,无符号右移。
        return targets;
    }
    /**
     * Low byte first at pos, then high byte at pos+1; pos+1 must be inside the array.
     */
    public static void writeShort(byte[] buffer, int pos, short a) {
        buffer[pos++] = (byte) (a & 0xFF);
        buffer[pos] = (byte) ((a >>> 8) & 0xFF);
    }

    public static void writeShort(ArrayList<Byte> buffer, short a) {
        buffer.add((byte) (a & 0xFF));
        buffer.add((byte) ((a >>> 8) & 0xFF));
    }

    public static void writeInt(byte[] buffer, int pos, int a) {

        // Little-endian: 0x01020304 becomes 04 03 02 01 at pos through pos+3.
        buffer[pos++] = (byte) (a & 0xFF);
        buffer[pos++] = (byte) ((a >>> 8) & 0xFF);
        buffer[pos++] = (byte) ((a >>> 16) & 0xFF);
        buffer[pos++] = (byte) ((a >>> 24) & 0xFF);
    }

    public static void writeInt(ArrayList<Byte> buffer, int a) {
        buffer.add((byte) (a & 0xFF));
        buffer.add((byte) ((a >>> 8) & 0xFF));
        buffer.add((byte) ((a >>> 16) & 0xFF));
        buffer.add((byte) ((a >>> 24) & 0xFF));
    }

    public static void writeByte(ArrayList<Byte> buffer, byte a) {
        buffer.add(a);
    }

    public static byte readByte(byte[] buffer, int pos) {
        return buffer[pos];
    }

}
