package com.syleto.cripto;

/**
 * Base64Util Class
 * <p>
 * The class is used to encode a string or byte[] to a base64encoded string. Also
 * it inverts it , decoding a base-64 in any other string.
 * <p>
 * The base64enc is defined in RFC2045.
 */
public abstract class Base64Util {

    public final static int BREAK_LINES = 0x0002;
    public final static int NO_OPTIONS = 0x0000; 
    private static final char PAD = '=';
    private final static int MAX_LINE_LENGTH =  76; // Size of each line base64 (76 columns).
    private final static char NEW_LINE = 0x0a;         // LF

    private Base64Util() { /* prevent instantiation */
    }

    /**
     * The Base64 Mime alphabets used for all operations.
     */
    private final static byte[] BASE64_DECODE_ALPHABET = getBase64DecodeAlphabet();
    private final static char[] BASE64_ALPHABET = getBase64Alphabet();

    private static byte[] getBase64DecodeAlphabet() {

        int i;
        byte[] oBase64Dec = new byte[255];
        for (i = 0; i < oBase64Dec.length; i++) {
            oBase64Dec[i] = -1;
        }
        for (i = 'Z'; i >= 'A'; i--) {
            oBase64Dec[i] = (byte) (i - 'A');
        }
        for (i = 'z'; i >= 'a'; i--) {
            oBase64Dec[i] = (byte) (i - 'a' + 26);
        }
        for (i = '9'; i >= '0'; i--) {
            oBase64Dec[i] = (byte) (i - '0' + 52);
        }
        oBase64Dec['+'] = 62;
        oBase64Dec['/'] = 63;

        return oBase64Dec;

    }

    private static char[] getBase64Alphabet() {

        char[] oBase64Enc = new char[64];
        int i = 0;
        for (i = 0; i <= 25; i++) {
            oBase64Enc[i] = (char) ('A' + i);
        }
        int j = 0;
        for (i = 26; i <= 51; i++, j++) {
            oBase64Enc[i] = (char) ('a' + j);
        }
        for (i = 52, j = 0; i <= 61; i++, j++) {
            oBase64Enc[i] = (char) ('0' + j);
        }
        oBase64Enc[62] = '+';
        oBase64Enc[63] = '/';

        return oBase64Enc;

    }

