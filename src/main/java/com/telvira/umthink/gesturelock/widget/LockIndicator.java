/*
 * Draws a 3x3 grid of small circles in the padded area, filling those whose digit appears in the
 * code given to setPath and outlining the rest. It shows only which points are in the code, not
 * their order.
 */
package com.telvira.umthink.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 手势密码的小预览：3x3 个点（编号 1-9，按行从左上到右下），setPath 给出的手势码里的点实心高亮。
 */
public class LockIndicator extends View {
    // 未指定大小时的默认边长（dp）
    private static final int DEFAULT_SIZE_DP = 36;
    private static final int COLOR_NORMAL = Color.parseColor("#B0B0B0");
    private static final int COLOR_SELECTED = Color.parseColor("#1E9BE8");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until setPath is called, so all points start outlined.
     */
    private String path = "";

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outline is at least 1 px, or one dp at higher densities.
        paint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
    }

    /**
     * 设置要高亮的手势码
     */
    public void setPath(String code) {
        // Null is treated as no selection.
        path = code == null ? "" : code;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 36 dp, e.g. 108 px at density 3, used unless the layout fixes or caps the size.
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Uses the smaller side so the grid stays square, anchored at the top-left of the padded
        // area; e.g. 108 px gives 36-px cells and 12-px circles.
        float cell = Math.min(w, h) / 3f;
        float radius = cell / 3f;
        for (int i = 0; i < 9; i++) {
            float cx = getPaddingLeft() + (i % 3) * cell + cell / 2;
            float cy = getPaddingTop() + (i / 3) * cell + cell / 2;
            // Point i stands for digit '1' + i, so the code "1236" fills points 1, 2, 3 and 6;
            // characters outside '1'..'9' never match.
            if (path.indexOf((char) ('1' + i)) >= 0) {
                paint.setColor(COLOR_SELECTED);
                paint.setStyle(Paint.Style.FILL);
            } else {
                paint.setColor(COLOR_NORMAL);
                paint.setStyle(Paint.Style.STROKE);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
