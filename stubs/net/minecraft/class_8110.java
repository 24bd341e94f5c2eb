// Stand-in for Minecraft's DamageType (class_8110): host code, written from the mod's callers only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A damage type as its data file defines it: message id, scaling (kept as its name) and
 * exhaustion. The game's optional effects and death message type are not read.
 */
public record class_8110(String comp_1242, String comp_1243, float comp_1244) {
    /** Parses {@code data/<ns>/damage_type/<name>.json}; a missing field fails as the game's load does. */
    static class_8110 fromJson(JsonElement json, String source) {
        if (!json.isJsonObject()) throw new IllegalStateException("Damage type " + source + " is not an object");
        JsonObject o = json.getAsJsonObject();
        for (String field : new String[] {"message_id", "scaling", "exhaustion"}) {
            if (!o.has(field)) throw new IllegalStateException("Damage type " + source + " lacks " + field);
        }
        return new class_8110(o.get("message_id").getAsString(), o.get("scaling").getAsString(), o.get("exhaustion").getAsFloat());
    }
}
