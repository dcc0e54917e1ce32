/*
 * Stand-in for MaterialIntroView's Focus (co.mobiwise.materialintro), which no registry serves here:
 * how much of the target the highlight circle covers; the callers use only MINIMUM (the target's
 * smaller side).
 */
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
