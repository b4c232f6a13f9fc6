// Stand-in for the Firebase Realtime Database client's class mapper: turns stored nodes into
// plain Java values, Strings and beans (no-arg constructor, then setXxx or field per child key).
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ValueMapper {

    private ValueMapper() {
    }

    /** Deep copy of a node; maps whose keys are 0..n (mostly filled) come back as Lists. */
    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean array = true;
        for (String key : map.keySet()) {
            Integer i = Query.intKey(key);
            if (i == null || i < 0) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toJava(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            copy.put(e.getKey(), toJava(e.getValue()));
        }
        return copy;
    }

    /** The node as a String (a leaf) or as a bean (a map); the app and FirebaseUI ask for no other type. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) {
            return null;
        }
        if (type == String.class) {
            if (node instanceof Map) {
                throw fail(node, type);
            }
            // A number or boolean asked for as String is turned into its text here, while the real
            // mapper throws a DatabaseException.
            return (T) String.valueOf(node);
        }
        // Any type other than String comes here: a leaf asked for as Long or Boolean throws, and a
        // map asked for as Map fails in toBean, while the real mapper converts to both.
        if (!(node instanceof Map)) {
            throw fail(node, type);
        }
        return toBean((Map<String, Object>) node, type);
    }

    private static <T> T toBean(Map<String, Object> map, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + type.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + type.getName(), e);
        }
        for (Map.Entry<String, Object> e : map.entrySet()) {
            String key = e.getKey();
            try {
                Method setter = findSetter(type, "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1));
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getParameterTypes()[0]));
                    continue;
                }
                Field field = findField(type, key);
                if (field != null) {
                    // Non-public fields are also filled here through setAccessible, while the real
                    // mapper fills only public fields and public setters.
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getType()));
                }
                // Unknown keys are skipped, as the real client does (it only logs a warning).
            } catch (IllegalAccessException | InvocationTargetException ex) {
                throw new DatabaseException("Could not set property " + key + " on " + type.getName(), ex);
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers())) {
                return m;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    return f;
                }
            }
        }
        return null;
    }

    private static DatabaseException fail(Object node, Class<?> type) {
        return new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                + " to " + type.getName());
    }
}
