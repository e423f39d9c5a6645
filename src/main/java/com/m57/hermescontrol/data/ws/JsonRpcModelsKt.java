/*
 * Converts between kotlinx.serialization JSON trees and plain Java values, and reads a string
 * session id from an event object. toAny and toJsonElement recurse through nested objects and
 * arrays, mapping them to and from maps, lists, strings, numbers, booleans and null.
 * eventStringOrNull relies on toAny, and eventSessionId tries the top-level session_id before the
 * one inside payload.
 */
package com.m57.hermescontrol.data.ws;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonNull;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;

public final class JsonRpcModelsKt {
    /**
     * A non-string top-level id, such as the number 7, counts as missing, so the payload is tried,
     * and null results when neither holds a string.
     */
    public static final String eventSessionId(JsonObject jsonObject) {
        String sessionId = eventStringOrNull(jsonObject.get("session_id"));
        if (sessionId != null) {
            return sessionId;
        }
        // Fall back to the id carried inside the event payload
        JsonObject obj = (JsonObject) null;
        Object payload = jsonObject.get("payload");
        // A missing payload, or one that is an array or primitive, makes the result null.
        if (payload instanceof JsonObject) {
            obj = (JsonObject) payload;
        }
        return eventStringOrNull(obj != null ? obj.get("session_id") : null);
    }

    /**
     * A quoted "42" gives "42", while the bare number 42, true, JsonNull, objects, arrays and a
     * null argument give null.
     */
    public static final String eventStringOrNull(JsonElement jsonElement) {
        JsonPrimitive primitive = (JsonPrimitive) null;
        if (jsonElement instanceof JsonPrimitive) {
            primitive = (JsonPrimitive) jsonElement;
        }
        Object value = primitive != null ? toAny(primitive) : null;
        return value instanceof String ? (String) value : null;
    }

    /**
     * Converts an element tree into plain Java values. Objects become LinkedHashMaps that keep
     * their key order, arrays become ArrayLists, and JsonNull becomes null.
     */
    public static final Object toAny(JsonElement jsonElement) {
        // JsonNull is itself a JsonPrimitive, so this test must come first or it would reach the
        // fallback and come back as the string null.
        if (jsonElement instanceof JsonNull) {
            return null;
        }
        if (jsonElement instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) jsonElement;
            // Quoted content stays a String even when it reads as a literal, such as "true".
            if (primitive.isString()) {
                return primitive.getContent();
            }
            // Try each narrower conversion in turn before falling back to the raw content
            Object boolValue = JsonElementKt.getBooleanOrNull(primitive);
            if (boolValue == null) {
                // For content 42 this step gives Integer 42; 3000000000 overflows int and becomes
                // Long; 1.5 fails both and becomes Double 1.5; content no step accepts is returned
                // as raw text.
                Object intValue = JsonElementKt.getIntOrNull(primitive);
                if (intValue == null) {
                    Object longValue = JsonElementKt.getLongOrNull(primitive);
                    if (longValue == null) {
                        Object doubleValue = StringsKt.toDoubleOrNull(primitive.getContent());
                        if (doubleValue == null) {
                            doubleValue = primitive.getContent();
                        }
                        return doubleValue;
                    }
                    return longValue;
                }
                return intValue;
            }
            return boolValue;
        }
        if (jsonElement instanceof JsonObject) {
            // Pre-sized from the entry count; each value is converted recursively, so nested
            // objects become nested maps.
            Map result = new LinkedHashMap(MapsKt.mapCapacity(((JsonObject) jsonElement).size()));
            Iterator iterator = ((Map) jsonElement).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                result.put(entry.getKey(), toAny((JsonElement) entry.getValue()));
            }
            return result;
        } else if (jsonElement instanceof JsonArray) {
            Iterable elements = (Iterable) jsonElement;
            Collection result2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(elements, 10));
            Iterator iterator2 = elements.iterator();
            while (iterator2.hasNext()) {
                Object item = iterator2.next();
                result2.add(toAny((JsonElement) item));
            }
            return result2;
        } else {
            // Element types not matched above reach wb1.a() and produce null.
            // (no conversion)
            return null;
        }
    }

    /**
     * Inverse of toAny. Null becomes JsonNull.INSTANCE, and values that are already elements pass
     * through unchanged.
     */
    public static final JsonElement toJsonElement(Object obj) {
        JsonElement jsonElement;
        if (obj == null) {
            // Null and existing elements come first, so a JsonNull or an already built tree is
            // returned as the same instance.
            return JsonNull.INSTANCE;
        }
        if (obj instanceof JsonElement) {
            return (JsonElement) obj;
        }
        if (obj instanceof Boolean) {
            return JsonElementKt.JsonPrimitive((Boolean) obj);
        }
        if (obj instanceof Integer) {
            return JsonElementKt.JsonPrimitive((Number) obj);
        }
        if (obj instanceof Long) {
            return JsonElementKt.JsonPrimitive((Number) obj);
        }
        if (obj instanceof Float) {
            return JsonElementKt.JsonPrimitive((Number) obj);
        }
        if (obj instanceof Double) {
            // Whole doubles are stored as int or long when they fit
            Number number = (Number) obj;
            // True when the value has a fraction or lies outside int range; otherwise a whole
            // value such as 2.0 becomes int 2 below. In the true case, whole values within long
            // range become long, so 5.0E9 becomes 5000000000, while fractions such as 2.5, NaN and
            // infinities stay doubles.
            if (number.doubleValue() % ((double) 1) != ((double) 0) || number.doubleValue() < Integer.MIN_VALUE || number.doubleValue() > Integer.MAX_VALUE) {
                return number.doubleValue() % ((double) 1) == ((double) 0) && number.doubleValue() >= ((double) Long.MIN_VALUE) && number.doubleValue() <= ((double) Long.MAX_VALUE) ? JsonElementKt.JsonPrimitive((Number) (long) number.doubleValue()) : JsonElementKt.JsonPrimitive((Number) obj);
            }
            return JsonElementKt.JsonPrimitive((Number) (int) number.doubleValue());
        } else if (obj instanceof Number) {
            // Other Number types, such as Short or BigDecimal, are wrapped without narrowing.
            return JsonElementKt.JsonPrimitive((Number) obj);
        } else {
            if (obj instanceof String) {
                return JsonElementKt.JsonPrimitive((String) obj);
            }
            if (obj instanceof Map) {
                Map map = (Map) obj;
                Iterable entries = (Iterable) map.entrySet();
                Collection result = new ArrayList(map.size());
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // String.valueOf turns a null key into "null" and makes an Integer 1 and a
                    // String "1" the same key.
                    Pair pair = new Pair(String.valueOf(entry.getKey()), toJsonElement(entry.getValue()));
                    result.add(pair);
                }
                // toMap keeps insertion order and lets a later pair overwrite an earlier one, so
                // the last colliding value wins.
                Map associated = MapsKt.toMap((List) result);
                jsonElement = new JsonObject(associated);
            } else if (obj instanceof List) {
                Iterable items = (Iterable) obj;
                Collection destination = (List) new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
                Iterator iterator2 = items.iterator();
                while (iterator2.hasNext()) {
                    destination.add(toJsonElement(iterator2.next()));
                }
                jsonElement = new JsonArray((List) destination);
            } else {
                // Only List values became arrays above; any other object, such as a Set or an
                // enum, is stored as its toString text.
                jsonElement = JsonElementKt.JsonPrimitive(obj.toString());
            }
            return jsonElement;
        }
    }
}
