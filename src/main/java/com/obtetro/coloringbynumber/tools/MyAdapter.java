/*
 * Turns any JSON value into plain Java objects (lists, maps that keep key order, strings,
 * booleans, null and numbers) by recursing into arrays and objects. Writing is passed to the Gson
 * it was built with.
 */
package com.obtetro.coloringbynumber.tools;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads untyped JSON, as Gson does, except that whole numbers come back as Integer (or Long when
 * they don't fit) instead of Double. Writing is Gson's.
 */
public class MyAdapter extends TypeAdapter<Object> {

    private final Gson gson;

    public MyAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // The runtime class chooses Gson's adapter, so a value held as Object is written
            // according to its own type.
            gson.toJson(value, value.getClass(), out);
        }
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        switch (token) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    // Each element may itself be an array or object; the recursion ends at scalar
                    // tokens.
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new LinkedHashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    // The map keeps the keys in document order; when a name repeats, the last
                    // value wins.
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case STRING:
                return in.nextString();
            case NUMBER:
                double number = in.nextDouble();
                // Whole, finite values are narrowed: 42.0 returns Integer 42, 3000000000 returns
                // Long 3000000000, and 2.5 stays Double 2.5.
                if (number == Math.rint(number) && !Double.isInfinite(number)) {
                    if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                        return (int) number;
                    }
                    if (number >= Long.MIN_VALUE && number <= Long.MAX_VALUE) {
                        return (long) number;
                    }
                }
                return number;
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // Reached on tokens where no value can start, such as END_ARRAY, NAME or
                // END_DOCUMENT.
                throw new IllegalStateException("Unexpected JSON token " + token);
        }
    }
}
