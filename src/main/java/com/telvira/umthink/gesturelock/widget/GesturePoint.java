/*
 * Holds one grid point's fixed center and number, plus a changeable state that GestureDrawline
 * sets while drawing.
 */
package com.telvira.umthink.gesturelock.widget;

import com.telvira.umthink.gesturelock.common.Constants;

/**
 * 九宫格里的一个手势点：中心坐标、编号（1-9，按行从左上到右下）和绘制状态。
 */
public class GesturePoint {
    private final int centerX;
    private final int centerY;
    private final int num;
    private int pointState = Constants.POINT_STATE_NORMAL;

    public GesturePoint(int centerX, int centerY, int num) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.num = num;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getNum() {
        return num;
    }

    public int getPointState() {
        return pointState;
    }

    public void setPointState(int pointState) {
        this.pointState = pointState;
    }

    /**
     * (x, y) 是否落在以中心为圆心、radius 为半径的触摸范围内
     */
    public boolean contains(float x, float y, int radius) {
        float dx = x - centerX;
        float dy = y - centerY;
        // Compares squared distances, so no square root is needed; e.g. center (540, 540), radius
        // 120, touch (600, 620): 60² + 80² = 10000 ≤ 14400, so it is inside, and a point exactly
        // on the edge counts as inside too.
        return dx * dx + dy * dy <= (float) radius * radius;
    }
}
