/*
 * Holds serializable objects in a map by string key and writes the whole map as one AES-encrypted
 * file, entities.data, in the working folder. load builds the single instance once, filling the
 * map from the decrypted file; save serializes the map under LOCK and writes it back encrypted.
 * The entity methods read and change the map under the same LOCK, so save never serializes it
 * mid-change. Class-based methods key entries by the fully qualified class name.
 */
package com.syleto.fileSystem;

import com.syleto.cripto.AESUtil;
import com.syleto.log.Logger;
import com.syleto.utils.ByteArrayUtils;
import com.syleto.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Keeps serializable entities by key and persists them, encrypted, in the working folder.
 * 
 ***************************************************************
 */
public final class SerializableContentManager {

    private static final String TAG = "SerializableContentManager";

    /**
     * Guards access to m_Entities by the entity methods and the serialization step in save.
     */
    private static Object LOCK = new Object();

    /**
     * save encrypts and load decrypts with this same fixed key, so a file only reads back under
     * the key it was written with.
     */
    private static final String ENCRYPT_KEY = "0123";
    private static final String SAVE_FILE_NAME = "entities.data";
    private static SerializableContentManager INSTANCE;

    /**
     * Synchronized on the class, so concurrent first calls build one instance; later calls return
     * it without rereading the file.
     */
    public synchronized static SerializableContentManager load() {
        Logger.d(TAG, "load()");
        if (INSTANCE == null) {
            INSTANCE = new SerializableContentManager();

            FileSystemUtils fileSystemUtils = FileSystemUtils.getINSTANCE();
            File saveFile = new File(fileSystemUtils.getWorkingFolder(), SAVE_FILE_NAME);
            if (saveFile.exists()) {
                byte[] content;
                try {
                    content = IOUtils.getBytesFromFile(saveFile);
                    byte[] decryptedBytes = AESUtil.decrypt(ENCRYPT_KEY, content);

                    // readObject returns null on failure, and putAll(null) then throws, which
                    // lands in the catch below like any decrypt error.
                    Object retrievedEntities = ByteArrayUtils.readObject(decryptedBytes);
                    INSTANCE.m_Entities.putAll((Map<String, Object>) retrievedEntities);

                } catch (Exception e) {
                    Logger.e(TAG, "load()", e);
                    // The manager starts empty; the unreadable file is kept aside, so the next
                    // save does not overwrite it.
                    saveFile.renameTo(new File(saveFile.getPath() + ".bak"));
                }
            }
        }
        return INSTANCE;
    }

    private Map<String, Object> m_Entities;

    private SerializableContentManager() {
        m_Entities = new HashMap<>();
    }

    public synchronized void save() {
        Logger.d(TAG, "save()");
        FileSystemUtils fileSystemUtils = FileSystemUtils.getINSTANCE();
        File saveFile = new File(fileSystemUtils.getWorkingFolder(), SAVE_FILE_NAME);

        byte[] encryptedBytes = null;
        FileOutputStream output = null;
        try {

            byte[] objectBytes;
            // Only serialization holds LOCK; encryption and file writing work on the byte copy, so
            // entity methods are not held up by disk work.
            synchronized (LOCK) {
                objectBytes = ByteArrayUtils.writeObject(m_Entities);
            }
            encryptedBytes = AESUtil.encrypt(ENCRYPT_KEY, objectBytes);

            // The file is overwritten whole on each save; any failure is logged and save returns
            // normally.
            output = new FileOutputStream(saveFile);
            output.write(encryptedBytes);

            IOUtils.safelyClose(output);

        } catch (Exception p_Exception) {
            Logger.e(TAG, "save()", p_Exception);
        }
    }

    public <T extends Serializable> void addEntity(String label, T entity) {
        synchronized (LOCK) {
            m_Entities.put(label, entity);
        }
    }

    /**
     * Keyed by the runtime class name, so getEntity(Class) and removeEntity(Class) find it only
     * when given that exact class, not a superclass.
     */
    public <T extends Serializable> void addEntity(T entity) {
        synchronized (LOCK) {
            m_Entities.put(entity.getClass().getName(), entity);
        }
    }

    /**
     * cls plays no part in the lookup; the cast is unchecked, so a wrong type surfaces as a
     * ClassCastException where the caller assigns the result.
     */
    public <T> T getEntity(String label, Class<T> cls) {
        synchronized (LOCK) {
            return (T) m_Entities.get(label);
        }
    }

    public boolean exists(String label) {
        synchronized (LOCK) {
            return m_Entities.containsKey(label);
        }
    }

    /**
     * Substring match over the keys in the map's iteration order; an empty partOfKey matches every
     * key.
     */
    public String[] findKeys(String partOfKey) {
        synchronized (LOCK) {
            List<String> l_Matches = new ArrayList<>();
            for (String l_Key : m_Entities.keySet()) {
                if (l_Key.contains(partOfKey)) {
                    l_Matches.add(l_Key);
                }
            }

            return l_Matches.toArray(new String[0]);
        }
    }

    public <T extends Serializable> T getEntity(Class<T> cls) {
        synchronized (LOCK) {
            return (T) m_Entities.get(cls.getName());
        }
    }

    public <T extends Serializable> void removeEntity(Class<T> cls) {
        synchronized (LOCK) {
            m_Entities.remove(cls.getName());
        }
    }

    public void removeEntity(String key) {
        synchronized (LOCK) {
            m_Entities.remove(key);
        }
    }
}