    /**
     * Encodes a String (as UTF-8) to Base64. This Base64 uses RFC2045
     * Standard Mime Base64 encoder.
     *
     * @param dataStr String data.
     * @param opt Options: Base64Util.BREAK_LINES | Base64Util.NO_OPTIONS
     * @return String encoded with Base64.
     */
    public static String encode(String dataStr, int opt) {
        try {
            return encode(dataStr.getBytes("UTF-8"), opt);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Encodes a String (as UTF-8) to Base64. This Base64 uses RFC2045
     * Standard Mime Base64 encoder.
     *
     * @param dataStr String data.
     * @return String encoded with Base64.
     */
    public static String encode(String dataStr) {
        return encode(dataStr, NO_OPTIONS);
    }

    /**
     * Encodes a byte[] to Base64 String. This Base64 uses RFC2045 Standard
     * Mime Base64 encoder.
     *
     * @param dataBytes Binary data.
     * @param opt Options: Base64Util.BREAK_LINES | Base64Util.NO_OPTIONS
     * @return String encoded with Base64.
     */

    public static String encode(byte[] dataBytes, int opt) {

        StringBuffer oResult = new StringBuffer();

        boolean breakLines = ((opt & BREAK_LINES) == BREAK_LINES);

        int nDiff = (3 - dataBytes.length % 3) % 3;

        byte[] dataStrZeroed = zeroPad(dataBytes.length + nDiff, dataBytes);

        for (int i = 0; i < dataStrZeroed.length; i += 3) {
            int block = ((dataStrZeroed[i] & 0x0FF) << 16)
                    + ((dataStrZeroed[i + 1] & 0x0FF) << 8)
                    + (dataStrZeroed[i + 2] & 0x0FF);
            oResult.append(BASE64_ALPHABET[(block >> 18) & 0x3f]);
            oResult.append(BASE64_ALPHABET[(block >> 12) & 0x3f]);
            oResult.append(BASE64_ALPHABET[(block >> 6) & 0x3f]);
            oResult.append(BASE64_ALPHABET[block & 0x3f]);
        }

        oResult.delete(oResult.length() - nDiff, oResult.length());

        oResult.append(new String(new char[]{PAD, PAD}).substring(0, nDiff));

        if (breakLines) {
            splitLines(oResult);
        }
        return oResult.toString();

    }

    /**
     * Encodes a byte[] to Base64 String. This Base64 uses RFC2045 Standard
     * Mime Base64 encoder.
     *
     * @param dataStr Binary data.
     * @return String encoded with Base64.
     */
    public static String encode(byte[] dataStr) {
        return encode(dataStr, NO_OPTIONS);
    }

    /**
     * Decodes a Base64 String. This Base64 uses RFC2045 Standard Mime Base64
     * encoder.
     *
     * @param dataBase64Str Base64 encoded data.
     * @return decoded bytes, or null if the input is null.
     * @throws Exception if the input is corrupt.
     */
    public static byte[] decode(String dataBase64Str) throws Exception {
        if (dataBase64Str == null) {
            return null;
        }

        byte[] dataBytes = dataBase64Str.getBytes("UTF-8");
        return decodeInternal(dataBytes);
    }

    /**
     * Method zeroPad.<br/>
     * Internal method to zero pad the buffer.
     *
     * @param length length of the padded buffer
     * @param input buffer data
     *
     * @return zero padded buffer
     */
    private static byte[] zeroPad(int length, byte[] input) {

        byte[] padded = new byte[length]; // initialized to zero by JVM

        System.arraycopy(input, 0, padded, 0, input.length);

        return padded;

    }

    /**
     * Method splitLines.<br/>
     * Internal method to split the String in lines of 76 characters.
     *
     * @param pbase64enc
     *
     */
    private static void splitLines(StringBuffer pbase64enc) {
        for (int i = 0; (i += Math.min(pbase64enc.length() - i, MAX_LINE_LENGTH)) < pbase64enc.length(); i++) { 
            pbase64enc.insert(i, NEW_LINE);
        }
    }

    /**
     * Method decodeInternal.<br/>
     * Internal method to Decodes a byte[] using the base64 algorithm.
     *
     * @param pbase64enc The data to Decode
     * @return the decoded bytes.
     * @throws Exception if the input is corrupt.
     */
    private final static byte[] decodeInternal(byte[] pbase64enc) throws Exception {

        byte[] pDatos = pbase64enc;

        int nEntradas = removeWhiteSpace(pbase64enc);

        if ((nEntradas % 4) != 0) {
            throw new Exception("inputENC seems corrupt");
        }

        byte[] TmpFinal;

        int nBloques = (nEntradas / 4);
        if (nBloques == 0) {
            return new byte[0]; // No entradas luego no hay salidas!!.
        }

        /**
         * Para tratar el bloque final hemos leido de atras a adelante el
         * dataStrENC..
         */
        int iEntrada = (nBloques - 1) * 4; // Fin de la cadena.
        int iSalida = (nBloques - 1) * 3;  // Fin de la salida.

        byte H1 = BASE64_DECODE_ALPHABET[pDatos[iEntrada++]];
        byte H2 = BASE64_DECODE_ALPHABET[pDatos[iEntrada++]];

        if ((H1 == -1) || (H2 == -1)) {
            throw new Exception("inputENC seems corrupt");
        }

        byte H3 = pDatos[iEntrada++];
        byte H4 = pDatos[iEntrada++];

        byte L3 = BASE64_DECODE_ALPHABET[H3];
        byte L4 = BASE64_DECODE_ALPHABET[H4];

        if ((L3 != -1) && (L4 != -1)) {
            /**
             * Hay 3 bytes de datos Completo
             */
            TmpFinal = new byte[iSalida + 3];
            /**
             * 4eml0. (00111111)
             *
             * (H1 << 2) 000000xx (H2 >> 4) 00xxxxxx (H2 & 0xF) 00000xxxx (L3 >>
             * 2) 0000xxxx (L4|H3<<6) xxxxxxxx 0xxxxxxx
             */
            TmpFinal[iSalida++] = (byte) ((H1 << 2) | (H2 >> 4));
            TmpFinal[iSalida++] = (byte) (((H2 & 0xF) << 4) | ((L3 >> 2) & 0xF));
            TmpFinal[iSalida++] = (byte) ((L3 << 6) | L4);

        } else if (isPad(H3) && isPad(H4)) {
            /**
             * Hay 1 byte de datos Completo.
             */
            if ((H2 & 0xF) != 0) {
                throw new Exception("inputENC seems corrupt");
            }
            TmpFinal = new byte[iSalida + 1];
            /**
             * 4eml0. (00111111)
             */
            TmpFinal[iSalida++] = (byte) ((H1 << 2) | (H2 >> 4));

        } else if (!isPad(H3) && isPad(H4)) {
            /**
             * Hay 2 byte de datos Completos.
             */
            if ((L3 & 0x3) != 0) {
                throw new Exception("inputENC seems corrupt");
            }
            TmpFinal = new byte[iSalida + 2];
            /**
             * 4eml0. (00111111)
             */
            TmpFinal[iSalida++] = (byte) ((H1 << 2) | (H2 >> 4));
            TmpFinal[iSalida++] = (byte) (((H2 & 0xF) << 4) | ((L3 >> 2) & 0xF));

        } else {
            throw new Exception("inputENC seems corrupt");
        }

        /**
         * Para tratar el resto de los bloques.
         *
         * Hemos leido segun en orden del dataStrENC. (y como los datos son
         * encoded en Little Endian ... La logica cambia un poco).
         */
        iEntrada = 0;
        iSalida = 0;
        for (int ii = 0; ii < (nBloques - 1); ii++) {

            H1 = BASE64_DECODE_ALPHABET[pDatos[iEntrada++]];
            H2 = BASE64_DECODE_ALPHABET[pDatos[iEntrada++]];
            H3 = BASE64_DECODE_ALPHABET[pDatos[iEntrada++]];
            H4 = BASE64_DECODE_ALPHABET[pDatos[iEntrada++]];

            if ((H1 == -1) || (H2 == -1) || (H3 == -1) || (H4 == -1)) {
                throw new Exception("inputENC seems corrupt");
            }
            /**
             * 4eml0. (00111111)
             *
             * (H1 << 2) 000000xx (H2 >> 4) 00xxxxxx (H2 & 0xF) 00000xxxx (H3 >>
             * 2) 0000xxxx (H4|H3<<6) xxxxxxxx 0xxxxxxx
             */
            TmpFinal[iSalida++] = (byte) ((H1 << 2) | (H2 >> 4));
            TmpFinal[iSalida++] = (byte) (((H2 & 0xF) << 4) | ((H3 >> 2) & 0xF));
            TmpFinal[iSalida++] = (byte) ((H3 << 6) | H4);
        }

        return TmpFinal;

    } 
    /**
     * Removes white space from a byte array of binary data.
     * This method removes the white space characters ' ', '\r', '\n', and
     * '\t'. This specific method is intended to removed the white space
     * characters from a buffer for PEM and BASE64 data before the headers
     * and trailers have been removed.
     * @param buffer    The byte array containing the data from which to
     * remove the white space.
     * @return The number of bytes remaining in the array after removal of
     * the whitespace characters.
     */
    private static int removeWhiteSpace(byte buffer[]) {
        if (buffer == null) {
            return 0;
        }
        int index = 0;
        for (byte val : buffer) {
            if (!isWhiteSpace(val)) {
                buffer[index++] = val;
            }
        }
        return index;
    }
    /**
     * Returns whether or not the specified character is the equal-sign.
     * padding character.
     * @param ch    The character to test.
     * @return True if the character is the pad character.
     */
    private static final boolean isPad(byte ch) {
        return ch == PAD;
    }
    /**
     * Returns whether or not the specified character is considered
     * whitespace for Base64 character set.
     * @param ch    The character to test.
     * @return True if the character is whitespace.
     */
    private static final boolean isWhiteSpace(byte ch) {
        return (ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t');
    }
}
