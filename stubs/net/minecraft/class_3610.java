// Stand-in for Minecraft's FluidState (class_3610): host code, written from the mod's callers only.
package net.minecraft;

/** Only still (source) states exist: the host does not let fluids flow. */
public final class class_3610 {
    private final class_3611 fluid;

    class_3610(class_3611 fluid) { this.fluid = fluid; }

    /** isEmpty: no fluid in the block. */
    public boolean method_15769() { return fluid == class_3612.field_15906; }

    @Override
    public String toString() { return fluid.toString(); }
}
