// Stand-in for Minecraft's Language (en_us translations): host code, written from the mod's callers only.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The en_us translations: every assets/<ns>/lang/en_us.json on the class path, merged in class
 * path order, loaded once on first use.
 */
public final class Lang {
    private static final Pattern SPEC = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static volatile Map<String, String> table;

    private Lang() {}

    /** The translation of {@code key}, or the key itself when no lang file has it. */
    public static String get(String key) {
        return table().getOrDefault(key, key);
    }

    public static boolean has(String key) {
        return table().containsKey(key);
    }

    /**
     * Fills %s / %d / %1$s with the arguments (Texts resolved recursively); %% is a percent sign.
     * A specifier without a matching argument is left as written.
     */
    public static String format(String template, Object[] args) {
        if (args == null) args = new Object[0];
        Matcher m = SPEC.matcher(template);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? asString(args[index]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String asString(Object arg) {
        return arg instanceof com.mojang.brigadier.Message msg ? msg.getString() : String.valueOf(arg);
    }

    private static Map<String, String> table() {
        Map<String, String> t = table;
        if (t == null) {
            synchronized (Lang.class) {
                if (table == null) table = Collections.unmodifiableMap(load());
                t = table;
            }
        }
        return t;
    }

    // Namespaces are not known in advance, so each "assets" root (directory or jar) is listed.
    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = Lang.class.getClassLoader();
        try {
            for (URL root : Collections.list(cl.getResources("assets"))) {
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path ns : namespaces.toList()) {
                            Path file = ns.resolve("lang/en_us.json");
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                } else if (root.openConnection() instanceof JarURLConnection conn) {
                    JarFile jar = conn.getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                read(in, map);
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot read lang files", e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) throws IOException {
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                map.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }
}
