// Stand-in for Minecraft's PersistentStateManager (class_26): host code, written from the mod's callers only.
package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A world's persistent states by id, kept in {@code <dir>/<id>.dat}. {@link #save} asks each dirty
 * state for its NBT and writes it; a state first requested is read back from its file through its
 * type's reader, as the game's load does. The file is a plain tagged form of the NBT classes here
 * (a type byte, then the value), not the game's own format.
 */
public class class_26 {
    private final Map<String, class_18> states = new LinkedHashMap<>();
    private final Path dir;

    public class_26(Path dir) {
        this.dir = dir;
    }

    /** getOrCreate. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) states.computeIfAbsent(id, k -> {
            Path file = dir.resolve(k + ".dat");
            if (!Files.exists(file)) return type.constructor().get();
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                return type.deserializer().apply((class_2487) read(in, in.readByte()), null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes every dirty state to its file and forgets the live objects. */
    public void save() {
        try {
            for (var e : states.entrySet()) {
                if (!e.getValue().method_79()) continue;
                Files.createDirectories(dir);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dir.resolve(e.getKey() + ".dat")))) {
                    write(out, e.getValue().method_75(new class_2487(), null));
                }
                e.getValue().method_78(false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        states.clear();
    }

    private static void write(DataOutputStream out, class_2520 tag) throws IOException {
        out.writeByte(tag.method_10711());
        switch (tag) {
            case class_2487 c -> {
                out.writeInt(c.method_10541().size());
                for (String key : c.method_10541()) {
                    out.writeUTF(key);
                    write(out, c.method_10580(key));
                }
            }
            case class_2499 l -> {
                out.writeInt(l.size());
                for (class_2520 e : l) write(out, e);
            }
            case class_2495 a -> {
                out.writeInt(a.method_10588().length);
                for (int v : a.method_10588()) out.writeInt(v);
            }
            case class_2520.Scalar s -> {
                switch (s.type()) {
                    case class_2520.BYTE -> out.writeByte((Byte) s.value());
                    case class_2520.INT -> out.writeInt((Integer) s.value());
                    case class_2520.LONG -> out.writeLong((Long) s.value());
                    case class_2520.DOUBLE -> out.writeDouble((Double) s.value());
                    default -> out.writeUTF((String) s.value());
                }
            }
            default -> throw new IOException("cannot save tag type " + tag.method_10711());
        }
    }

    private static class_2520 read(DataInputStream in, byte type) throws IOException {
        switch (type) {
            case class_2520.COMPOUND -> {
                class_2487 c = new class_2487();
                for (int n = in.readInt(); n > 0; n--) {
                    String key = in.readUTF();
                    c.method_10566(key, read(in, in.readByte()));
                }
                return c;
            }
            case class_2520.LIST -> {
                class_2499 l = new class_2499();
                for (int n = in.readInt(); n > 0; n--) l.add(read(in, in.readByte()));
                return l;
            }
            case class_2520.INT_ARRAY -> {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new class_2495(a);
            }
            case class_2520.BYTE -> { return new class_2520.Scalar(type, in.readByte()); }
            case class_2520.INT -> { return new class_2520.Scalar(type, in.readInt()); }
            case class_2520.LONG -> { return new class_2520.Scalar(type, in.readLong()); }
            case class_2520.DOUBLE -> { return new class_2520.Scalar(type, in.readDouble()); }
            case class_2520.STRING -> { return new class_2520.Scalar(type, in.readUTF()); }
            default -> throw new IOException("unknown tag type " + type);
        }
    }
}
