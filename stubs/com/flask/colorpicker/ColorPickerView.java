/*
 * Stand-in for the colorpicker library's ColorPickerView (com.flask.colorpicker), which no registry
 * serves here: a field of hues (left to right) and saturations (top to bottom) where a tap or drag
 * chooses the colour; its linked LightnessSlider sets how light it is.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.slider.LightnessSlider;

public class ColorPickerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float[] hsv = {0f, 1f, 1f};
    private int selectedColor = Color.HSVToColor(hsv);
    private LightnessSlider slider;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLightnessSlider(LightnessSlider slider) {
        this.slider = slider;
        slider.setColorPicker(this);
    }

    /** Starts from that colour; there is no colour text field here for updateText to fill. */
    public void setInitialColor(int color, boolean updateText) {
        Color.colorToHSV(color, hsv);
        selectedColor = color;
        if (slider != null) {
            slider.setColor(color);
        }
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Called by the linked slider: lightness 0 (black) to 1 (full colour). */
    public void setLightness(float value) {
        hsv[2] = value;
        selectedColor = Color.HSVToColor(hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (220 * density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hsv[0] = Math.max(0f, Math.min(1f, event.getX() / getWidth())) * 359.9f;
        hsv[1] = 1f - Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        selectedColor = Color.HSVToColor(hsv);
        if (slider != null) {
            slider.setColor(selectedColor);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(new LinearGradient(0, 0, 0, h, Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, h, paint);
        paint.setShader(null);
        paint.setColor(Color.argb((int) ((1f - hsv[2]) * 255), 0, 0, 0));
        canvas.drawRect(0, 0, w, h, paint);

        // the chosen colour in a ring at its place in the field
        float x = hsv[0] / 359.9f * w, y = (1f - hsv[1]) * h;
        paint.setColor(selectedColor);
        canvas.drawCircle(x, y, 12 * density, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, y, 12 * density, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
