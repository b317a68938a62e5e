/*
 * Rebuilds an HaLastLocation from a stored JSON object whose two location entries are in the
 * format GsonLocationSerializer reads. Each side is optional, but the one-device flag is always
 * required.
 */
package com.dornevia.falcon.service.storage.serialization.migration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.storage.model.HaLastLocation;
import com.dornevia.falcon.service.storage.serialization.GsonLocationSerializer;

import java.lang.reflect.Type;

class ObfuscatedHaLastLocationDeserializer implements JsonDeserializer {
    private static final String logTag = ObfuscatedHaLastLocationDeserializer.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeLastLocation(json, typeOfT, context);
    }

    public HaLastLocation deserializeLastLocation(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LogDispatcher.debug(logTag, "deserialize() | json: " + json);

        if (json == null) {
            return null;
        }
        JsonObject haLastLocation = json.getAsJsonObject();
        // One helper instance parses both sides; deserializeLocation ignores the null type and
        // context passed to it.
        GsonLocationSerializer locationParseHelper = new GsonLocationSerializer();

        HaLastLocation pojo = new HaLastLocation();
        JsonElement leftLocation = haLastLocation.get("a");
        // A side's date is read only when that side's location exists. With no location, the side
        // keeps a null location and a date of 0, which reads back as Date(0).
        if (leftLocation != null) {
            pojo.setLeftLocation(locationParseHelper.deserializeLocation(leftLocation, null, null));
            pojo.setLeftLastDate(haLastLocation.get("c").getAsLong());
        }

        JsonElement rightLocation = haLastLocation.get("b");
        if (rightLocation != null) {
            pojo.setRightLocation(locationParseHelper.deserializeLocation(rightLocation, null, null));
            pojo.setRightLastDate(haLastLocation.get("d").getAsLong());
        }
        // Required even when both sides are absent. A missing entry makes get return null, and
        // getAsBoolean then throws.
        pojo.setMonaural(haLastLocation.get("e").getAsBoolean());

        LogDispatcher.debug(logTag, "deserialize() | pojo: " + pojo);

        return pojo;
    }
}
