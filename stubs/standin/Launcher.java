// Stand-in game launcher: host code, written from the mod's callers only.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Boots the mod the way the game does (fabric.mod.json entrypoints, an integrated server with a
 * flat overworld and a second world, one joined player) and then plays verb lines: see {@link #exec}.
 * Everything shown goes through {@link #print}; log lines (slf4j-simple on System.out) are
 * recorded with a "[log] " prefix.
 */
public final class Launcher {
    private static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());
    private static PrintStream out = System.out;
    private static Launcher instance;

    public final Path dir;
    public final boolean noModClient, serverOnly;
    public final class_1132 server;
    public final class_3222 player;
    private boolean stopped;

    private Launcher(Path dir, boolean noModClient, boolean serverOnly) {
        this.dir = dir;
        this.noModClient = noModClient;
        this.serverOnly = serverOnly;
        FabricLoader.setGameDir(dir);
        List<Mod> mods = loadMods(dir.resolve("mods"));
        for (Mod mod : mods) for (Object entry : entrypoints(mod, "main")) ((ModInitializer) entry).onInitialize();
        if (!serverOnly) startClient(mods);

        // Creating the server creates its command manager, which fires command registration.
        server = new class_1132();
        class_3218 overworld = new class_3218(server, class_1937.field_25179, 20240601L, -64, 384);
        server.addWorld(overworld);
        server.addWorld(new class_3218(server, class_1937.field_25180, 20240601L, 0, 256));
        overworld.method_8554(new class_2338(0, overworld.method_8497(0, 0).method_12005(class_2902.class_2903.field_13197, 0, 0) + 1, 0), 0);
        ServerPlayNetworking.clientHasMod = !noModClient;
        player = new class_3222(server, overworld, "Player", 4);
        class_2338 spawn = overworld.method_43126();
        player.method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        join();
    }

    /** Boots (once per JVM) and returns the running instance. */
    public static synchronized Launcher start(String... args) {
        if (instance != null) return instance;
        Path dir = Path.of("run");
        boolean noModClient = false, serverOnly = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[++i]);
                case "--no-mod-client" -> noModClient = true;
                case "--server-only" -> serverOnly = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        setUpOutput();
        instance = new Launcher(dir, noModClient, serverOnly);
        return instance;
    }

    public static Launcher instance() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        Launcher l = start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !l.stopped && (line = in.readLine()) != null; ) l.exec(line);
        l.stop();
    }

    // ------------------------------------------------------------------ output

    /** Prints one line for the user and records it. */
    public static void print(String line) {
        synchronized (OUTPUT) {
            OUTPUT.add(line);
            out.println(line);
        }
    }

    /** Every line printed so far (verb answers, chat, errors, payloads, log lines). */
    public List<String> output() {
        synchronized (OUTPUT) {
            return new ArrayList<>(OUTPUT);
        }
    }

    /** slf4j-simple to System.out, and System.out teed so that log lines are recorded too. */
    private static void setUpOutput() {
        for (String[] p : new String[][] {{"logFile", "System.out"}, {"showThreadName", "false"},
                {"showDateTime", "false"}, {"levelInBrackets", "false"}}) {
            String key = "org.slf4j.simpleLogger." + p[0];
            if (System.getProperty(key) == null) System.setProperty(key, p[1]);
        }
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                if (b != '\n') {
                    line.write(b);
                    return;
                }
                String s = line.toString(StandardCharsets.UTF_8);
                line.reset();
                print("[log] " + (s.endsWith("\r") ? s.substring(0, s.length() - 1) : s));
            }
        }, true, StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ entrypoints

    /** A mod's fabric.mod.json and the class loader that holds its classes. */
    record Mod(JsonObject json, ClassLoader loader) {
    }

    /**
     * This mod (the game's class path), then each {@code *.jar} in {@code modsDir} as the game loads
     * them: on a class loader of its own whose parent is the game's, with its own fabric.mod.json.
     */
    private static List<Mod> loadMods(Path modsDir) {
        ClassLoader game = Launcher.class.getClassLoader();
        List<Mod> mods = new ArrayList<>(List.of(new Mod(readModJson(game.getResource("fabric.mod.json")), game)));
        if (!Files.isDirectory(modsDir)) return mods;
        try (var files = Files.list(modsDir)) {
            for (Path jar : files.filter(f -> f.toString().endsWith(".jar")).sorted().toList()) {
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, game);
                // findResource looks in the jar alone, not in the parent that holds this mod's file.
                URL json = loader.findResource("fabric.mod.json");
                if (json == null) throw new IllegalStateException(jar + " has no fabric.mod.json");
                mods.add(new Mod(readModJson(json), loader));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return mods;
    }

    private static JsonObject readModJson(URL url) {
        if (url == null) throw new IllegalStateException("fabric.mod.json is not on the class path");
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Instances of the entrypoint classes named under {@code entrypoints.<key>}; absent classes are skipped. */
    static List<Object> entrypoints(Mod mod, String key) {
        List<Object> list = new ArrayList<>();
        JsonObject eps = mod.json().getAsJsonObject("entrypoints");
        if (eps == null || !eps.has(key)) return list;
        for (JsonElement e : eps.getAsJsonArray(key)) {
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            Class<?> type;
            try {
                type = Class.forName(name, true, mod.loader());
            } catch (ClassNotFoundException absent) {
                continue;
            }
            try {
                list.add(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("Cannot create entrypoint " + name, ex);
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ client side (the "client" agent's part)

    /** The client (null with --server-only). */
    private ClientHost client;

    public ClientHost client() {
        return client;
    }

    /**
     * The client exists before its entrypoints run (as the game's does); CLIENT_STARTED follows them.
     * With --no-mod-client the player's client lacks this mod: its client entrypoint does not run,
     * those of the jars in mods/ do.
     */
    private void startClient(List<Mod> mods) {
        client = ClientHost.create(dir.toFile());
        for (Mod mod : noModClient ? mods.subList(1, mods.size()) : mods) {
            for (Object entry : entrypoints(mod, "client")) ((net.fabricmc.api.ClientModInitializer) entry).onInitializeClient();
        }
        client.started();
    }

    /** The client's part of a turn: payloads the server sent, client tick, then one frame. */
    private void clientTurn() {
        if (client == null) return;
        net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.deliverPending();
        client.tick();
        client.frame();
        // scheduleStop (e.g. a self test finishing) ends the game after this turn.
        if (client.stopRequested()) stop();
    }

    /** Client verbs (key, click, drag, release, scroll, screen): true when handled. */
    private boolean clientVerb(String verb, String[] a) {
        return client != null && client.exec(verb, java.util.Arrays.copyOfRange(a, 1, a.length));
    }

    /** Quitting: the client stops (CLIENT_STOPPING, disconnect) before the integrated server. */
    private void stopClient() {
        if (client != null) client.stop();
    }

    // ------------------------------------------------------------------ server side

    private void join() {
        class_3218 world = player.method_51469();
        if (!player.method_5805()) player.respawn();
        if (!world.entities().contains(player)) world.method_8649(player);
        server.method_3760().add(player);
        world.method_14178().tick();
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987,
                payload -> ServerPlayNetworking.send(player, payload), server);
        if (client != null) client.join(server, player);
    }

    private void leave() {
        if (client != null) client.disconnect();
        server.method_3760().remove(player);
        player.method_51469().entities().remove(player);
    }

    /** One turn: server tick, payload delivery, then the client's tick and frame. */
    public void turn() {
        // A pausing screen halts the integrated server, as in single player.
        if (client == null || !client.paused()) server.tick();
        ServerPlayNetworking.deliverPending(player);
        clientTurn();
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        stopClient();
        server.stop();
    }

    // ------------------------------------------------------------------ verbs

    /**
     * Runs one verb line: {@code /<command>}, {@code tick [n]}, {@code op <level>}, {@code quit},
     * {@code fill x1 y1 z1 x2 y2 z2 <block>}, {@code block x y z}, {@code top x z},
     * {@code summon x y z}, {@code tp x y z}, {@code look x y z}, {@code sneak on|off}, {@code hold <item>}, {@code use},
     * {@code dim <world>}, {@code rejoin}. Coordinates may be relative to the player ({@code ~}).
     */
    public void exec(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        print("> " + line);
        if (stopped) {
            print("[error] the game has stopped");
            return;
        }
        if (line.startsWith("/")) {
            server.method_3734().execute(player, line);
            return;
        }
        String[] a = line.split("\\s+");
        try {
            verb(a[0], a);
        } catch (RuntimeException e) {
            print("[error] " + a[0] + ": " + e.getMessage());
            e.printStackTrace(); // stderr: the trace is for whoever debugs the host, not part of the output
        }
    }

    private void verb(String verb, String[] a) {
        class_3218 world = player.method_51469();
        switch (verb) {
            case "tick" -> {
                int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                for (int i = 0; i < n && !stopped; i++) turn();
            }
            case "quit" -> stop();
            case "op" -> {
                player.setPermissionLevel(Integer.parseInt(arg(a, 1)));
                print("op = " + player.permissionLevel());
            }
            case "fill" -> {
                class_2338 p1 = pos(a, 1), p2 = pos(a, 4);
                class_2680 state = parseState(arg(a, 7));
                long n = 0;
                for (int x = Math.min(p1.method_10263(), p2.method_10263()); x <= Math.max(p1.method_10263(), p2.method_10263()); x++)
                    for (int y = Math.min(p1.method_10264(), p2.method_10264()); y <= Math.max(p1.method_10264(), p2.method_10264()); y++)
                        for (int z = Math.min(p1.method_10260(), p2.method_10260()); z <= Math.max(p1.method_10260(), p2.method_10260()); z++)
                            if (world.method_8652(new class_2338(x, y, z), state, 3)) n++;
                print("fill = " + n + " blocks changed to " + describe(state));
            }
            case "block" -> {
                class_2338 p = pos(a, 1);
                print("block " + p.method_10263() + " " + p.method_10264() + " " + p.method_10260() + " = " + describe(world.method_8320(p)));
            }
            case "top" -> {
                int x = coord(arg(a, 1), player.method_23317()), z = coord(arg(a, 2), player.method_23321());
                var chunk = world.method_8497(x >> 4, z >> 4);
                print("top " + x + " " + z + " = WORLD_SURFACE " + (chunk.method_12005(class_2902.class_2903.field_13202, x & 15, z & 15) + 1)
                        + " MOTION_BLOCKING " + (chunk.method_12005(class_2902.class_2903.field_13197, x & 15, z & 15) + 1));
            }
            case "summon" -> {
                PlainEntity e = new PlainEntity(world);
                e.method_5814(dcoord(arg(a, 1), player.method_23317()), dcoord(arg(a, 2), player.method_23318()), dcoord(arg(a, 3), player.method_23321()));
                world.method_8649(e);
                print("summon = " + e.method_5667() + " at " + fmt(e.method_23317()) + " " + fmt(e.method_23318()) + " " + fmt(e.method_23321()));
            }
            case "tp" -> {
                double x = dcoord(arg(a, 1), player.method_23317()), y = dcoord(arg(a, 2), player.method_23318()), z = dcoord(arg(a, 3), player.method_23321());
                player.method_14251(world, x, y, z, player.method_36454(), player.method_36455());
                print("tp = " + fmt(x) + " " + fmt(y) + " " + fmt(z));
            }
            case "look" -> {
                player.lookAt(dcoord(arg(a, 1), player.method_23317()), dcoord(arg(a, 2), player.method_23318()), dcoord(arg(a, 3), player.method_23321()));
                print("look = yaw " + fmt(player.method_36454()) + " pitch " + fmt(player.method_36455()));
            }
            case "sneak" -> {
                player.method_5660(arg(a, 1).equals("on"));
                print("sneak = " + (player.method_5715() ? "on" : "off"));
            }
            case "hold" -> hold(arg(a, 1));
            case "use" -> use(class_1268.field_5808);
            case "dim" -> {
                String name = arg(a, 1);
                class_3218 target = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(name)));
                if (target == null) throw new IllegalArgumentException("no world " + name);
                int x = (int) Math.floor(player.method_23317()), z = (int) Math.floor(player.method_23321());
                int y = target.method_8497(x >> 4, z >> 4).method_12005(class_2902.class_2903.field_13197, x & 15, z & 15) + 1;
                player.method_14251(target, player.method_23317(), y,
                        player.method_23321(), player.method_36454(), player.method_36455());
                print("dim = " + target.method_27983().method_29177());
            }
            case "rejoin" -> {
                leave();
                join();
                print("rejoin = " + player.method_5477().getString() + " in " + player.method_51469().method_27983().method_29177());
            }
            default -> {
                if (!clientVerb(verb, a)) print("[error] unknown verb: " + verb);
            }
        }
    }

    // ------------------------------------------------------------------ items (the "items" agent's part)

    /** Puts one of the item in the main hand and shows it as a tooltip would: name, lines, glint. */
    private void hold(String id) {
        class_1792 item = class_7923.field_41178.method_17966(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown item " + id));
        class_1799 stack = item == class_1799.AIR ? class_1799.field_8037 : new class_1799(item);
        player.method_6122(class_1268.field_5808, stack);
        print("hold = " + stack + (stack.method_7958() ? " (glint)" : ""));
        if (stack.method_7960()) return;
        class_2960 key = class_7923.field_41178.method_10221(item);
        print("[tooltip] " + class_2561.method_43471("item." + key.method_12836() + "." + key.method_12832()).getString());
        for (class_2561 line : stack.tooltipLines(class_1836.BASIC)) print("[tooltip] " + line.getString());
    }

    /**
     * Uses the held item as the game does: the client's use first (its world answers isClient),
     * then the server's Item.use, whose resulting stack replaces the one in hand.
     */
    private void use(class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (stack.method_7960() || player.method_7325()) {
            print("use = PASS " + stack);
            return;
        }
        // Client side first: the client's copy of the item sees a client world (isClient), where
        // the mod opens its screen; the server's use still follows, as the use packet arrives.
        var cp = client == null ? null : client.client().field_1724;
        if (cp != null) {
            cp.sync(); // the client's copy of the hand must be current (a hold this turn)
            if (!cp.method_5998(hand).method_7960()) cp.method_5998(hand).method_7909().method_7836(cp.method_37908(), cp, hand);
        }
        class_1271<class_1799> result = stack.method_7909().method_7836(player.method_51469(), player, hand);
        class_1799 after = result.method_5466();
        if (after != stack) player.method_6122(hand, after.method_7960() ? class_1799.field_8037 : after);
        print("use = " + result);
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("missing argument " + i);
        return a[i];
    }

    private class_2338 pos(String[] a, int i) {
        return new class_2338(coord(arg(a, i), player.method_23317()), coord(arg(a, i + 1), player.method_23318()),
                coord(arg(a, i + 2), player.method_23321()));
    }

    private static int coord(String s, double base) {
        return (int) Math.floor(dcoord(s, base));
    }

    private static double dcoord(String s, double base) {
        if (s.startsWith("~")) return base + (s.length() > 1 ? Double.parseDouble(s.substring(1)) : 0);
        return Double.parseDouble(s);
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(java.util.Locale.ROOT, "%.2f", v);
    }

    /** "ns:id" or "ns:id[prop=value,...]". */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_2680 parseState(String text) {
        int br = text.indexOf('[');
        String id = br < 0 ? text : text.substring(0, br);
        class_2248 block = class_7923.field_41175.method_17966(class_2960.method_60654(id))
                .orElseThrow(() -> new IllegalArgumentException("unknown block " + id));
        class_2680 state = block.method_9564();
        if (br < 0) return state;
        for (String kv : text.substring(br + 1, text.length() - 1).split(",")) {
            String[] p = kv.split("=", 2);
            class_2769 prop = state.method_11656().keySet().stream().filter(q -> q.method_11899().equals(p[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException(id + " has no property " + p[0]));
            Comparable v = (Comparable) ((java.util.Optional<?>) prop.method_11900(p[1])).orElseThrow(() -> new IllegalArgumentException("bad value " + kv));
            state = state.method_11657(prop, v);
        }
        return state;
    }

    private static String describe(class_2680 state) {
        StringJoiner props = new StringJoiner(",", "[", "]").setEmptyValue("");
        for (Map.Entry<class_2769<?>, Comparable<?>> e : state.method_11656().entrySet()) {
            props.add(e.getKey().method_11899() + "=" + e.getValue());
        }
        return class_7923.field_41175.method_10221(state.method_26204()) + props.toString();
    }

    /** The plain living entity of the summon verb. */
    static final class PlainEntity extends class_1309 {
        PlainEntity(class_1937 world) {
            super(world);
        }
    }
}
