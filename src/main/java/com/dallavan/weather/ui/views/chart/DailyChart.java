/*
 * Holds a list of day points and a column width, both set by setData. Measuring, drawing and
 * getListIconCoords all place day i at the centre of column i and map temperatures onto the view
 * height with the same scale. setData notifies the listener right after asking for layout, so
 * coordinates read in onChartDrawn are computed before the new layout, using the fallback height.
 */
package com.dallavan.weather.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws each day's high and low temperature as two lines of points with their values, one column
 * per day. A column is a fixed share of the screen width, so the day list under the chart can use
 * the same width for its cells.
 */
public class DailyChart extends View {

    /** Number of day columns that fit in one screen width. */
    private static final int VISIBLE_COLUMNS = 6;

    /**
     * Filled with copies of setData's list entries, so the caller's list can change afterwards
     * without affecting which days are drawn.
     */
    private final ArrayList<DailyChartPoint> points = new ArrayList<>();
    private final Paint highPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int distance2Cols;
    private DailyChartListener listener;

    public DailyChart(Context context) {
        this(context, null);
    }

    public DailyChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        highPaint.setColor(Color.parseColor("#FF9800"));
        highPaint.setStrokeWidth(2 * density);
        lowPaint.setColor(Color.parseColor("#4FC3F7"));
        lowPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    public void setListener(DailyChartListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the days to draw and sizes the columns from the screen width, then tells the listener
     * that the column width and icon positions are ready.
     */
    public void setData(ArrayList<DailyChartPoint> points, int screenWidth) {
        this.points.clear();
        this.points.addAll(points);
        // Integer division: a 1080 px screen gives 180 px columns, and any remainder is dropped.
        distance2Cols = screenWidth / VISIBLE_COLUMNS;
        requestLayout();
        invalidate();
        if (listener != null) {
            // Called synchronously, before requestLayout has produced a new size or onDraw has
            // run.
            listener.onChartDrawn();
        }
    }

    /** Width of one day column in px. */
    public int getDistance2Cols() {
        return distance2Cols;
    }

    /** For each day, the point midway between its high and low in the middle of its column. */
    public ArrayList<PointF> getListIconCoords() {
        ArrayList<PointF> coords = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            DailyChartPoint point = points.get(i);
            coords.add(new PointF(columnCenter(i), (valueY(point.high) + valueY(point.low)) / 2));
        }
        return coords;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The chart is as wide as all its columns, so ten days at 180 px ask for 1800 px, wider
        // than the screen; before setData the width is 0.
        int width = resolveSize(points.size() * distance2Cols, widthMeasureSpec);
        int height = resolveSize((int) (120 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 3 * density;
        for (int i = 0; i < points.size(); i++) {
            DailyChartPoint point = points.get(i);
            float x = columnCenter(i);
            float highY = valueY(point.high);
            float lowY = valueY(point.low);
            if (i > 0) {
                DailyChartPoint previous = points.get(i - 1);
                canvas.drawLine(columnCenter(i - 1), valueY(previous.high), x, highY, highPaint);
                canvas.drawLine(columnCenter(i - 1), valueY(previous.low), x, lowY, lowPaint);
            }
            canvas.drawCircle(x, highY, radius, highPaint);
            canvas.drawCircle(x, lowY, radius, lowPaint);
            canvas.drawText(point.high + "°", x, highY - 2 * radius, textPaint);
            // Subtracting ascent, which is negative, moves the low's baseline down by the text
            // height, so the label hangs fully below its dot.
            canvas.drawText(point.low + "°", x, lowY + 2 * radius - textPaint.ascent(), textPaint);
        }
    }

    private float columnCenter(int column) {
        // Column 2 at 180 px width: 2 * 180 + 90 = 450.
        return column * distance2Cols + distance2Cols / 2f;
    }

    /** Vertical position of a temperature, leaving room for the value texts above and below. */
    private float valueY(int value) {
        // Min and max are taken over both the highs and the lows of all days, on every call.
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (DailyChartPoint point : points) {
            min = Math.min(min, Math.min(point.low, point.high));
            max = Math.max(max, Math.max(point.low, point.high));
        }
        float margin = textPaint.getTextSize() + 8 * density;
        int height = getHeight() > 0 ? getHeight() : (int) (120 * density);
        // At least 1, so a flat week does not divide by zero; all days then sit on the top margin.
        float range = Math.max(1, max - min);
        // The maximum maps to margin and the minimum to height minus margin: with min 10, max 30,
        // height 360 and margin 40, a value of 20 lands at 40 + 10 * 280 / 20 = 180.
        return margin + (max - value) * (height - 2 * margin) / range;
    }

    public interface DailyChartListener {
        void onChartDrawn();
    }
}
