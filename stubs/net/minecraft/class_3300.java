// Stand-in for Minecraft's ResourceManager (class_3300): host code, written from the mod's callers only.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Client resources are read from the class path, at assets/<namespace>/<path>. */
public class class_3300 {
    /** Host: opens a resource, or throws FileNotFoundException as the game does for a missing one. */
    public InputStream open(class_2960 id) throws IOException {
        String path = "assets/" + id.method_12836() + "/" + id.method_12832();
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path);
        if (in == null) in = class_3300.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }

    public boolean exists(class_2960 id) {
        try (InputStream in = open(id)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
