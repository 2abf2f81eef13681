/*
 * Byte array helpers for joining and slicing arrays, for big-endian conversion between numbers and
 * bytes, and for Java serialization of objects to and from bytes. The serialization pair logs any
 * failure and returns null instead of throwing, which SerializableContentManager relies on when it
 * reads its file.
 */
package com.syleto.utils;

import com.syleto.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public abstract class ByteArrayUtils {

    private static final String TAG = "ByteArrayUtils";

    private ByteArrayUtils(){}

    /**
     * Each argument is appended by building a fresh array, so joining n arrays copies earlier
     * bytes n times; with no extra arguments p_Array itself comes back, not a copy.
     */
    public static byte[] concat(byte[] p_Array, byte[]... p_Args) {
        if (p_Args.length == 0) {
            return p_Array;
        }
        int l_Idx = 0;
        byte[] l_Copy = p_Array;
        while (l_Idx < p_Args.length) {
            byte[] l_ToBeCopied = new byte[l_Copy.length + p_Args[l_Idx].length];
            System.arraycopy(l_Copy, 0, l_ToBeCopied, 0, l_Copy.length);
            System.arraycopy(p_Args[l_Idx], 0, l_ToBeCopied, l_Copy.length, p_Args[l_Idx].length);

            l_Copy = l_ToBeCopied;

            l_Idx++;
        }
        return l_Copy;
    }

    /**
     * A range running past the end of p_Array throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] subArray(byte[] p_Array, int p_StartIdx, int p_Length) {
        byte[] l_SubArray = new byte[p_Length];
        for (int l_Idx = p_StartIdx; l_Idx < p_StartIdx + p_Length; l_Idx++) {
            l_SubArray[l_Idx - p_StartIdx] = p_Array[l_Idx];
        }

        return l_SubArray;
    }

    /**
     * Big-endian: four bytes make a signed int, with b[0] keeping its sign; two bytes give an
     * unsigned value from 0 to 65535, e.g. {0x01, 0x02} gives 258. Any other length returns 0.
     */
    public static int byteArray2Int(byte[] b) {

        if (b.length == 4) {
            return b[0] << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
        } else if (b.length == 2) {
            return (b[0] & 0xff) << 8 | (b[1] & 0xff);
        }

        return 0;
    }

    /**
     * Most significant byte first, the inverse of the four-byte case above: 258 gives {0, 0, 1,
     * 2}.
     */
    public static byte[] int2ByteArray(int i) {
        byte[] result = new byte[4];

        for (int l_Idx = 0; l_Idx < result.length; l_Idx++) {
            result[l_Idx] = (byte) ((i >>> (((result.length - 1) - l_Idx) * 8)) & 0xFF);
        }
        return result;
    }

    /**
     * ByteBuffer is big-endian by default, the same byte order int2ByteArray uses.
     */
    public static byte[] long2ByteArray(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * Reads the first eight bytes; fewer than eight throws BufferUnderflowException.
     */
    public static long byteArray2Long(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return buffer.asLongBuffer().get();
    }

    public static Object readObject(byte[] p_Bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(p_Bytes);
            ObjectInputStream in = new ObjectInputStream(bis);
            Object o = in.readObject();
            in.close();
            bis.close();
            return o;
        } catch (Exception p_Exception) {
            Logger.e(TAG, "readObject()", p_Exception);
        }

        return null;
    }

    public static byte[] writeObject(Object p_Object) {
        byte[] objectbytes;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(p_Object);
            out.close();
            objectbytes = bos.toByteArray();
            bos.close();

            return objectbytes;
        } catch (Exception p_Exception) {
            Logger.e(TAG, "writeObject()", p_Exception);
        }
        return null;
    }
}
