// Stand-in for Minecraft's FluidBlock (class_2404): host code, written from the mod's callers only.
package net.minecraft;

/** The block form of a fluid: water and lava. Every state holds the fluid's still state. */
public class class_2404 extends class_2248 {
    private final class_3611 fluid;

    public class_2404(class_3611 fluid, Settings settings) {
        super(settings);
        this.fluid = fluid;
    }

    @Override
    public class_3610 method_9545(class_2680 state) { return fluid.method_15785(); }
}
