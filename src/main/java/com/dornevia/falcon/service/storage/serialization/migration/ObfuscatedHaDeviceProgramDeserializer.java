/*
 * Builds a DeviceProgram from a stored JSON object keyed by single letters, reading one value per
 * key into the matching setter. StorageMigrator registers it for DeviceProgram and lets Gson apply
 * it to each element of a stored list of programs. Every key read here must be present. A missing
 * key makes get return null, and the getAs call after it throws.
 */
package com.dornevia.falcon.service.storage.serialization.migration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornevia.android.util.ArrayCodec;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.hearigaids.model.DeviceProgram;
import com.dornevia.falcon.service.storage.serialization.JsonArrayConverter;

import java.lang.reflect.Type;

class ObfuscatedHaDeviceProgramDeserializer implements JsonDeserializer {
    private static final String logTag = ObfuscatedHaDeviceProgramDeserializer.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeDeviceProgram(json, typeOfT, context);
    }

    public DeviceProgram deserializeDeviceProgram(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LogDispatcher.debug(logTag, "deserialize() | json: " + json);

        // Returns null for a null element; the input is logged first in either case.
        if (json == null) {
            return null;
        }
        JsonObject deviceProgram = json.getAsJsonObject();

        DeviceProgram pojo = new DeviceProgram();
        pojo.setLocation(deviceProgram.get("b").getAsInt());
        pojo.setIcon(deviceProgram.get("e").getAsInt());
        pojo.setProgramKey(deviceProgram.get("f").getAsInt());
        pojo.setBasedOnProgramKey(deviceProgram.get("g").getAsInt());
        pojo.setProgramTemplate(deviceProgram.get("h").getAsInt());
        // This is the only boolean among the fields read.
        pojo.setLongkey(deviceProgram.get("j").getAsBoolean());
        pojo.setSmartSpeakA(deviceProgram.get("k").getAsInt());
        pojo.setSmartSpeakB(deviceProgram.get("l").getAsInt());
        pojo.setProgVcMode(deviceProgram.get("m").getAsInt());
        pojo.setMicOn(deviceProgram.get("n").getAsInt());
        // Only volume slots 2, 3 and 4 are filled from storage. The other slots keep whatever a
        // new DeviceProgram starts with.
        pojo.setVolumeAt(2, deviceProgram.get("o").getAsInt());
        pojo.setVolumeAt(3, deviceProgram.get("p").getAsInt());
        pojo.setVolumeAt(4, deviceProgram.get("q").getAsInt());
        pojo.setMute(deviceProgram.get("r").getAsInt());
        pojo.setPpStack(deviceProgram.get("s").getAsInt());
        // Stored fine-tuning is the program's own int array, in the same form, and is set as it is.
        pojo.setFinetuning(JsonArrayConverter.toIntArray(deviceProgram.get("t").getAsJsonArray()));
        pojo.setVolumeSteps(deviceProgram.get("u").getAsInt());
        // Byte values come through JsonArrayConverter.toByteArray, one element per byte.
        pojo.setWupsLearning(JsonArrayConverter.toByteArray(deviceProgram.get("v").getAsJsonArray()));
        // Read as a long, unlike the int fields around it.
        pojo.setCreationTimeStamp(deviceProgram.get("x").getAsLong());
        pojo.setUsageCount(deviceProgram.get("y").getAsInt());

        LogDispatcher.debug(logTag, "deserialize() | pojo: " + pojo);

        return pojo;
    }
}
