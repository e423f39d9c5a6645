package com.m57.hermescontrol.data.ws;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.dv2;
import unnamed.fu2;
import unnamed.gv2;
import unnamed.jv5;
import unnamed.ki3;
import unnamed.kv2;
import unnamed.li3;
import unnamed.pu2;
import unnamed.qu2;
import unnamed.ts0;
import unnamed.wb1;
import unnamed.ya4;

public final class JsonRpcModelsKt {
    /**
     * Checks the top-level "session_id" first, then "session_id" inside a "payload" object.
     * Returns null when neither is a string, or when the payload is not an object.
     */
    public static final String eventSessionId(gv2 jsonObject) {
        String sessionId = eventStringOrNull((pu2) jsonObject.get("session_id"));
        if (sessionId != null) {
            return sessionId;
        }
        // Fall back to the id carried inside the event payload
        gv2 obj = (gv2) null;
        Object payload = jsonObject.get("payload");
        if (payload instanceof gv2) {
            obj = (gv2) payload;
        }
        return eventStringOrNull((pu2) (obj != null ? (pu2) obj.get("session_id") : null));
    }

    /**
     * Non-primitive elements, and primitives that do not convert to a String, both give null.
     */
    public static final String eventStringOrNull(pu2 jsonElement) {
        kv2 primitive = (kv2) null;
        if (jsonElement instanceof kv2) {
            primitive = (kv2) jsonElement;
        }
        Object value = primitive != null ? toAny(primitive) : null;
        return value instanceof String ? (String) value : null;
    }

    /**
     * Converts an element tree into plain Java values. Objects become LinkedHashMaps that keep
     * their key order, arrays become ArrayLists, and dv2 becomes null.
     */
    public static final Object toAny(pu2 jsonElement) {
        if (jsonElement instanceof dv2) {
            return null;
        }
        if (jsonElement instanceof kv2) {
            kv2 primitive = (kv2) jsonElement;
            // When b() holds, the raw content is returned as is and is never turned into a boolean
            // or number.
            if (primitive.b()) {
                return primitive.a();
            }
            // Try each narrower conversion in turn before falling back to the raw content
            Object boolValue = qu2.e(primitive);
            if (boolValue == null) {
                Object intValue = qu2.g(primitive);
                if (intValue == null) {
                    Object longValue = qu2.k(primitive);
                    if (longValue == null) {
                        // Content that none of the conversions accept is returned as its raw
                        // content.
                        Object doubleValue = jv5.X(primitive.a());
                        if (doubleValue == null) {
                            doubleValue = primitive.a();
                        }
                        return doubleValue;
                    }
                    return longValue;
                }
                return intValue;
            }
            return boolValue;
        }
        if (jsonElement instanceof gv2) {
            Map result = new LinkedHashMap(li3.W(((gv2) jsonElement).size()));
            Iterator iterator = ((Map) jsonElement).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                result.put(entry.getKey(), toAny((pu2) entry.getValue()));
            }
            return result;
        } else if (jsonElement instanceof fu2) {
            Iterable elements = (Iterable) jsonElement;
            Collection result2 = new ArrayList(ts0.m0(elements, 10));
            Iterator iterator2 = elements.iterator();
            while (iterator2.hasNext()) {
                Object item = iterator2.next();
                result2.add(toAny((pu2) item));
            }
            return result2;
        } else {
            // Element types not matched above reach wb1.a() and produce null.
            wb1.a();
            return null;
        }
    }

    /**
     * Inverse of toAny. Null becomes dv2.INSTANCE, and values that are already elements pass
     * through unchanged.
     */
    public static final pu2 toJsonElement(Object obj) {
        pu2 jsonElement;
        if (obj == null) {
            return dv2.INSTANCE;
        }
        if (obj instanceof pu2) {
            return (pu2) obj;
        }
        if (obj instanceof Boolean) {
            return qu2.a((Boolean) obj);
        }
        if (obj instanceof Integer) {
            return qu2.b((Number) obj);
        }
        if (obj instanceof Long) {
            return qu2.b((Number) obj);
        }
        if (obj instanceof Float) {
            return qu2.b((Number) obj);
        }
        if (obj instanceof Double) {
            // Whole doubles are stored as int or long when they fit
            Number number = (Number) obj;
            // Examples: 3.0 is sent as int 3, 3.0E10 as long 30000000000, and 2.5 stays a double.
            // Whole values beyond the long range also stay doubles.
            if (number.doubleValue() % ((double) 1) != ((double) 0) || number.doubleValue() < Integer.MIN_VALUE || number.doubleValue() > Integer.MAX_VALUE) {
                return number.doubleValue() % ((double) 1) == ((double) 0) && number.doubleValue() >= ((double) Long.MIN_VALUE) && number.doubleValue() <= ((double) Long.MAX_VALUE) ? qu2.b((long) number.doubleValue()) : qu2.b((Number) obj);
            }
            return qu2.b((int) number.doubleValue());
        } else if (obj instanceof Number) {
            return qu2.b((Number) obj);
        } else {
            if (obj instanceof String) {
                return qu2.c((String) obj);
            }
            if (obj instanceof Map) {
                Map map = (Map) obj;
                Iterable entries = (Iterable) map.entrySet();
                Collection result = new ArrayList(map.size());
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Keys go through String.valueOf, so a non-string key becomes its text and a
                    // null key becomes "null".
                    ya4 pair = new ya4(String.valueOf(entry.getKey()), toJsonElement(entry.getValue()));
                    result.add(pair);
                }
                // Pairs are collected in the map's iteration order before being combined.
                Map associated = ki3.e0((List) result);
                jsonElement = new gv2(associated);
            } else if (obj instanceof List) {
                Iterable items = (Iterable) obj;
                // Elements are converted recursively, so nested maps and lists are handled at any
                // depth.
                Collection destination = (List) new ArrayList(ts0.m0(items, 10));
                Iterator iterator2 = items.iterator();
                while (iterator2.hasNext()) {
                    destination.add(toJsonElement(iterator2.next()));
                }
                jsonElement = new fu2((List) destination);
            } else {
                // Any other type is sent as its toString() text.
                jsonElement = qu2.c(obj.toString());
            }
            return jsonElement;
        }
    }
}
