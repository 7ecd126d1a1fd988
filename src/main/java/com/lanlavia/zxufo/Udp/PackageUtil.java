/*
 * Builds one command frame for Udp from a packet id and a JSON string.
 */
package com.lanlavia.zxufo.Udp;

public class PackageUtil {
    public static byte[] getPackage(int packageId, String json) {
         byte []res=null;
         int length=-1;
        if (json!=null) {
            length= json.length();
            // Nine header bytes, then one byte per character, a newline and the checksum; for "{}"
            // that is 13 bytes.
            res=new byte[9+length+1+1];
            res[0]=0x23;
            res[1]=0x63;//c
            res[2]=0x6d;//m
            res[3]=0x23;
            length=4+1+length;
            // Holds 5 plus the payload length, wrapping once the total passes 255; "{}" gives 7.
            // Each char is cast to a byte, keeping only its low 8 bits.
            res[4]=(byte)length;
            res[5]=0;
            res[6]=(byte)2;
            res[7]=0;
            res[8]=(byte)packageId;
            for (int i = 0; i <json.length(); i++) {
                char c = json.charAt(i);
                res[8+1+i]=(byte)c;
            }
            res[8+1+json.length()]=(byte)0xa;
            // Sums bytes 4 through the newline; for "{}" that is indices 4 to 11, stored at 12. A
            // null json returns null.
            byte check = check(res, 4, 8+json.length()+2);
            res[8+json.length()+2]=check;
        }
        return res;
    }
    private static byte check(byte[] data, int start, int end) {
        // 校验和为 start 到 end 之间字节的累加
        byte total=0;

        for (int i = start; i <end ; i++) {
            // The byte sum wraps modulo 256.
            total+=data[i];
        }

        return total;
    }

}
