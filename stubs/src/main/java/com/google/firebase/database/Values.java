// Helper of the Firebase Realtime Database stand-in (no class of that name in the real SDK): the
// stored form of values and its conversions. A stored node is a String, Long, Double, Boolean or an
// immutable TreeMap of child key -> node in Firebase key order; empty maps and nulls are never
// stored. Writes copy the maps along the written path, so a node once built never changes.
package com.google.firebase.database;

import com.google.gson.reflect.TypeToken;
import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

final class Values {
    /** Firebase key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null || ib != null) return ia != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final Map<Class<?>, Map<String, AccessibleObject>> SETTERS = new ConcurrentHashMap<>();

    private Values() {
    }

    static Integer intKey(String k) {
        int start = k.startsWith("-") ? 1 : 0;
        if (k.length() == start || k.length() > 11 || k.equals("-0") || (k.charAt(start) == '0' && k.length() > start + 1)) return null;
        for (int i = start; i < k.length(); i++) if (k.charAt(i) < '0' || k.charAt(i) > '9') return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (Integer) (int) v : null;
    }

    /** Firebase value order: null, false, true, numbers, strings, then objects. */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static String join(String path, String child) {
        return String.join("/", segments(path.isEmpty() ? child : path + "/" + child));
    }

    /** True when one path is the other or lies under it. */
    static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object childAt(Object node, String path) {
        for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    static Object setAt(Object node, List<String> segs, int i, Object value) {
        if (i == segs.size()) return value;
        TreeMap<String, Object> copy = node instanceof TreeMap ? new TreeMap<>(asNode(node)) : new TreeMap<>(KEYS);
        Object child = setAt(copy.get(segs.get(i)), segs, i + 1, value);
        if (child == null) copy.remove(segs.get(i));
        else copy.put(segs.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    @SuppressWarnings("unchecked")
    static TreeMap<String, Object> asNode(Object node) {
        return (TreeMap<String, Object>) node;
    }

    /**
     * Turns a written value (model, Map, List, number, ...) into a stored node, resolving
     * ServerValue placeholders; old is the node stored at the same place before the write.
     */
    static Object normalize(Object v, Object old) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Character) return v.toString();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        Map<?, ?> in;
        if (v instanceof Map) {
            in = (Map<?, ?>) v;
        } else if (v instanceof Collection) {
            Map<String, Object> indexed = new HashMap<>();
            for (Object e : (Collection<?>) v) indexed.put(String.valueOf(indexed.size()), e);
            in = indexed;
        } else {
            in = beanToMap(v);
        }
        Object sv = in.get(".sv");
        if ("timestamp".equals(sv)) return System.currentTimeMillis();
        if (sv instanceof Map && ((Map<?, ?>) sv).get("increment") instanceof Number) {
            Number delta = (Number) ((Map<?, ?>) sv).get("increment");
            if (old instanceof Long && delta instanceof Long) return (Long) old + (Long) delta;
            return normalize(old instanceof Number ? ((Number) old).doubleValue() + delta.doubleValue() : delta, null);
        }
        TreeMap<String, Object> out = new TreeMap<>(KEYS);
        for (Map.Entry<?, ?> e : in.entrySet()) {
            String key = String.valueOf(e.getKey());
            Object child = normalize(e.getValue(), old instanceof Map ? ((Map<?, ?>) old).get(key) : null);
            if (child != null) out.put(key, child);
        }
        return out.isEmpty() ? null : out;
    }

    /** A model's properties: public getters (getX, isX, or as @PropertyName names them) and public fields, without @Exclude. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> out = new HashMap<>();
        try {
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    out.put(f.getName(), f.get(bean));
                }
            }
            for (Method m : bean.getClass().getMethods()) {
                String name = m.getParameterCount() == 0 && m.getReturnType() != void.class && !Modifier.isStatic(m.getModifiers())
                        && m.getDeclaringClass() != Object.class && !m.isBridge() && !m.isAnnotationPresent(Exclude.class)
                        ? propertyName(m.getName(), m.getName().startsWith("is") ? "is" : "get") : null;
                if (name != null && m.isAnnotationPresent(PropertyName.class)) name = m.getAnnotation(PropertyName.class).value();
                if (name != null) out.put(name, m.invoke(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + bean.getClass().getName(), e);
        }
        return out;
    }

    /** "getFooBar" -> "fooBar", "getURL" -> "url" (leading capitals lowered), as the real mapper does. */
    private static String propertyName(String method, String prefix) {
        if (!method.startsWith(prefix) || method.length() == prefix.length()) return null;
        char[] chars = method.substring(prefix.length()).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    /** The untyped value: HashMap, ArrayList (for keys 0..n that fill more than half), or the leaf. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        boolean array = true;
        int max = -1;
        for (Object k : map.keySet()) {
            Integer i = intKey(String.valueOf(k));
            array &= i != null && i >= 0;
            if (!array) break;
            max = Math.max(max, i);
        }
        if (array && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(Integer.parseInt(String.valueOf(e.getKey())), toPlain(e.getValue()));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) out.put(String.valueOf(e.getKey()), toPlain(e.getValue()));
        return out;
    }

    /** Reads a node (or an untyped value) as the given type, as DataSnapshot.getValue(Class) does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = TypeToken.get(type).getRawType();
        Class<?> boxed = MethodType.methodType(raw).wrap().returnType();
        if (raw == Object.class) return toPlain(node);
        if (boxed == String.class || boxed == Boolean.class) {
            if (boxed.isInstance(node)) return node;
        } else if (Number.class.isAssignableFrom(boxed)) {
            if (node instanceof Number) {
                Number n = (Number) node;
                if (boxed == Integer.class) return n.intValue();
                if (boxed == Long.class) return n.longValue();
                if (boxed == Double.class) return n.doubleValue();
                if (boxed == Float.class) return n.floatValue();
                if (boxed == Short.class) return n.shortValue();
                if (boxed == Byte.class) return n.byteValue();
                return n;
            }
        } else if (raw.isEnum()) {
            // An unknown name throws IllegalArgumentException from Enum.valueOf here, whereas the
            // real mapper throws a DatabaseException naming the enum and the value.
            if (node instanceof String) return Enum.valueOf((Class<Enum>) raw, (String) node);
        } else if (Map.class.isAssignableFrom(raw)) {
            if (node instanceof Map) {
                Map out = raw.isAssignableFrom(HashMap.class) ? new HashMap<>() : (Map) newInstance(raw);
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.put(e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
                return out;
            }
        } else if (Collection.class.isAssignableFrom(raw)) {
            Object plain = toPlain(node);
            if (plain instanceof Collection || plain instanceof Map) {
                Collection out = raw.isAssignableFrom(ArrayList.class) ? new ArrayList<>() : (Collection) newInstance(raw);
                for (Object e : plain instanceof Map ? ((Map<?, ?>) plain).values() : (Collection<?>) plain) out.add(convert(e, typeArgument(type, 0)));
                return out;
            }
        } else if (node instanceof Map) {
            Object bean = newInstance(raw);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) setProperty(bean, String.valueOf(e.getKey()), e.getValue());
            return bean;
        }
        throw new DatabaseException("Failed to convert value of type " + node.getClass().getName() + " to " + raw.getName());
    }

    private static Type typeArgument(Type type, int i) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }

    private static Object newInstance(Class<?> c) {
        try {
            java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create " + c.getName(), e);
        }
    }

    /** Sets one property through its setter (setX, or as @PropertyName names it) or else a field of that name; unknown keys are skipped. */
    private static void setProperty(Object bean, String key, Object node) {
        // A key with no setter or field is dropped silently, whereas the real mapper logs a
        // warning, or throws when the class carries @ThrowOnExtraProperties.
        AccessibleObject target = SETTERS.computeIfAbsent(bean.getClass(), Values::setters).get(key);
        try {
            if (target instanceof Method) {
                Method m = (Method) target;
                Object v = convert(node, m.getGenericParameterTypes()[0]);
                if (v != null || !m.getParameterTypes()[0].isPrimitive()) m.invoke(bean, v);
            } else if (target instanceof Field) {
                Field f = (Field) target;
                Object v = convert(node, f.getGenericType());
                if (v != null || !f.getType().isPrimitive()) f.set(bean, v);
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not set " + key + " on " + bean.getClass().getName(), e);
        }
    }

    private static Map<String, AccessibleObject> setters(Class<?> c) {
        Map<String, AccessibleObject> out = new HashMap<>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    out.putIfAbsent(f.getName(), f);
                }
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                String name = propertyName(m.getName(), "set");
                if (name != null && m.isAnnotationPresent(PropertyName.class)) name = m.getAnnotation(PropertyName.class).value();
                AccessibleObject known = name == null ? null : out.get(name);
                if (name != null && m.getParameterCount() == 1 && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()
                        && !m.isAnnotationPresent(Exclude.class) && !(known instanceof Method)) {
                    out.put(name, m);
                }
            }
        }
        for (AccessibleObject a : out.values()) a.setAccessible(true);
        return out;
    }

}
