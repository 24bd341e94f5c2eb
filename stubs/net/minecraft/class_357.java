// Stand-in for Minecraft's SliderWidget (class_357): host code, written from the mod's callers only.
package net.minecraft;

/** A 0..1 slider: clicking or dragging sets the value from the pointer's x. */
public abstract class class_357 extends class_339 {
    protected double field_22753; // value

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** updateMessage. */
    protected abstract void method_25346();

    /** applyValue. */
    protected abstract void method_25344();

    @Override
    public void method_25348(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        // The 4 px ends are the handle's half width, so the track runs from x+4 to x+width-4.
        setValue((mouseX - (method_46426() + 4)) / (double) (field_22758 - 8));
    }

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.clamp(value, 0.0, 1.0);
        if (old != field_22753) method_25344();
        method_25346();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        if (!field_22764) return;
        int hx = method_46426() + (int) (field_22753 * (field_22758 - 8));
        context.method_25294(hx, method_46427(), hx + 8, method_46427() + field_22759, 0xFFC0C0C0);
    }
}
