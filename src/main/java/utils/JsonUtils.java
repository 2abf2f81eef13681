/*
 * Converts between objects and JSON bytes with one shared Jackson ObjectMapper. Each method logs a
 * failure through Logger.e and returns null, so callers check for null instead of catching
 * exceptions.
 */
package utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.syleto.utils.IOUtils;

import java.io.ByteArrayOutputStream;

public class JsonUtils
{

    private static final String TAG = JsonUtils.class.getSimpleName();
    private static ObjectMapper mapper = new ObjectMapper();

    /**
     * Null is also returned when the bytes hold the JSON literal null, so callers cannot tell that
     * from a failure.
     */
    public static <T> T deSerialise(byte[] bytes,
                                    Class<T> expectedClass)
    {
        T retval = null;
        try
        {
            retval = mapper.readValue(bytes,
                    expectedClass);
        }
        catch (Exception e)
        {
            Logger.e(TAG,
                    "deSerialise()",
                    e);
            retval = null;
        }
        return retval;
    }

    /**
     * expectedClass is an array class such as Foo[].class, which lets Jackson build the typed
     * array directly.
     */
    public static <T> T[] deSerialiseArray(byte[] bytes,
                                           Class<T[]> expectedClass)
    {
        T[] retval = null;
        try
        {
            retval = mapper.readValue(bytes,
                    expectedClass);
        }
        catch (Exception e)
        {
            Logger.e(TAG,
                    "deSerialiseArray()",
                    e);
            retval = null;
        }
        return retval;
    }

    public static byte[] serialise(Object object)
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            mapper.writeValue(out,
                    object);
            // The bytes are copied out before the stream is closed.
            byte[] retval = out.toByteArray();
            IOUtils.safelyClose(out);
            return retval;
        }
        catch (Exception e)
        {
            Logger.e(TAG,
                    "serialise()",
                    e);
            return null;
        }
    }
}
