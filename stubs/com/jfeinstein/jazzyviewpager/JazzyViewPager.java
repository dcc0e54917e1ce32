/*
 * Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager), which no registry serves here: a support
 * ViewPager that zooms (and, with fade on, fades) the two pages of a swipe; the adapter tells it which
 * page object belongs to which position.
 */
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect { ZoomIn }

    private final HashMap<Integer, Object> objects = new HashMap<>();
    private TransitionEffect effect;
    private boolean fadeEnabled;

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    /** Called by the adapter's instantiateItem with the object it returns for that position. */
    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    private View findView(int position) {
        Object obj = objects.get(position);
        for (int i = 0; obj != null && i < getChildCount(); i++) {
            if (getAdapter().isViewFromObject(getChildAt(i), obj)) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** ZoomIn: the page leaving shrinks to half size while the page coming in grows to full size. */
    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (effect != TransitionEffect.ZoomIn) {
            return;
        }
        View left = findView(position), right = findView(position + 1);
        if (left != null) {
            left.setScaleX(1f - offset / 2);
            left.setScaleY(1f - offset / 2);
            left.setAlpha(fadeEnabled ? 1f - offset : 1f);
        }
        if (right != null) {
            right.setScaleX(0.5f + offset / 2);
            right.setScaleY(0.5f + offset / 2);
            right.setAlpha(fadeEnabled ? offset : 1f);
        }
    }
}
