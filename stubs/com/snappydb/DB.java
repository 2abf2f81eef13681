/*
 * Stand-in for SnappyDB's DB (the served AAR's leveldb library has no JVM build): a key-value
 * store with one file per key in its folder, values written with Kryo, keys listed in order.
 */
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DB {

    private final File folder;
    private final Kryo kryo = new Kryo();
    private boolean open;

    DB(File folder) throws SnappydbException {
        this.folder = folder;
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new SnappydbException("Cannot open " + folder);
        }
        Kryo.DefaultInstantiatorStrategy strategy = new Kryo.DefaultInstantiatorStrategy();
        strategy.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
        kryo.setInstantiatorStrategy(strategy);
        open = true;
    }

    public Kryo getKryoInstance() {
        return kryo;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Only clears the flag, so later calls fail in file(); unlike SnappyDB, whose close releases
     * its native LevelDB handle, this stub has nothing to release because each read and write
     * opens and closes its own stream.
     */
    public synchronized void close() {
        open = false;
    }

    public synchronized boolean exists(String key) throws SnappydbException {
        return file(key).isFile();
    }

    public synchronized void del(String key) throws SnappydbException {
        if (!file(key).delete()) {
            throw new SnappydbException("Cannot delete " + key);
        }
    }

    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        List<String> keys = new ArrayList<String>();
        String[] names = folder.list();
        try {
            for (String name : names != null ? names : new String[0]) {
                String key = URLDecoder.decode(name, "UTF-8");
                if (key.startsWith(prefix)) {
                    keys.add(key);
                }
            }
        } catch (Exception e) {
            throw new SnappydbException("Cannot list keys", e);
        }
        Collections.sort(keys);
        return keys.toArray(new String[keys.size()]);
    }

    public void put(String key, String value) throws SnappydbException {
        write(key, value);
    }

    public void put(String key, Serializable value) throws SnappydbException {
        write(key, value);
    }

    public void putInt(String key, int value) throws SnappydbException {
        write(key, value);
    }

    public void putLong(String key, long value) throws SnappydbException {
        write(key, value);
    }

    public void putBoolean(String key, boolean value) throws SnappydbException {
        write(key, value);
    }

    public String get(String key) throws SnappydbException {
        return (String) read(key);
    }

    /**
     * className is ignored in this stub: the class recorded by writeClassAndObject decides what
     * comes back, whereas SnappyDB reads the stored bytes as the class it is given.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T get(String key, Class<T> className) throws SnappydbException {
        return (T) read(key);
    }

    public int getInt(String key) throws SnappydbException {
        return (Integer) read(key);
    }

    public long getLong(String key) throws SnappydbException {
        return (Long) read(key);
    }

    public boolean getBoolean(String key) throws SnappydbException {
        return (Boolean) read(key);
    }

    private File file(String key) throws SnappydbException {
        if (!open) {
            throw new SnappydbException("Database is closed");
        }
        try {
            return new File(folder, URLEncoder.encode(key, "UTF-8"));
        } catch (Exception e) {
            throw new SnappydbException("Bad key " + key, e);
        }
    }

    private synchronized void write(String key, Object value) throws SnappydbException {
        File file = file(key);
        File tmp = new File(folder, file.getName() + ".tmp");
        try {
            folder.mkdirs();
            Output output = new Output(new FileOutputStream(tmp));
            kryo.writeClassAndObject(output, value);
            output.close();
        } catch (Exception e) {
            throw new SnappydbException("Cannot write " + key, e);
        }
        if (!tmp.renameTo(file)) {
            throw new SnappydbException("Cannot write " + key);
        }
    }

    private synchronized Object read(String key) throws SnappydbException {
        File file = file(key);
        if (!file.isFile()) {
            throw new SnappydbException("Key not found: " + key);
        }
        try {
            Input input = new Input(new FileInputStream(file));
            try {
                return kryo.readClassAndObject(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            throw new SnappydbException("Cannot read " + key, e);
        }
    }
}
