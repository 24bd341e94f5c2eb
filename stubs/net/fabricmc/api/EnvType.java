// Stand-in for Fabric Loader's EnvType: host code, written from the mod's callers only.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
