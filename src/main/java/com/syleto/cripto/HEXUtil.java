package com.syleto.cripto;

/**
 * HEXUtil Class
 * <p>
 * The class is used to encode a byte[] to a hex encoded String. Also
 * it inverts it , decoding a HEX String into bytes.
 */
public abstract class HEXUtil {

    private HEXUtil() {
    }

    private final static String HEX = "0123456789ABCDEF";

    /**
     * Decodes a HEX String to its bytes encode
     *
     * @param str String to decode.
     * @return Bytes of the String
     */
    static public byte[] decode(String str) {
        int mid = (str.length() / 2);
        byte[] b = new byte[mid];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.valueOf(str.substring(index, index + 2), 16).intValue();
            b[i] = (byte) v;
        }
        return b;
    }

    /**
     * Encodes a byte[] to an upper case Hex String
     *
     * @param raw Bytes to encode.
     * @return String encoded with Hex, or an empty String if raw is null.
     */
    static public String encode(byte[] raw) {
        if (raw == null) {
            return "";
        }
        final StringBuffer hex = new StringBuffer(2 * raw.length);
        for (int i = 0; i < raw.length; i++) {
            appendHex(hex, raw[i]);
        }
        return hex.toString();
    }

    private static void appendHex(StringBuffer hex, byte ib) {
        hex.append(HEX.charAt((ib >> 4) & 0x0f));
        hex.append(HEX.charAt(ib & 0x0f));
    }
}
