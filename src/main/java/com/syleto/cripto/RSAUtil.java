/*
 * Encrypts and decrypts byte arrays and strings with RSA using PKCS#1 v1.5 padding, and creates
 * key pairs as portable strings. A key travels as Base64 text of "type,modulus,exponent" in
 * decimal, where type 1 is public and 2 is private; internalSaveKey writes that form and
 * internalReadKeyFrom rebuilds a Key from it. Both byte entry points stream the message through a
 * chunk loop: plaintext is cut into pieces of block size minus 11 bytes, each piece is encrypted
 * to one full block, and ciphertext is read back one block at a time. The string forms wrap the
 * byte forms, encrypting UTF-8 bytes into hex text and decoding that hex before decryption.
 */
package com.syleto.cripto;

import com.syleto.utils.ArrayUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public abstract class RSAUtil {

    /**
     * Upper bound, in bytes, on a plaintext accepted by encrypt; longer input throws before any
     * key is parsed. With a 2048-bit key, 530 bytes split into chunks of 245, 245 and 40.
     */
    private static final int MAX_SIZE = 530;

    /**
     * Overhead PKCS#1 v1.5 padding takes from each RSA block, so one block carries at most block
     * size minus 11 bytes of plaintext.
     */
    private static final int PKCS1_PADDING_SIZE = 11;

    /**
     * Modulus length in bits for generated pairs, giving 256-byte cipher blocks.
     */
    private static final int KEY_SIZE = 2048;

    private RSAUtil() {
    }

    /**
     * Ciphertext is the concatenation of one modulus-sized block per plaintext chunk, so a
     * 530-byte message under a 2048-bit key yields 3 × 256 = 768 bytes. The key may be either
     * string returned by createNewKeys.
     */
    public static byte[] encrypt(String p_Key, byte[] p_Message) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(p_Message);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        internalEncryptByChunks(p_Key, p_Message.length, input, output);
        input.close();
        output.close();
        return output.toByteArray();
    }

    /**
     * Returns hex text of the ciphertext, the same form decrypt(String, String) takes.
     */
    public static String encrypt(String p_Key, String p_Message) throws Exception {
        byte[] b_Result = encrypt(p_Key, p_Message.getBytes("UTF-8"));
        return HEXUtil.encode(b_Result);
    }

    /**
     * Expects ciphertext whose length is a whole number of blocks, as encrypt produces; each
     * 256-byte block under a 2048-bit key decrypts to its original chunk, and the chunks are
     * joined in order.
     */
    public static byte[] decrypt(String p_Key, byte[] p_Message) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(p_Message);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        internalDecryptByChunks(p_Key, p_Message.length, input, output);

        byte[] result = output.toByteArray();

        input.close();
        output.close();

        return result;
    }

    /**
     * The decrypted bytes become a String through the platform default charset.
     */
    public static String decrypt(String p_Key, String p_Message) throws Exception {
        byte[] b_Result = decrypt(p_Key, HEXUtil.decode(p_Message));
        return new String(b_Result);
    }

    /**
     * Index 0 holds the public key string and index 1 the private key string, both in the Base64
     * "type,modulus,exponent" form.
     */
    public static String[] createNewKeys() throws Exception {
        return internalCreateNewKeys();
    }

    private static void internalEncryptByChunks(String p_Key,
                                                int p_Length,
                                                InputStream p_Input,
                                                OutputStream p_Output) throws Exception {
        // Checked against the length given by the caller, before the key is read.
        if (p_Length > MAX_SIZE) {
            throw new Exception("input is to long! check max size");
        }

        try {
            Key key = internalReadKeyFrom(p_Key);
            Cipher cipher = internalGetCipher(key, Cipher.ENCRYPT_MODE);
            // For a 2048-bit modulus: 256 - 11 = 245 plaintext bytes per block.
            int writeChunkSize = internalGetBlockSize(key) - PKCS1_PADDING_SIZE;

            // Ceiling division: 530 bytes gives 530 / 245 = 2 full chunks plus one for the
            // remaining 40, so 3; an empty message gives 0 chunks and an empty result.
            int numbOfChunks = (p_Length % writeChunkSize == 0) ? (p_Length / writeChunkSize)
                    : (1 + p_Length / writeChunkSize);

            byte[] value = new byte[writeChunkSize];
            for (int i = 0; i < numbOfChunks; i++) {
                // Only the last chunk shrinks, to the remainder, so no trailing zero bytes get
                // encrypted.
                if ((p_Length % writeChunkSize != 0) && (i == numbOfChunks - 1)) {
                    value = new byte[p_Length % writeChunkSize];
                }

                // The whole buffer is encrypted, not just numberRead bytes; the byte-array stream
                // used by encrypt fills it on each read.
                int numberRead = p_Input.read(value, 0, value.length);
                if (numberRead == (-1)) {
                    break;
                }

                byte[] encrypted = internalEncryptChunk(key, value, cipher);
                p_Output.write(encrypted, 0, encrypted.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void internalDecryptByChunks(String p_Key,
                                                int p_Length,
                                                InputStream p_Input,
                                                OutputStream p_Output) throws Exception {
        try {
            Key key = internalReadKeyFrom(p_Key);
            Cipher cipher = internalGetCipher(key, Cipher.DECRYPT_MODE);
            // Ciphertext blocks are exactly the modulus length, so no padding allowance is
            // subtracted here.
            int readChunkSize = internalGetBlockSize(key);
            byte[] value = new byte[readChunkSize];

            int numbOfChunks = (p_Length % readChunkSize == 0) ? (p_Length / readChunkSize) : (p_Length / readChunkSize) + 1;
            for (int i = 0; i < numbOfChunks; i++) {
                // A trailing remainder gets a short final buffer; output of encrypt is always a
                // whole number of blocks, so this branch does not fire for it.
                if ((p_Length % readChunkSize != 0) && (i == numbOfChunks - 1)) {
                    value = new byte[p_Length % readChunkSize];
                }

                int numberRead = p_Input.read(value);
                if (numberRead == (-1)) {
                    break;
                }

                byte[] decrypted = internalDecryptChunk(key, value, cipher);
                p_Output.write(decrypted, 0, decrypted.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int internalGetBlockSize(Key p_Key) {
        // Bytes needed to hold the modulus, rounding bits up: (2048 + 7) / 8 = 256. The cast works
        // for public and private RSA keys alike, since both expose the modulus.
        return (((RSAKey) p_Key).getModulus().bitLength() + 7) / 8;
    }

    private static byte[] internalEncryptChunk(Key p_Key, byte[] p_Bytes, Cipher p_Cipher) throws Exception {
        return p_Cipher.doFinal(p_Bytes);
    }

    private static byte[] internalDecryptChunk(Key p_Key, byte[] p_Bytes, Cipher p_Cipher) throws Exception {
        return p_Cipher.doFinal(p_Bytes);
    }

    private static Cipher internalGetCipher(Key p_Key, int p_Type) throws Exception {
        // ECB means each block is processed on its own, while the loops above do the chunking. One
        // Cipher serves every chunk because doFinal returns it to its initialized state.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(p_Type, p_Key);

        return cipher;
    }

    private static Key internalCreateKey(int p_Type, BigInteger p_Modulus, BigInteger p_Exponent) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Type code 1 builds a public key; any other code, 2 included, builds a private key from
        // modulus and private exponent.
        if (p_Type == 1) {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(p_Modulus, p_Exponent);
            return keyFactory.generatePublic(spec);
        } else {
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(p_Modulus, p_Exponent);
            return keyFactory.generatePrivate(spec);
        }
    }

    private static Key internalReadKeyFrom(String p_Key) throws Exception {
        // The decoded text must hold at least three comma-separated tokens, type, modulus and
        // exponent in decimal, in the order internalSaveKey writes them.
        byte[] inBytes = Base64Util.decode(p_Key);

        String keyMaterial = new String(inBytes);
        String[] values = ArrayUtils.tokenateString(keyMaterial, ",");

        return internalCreateKey(Integer.valueOf(values[0]), new BigInteger(values[1]), new BigInteger(values[2]));
    }

    private static String internalSaveKey(KeyFactory p_Factory, Key p_Key) throws Exception {
        BigInteger l_Modulus;
        BigInteger l_Exponent;
        String l_Type;
        // Each key is reduced to its modulus plus the single exponent it uses, so a private key
        // keeps no CRT values.
        if (p_Key instanceof PublicKey) {
            RSAPublicKeySpec pub = p_Factory.getKeySpec(p_Key, RSAPublicKeySpec.class);
            l_Modulus = pub.getModulus();
            l_Exponent = pub.getPublicExponent();
            l_Type = String.valueOf(1);
        } else if (p_Key instanceof PrivateKey) {
            RSAPrivateKeySpec priv = p_Factory.getKeySpec(p_Key, RSAPrivateKeySpec.class);
            l_Modulus = priv.getModulus();
            l_Exponent = priv.getPrivateExponent();
            l_Type = String.valueOf(2);
        } else {
            throw new Exception("Invalid key..");
        }

        // Before Base64 the text looks like "1,<modulus digits>,<exponent digits>".
        String l_Material = ArrayUtils.createTokenableString(new String[]{l_Type, l_Modulus.toString(), l_Exponent
                .toString()}, ",");
        return Base64Util.encode(l_Material.getBytes(), Base64Util.NO_OPTIONS);
    }

    private static String[] internalCreateNewKeys() throws Exception {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(KEY_SIZE);

        KeyPair key = keyGen.generateKeyPair();
        PublicKey pubKey = key.getPublic();
        PrivateKey privKey = key.getPrivate();

        KeyFactory fact = KeyFactory.getInstance("RSA");
        return new String[]{internalSaveKey(fact, pubKey), internalSaveKey(fact, privKey)};
    }
}
