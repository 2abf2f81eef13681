/*
 * Round-trip tests for the cripto helpers. Each case encrypts, encodes or hashes data and checks
 * the exact output shape, and checks that decoding, decrypting or validating gives the input back.
 * Wrong passwords, keys and malformed input must be rejected. Random inputs come from randomBytes,
 * seeded with the length so each run sees the same bytes.
 */
package com.syleto.cripto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import org.junit.Test;

public class CriptoTest {

    private static byte[] randomBytes(int p_Length) {
        byte[] l_Bytes = new byte[p_Length];
        // Seeding Random with the length makes the data repeatable: every call for 2500 bytes
        // yields the same array.
        new Random(p_Length).nextBytes(l_Bytes);
        return l_Bytes;
    }

    @Test
    public void aesEncryptsAndDecryptsByPassword() throws Exception {
        byte[] l_Data = randomBytes(2500); // two full chunks and a tail
        byte[] l_Encrypted = AESUtil.encrypt("secret", l_Data);
        // The expected 2544 bytes read as two 1040-byte encrypted chunks plus a 464-byte encrypted
        // tail, so a change in chunk size or padding shows up here.
        assertEquals(1040 + 1040 + 464, l_Encrypted.length);
        assertArrayEquals(l_Data, AESUtil.decrypt("secret", l_Encrypted));

        String l_Encoded = AESUtil.encrypt("secret", "hello \u00e9");
        assertEquals("hello \u00e9", AESUtil.decrypt("secret", l_Encoded));
        try {
            // A wrong password must surface as BadPaddingException rather than as garbled text.
            AESUtil.decrypt("wrong", l_Encoded);
            fail("wrong password accepted");
        } catch (javax.crypto.BadPaddingException expected) {
        }
    }

    @Test
    public void base64EncodesAndDecodes() throws Exception {
        assertEquals("TWFu", Base64Util.encode("Man"));
        // Two input bytes give one '=' of padding, one byte gives two and three bytes give none.
        assertEquals("TWE=", Base64Util.encode("Ma"));
        assertEquals("TQ==", Base64Util.encode(new byte[]{'M'}));
        assertEquals("Ma", new String(Base64Util.decode("TWE="), "UTF-8"));
        assertEquals("M", new String(Base64Util.decode("TQ=="), "UTF-8"));

        byte[] l_Data = randomBytes(100);
        String l_Lines = Base64Util.encode(l_Data, Base64Util.BREAK_LINES);
        // With BREAK_LINES a '\n' follows each 76 output characters, the same layout as the JDK
        // MIME encoder set up with a bare newline separator.
        assertEquals('\n', l_Lines.charAt(76));
        assertEquals(java.util.Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(l_Data), l_Lines);
        assertArrayEquals(l_Data, Base64Util.decode(l_Lines));
        try {
            // Three characters are not a whole 4-character group, so decode must throw.
            Base64Util.decode("TWF");
            fail("corrupt input accepted");
        } catch (Exception expected) {
        }
    }

    @Test
    public void hexEncodesAndDecodes() {
        byte[] l_Data = {0x0f, (byte) 0xa0, 0x7e};
        assertEquals("0FA07E", HEXUtil.encode(l_Data));
        assertArrayEquals(l_Data, HEXUtil.decode("0fa07e"));
        // Output is uppercase while decode accepts lowercase, and a null array encodes to an empty
        // string.
        assertEquals("", HEXUtil.encode(null));
    }

    @Test
    public void md5HashesToKnownDigest() throws Exception {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", MD5Util.getMD5HashString("abc".getBytes("UTF-8")));
    }

    @Test
    public void passwordHashValidatesOnlyTheRightPassword() {
        String l_Hash = PasswordHash.createHash("pa55word");
        // New hashes have three colon-separated fields, 100000 and then two runs of 48 uppercase
        // hex digits, which is 24 bytes each.
        assertTrue(l_Hash.matches("100000:[0-9A-F]{48}:[0-9A-F]{48}"));
        assertNotEquals(l_Hash, PasswordHash.createHash("pa55word")); // salted
        assertTrue(PasswordHash.validatePassword("pa55word", l_Hash));
        assertFalse(PasswordHash.validatePassword("password", l_Hash));
        // A string without that form yields false rather than an exception.
        assertFalse(PasswordHash.validatePassword("pa55word", "not a hash"));
        String l_OldHash = "25:5190449B55CE8E02CDCDF2B556C03FDA1C33373DC8B5D83B:7219A6918E64D6C40CB7A35ED0B357D5C7035EA67D9A8C5E";
        // This hash starts with 25 instead of 100000, so validation must take that leading number
        // from the stored string.
        assertTrue(PasswordHash.validatePassword("pa55word", l_OldHash)); // stored hashes stay valid
        assertFalse(PasswordHash.validatePassword("password", l_OldHash));
    }

    @Test
    public void rsaEncryptsWithPublicAndDecryptsWithPrivateKey() throws Exception {
        String[] l_Keys = RSAUtil.createNewKeys();
        assertEquals("Hola", RSAUtil.decrypt(l_Keys[1], RSAUtil.encrypt(l_Keys[0], "Hola")));

        byte[] l_Data = randomBytes(530); // the maximum: three chunks
        byte[] l_Encrypted = RSAUtil.encrypt(l_Keys[0], l_Data);
        assertEquals(3 * 256, l_Encrypted.length);
        assertArrayEquals(l_Data, RSAUtil.decrypt(l_Keys[1], l_Encrypted));
        try {
            // One byte past 530 must throw, which fixes 530 as the input limit for the three
            // 256-byte chunks above.
            RSAUtil.encrypt(l_Keys[0], new byte[531]);
            fail("too long input accepted");
        } catch (Exception expected) {
        }
    }
}
