/*
 * Stand-in for the colorpicker library's LightnessSlider (com.flask.colorpicker.slider), which no
 * registry serves here: a bar from black to the current colour where a tap or drag sets the lightness
 * of the linked ColorPickerView's colour.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.ColorPickerView;

public class LightnessSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private final float[] hsv = {0f, 0f, 1f};
    private ColorPickerView picker;

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by ColorPickerView.setLightnessSlider. */
    public void setColorPicker(ColorPickerView picker) {
        this.picker = picker;
    }

    /** Shows the bar for that colour, with the handle at its lightness. */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize((int) (220 * density), widthSpec), resolveSize((int) (36 * density), heightSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hsv[2] = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (picker != null) {
            picker.setLightness(hsv[2]);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int full = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1f});
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, full, Shader.TileMode.CLAMP));
        canvas.drawRect(0, h / 4f, w, h * 3 / 4f, paint);
        paint.setShader(null);
        float x = hsv[2] * w;
        paint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(x, h / 2f, h / 3f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * density);
        paint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(x, h / 2f, h / 3f, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
