/*
 * Unit tests for the static helpers in com.syleto.utils, each pinning exact outputs with worked
 * values. They cover string joining and splitting, rounding, padding and lenient parsing, and byte
 * array packing with Java serialisation. They also cover id generation in several styles, date
 * formatting and arithmetic, and file input and output, including failures on write and on
 * directory listing.
 */
package com.syleto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void arrayUtilsJoinsAndSplitsTokens() {
        assertEquals("a, b, c", ArrayUtils.createTokenableString(new String[]{"a", "b", "c"}, ", "));
        assertEquals("", ArrayUtils.createTokenableString(null, ","));
        // Splitting trims each token and drops empty ones, so " a ,, b ," yields just a and b.
        assertArrayEquals(new String[]{"a", "b"}, ArrayUtils.tokenateString(" a ,, b ,", ","));
    }

    @Test
    public void convertUtilsFormatsAndParsesWithDefaults() {
        assertEquals(3.14, ConvertUtils.roundValue(3.14159, 2), 0);
        // Rounding goes to the nearest value, 2.567 becoming 2.57 rather than being cut to 2.56.
        assertEquals(2.57, ConvertUtils.roundValue(2.567, 2), 0);
        assertEquals("007", ConvertUtils.formatInteger(7, 3));
        // formatInteger pads with zeros and formatInteger2 with spaces, both to the given width of
        // 3.
        assertEquals("  7", ConvertUtils.formatInteger2(7, 3));
        assertEquals(12, ConvertUtils.parseInt("12", 0));
        assertEquals(5, ConvertUtils.parseInt("1x", 5));
        assertEquals(-4L, ConvertUtils.parseLong(null, -4L));
        // A comma decimal is not parsed, so the default 1.5 comes back instead of 2.5.
        assertEquals(1.5f, ConvertUtils.parseFloat("2,5", 1.5f), 0);
    }

    @Test
    public void byteArrayUtilsConvertsAndSerialises() {
        byte[] l_Joined = ByteArrayUtils.concat(new byte[]{1}, new byte[]{2, 3}, new byte[]{4});
        assertArrayEquals(new byte[]{1, 2, 3, 4}, l_Joined);
        assertArrayEquals(new byte[]{2, 3}, ByteArrayUtils.subArray(l_Joined, 1, 2));
        // Bytes are packed most significant first.
        assertArrayEquals(new byte[]{(byte) 0xfe, (byte) 0xdc, (byte) 0xba, (byte) 0x98}, ByteArrayUtils.int2ByteArray(0xfedcba98));
        assertEquals(0xfedcba98, ByteArrayUtils.byteArray2Int(ByteArrayUtils.int2ByteArray(0xfedcba98)));
        // A two-byte array is accepted and read unsigned: 0xff and 0x01 give 0xff01, not a
        // negative value.
        assertEquals(0xff01, ByteArrayUtils.byteArray2Int(new byte[]{(byte) 0xff, 1}));
        assertEquals(-123456789012L, ByteArrayUtils.byteArray2Long(ByteArrayUtils.long2ByteArray(-123456789012L)));

        ArrayList<String> l_List = new ArrayList<>();
        l_List.add("x");
        assertEquals(l_List, ByteArrayUtils.readObject(ByteArrayUtils.writeObject(l_List)));
        // Bytes that are not a serialised object give null instead of an exception.
        assertNull(ByteArrayUtils.readObject(new byte[]{1, 2, 3}));
    }

    @Test
    public void idGeneratorMakesIdsInTheAskedStyle() {
        // The default style is 8-4-4-4-12 groups of lowercase hex.
        assertTrue(IdGenerator.getNextValue().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        // Flags combine with |: group size 4 and 3 groups give three uppercase alphanumeric groups
        // of four.
        assertTrue(IdGenerator.getNextValue(IdGenerator.GROUP_SIZE_4 | IdGenerator.GROUPS_3).matches("[A-Z0-9]{4}(-[A-Z0-9]{4}){2}"));
        assertTrue(IdGenerator.getNextValue(IdGenerator.STYLE_PASSWORD).matches("[A-Za-z0-9@#$&*_+=?!^%]{6}"));
        // The byte overload takes a length: 40 gives 40 letters and digits with no separators.
        assertTrue(IdGenerator.getNextValue((byte) 40).matches("[A-Za-z0-9]{40}"));
    }

    @Test
    public void dateUtilsFormatsParsesAndShiftsDates() {
        // The month is zero-based, so 2 formats as 03.
        Date l_Date = DateUtils.getSpecific(2016, 2, 5, 22, 30, 15, 0);
        assertEquals("2016-03-05 22:30:15", DateUtils.getFormattedDate(l_Date, DateUtils.DB_TIMESTAMP_FORMAT2));
        assertEquals(l_Date, DateUtils.getDateFromFormattedString("2016-03-05 22:30:15", DateUtils.DB_TIMESTAMP_FORMAT2));
        // A string not in the given format yields null rather than an exception.
        assertNull(DateUtils.getDateFromFormattedString("05/03/2016", DateUtils.DB_TIMESTAMP_FORMAT2));
        assertEquals("", DateUtils.getFormattedDate(null, DateUtils.DATE_FORMAT1));

        Date l_Shifted = DateUtils.addUnits(l_Date, 1, 1, 1, 2, 0, 0, 0);
        // Adding one year, month and day and two hours to 2016-03-05 22:30:15 crosses midnight,
        // giving 2017-04-07 00:30:15.
        assertEquals("2017-04-07 00:30:15", DateUtils.getFormattedDate(l_Shifted, DateUtils.DB_TIMESTAMP_FORMAT2));
        Date l_Cleared = DateUtils.clearUnits(l_Shifted, true, true, false, true);
        // Minutes are cleared while the 15 seconds stay.
        assertEquals("2017-04-07 00:00:15", DateUtils.getFormattedDate(l_Cleared, DateUtils.DB_TIMESTAMP_FORMAT2));
    }

    @Test
    public void ioUtilsWritesReadsAndCopies() throws Exception {
        File l_File = new File(tmp.getRoot(), "a/b/data.bin");
        assertTrue(IOUtils.ensureParentExistence(l_File));
        byte[] l_Data = new byte[10000];
        new java.util.Random(1).nextBytes(l_Data);
        IOUtils.writeFile(l_Data, l_File);
        assertArrayEquals(l_Data, IOUtils.getBytesFromFile(l_File));
        // A missing file gives null rather than an exception.
        assertNull(IOUtils.getBytesFromFile(new File(tmp.getRoot(), "missing")));

        ByteArrayOutputStream l_Out = new ByteArrayOutputStream();
        IOUtils.copy(new ByteArrayInputStream(l_Data), l_Out);
        assertArrayEquals(l_Data, l_Out.toByteArray());
        try {
            // Every write fails here, and copy must pass that IOException on instead of returning
            // normally.
            IOUtils.copy(new ByteArrayInputStream(new byte[100]), new OutputStream() {
                @Override
                public void write(int b) throws IOException {
                    throw new IOException("No space left on device");
                }
            });
            fail("failed copy reported as done");
        } catch (IOException expected) {
        }
    }

    @Test
    public void ioUtilsDeletesFilesAndDirectoryContents() throws Exception {
        File l_File = tmp.newFile("secret.bin");
        IOUtils.writeFile(new byte[2500], l_File);
        IOUtils.deleteFile(l_File, true);
        assertFalse(l_File.exists());

        File l_Dir = tmp.newFolder("dir");
        File l_Nested = new File(l_Dir, "sub/n.bin");
        IOUtils.ensureParentExistence(l_Nested);
        IOUtils.writeFile(new byte[1500], l_Nested);
        IOUtils.writeFile(new byte[1], new File(l_Dir, "f.bin"));
        // With true, deleting a folder removes its nested sub-folder and files; the checks cover
        // only those contents.
        IOUtils.deleteFile(l_Dir, true);
        assertFalse(new File(l_Dir, "sub").exists());
        assertFalse(new File(l_Dir, "f.bin").exists());

        // Folders whose listing fails, as one without read permission does
        final File l_Sub = new File(tmp.newFolder("locked", "sub").getPath()) {
            @Override
            public File[] listFiles() {
                return null;
            }
        };
        // l_Sub reports a null listing, and deleteFile must take that without throwing.
        IOUtils.deleteFile(l_Sub, false);
        // The parent's listing hands back the overridden l_Sub, so the walk from the parent meets
        // the null listing too; after both calls the empty sub folder must be gone.
        IOUtils.deleteFile(new File(l_Sub.getParent()) {
            @Override
            public File[] listFiles() {
                return new File[]{l_Sub};
            }
        }, false);
        assertFalse(l_Sub.exists());
    }
}
