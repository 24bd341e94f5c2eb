// Stand-in for Minecraft's ClickableWidget (class_339): host code, written from the mod's callers only.
package net.minecraft;

/** A rectangle with a label that reacts to the left mouse button while active and visible. */
public abstract class class_339 implements class_364, class_4068 {
    private int x;
    private int y;
    protected int field_22758; // width
    protected int field_22759; // height
    public boolean field_22763 = true; // active
    public boolean field_22764 = true; // visible
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    /** setMessage. */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    /** getMessage. */
    public class_2561 method_25369() {
        return message;
    }

    /** getX. */
    public int method_46426() {
        return x;
    }

    /** getY. */
    public int method_46427() {
        return y;
    }

    /** getWidth. */
    public int method_25368() {
        return field_22758;
    }

    /** getHeight. */
    public int method_25364() {
        return field_22759;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        // The game draws the widget's textured sprite and tracks its hovered state; this stub
        // fills a flat grey box and keeps no hover state.
        context.method_25294(x, y, x + field_22758, y + field_22759, field_22763 ? 0xFF404040 : 0xFF202020);
        class_327 tr = class_310.method_1551().field_1772;
        context.method_27534(tr, message, x + field_22758 / 2, y + (field_22759 - 8) / 2,
                field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= x && mouseY >= y
                && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        // Unlike the game, which plays the button's click sound before onClick, this stub plays no
        // sound.
        method_25348(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button != 0) return false;
        method_25349(mouseX, mouseY, deltaX, deltaY);
        return true;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        method_25357(mouseX, mouseY);
        return true;
    }

    /** onClick. */
    public void method_25348(double mouseX, double mouseY) {
    }

    /** onDrag. */
    protected void method_25349(double mouseX, double mouseY, double deltaX, double deltaY) {
    }

    /** onRelease. */
    public void method_25357(double mouseX, double mouseY) {
    }
}
