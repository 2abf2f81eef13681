package com.syleto.utils;

import com.syleto.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Random;

/**
 * 
 * Abstract utility class used for file system management. <br>
 */
public abstract class IOUtils {
    private static final String TAG = "IOUtils";

    /** disable constructor for factory class */
    private IOUtils() {
    }

    /**
     * Write data to file (should be call inside of background task) . <br>
     * 
     * @param data
     *        byte array with data.
     * @param file
     */
    public static void writeFile(byte[] data, File file) {
        Logger.d(TAG, "writeFile()");

        // Any existing file content is replaced. An IOException is only logged, so the caller
        // cannot tell a failed write from a good one. A null data array throws
        // NullPointerException, which is not caught here.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            fos.flush();
            IOUtils.safelyClose(fos);
        } catch (IOException e) {
            Logger.e(TAG,"writeFile()", e);
        }
    }

    /**
     * Return bytes from stream. <br>
     * 
     * @param inputStream
     *        InputStream for reading by bytes.
     * @return byte array with data.
     */
    public static byte[] getBytesFromStream(InputStream inputStream) {
        Logger.d(TAG, "getBytesFromStream()");

        // Never returns null: a read error is logged, and the bytes read before it are returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[4 * 1024];
        int length;
        try {
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Logger.e(TAG,"getBytesFromStream()", e);
        }

        // The stream is closed here on both the normal and the error path, so the caller hands
        // over ownership of it.
        IOUtils.safelyClose(inputStream);

        return out.toByteArray();
    }

    /**
     * Return bytes from file. <br>
     * 
     * @param file
     *        File object instance.
     * @return byte array with data
     */
    public static byte[] getBytesFromFile(File file) {
        Logger.d(TAG, "getBytesFromFile()");
        try {
            // Only a failure to open the file (missing, unreadable, null path) yields null. A read
            // error after that yields the partial bytes.
            InputStream inputStream = new FileInputStream(file);
            return IOUtils.getBytesFromStream(inputStream);
        } catch (Exception e) {
            Logger.e(TAG,"getBytesFromFile()", e);
            return null;
        }
    }

    /**
     * Silently closes the provided stream. <br>
     * 
     * @param is
     *        InputStream.
     */
    public static void safelyClose(InputStream is) {
        // Null is accepted and close exceptions are swallowed, so this can be called from any
        // cleanup path.
        if (null != is) {
            try {
                is.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Silently closes the provided stream. <br>
     * 
     * @param os
     *        OutputStream.
     */
    public static void safelyClose(OutputStream os) {
        if (null != os) {
            try {
                os.close();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Ensure that parent directory exists. It's try to create all necessary parent dirs to the full. <br>
     * 
     * @param f
     *        File object.
     * @return true if existence of directory ensured otherwise false.
     */
    public static boolean ensureParentExistence(File f) {
        File parent = f.getParentFile();

        // A path with no parent component has no directory to create.
        if (null == parent) {
            return true;
        }

        if (parent.exists()) {
            return true;
        }

        // Reached only when the parent is absent, so false here means creation failed.
        return parent.mkdirs();
    }

    /**
     * Delete file or directory. If the directory provided, all sub files and directories will be removed as well. <br>
     * 
     * @param f
     *        File, can represent a directory.
     * @param forensic
     *        if true file will be overridden with random data, then with 0x00, 0x01 and 0x02
     *        before delete, otherwise direct delete will be performed.
     */
    public static void deleteFile(File f, boolean forensic) {
        // For a directory, skip is true: its contents are removed but the directory itself is
        // kept. A regular file is deleted.
        internalDeleteFile2(f, f.isDirectory(), forensic);
    }

    /**
     * Recursive delete used for entries inside a directory. When f is a directory, skip keeps f
     * itself and deletes only its contents.
     */
    private static void internalDeleteFile(File f, boolean skip, boolean forensic) {
        if (!f.exists()) {
            Logger.w(TAG, "internalDeleteFile() - no such file");
            return;
        }

        if (f.isFile()) {
            // perform overidering if forensic flag is true
            if (forensic) {
                long size = f.length();

                // override content several times, 0xff marks a random pass
                for (byte val : new byte[] { (byte) 0xff, 0, 1, 2 }) {
                    Logger.d(TAG, "internalDeleteFile() - overridering with " + (val == (byte) 0xff ? "random" : val));
                    Random RND = new Random();

                    // open the file in read/write mode
                    RandomAccessFile raf;
                    try {
                        raf = new RandomAccessFile(f, "rw");

                        // use 1K buffer
                        byte[] buf = new byte[1024];
                        if (val == (byte) 0xff) {
                            RND.nextBytes(buf);
                        } else {
                            Arrays.fill(buf, val);
                        }
                        int pos = 0;
                        boolean last = false;

                        do {
                            // Example: size 2500 writes 1024 bytes at 0, 1024 at 1024, then a
                            // 452-byte tail at 2048. A 0-byte file takes this branch at once with
                            // an empty buffer.
                            if (pos + buf.length > size) {
                                buf = new byte[(int) (size - pos)];

                                if (val == (byte) 0xff) {
                                    RND.nextBytes(buf);
                                } else {
                                    Arrays.fill(buf, val);
                                }
                                last = true;
                            }
                            raf.seek(pos);
                            raf.write(buf);

                            pos += buf.length;
                        } while (!last);

                        // close file descriptor
                        raf.close();
                    } catch (Exception e) {
                        // A failed pass is logged and the next pass still runs. The file is
                        // deleted afterwards either way.
                        Logger.e(TAG,"internalDeleteFile()", e);
                    }

                }
            }
            // delete the file
            f.delete();

        } else if (f.isDirectory()) {
            File[] files = f.listFiles();

            // Children are always deleted, subdirectories included, because they get skip=false.
            for (File tmp : files != null ? files : new File[0]) {
                internalDeleteFile(tmp, false, forensic);
            }
            if (!skip) {
                f.delete();
            }
        }
    }
    
    /**
     * Same contract as internalDeleteFile. Null, not a byte value, marks the random pass, so every
     * byte value stays usable as a fill.
     */
    private static void internalDeleteFile2(File f, boolean skip, boolean forensic) {
        if (!f.exists()) {
            Logger.w(TAG, "internalDeleteFile() - no such file");
            return;
        }

        if (f.isFile()) {
            // perform overidering if forensic flag is true
            if (forensic) {
                long size = f.length();

                Random RND = new Random();

                // override content several times, null marks a random pass
                for (Byte val : new Byte[] { null, (byte) 0, 1, 2 }) {
                    Logger.d(TAG, "internalDeleteFile() - overridering with " + (val == null ? "random" : val));

                    // open the file in read/write mode
                    RandomAccessFile raf;
                    try {
                        raf = new RandomAccessFile(f, "rw");

                        // use 1K buffer
                        byte[] buf = null;
                        int pos = 0;
                        
                        while (true) {
                            if (buf == null) {
                                // A full 1024-byte buffer is filled once and reused for every full
                                // chunk of a pass. Only the shorter tail gets a new buffer.
                                buf = new byte[pos + 1024 > size ? (int)(size - pos) : 1024];
                                if (val == null) {
                                    RND.nextBytes(buf);
                                } else {
                                    Arrays.fill(buf, val.byteValue());
                                }
                            }
                            
                            raf.seek(pos);
                            raf.write(buf);

                            pos += buf.length;
                            // Example: size 2500 writes 1024 and 1024, then pos 2048 + 1024 > 2500
                            // drops the buffer, and the 452-byte tail ends at 2500. Size 2048 ends
                            // after two full chunks with no tail. Size 0 writes nothing and stops
                            // here.
                            if (pos == size) {
                                break;
                            }
                            if (pos + 1024 > size) {
                                buf = null;
                            }
                        }

                        // close file descriptor
                        raf.close();
                    } catch (Exception e) {
                        Logger.e(TAG,"internalDeleteFile()", e);
                    }

                }
            }
            // delete the file
            f.delete();

        } else if (f.isDirectory()) {
            File[] files = f.listFiles();

            for (File tmp : files != null ? files : new File[0]) {
                // Nested entries go through internalDeleteFile, not this method.
                internalDeleteFile(tmp, false, forensic);
            }
            if (!skip) {
                f.delete();
            }
        }
    }

    /**
     * Copy data from provided InputStream to OutputStream (should be call inside of background task). <br>
     * 
     * @param is
     *        InputStream.
     * @param os
     *        OutputStream.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException{
        byte buff[] = new byte[4 * 1024];
        try {
            // Wrapping only unbuffered streams avoids stacking a second buffer layer.
            if (!(is instanceof BufferedInputStream)) {
                is = new BufferedInputStream(is);
            }

            if (!(os instanceof BufferedOutputStream)) {
                os = new BufferedOutputStream(os);
            }

            long count = 0;

            while (true) {
                int read = is.read(buff);

                if (-1 == read) {
                    break;
                }

                os.write(buff, 0, read);
                count += read;
            }
            // The buffered tail is flushed here, so a failed last write reaches the caller.
            os.flush();

            Logger.d(TAG, "copy() copied: " + count + " bytes");

        } catch (Exception e) {
            // A failed copy is logged and rethrown to the caller.
            Logger.e(TAG,"copy()"+e);
            throw e;
        } finally {
            // Closing the buffered wrapper closes the caller's stream. Both streams are closed
            // here, after the last chunk or the failure.
            IOUtils.safelyClose(is);
            IOUtils.safelyClose(os);
        }
    }
}
