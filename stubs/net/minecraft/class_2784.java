// Stand-in for Minecraft's WorldBorder (class_2784): host code, written from the mod's callers only.
package net.minecraft;

/** A square border around a centre; the game's default size. */
public class class_2784 {
    private double centerX, centerZ, size = 59_999_968;

    public void setCenter(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double size() {
        return size;
    }

    /** contains(BlockPos): the block lies inside the border. */
    public boolean method_11952(class_2338 pos) {
        return method_35317(pos.method_10263() + 0.5, pos.method_10260() + 0.5);
    }

    /** contains(x, z). */
    public boolean method_35317(double x, double z) {
        double h = size / 2;
        return x >= centerX - h && x < centerX + h && z >= centerZ - h && z < centerZ + h;
    }
}
