// Stand-in for Minecraft's ClickEvent (class_2558): host code, written from the mod's callers only.
package net.minecraft;

public class class_2558 {
    // ClickEvent.Action
    public enum class_2559 {
        ;
    }
}
