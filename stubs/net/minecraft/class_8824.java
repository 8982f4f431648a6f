// Stand-in for Minecraft's TextCodecs (class_8824), a plain host part so the mod can run outside the game.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public final class class_8824 {
    private class_8824() {}

    /** CODEC: a text's JSON form, {"text":..., "color":..., "extra":[...]}. */
    public static final Codec<class_2561> field_46597 = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2561 input) {
            // Any DynamicOps other than JSON gives an error here, while the game's codec encodes
            // to any format.
            if (ops != JsonOps.INSTANCE) return DataResult.error("Only JSON is supported");
            return DataResult.success((T) toJson(input));
        }
    };

    private static JsonObject toJson(class_2561 text) {
        JsonObject json = new JsonObject();
        json.addProperty("text", text.content());
        // Click and hover events of the style are not written here, though the game's codec writes
        // them.
        class_2583 style = text.style();
        if (style.color() != null) json.addProperty("color", style.color());
        if (style.bold() != null) json.addProperty("bold", style.bold());
        if (style.italic() != null) json.addProperty("italic", style.italic());
        if (style.underlined() != null) json.addProperty("underlined", style.underlined());
        if (style.strikethrough() != null) json.addProperty("strikethrough", style.strikethrough());
        if (style.obfuscated() != null) json.addProperty("obfuscated", style.obfuscated());
        if (!text.siblings().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : text.siblings()) extra.add(toJson(sibling));
            json.add("extra", extra);
        }
        return json;
    }

    /** Reads a text back from its JSON form (a string, or an object as written above). */
    public static class_2561 fromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return class_2561.method_43470(json.getAsString());
        JsonObject obj = json.getAsJsonObject();
        class_5250 text = class_2561.method_43470(obj.has("text") ? obj.get("text").getAsString() : "");
        text.setStyle(new class_2583(obj.has("color") ? obj.get("color").getAsString() : null,
                flag(obj, "bold"), flag(obj, "italic"), flag(obj, "underlined"), flag(obj, "strikethrough"),
                flag(obj, "obfuscated"), null, null));
        if (obj.has("extra")) {
            for (JsonElement sibling : obj.getAsJsonArray("extra")) text.method_10852(fromJson(sibling));
        }
        return text;
    }

    private static Boolean flag(JsonObject obj, String key) {
        return obj.has(key) ? obj.get(key).getAsBoolean() : null;
    }
}
