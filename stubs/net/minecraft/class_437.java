// Stand-in for Minecraft's Screen (class_437): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * A screen with its children. Default input: a click goes to the first child that takes it (which
 * becomes focused, and with the left button starts a drag), drags and releases go to the focused
 * child, scrolls to the child under the pointer, Esc closes.
 */
public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785; // title
    protected class_310 field_22787; // client
    public int field_22789; // width
    public int field_22790; // height
    protected class_327 field_22793; // textRenderer
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** getTitle. */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** init(client, width, height): called by setScreen with the window's scaled size. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        clearChildren();
        method_25426();
    }

    /** init. */
    protected void method_25426() {
    }

    /** clearAndInit. */
    protected void method_41843() {
        clearChildren();
        method_25426();
    }

    private void clearChildren() {
        children.clear();
        drawables.clear();
        focused = null;
        dragging = false;
    }

    /** addDrawableChild. */
    protected <T extends class_364 & class_4068> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    /** children. */
    public List<? extends class_364> method_25396() {
        return children;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 d : drawables) d.method_25394(context, mouseX, mouseY, delta);
    }

    /** renderBackground: the game blurs and dims the world; plain here. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** shouldPause. */
    public boolean method_25421() {
        return true;
    }

    /** shouldCloseOnEsc. */
    public boolean method_25422() {
        return true;
    }

    /** close. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** removed. */
    public void method_25432() {
    }

    /** tick. */
    public void method_25393() {
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && method_25422()) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focused = child;
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focused != null && dragging && button == 0
                && focused.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        boolean was = dragging && button == 0;
        if (button == 0) dragging = false;
        return was && focused != null && focused.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        return hovered(mouseX, mouseY).filter(c -> c.method_25401(mouseX, mouseY, horizontal, vertical)).isPresent();
    }

    private Optional<class_364> hovered(double mouseX, double mouseY) {
        for (class_364 c : children) if (c.method_25405(mouseX, mouseY)) return Optional.of(c);
        return Optional.empty();
    }
}
