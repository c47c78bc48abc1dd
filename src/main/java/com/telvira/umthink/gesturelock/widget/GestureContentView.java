/*
 * Builds the nine gesture points from the screen width and hosts one GestureDrawline that covers
 * the whole square. Measuring and layout only size that child to match this view, and
 * clearDrawlineState forwards to it, so all touch handling and drawing happen in the child.
 */
package com.telvira.umthink.gesturelock.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格容器：边长为屏幕宽度的正方形，分成 3x3 格，每格中心一个点，
 * 点从左上到右下编号 1-9；上面铺一层 GestureDrawline 负责触摸和连线。
 */
public class GestureContentView extends ViewGroup {
    private final int blockWidth;
    private final GestureDrawline gestureDrawline;

    /**
     * @param isVerify 是否为校验模式（true：与 passWord 比较；false：把输入交给 onGestureCodeInput）
     * @param passWord 已保存的手势密码（校验模式使用）
     * @param callBack 手势输入回调
     */
    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080-px screen gives 360-px blocks; when the width does not divide by 3,
        // the remainder is dropped.
        blockWidth = screenWidth / 3;
        List<GesturePoint> list = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            // The center of each block; with 360-px blocks, point 5 (i = 4, row 1, col 1) sits at
            // (540, 540).
            list.add(new GesturePoint(col * blockWidth + blockWidth / 2,
                    row * blockWidth + blockWidth / 2, i + 1));
        }
        gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, blockWidth, callBack);
        // Point coordinates are relative to this view, so the child must fill it from (0, 0),
        // which onLayout ensures.
        addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int side = blockWidth * 3;
        // resolveSize returns the three-block side unless the parent's spec caps or fixes the
        // size.
        int width = resolveSize(side, widthMeasureSpec);
        int height = resolveSize(side, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // EXACTLY forces the child to the same size as this view.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, r - l, b - t);
        }
    }

    /**
     * 把九宫格加到 parent 里，大小为屏幕宽度的正方形
     */
    public void setParentView(ViewGroup parent) {
        int side = blockWidth * 3;
        // Fixed pixel params, so the size does not depend on the parent's measure spec.
        parent.addView(this, new LayoutParams(side, side));
    }

    /**
     * 保留当前绘制 delayTime 毫秒（期间显示为错误状态）后清除；0 为立即清除
     */
    public void clearDrawlineState(long delayTime) {
        gestureDrawline.clearDrawlineState(delayTime);
    }
}
