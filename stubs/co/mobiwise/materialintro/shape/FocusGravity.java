/*
 * Stand-in for MaterialIntroView's FocusGravity (co.mobiwise.materialintro), which no registry serves
 * here: where on the target the highlight circle sits; the callers use only CENTER.
 */
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
