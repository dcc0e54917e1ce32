/*
 * Stand-in for MaterialIntroView (co.mobiwise.materialintro), which no registry serves here: a hint laid
 * over the activity that dims the screen except a circle around the target view, shows the info text
 * beside it, and on a tap goes away and calls the listener with the usage id.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

public class MaterialIntroView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView info;
    private final float density = getResources().getDisplayMetrics().density;
    private View target;
    private int targetPadding;
    private long delayMillis;
    private boolean dotAnimation, fadeAnimation, performClick, dismissOnTouch;
    private String usageId;
    private MaterialIntroListener listener;
    private float cx, cy, radius;

    private MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        info = new TextView(context);
        info.setTextColor(Color.WHITE);
        info.setTextSize(18);
        info.setGravity(Gravity.CENTER);
        int pad = (int) (24 * density);
        info.setPadding(pad, pad, pad, pad);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Finds the target's centre in root and puts the text below the circle, or above it in the lower half. */
    private void place(ViewGroup root) {
        int[] t = new int[2];
        int[] r = new int[2];
        target.getLocationInWindow(t);
        root.getLocationInWindow(r);
        cx = t[0] - r[0] + target.getWidth() / 2f;
        cy = t[1] - r[1] + target.getHeight() / 2f;
        radius = Math.max(0, Math.min(target.getWidth(), target.getHeight()) / 2f + targetPadding);
        LayoutParams lp = (LayoutParams) info.getLayoutParams();
        if (cy < root.getHeight() / 2f) {
            lp.gravity = Gravity.TOP;
            lp.topMargin = (int) (cy + radius);
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = (int) (root.getHeight() - cy + radius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dim.addCircle(cx, cy, radius, Path.Direction.CW);
        paint.setColor(Color.argb(200, 0, 0, 0));
        canvas.drawPath(dim, paint);
        if (dotAnimation) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, 8 * density, paint);
        }
    }

    /** Takes every touch, so the screen below stays untouched; a tap ends the hint if dismissOnTouch. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && dismissOnTouch) {
            ((ViewGroup) getParent()).removeView(this);
            if (performClick) {
                target.performClick();
            }
            if (listener != null) {
                listener.onUserClicked(usageId);
            }
        }
        return true;
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /** Marks the centre of the target with a dot. */
        public Builder enableDotAnimation(boolean enabled) {
            view.dotAnimation = enabled;
            return this;
        }

        /** No icon is shown by this stand-in; the callers pass false. */
        public Builder enableIcon(boolean enabled) {
            return this;
        }

        /** CENTER, the only gravity: the circle sits on the target's centre. */
        public Builder setFocusGravity(FocusGravity gravity) {
            return this;
        }

        /** MINIMUM, the only focus: the circle spans the target's smaller side. */
        public Builder setFocusType(Focus focus) {
            return this;
        }

        public Builder setDelayMillis(long millis) {
            view.delayMillis = millis;
            return this;
        }

        /** Fades the hint in. */
        public Builder enableFadeAnimation(boolean enabled) {
            view.fadeAnimation = enabled;
            return this;
        }

        /** Whether the target is clicked when the hint is tapped away. */
        public Builder performClick(boolean enabled) {
            view.performClick = enabled;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.info.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        /** Pixels added to (or, negative, taken from) the circle's radius. */
        public Builder setTargetPadding(int padding) {
            view.targetPadding = padding;
            return this;
        }

        public Builder dismissOnTouch(boolean enabled) {
            view.dismissOnTouch = enabled;
            return this;
        }

        /** The id handed to the listener. */
        public Builder setUsageId(String id) {
            view.usageId = id;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /** Lays the hint over the activity's window after the delay. */
        public MaterialIntroView show() {
            final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
            root.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.place(root);
                    root.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (view.fadeAnimation) {
                        view.setAlpha(0f);
                        view.animate().alpha(1f).setDuration(300);
                    }
                }
            }, view.delayMillis);
            return view;
        }
    }
}
