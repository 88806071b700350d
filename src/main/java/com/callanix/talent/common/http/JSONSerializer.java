package com.callanix.talent.common.http;

import com.callanix.talent.common.utils.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads JSON into plain objects by field name: each field (of the class and its superclasses)
 * whose name is a key of the JSON object takes that value. Supported are String, int, long,
 * boolean and their boxes, nested objects (filled in place, or created with their no-arg
 * constructor when the field is null) and List fields that name their element class with
 * JSONSerializeAnnotation. Keys that are missing or null leave the field as it is. A field's
 * current value decides its type when it has one, so an Object field holding a String receives
 * the JSON text of the value and one holding a collector has the collector filled.
 */
public class JSONSerializer {
    private static final String LOG_TAG = "JSONSerializer";

    /**
     * Names the element class of a List field, e.g.
     * {@code @JSONSerializeAnnotation(actualClass = ClockTemplateCollector.class)}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface JSONSerializeAnnotation {
        Class<?> actualClass();
    }

    /**
     * The JSON object held in the file (UTF-8), or null when the file is missing, unreadable or
     * holds no JSON object.
     */
    public static JSONObject parseLocalJSONData(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read gives -1 at the end of the stream; it gives 0 only for an empty buffer, which
            // this one never is.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // The whole file is decoded at once, so a multi-byte UTF-8 character split across two
            // reads stays whole.
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            MLog.e(LOG_TAG, "parseLocalJSONData " + path + ": " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "parseLocalJSONData close: " + e);
                }
            }
        }
        return null;
    }

    /**
     * Fills target from json. Nothing happens when either is null. A value that cannot be turned
     * into its field's type is logged and that field is left unchanged.
     */
    public static void deserializeJSONObject(Object target, JSONObject json) {
        if (target == null || json == null) {
            return;
        }
        // Fields of every class up to Object are filled, so a subclass field and a superclass
        // field of the same name both take the value.
        for (Class<?> clazz = target.getClass(); clazz != null && clazz != Object.class;
             clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                String name = field.getName();
                int modifiers = field.getModifiers();
                // Final fields cannot be set. Synthetic fields, such as an inner class's outer
                // reference, are not JSON keys.
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
                        || !json.has(name) || json.isNull(name)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = json.get(name);
                    // A List field without the annotation is left as it is. A value that is not a
                    // JSON array makes the cast throw, which is logged.
                    if (List.class.isAssignableFrom(field.getType())) {
                        JSONSerializeAnnotation annotation = field.getAnnotation(JSONSerializeAnnotation.class);
                        if (annotation != null) {
                            field.set(target, toList(annotation.actualClass(), (JSONArray) value));
                        }
                    } else {
                        Object current = field.get(target);
                        // The runtime class of a non-null value decides the type. For example, an
                        // Object field holding "" receives the value's JSON text.
                        Class<?> type = current != null ? current.getClass() : field.getType();
                        field.set(target, toValue(type, current, value));
                    }
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "deserializeJSONObject " + clazz.getSimpleName() + "." + name + ": " + e);
                }
            }
        }
    }

    private static List<Object> toList(Class<?> elementClass, JSONArray array) throws Exception {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            // Elements have no current object, so nested objects are newly created, and a null
            // element becomes a null list entry.
            list.add(toValue(elementClass, null, array.get(i)));
        }
        return list;
    }

    /**
     * Turns a JSON value into an object of type; current is the object to fill for a nested JSON
     * object (null: create one). An unsupported type gives back current.
     */
    private static Object toValue(Class<?> type, Object current, Object value) throws Exception {
        if (value == JSONObject.NULL) {
            return current;
        }
        if (type == String.class) {
            // A non-string value becomes its text, e.g. number 5 gives "5" and a nested object
            // gives its JSON text.
            return value instanceof String ? value : value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // A number is truncated, e.g. 1.9 gives 1. Text is parsed after trimming, so " 12 "
            // gives 12, but "1.5" throws.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Any text other than "true", in any case, gives false, e.g. "1" gives false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        }
        if (value instanceof JSONObject) {
            Object target = current;
            if (target == null) {
                // The type needs a no-arg constructor. A non-static inner class has none, so this
                // throws, and the error is logged.
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                target = constructor.newInstance();
            }
            deserializeJSONObject(target, (JSONObject) value);
            return target;
        }
        // Unsupported types, such as double or arrays, give back current, so the field keeps its
        // value.
        return current;
    }
}
