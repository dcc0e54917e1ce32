/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting, 1.7 API), which no registry
 * serves here: a plain View that draws the LineData the app builds (lines, points, fills, limit lines,
 * labels, legend), tells its listeners which point was tapped, and writes what it draws to a PNG.
 * Zooming and dragging are not offered.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartGestureListener;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Recomputes the plot area and y range on every draw and every tap, and sends touches only to a
 * GestureDetector for taps, double taps, long presses and flings. Unlike MPAndroidChart, whose
 * line chart can be dragged and zoomed by touch, this view never moves or scales its content.
 */
public class LineChart extends View {
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final Legend legend = new Legend();
    private final XLabels xLabels = new XLabels();
    private final GestureDetector gestures;

    private LineData data;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectionListener;
    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription = "";
    private Typeface valueTypeface;
    private boolean drawBorder = true, drawVerticalGrid = true, drawHorizontalGrid = true, drawGridBackground = true;
    private boolean drawYValues = true, drawYLabels = true, drawLegend = true;
    private boolean highlightEnabled = true, touchEnabled = true, startAtZero = true;
    private boolean fixedRange;
    private float yMin, yMax, low, high;
    private int highlightX = -1, highlightSet = -1;
    private long animStart, animDuration;
    private float legendOffset;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (highlightEnabled && data != null) {
                    select(e.getX(), e.getY());
                }
                if (gestureListener != null) {
                    gestureListener.onChartSingleTapped(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartDoubleTapped(e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onChartLongPressed(e);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (gestureListener != null) {
                    gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                }
                return true;
            }
        });
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        gestureListener = l;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        selectionListener = l;
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
    }

    /** Text drawn at the bottom right. */
    public void setDescription(String desc) {
        description = desc;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Whether each point's value is written above it. */
    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setDrawYLabels(boolean enabled) {
        drawYLabels = enabled;
    }

    public void setDrawLegend(boolean enabled) {
        drawLegend = enabled;
    }

    /** Whether a tap highlights a point and reports it. */
    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Zooming and dragging are not offered by this stand-in. */
    public void setDragEnabled(boolean enabled) {
    }

    /** Zooming and dragging are not offered by this stand-in. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** Zooming and dragging are not offered by this stand-in. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Text shown while the chart has no data. */
    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** Second line below the no-data text. */
    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    /** Without a fixed range (setYRange), the y axis starts at zero when the values are all above it. */
    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setValueTypeface(Typeface t) {
        valueTypeface = t;
    }

    /** Fixes the y axis to minY..maxY. */
    public void setYRange(float minY, float maxY, boolean invalidate) {
        fixedRange = true;
        yMin = minY;
        yMax = maxY;
        if (invalidate) {
            invalidate();
        }
    }

    /** A null data object is ignored and the chart keeps what it shows. */
    public void setData(LineData data) {
        if (data == null) {
            return;
        }
        this.data = data;
        highlightX = -1;
        highlightSet = -1;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    /** The lines are revealed from left to right over that time. */
    public void animateX(int durationMillis) {
        animStart = SystemClock.uptimeMillis();
        animDuration = durationMillis;
        invalidate();
    }

    /** Highlights the entry at xIndex of that data set without telling the listener; a negative index clears. */
    public void highlightValue(int xIndex, int dataSetIndex) {
        boolean clear = xIndex < 0 || dataSetIndex < 0;
        highlightX = clear ? -1 : xIndex;
        highlightSet = clear ? -1 : dataSetIndex;
        invalidate();
    }

    /** Reserves the room below the plot that the legend needs, or none while it is off. */
    public void calculateLegendOffsets() {
        legendOffset = drawLegend && data != null ? legend.getHeight(density) + 6 * density : 0;
    }

    /**
     * Writes the chart as it is drawn to external storage + pathOnSD + "/" + title + ".png"; a view
     * without a background gets a white one. False if it could not be written.
     */
    public boolean saveToPath(String title, String pathOnSD) {
        animDuration = 0;
        String file = Environment.getExternalStorageDirectory().getPath() + pathOnSD + "/" + title + ".png";
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (getBackground() == null) {
                canvas.drawColor(Color.WHITE);
            }
            draw(canvas);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag or pinch reaches only the GestureDetector here, so it produces at most a fling
        // callback. The real chart would pan or zoom instead.
        return touchEnabled && gestures.onTouchEvent(event);
    }

    private void computeContent() {
        calculateLegendOffsets();
        paint.setTextSize(10 * density);
        float left = drawYLabels ? paint.measureText("10") + 12 * density : 10 * density;
        float textHeight = paint.descent() - paint.ascent();
        float bottom = Math.max(legendOffset, description.isEmpty() ? 0 : textHeight + 6 * density);
        content.set(left, textHeight + 8 * density, getWidth() - 12 * density, getHeight() - 8 * density - bottom);
        if (data != null) {
            computeRange();
        }
    }

    /** The y range: the fixed one, or that of the values (from zero when startAtZero and all are above it). */
    private void computeRange() {
        if (fixedRange) {
            low = yMin;
            high = yMax;
            return;
        }
        low = Float.MAX_VALUE;
        high = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                low = Math.min(low, e.getVal());
                high = Math.max(high, e.getVal());
            }
        }
        if (low == Float.MAX_VALUE || (startAtZero && low > 0)) {
            low = 0;
        }
        if (high <= low) {
            high = low + 1;
        }
    }

    private float px(int xIndex) {
        int n = data.getXVals().size();
        return n > 1 ? content.left + xIndex * content.width() / (n - 1) : content.centerX();
    }

    private float py(float val) {
        return content.bottom - (val - low) / (high - low) * content.height();
    }

    /** Picks the x-index nearest the tap, then of the sets with an entry there the one nearest in y. */
    private void select(float x, float y) {
        computeContent();
        int n = data.getXVals().size();
        int xIndex = n > 1 ? Math.round((x - content.left) * (n - 1) / content.width()) : 0;
        List<LineDataSet> sets = data.getDataSets();
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < sets.size() && xIndex >= 0 && xIndex < n; i++) {
            Entry e = sets.get(i).getEntryForXIndex(xIndex);
            if (e != null && Math.abs(py(e.getVal()) - y) < bestDistance) {
                bestDistance = Math.abs(py(e.getVal()) - y);
                best = i;
            }
        }
        if (best < 0 || (best == highlightSet && xIndex == highlightX)) {
            highlightValue(-1, -1);
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
        } else {
            highlightValue(xIndex, best);
            if (selectionListener != null) {
                selectionListener.onValueSelected(sets.get(best).getEntryForXIndex(xIndex), best);
            }
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        computeContent();
        float textHeight = paint.descent() - paint.ascent();
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            c.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + textHeight, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        List<LineDataSet> sets = data.getDataSets();
        List<String> xVals = data.getXVals();
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            c.drawRect(content, paint);
        }

        // y labels and horizontal grid at whole steps, at most about six of them
        float step = (float) Math.max(1, Math.ceil((high - low) / 6));
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (float v = (float) Math.ceil(low / step) * step; v <= high; v += step) {
            paint.setColor(Color.rgb(200, 200, 200));
            if (drawHorizontalGrid) {
                c.drawLine(content.left, py(v), content.right, py(v), paint);
            }
            paint.setColor(Color.DKGRAY);
            if (drawYLabels) {
                c.drawText(String.valueOf(Math.round(v)), content.left - 6 * density, py(v) + textHeight / 3, paint);
            }
        }

        // x labels above the plot; labels that would crowd the previous one are skipped
        float widest = 0;
        for (String label : xVals) {
            widest = Math.max(widest, paint.measureText(label));
        }
        float slot = xVals.size() > 1 ? content.width() / (xVals.size() - 1) : content.width();
        int every = Math.max(1, (int) Math.ceil((widest + xLabels.getSpaceBetweenLabels() * paint.measureText("A")) / slot));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i += every) {
            paint.setColor(Color.rgb(200, 200, 200));
            if (drawVerticalGrid) {
                c.drawLine(px(i), content.top, px(i), content.bottom, paint);
            }
            paint.setColor(xLabels.getTextColor());
            c.drawText(xVals.get(i), px(i), content.top - 6 * density, paint);
        }
        paint.setTextAlign(Paint.Align.LEFT);

        for (LimitLine line : data.getLimitLines()) {
            line.draw(c, paint, content.left, content.right, py(line.getLimit()), density);
        }

        // the lines, revealed from the left while animateX runs
        float phase = 1;
        if (animDuration > 0) {
            phase = Math.min(1f, (SystemClock.uptimeMillis() - animStart) / (float) animDuration);
            if (phase < 1) {
                postInvalidateOnAnimation();
            }
        }
        c.save();
        c.clipRect(0, 0, content.left + phase * content.width() + 10 * density, getHeight());
        paint.setTextSize(9 * density);
        paint.setTypeface(valueTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : sets) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (Entry e : entries) {
                if (line.isEmpty()) {
                    line.moveTo(px(e.getXIndex()), py(e.getVal()));
                }
                line.lineTo(px(e.getXIndex()), py(e.getVal()));
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(px(entries.get(entries.size() - 1).getXIndex()), content.bottom);
                fill.lineTo(px(entries.get(0).getXIndex()), content.bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                c.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            c.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry e : entries) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    c.drawCircle(px(e.getXIndex()), py(e.getVal()), set.getCircleSize() * density, paint);
                }
                if (drawYValues) {
                    paint.setColor(set.getColor());
                    c.drawText(String.valueOf(e.getVal()), px(e.getXIndex()), py(e.getVal()) - 6 * density, paint);
                }
            }
        }
        c.restore();
        paint.setTypeface(null);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setStrokeCap(Paint.Cap.BUTT);

        if (highlightSet >= 0 && highlightSet < sets.size()) {
            Entry e = sets.get(highlightSet).getEntryForXIndex(highlightX);
            if (e != null) {
                paint.setColor(sets.get(highlightSet).getHighLightColor());
                paint.setStrokeWidth(density);
                c.drawLine(px(highlightX), content.top, px(highlightX), content.bottom, paint);
                c.drawLine(content.left, py(e.getVal()), content.right, py(e.getVal()), paint);
            }
        }
        if (drawBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.DKGRAY);
            c.drawRect(content, paint);
            paint.setStyle(Paint.Style.FILL);
        }

        float rowCenter = content.bottom + 4 * density + Math.max(legendOffset, textHeight + 6 * density) / 2;
        if (drawLegend) {
            legend.draw(c, paint, sets, rowCenter, density);
        }
        paint.setTextSize(10 * density);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.RIGHT);
        c.drawText(description, content.right, rowCenter - (paint.ascent() + paint.descent()) / 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
    }
}
