/*
 * Stand-in for MaterialIntroView's MaterialIntroListener (co.mobiwise.materialintro), which no registry
 * serves here: told when the user has tapped a hint away.
 */
package co.mobiwise.materialintro.animation;

public interface MaterialIntroListener {
    void onUserClicked(String materialIntroViewId);
}
