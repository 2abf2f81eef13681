/*
 * Builds a readable dump of an object's state through reflection. If the object's runtime class
 * declares its own no-argument toString, that method is invoked and its result returned as is.
 * Otherwise every field declared in that class is read and written as "name = value", one per
 * line, inside "Class: <name> { ... }". Arrays and Lists go through the appendArray overloads,
 * which use Arrays.toString. A failure while reading fields is written into the returned text
 * instead of being thrown.
 */
package com.syleto.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract utility class for java Reflections. <br>
 */
public abstract class ReflectionUtils {
    /** disable constructor for factory class */
    private ReflectionUtils() {
    }

    /**
     * Fast utility routine for printing the contents of an object's properties to a string. <br>
     * 
     * @param obj
     *            source object.
     * @return String representation of object's properties.
     */
    public static String toString(Object obj) {
        if (obj == null)
            return "obj: NULL";
        Class<?> aClass = obj.getClass();
        StringBuffer buffer = new StringBuffer();
        buffer.append("Class: " + aClass.getName() + " {");
        Method toString;

        try {
            // getDeclaredMethod sees only methods declared in this exact class, so a class that
            // inherits toString, even from Object, throws here and falls through to the field
            // dump.
            toString = aClass.getDeclaredMethod("toString", new Class[] {});
        } catch (Exception e) {
            toString = null;
        }
        try {
            if (toString != null) {
                // The class's own toString result is returned directly, without the "Class:"
                // header or closing brace. If that call throws, the catch below appends the
                // exception name after the header instead.
                return (String) toString.invoke(obj, new Object[] {});
            } else {
                // Only fields declared in the runtime class are listed; superclass fields are not.
                // With no fields at all the result is "Class: X {}".
                Field[] fields = aClass.getDeclaredFields();
                for (int i = 0; i < fields.length; i++) {
                    // The first field starts on a new line below the header, and each field line
                    // ends with "\n" further down.
                    if (i == 0) {
                        buffer.append("\n");
                    }
                    Field field = fields[i];
                    // This allows private fields to be read by the field.get call that follows.
                    field.setAccessible(true);
                    Class<?> objClass = field.getType();
                    Object value = field.get(obj);
                    // Null is tested before any type check, so a null field of any type prints as
                    // "name = NULL".
                    if (value == null) {
                        buffer.append(field.getName() + " = NULL");
                        if (i < fields.length - 1) {
                            buffer.append(", ");
                        }
                    } else if (objClass.equals(String.class) || objClass.equals(Character.class)
                            || objClass.equals(Boolean.class) || objClass.equals(Byte.class)
                            || objClass.equals(Short.class) || objClass.equals(Integer.class)
                            || objClass.equals(Float.class) || objClass.equals(Long.class)
                            || objClass.equals(Double.class)) {
                        // Only boxed and String declared types match here. A primitive field such
                        // as int count = 5 has type int.class, so it reaches the last branch and
                        // still prints "count = 5" through String.valueOf of the boxed value.
                        buffer.append(field.getName() + " = " + value);
                        if (i < fields.length - 1) {
                            buffer.append(", ");
                        }
                    } else if (objClass.isArray()) {

                        // Arrays of boxed types and String are cast to Object[] and printed
                        // element by element, for example "ids = [1, 2]".
                        if (objClass.equals(String[].class) || objClass.equals(Character[].class)
                                || objClass.equals(Boolean[].class) || objClass.equals(Byte[].class)
                                || objClass.equals(Short[].class) || objClass.equals(Integer[].class)
                                || objClass.equals(Float[].class) || objClass.equals(Long[].class)
                                || objClass.equals(Double[].class)) {
                            buffer.append(field.getName() + " = ");
                            appendArray(buffer, (Object[]) value);
                            if (i < fields.length - 1) {
                                buffer.append(", ");
                            }
                        } else {
                            buffer.append(field.getName() + " = ");
                            // Each primitive array type needs its own cast, because a primitive
                            // array cannot be cast to Object[].
                            if (objClass.equals(char[].class)) {
                                appendArray(buffer, (char[]) value);
                            } else if (objClass.equals(boolean[].class)) {
                                appendArray(buffer, (boolean[]) value);

                            } else if (objClass.equals(byte[].class)) {
                                appendArray(buffer, (byte[]) value);
                            } else if (objClass.equals(short[].class)) {
                                appendArray(buffer, (short[]) value);

                            } else if (objClass.equals(int[].class)) {
                                appendArray(buffer, (int[]) value);

                            } else if (objClass.equals(float[].class)) {
                                appendArray(buffer, (float[]) value);

                            } else if (objClass.equals(long[].class)) {
                                appendArray(buffer, (long[]) value);

                            } else if (objClass.equals(double[].class)) {
                                appendArray(buffer, (double[]) value);
                            }

                            if (i < fields.length - 1) {
                                buffer.append(", ");
                            }
                        }
                    } else if (value instanceof List) {
                        List<?> list = (List<?>) value;
                        // toArray keeps list order, so a list holding a and b prints as "[a, b]".
                        Object[] objs = list.toArray();
                        buffer.append(field.getName() + " = ");
                        appendArray(buffer, objs);
                        if (i < fields.length - 1) {
                            buffer.append(", ");
                        }
                    } else {
                        buffer.append(field.getName() + " = " + String.valueOf(value));
                    }
                    buffer.append("\n");
                }
            }
        } catch (Exception e) {
            // Text written before the failure stays in the buffer. The exception class name is
            // added after it, so the caller still gets a closed string.
            buffer.append(" ::Exception occured:: " + e.getClass().getName());
        }
        buffer.append("}");
        return buffer.toString();
    }

    /**
     * All appendArray overloads delegate to Arrays.toString, which writes elements comma-separated
     * inside brackets.
     */
    private static void appendArray(StringBuffer buffer, Object[] objects) {
        buffer.append(Arrays.toString(objects));

    }

    private static void appendArray(StringBuffer buffer, char[] characters) {
        buffer.append(Arrays.toString(characters));
    }

    private static void appendArray(StringBuffer buffer, boolean[] booleans) {
        buffer.append(Arrays.toString(booleans));
    }

    private static void appendArray(StringBuffer buffer, byte[] bytes) {
        buffer.append(Arrays.toString(bytes));
    }

    private static void appendArray(StringBuffer buffer, short[] shorts) {
        buffer.append(Arrays.toString(shorts));
    }

    private static void appendArray(StringBuffer buffer, int[] ints) {
        buffer.append(Arrays.toString(ints));
    }

    private static void appendArray(StringBuffer buffer, float[] floats) {
        buffer.append(Arrays.toString(floats));
    }

    private static void appendArray(StringBuffer buffer, long[] longs) {
        buffer.append(Arrays.toString(longs));
    }

    private static void appendArray(StringBuffer buffer, double[] doubles) {
        buffer.append(Arrays.toString(doubles));
    }

}
