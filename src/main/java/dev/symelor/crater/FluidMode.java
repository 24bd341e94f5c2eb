/*
 * Declares three fluid-handling modes as plain constants with no fields or behavior.
 */
package dev.symelor.crater;

public enum FluidMode {
    NONE,
    SEAL,
    CLEAR_AND_SEAL
}
