/*
 * Converts an android Location to and from a flat JSON object with nine m-prefixed properties:
 * provider, coordinates, time, altitude, speed, bearing, accuracy and elapsed-realtime nanos.
 * serialize and deserializeLocation use the same names, so a round trip keeps those nine values
 * and nothing else of the Location. The migration code also calls deserializeLocation directly
 * with a null type and context, and the method never reads either one.
 */
package com.dornevia.falcon.service.storage.serialization;

import android.location.Location;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GsonLocationSerializer implements JsonDeserializer, JsonSerializer<Location> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Delegates to the typed method, because the raw JsonDeserializer interface returns
        // Object.
        return deserializeLocation(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Location src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject location = new JsonObject();
        location.addProperty("mProvider", src.getProvider());
        location.addProperty("mLatitude", src.getLatitude());
        location.addProperty("mLongitude", src.getLongitude());
        location.addProperty("mTime", src.getTime());
        location.addProperty("mAltitude", src.getAltitude());
        location.addProperty("mSpeed", src.getSpeed());
        location.addProperty("mBearing", src.getBearing());
        location.addProperty("mAccuracy", src.getAccuracy());
        location.addProperty("mElapsedRealtimeNanos", src.getElapsedRealtimeNanos());
        return location;
    }

    /**
     * Every one of the nine properties must be present. JsonObject.get returns null for a missing
     * name, and the getAs call after it then throws. A non-object element makes getAsJsonObject
     * throw IllegalStateException.
     */
    public Location deserializeLocation(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject location = json.getAsJsonObject();
        // The provider is read first because Location takes it only in its constructor.
        Location pojo = new Location(location.get("mProvider").getAsString());
        pojo.setLatitude(location.get("mLatitude").getAsDouble());
        pojo.setLongitude(location.get("mLongitude").getAsDouble());
        pojo.setTime(location.get("mTime").getAsLong());
        pojo.setAltitude(location.get("mAltitude").getAsDouble());
        pojo.setSpeed(location.get("mSpeed").getAsFloat());
        pojo.setBearing(location.get("mBearing").getAsFloat());
        pojo.setAccuracy(location.get("mAccuracy").getAsFloat());
        pojo.setElapsedRealtimeNanos(location.get("mElapsedRealtimeNanos").getAsLong());
        return pojo;
    }
}
