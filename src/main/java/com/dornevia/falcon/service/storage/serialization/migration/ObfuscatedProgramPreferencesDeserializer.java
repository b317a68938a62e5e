/*
 * Builds a ProgramPreferences from a stored JSON object keyed by single letters, filling only the
 * key, the coordinates and the photo URI. StorageMigrator uses it to read each prefixed preference
 * entry, then replaces the key set here with one derived from the store key.
 */
package com.dornevia.falcon.service.storage.serialization.migration;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dornevia.android.util.log.LogDispatcher;
import com.dornevia.falcon.service.storage.model.ProgramPreferences;

import java.lang.reflect.Type;

class ObfuscatedProgramPreferencesDeserializer implements JsonDeserializer {
    private static final String logTag = ObfuscatedProgramPreferencesDeserializer.class.getSimpleName();

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeProgramPreferences(json, typeOfT, context);
    }

    public ProgramPreferences deserializeProgramPreferences(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        LogDispatcher.debug(logTag, "deserialize() | json: " + json);

        if (null == json) {
            return null;
        }
        JsonObject programPreference = json.getAsJsonObject();

        ProgramPreferences pojo = new ProgramPreferences();
        // The key entry is required. The other three are optional and stay null when absent, so
        // hasLatLng is false unless both coordinates were stored. Name, icon and tag fields are
        // not read, so they keep the defaults of a new instance.
        pojo.setKey(programPreference.get("b").getAsString());
        if (programPreference.get("e") != null) {
            pojo.setLatitude(programPreference.get("e").getAsDouble());
        }
        if (programPreference.get("f") != null) {
            pojo.setLongitude(programPreference.get("f").getAsDouble());
        }
        if (programPreference.get("g") != null) {
            pojo.setPhotoUri(programPreference.get("g").getAsString());
        }

        LogDispatcher.debug(logTag, "deserialize() | pojo: " + pojo);

        return pojo;
    }
}
