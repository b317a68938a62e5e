/*
 * Reads a stored device configuration whose JSON uses short single-letter keys, and builds a
 * DeviceConfig from four of them: two ints and two int arrays. StorageMigrator registers it for
 * DeviceConfig on a Gson instance that is used only for this read.
 */
package com.dornevia.falcon.service.storage.serialization.migration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.model.DeviceConfig;
import com.dornevia.falcon.service.storage.serialization.JsonArrayConverter;

import java.lang.reflect.Type;

class ObfuscatedHaDeviceConfigDeserializer implements JsonDeserializer {
    private static final String logTag = ObfuscatedHaDeviceConfigDeserializer.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Delegates to the typed method, so callers in this package get a DeviceConfig directly.
        return deserializeDeviceConfig(json, typeOfT, context);
    }

    public DeviceConfig deserializeDeviceConfig(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LogDispatcher.debug(logTag, "deserialize() | json: " + json);

        // A null element gives null. Any other element must be an object that holds all four keys,
        // because a missing key makes get return null and the getAs call after it throws.
        if (json == null) {
            return null;
        }
        JsonObject deviceConfig = json.getAsJsonObject();

        DeviceConfig pojo = new DeviceConfig();
        pojo.setSmartSpeakLanguage(deviceConfig.get("d").getAsInt());
        pojo.setBootProgram(deviceConfig.get("e").getAsInt());
        // The arrays go through JsonArrayConverter, which keeps their order and length.
        pojo.setVolumes(JsonArrayConverter.toIntArray(deviceConfig.get("b").getAsJsonArray()));
        pojo.setNeutralVolumes(JsonArrayConverter.toIntArray(deviceConfig.get("a").getAsJsonArray()));

        LogDispatcher.debug(logTag, "deserialize() | pojo: " + pojo);

        return pojo;
    }
}
