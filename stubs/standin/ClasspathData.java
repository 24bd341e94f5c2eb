// Stand-in host helper: finds data files on the class path, as the game's resource manager finds them in data packs.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.class_2960;

/**
 * Finds JSON data files by scanning each class path root named data, walking plain directories and
 * jar entries in sorted order and skipping roots of any other protocol, where the game reads data
 * packs through its resource manager; when two roots hold the same id, the earlier root in class
 * path order keeps it and later copies are dropped.
 */
public final class ClasspathData {
    private ClasspathData() {}

    private static ClassLoader loader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : ClasspathData.class.getClassLoader();
    }

    /** Every copy of {@code path} on the class path, in class path order. */
    public static List<URL> all(String path) {
        try {
            return Collections.list(loader().getResources(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JsonElement json(URL url) {
        try (InputStream in = url.openStream(); Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + url, e);
        }
    }

    /**
     * Files {@code data/<ns>/<dir>/<path>.json} of every class path root, keyed by the id
     * {@code ns:path}. The first root that has an id wins, as the class loader's getResource would.
     */
    public static Map<class_2960, URL> list(String dir) {
        Map<class_2960, URL> out = new LinkedHashMap<>();
        for (URL root : all("data")) {
            try {
                switch (root.getProtocol()) {
                    case "file" -> listDirectory(Paths.get(root.toURI()), dir, out);
                    case "jar" -> listJar(root, dir, out);
                    default -> { }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Could not list " + root, e);
            }
        }
        return out;
    }

    private static void listDirectory(Path data, String dir, Map<class_2960, URL> out) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path ns : namespaces.sorted().toList()) {
                Path base = ns.resolve(dir);
                if (!Files.isDirectory(base)) continue;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path f : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String rel = base.relativize(f).toString().replace('\\', '/');
                        add(out, ns.getFileName().toString(), rel, f.toUri().toURL());
                    }
                }
            }
        }
    }

    private static void listJar(URL root, String dir, Map<class_2960, URL> out) throws IOException {
        JarURLConnection conn = (JarURLConnection) root.openConnection();
        conn.setUseCaches(false);
        List<String> names = new ArrayList<>();
        try (JarFile jar = conn.getJarFile()) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
        }
        String jarUrl = root.toString().substring(0, root.toString().indexOf("!/") + 2);
        for (String name : names.stream().sorted().toList()) {
            // data/<ns>/<dir>/<rel>.json
            String[] parts = name.split("/", 3);
            if (parts.length < 3 || !parts[0].equals("data") || !name.endsWith(".json")) continue;
            String prefix = "data/" + parts[1] + "/" + dir + "/";
            if (!name.startsWith(prefix)) continue;
            add(out, parts[1], name.substring(prefix.length()), java.net.URI.create(jarUrl + name).toURL());
        }
    }

    private static void add(Map<class_2960, URL> out, String ns, String rel, URL url) {
        class_2960 id = class_2960.method_12829(ns + ":" + rel.substring(0, rel.length() - ".json".length()));
        if (id != null) out.putIfAbsent(id, url);
    }
}
