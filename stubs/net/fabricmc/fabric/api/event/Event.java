// Stand-in for Fabric API's Event: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.event;

/** Listeners are registered on it; the host calls {@link #invoker()} to fire it. */
public abstract class Event<T> {
    protected volatile T invoker;

    public final T invoker() { return invoker; }

    public abstract void register(T listener);
}
