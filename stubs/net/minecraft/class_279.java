// Stand-in for Minecraft's PostEffectProcessor (class_279): host code, written from the mod's callers only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A post chain loaded as the game loads one: the post JSON, then for each pass its program JSON and
 * the vertex/fragment shader files (and their #moj_import includes), all from the class path. A
 * missing file or an undeclared target throws IOException. Nothing is compiled or drawn: uniform
 * values are kept for inspection and render only counts.
 */
public class class_279 implements AutoCloseable {
    private static final Pattern IMPORT = Pattern.compile("#moj_import\\s*[<\"]([^>\"]+)[>\"]");

    private final class_3300 resources;
    private final class_2960 id;
    private final List<String> programs = new ArrayList<>();
    private final Set<String> declaredUniforms = new HashSet<>();
    private final Map<String, Float> uniforms = new LinkedHashMap<>();
    private int width = -1, height = -1;
    private int renders;
    private boolean closed;

    public class_279(class_1060 textureManager, class_3300 resources, class_276 framebuffer, class_2960 id)
            throws IOException {
        this.resources = resources;
        this.id = id;
        JsonObject post = readJson(id);
        Set<String> targets = new HashSet<>();
        targets.add("minecraft:main");
        if (post.has("targets")) {
            for (JsonElement t : post.getAsJsonArray("targets")) {
                targets.add(t.isJsonObject() ? t.getAsJsonObject().get("name").getAsString() : t.getAsString());
            }
        }
        JsonArray passes = post.has("passes") ? post.getAsJsonArray("passes") : new JsonArray();
        for (JsonElement e : passes) {
            JsonObject pass = e.getAsJsonObject();
            String program = pass.has("name") ? pass.get("name").getAsString() : pass.get("program").getAsString();
            requireTarget(targets, pass.get("intarget").getAsString());
            requireTarget(targets, pass.get("outtarget").getAsString());
            if (pass.has("auxtargets")) {
                for (JsonElement a : pass.getAsJsonArray("auxtargets")) {
                    String aux = a.getAsJsonObject().get("id").getAsString();
                    String base = aux.endsWith(":depth") ? aux.substring(0, aux.length() - 6) : aux;
                    if (!targets.contains(base)) {
                        // Not a target: a texture under textures/effect/.
                        class_2960 tex = ns(aux, "textures/effect/", ".png");
                        if (!resources.exists(tex)) throw new FileNotFoundException(tex.toString());
                    }
                }
            }
            // The game compiles each program it loads; this stub only reads the program JSON and
            // shader sources, so shader code with errors still loads as long as its files exist.
            loadProgram(program);
        }
    }

    private void loadProgram(String name) throws IOException {
        class_2960 json = ns(name, "shaders/program/", ".json");
        programs.add(json.toString());
        JsonObject prog = readJson(json);
        loadShader(prog.get("vertex").getAsString(), ".vsh");
        loadShader(prog.get("fragment").getAsString(), ".fsh");
        if (prog.has("uniforms")) {
            for (JsonElement u : prog.getAsJsonArray("uniforms")) {
                declaredUniforms.add(u.getAsJsonObject().get("name").getAsString());
            }
        }
    }

    private void loadShader(String name, String ext) throws IOException {
        String src = readText(ns(name, "shaders/program/", ext));
        Matcher m = IMPORT.matcher(src);
        while (m.find()) readText(ns(m.group(1), "shaders/include/", ""));
    }

    private static class_2960 ns(String name, String prefix, String suffix) {
        int colon = name.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : name.substring(0, colon);
        String path = colon < 0 ? name : name.substring(colon + 1);
        return class_2960.method_60655(namespace, prefix + path + suffix);
    }

    private void requireTarget(Set<String> targets, String name) throws IOException {
        if (!targets.contains(name)) throw new IOException("Render target '" + name + "' does not exist in " + id);
    }

    private JsonObject readJson(class_2960 file) throws IOException {
        String text = readText(file);
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new IOException("Invalid JSON in " + file + ": " + e.getMessage(), e);
        }
    }

    private String readText(class_2960 file) throws IOException {
        try (InputStream in = resources.open(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** setupDimensions. */
    public void method_1259(int width, int height) {
        // The game also resizes every target and pass here; this stub only stores the size.
        this.width = width;
        this.height = height;
    }

    /** setUniforms: the value is kept for every pass. */
    public void method_57799(String name, float value) {
        // The game sets the uniform on each pass's program; this stub only keeps the value in a
        // map.
        uniforms.put(name, value);
    }

    /** render: no GPU; counts the passes run. */
    public void method_1258(float tickDelta) {
        if (closed) throw new IllegalStateException("closed");
        // The game runs every pass on the GPU here; this stub only counts the call.
        renders++;
    }

    @Override
    public void close() {
        // The game frees its targets and passes on close; this stub only sets the flag that render
        // checks.
        closed = true;
    }

    public Float uniform(String name) {
        return uniforms.get(name);
    }

    public Map<String, Float> uniforms() {
        return uniforms;
    }

    public Set<String> declaredUniforms() {
        return declaredUniforms;
    }

    public List<String> programs() {
        return programs;
    }

    public int renders() {
        return renders;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
