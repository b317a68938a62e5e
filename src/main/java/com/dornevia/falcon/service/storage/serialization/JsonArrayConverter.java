/*
 * Copies a Gson JsonArray element by element into a primitive int or byte array of the same length
 * and order.
 */
package com.dornevia.falcon.service.storage.serialization;

import com.google.gson.JsonArray;

/**
 * Converter that is used to convert saved obfuscated data.
 */
public class JsonArrayConverter {

    public static int[] toIntArray(JsonArray jsonArray) {
        // A null array gives null, while an empty array gives a zero-length array. Every element
        // must convert, or its getAs call throws.
        if (jsonArray == null) {
            return null;
        }
        int[] arr = new int[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            arr[i] = jsonArray.get(i).getAsInt();
        }
        return arr;
    }

    public static byte[] toByteArray(JsonArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        byte[] arr = new byte[jsonArray.size()];
        for (int i = 0; i < jsonArray.size(); i++) {
            arr[i] = jsonArray.get(i).getAsByte();
        }
        return arr;
    }
}
