/*
 * Tests FileSystemUtils and SerializableContentManager, both reached through static singletons.
 * The tests clear those singletons before and after each case, so every case sets its own working
 * folder and the manager must read its file again. The cases cover sub-folder creation, a save
 * whose file does not hold the stored text in clear, reloading keyed and class-keyed entities, and
 * what becomes of an entities.data file the manager cannot read.
 */
package com.syleto.fileSystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSystemTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void resetSingletons() throws Exception {
        FileSystemUtils.INSTANCE = null;
        // The manager's INSTANCE is reached by reflection, unlike the direct assignment above, and
        // set with a null target because the field is static.
        Field l_Field = SerializableContentManager.class.getDeclaredField("INSTANCE");
        l_Field.setAccessible(true);
        l_Field.set(null, null);
    }

    @Before
    @After
    public void reset() throws Exception {
        resetSingletons();
    }

    @Test
    public void fileSystemUtilsMakesSubFoldersOfTheWorkingFolder() {
        File l_Working = new File(tmp.getRoot(), "app/work");
        FileSystemUtils l_Utils = FileSystemUtils.getINSTANCE();
        l_Utils.setWorkingFolder(l_Working);
        assertEquals(l_Working, l_Utils.getWorkingFolder());

        // A null second name returns the first-level folder, which is also created on disk.
        File l_Songs = l_Utils.getWorkingSubFolder("songs", null);
        assertEquals(new File(l_Working, "songs"), l_Songs);
        assertTrue(l_Songs.isDirectory());
        File l_Song = l_Utils.getWorkingSubFolder("songs", "42");
        assertEquals(new File(l_Songs, "42"), l_Song);
        assertTrue(l_Song.isDirectory());
        // A null first name gives null even though a second name is given.
        assertNull(l_Utils.getWorkingSubFolder(null, "42"));
    }

    @Test
    public void serializableContentManagerSavesEncryptedAndLoadsEntities() throws Exception {
        FileSystemUtils.getINSTANCE().setWorkingFolder(tmp.getRoot());
        SerializableContentManager l_Manager = SerializableContentManager.load();
        l_Manager.addEntity("song.1", "first song");
        l_Manager.addEntity(Integer.valueOf(7));
        l_Manager.save();
        File l_Saved = new File(tmp.getRoot(), "entities.data");
        // ISO-8859-1 maps each byte to one char, so the search covers every byte of the file.
        assertFalse(new String(java.nio.file.Files.readAllBytes(l_Saved.toPath()), "ISO-8859-1").contains("first song"));

        resetSingletons();
        FileSystemUtils.getINSTANCE().setWorkingFolder(tmp.getRoot());
        // Loading after the reset must read entities.data from disk instead of reusing the cached
        // manager.
        l_Manager = SerializableContentManager.load();
        assertEquals("first song", l_Manager.getEntity("song.1", String.class));
        assertEquals(Integer.valueOf(7), l_Manager.getEntity(Integer.class));
        // Only song.1 matches; the entity stored without a key sits under Integer's class name, as
        // the check below shows.
        assertArrayEquals(new String[]{"song.1"}, l_Manager.findKeys("song"));
        l_Manager.removeEntity(Integer.class);
        assertFalse(l_Manager.exists(Integer.class.getName()));
    }

    @Test
    public void serializableContentManagerKeepsAnUnreadableFile() throws Exception {
        FileSystemUtils.getINSTANCE().setWorkingFolder(tmp.getRoot());
        File l_Saved = new File(tmp.getRoot(), "entities.data");
        byte[] l_Old = "saved by another version".getBytes("UTF-8");
        java.nio.file.Files.write(l_Saved.toPath(), l_Old);

        SerializableContentManager l_Manager = SerializableContentManager.load();
        assertFalse(l_Manager.exists("song.1"));
        l_Manager.addEntity("song.1", "first song");
        l_Manager.save();
        // Saving over a file that failed to load first keeps its bytes unchanged in
        // entities.data.bak.
        assertArrayEquals(l_Old, java.nio.file.Files.readAllBytes(new File(tmp.getRoot(), "entities.data.bak").toPath()));
    }
}
