/*
 * Turns touch events into a gesture code and draws it. Points picked during a stroke go into
 * selectedList, and their numbers are appended to passWordSb; onDraw reads both together with the
 * finger position. On lift the code is judged and input locks until clearDrawlineState resets it,
 * either at once or after showing the selection in the wrong state. A main-thread Handler runs the
 * delayed reset, and each clearSelection cancels a pending one.
 */
package com.telvira.umthink.gesturelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.telvira.umthink.gesturelock.common.Constants;
import com.telvira.umthink.sql.SPManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势连线层：跟踪手指经过的点（每个点只取一次），画出点和连线，
 * 把经过的点的编号（1-9）拼成手势码。抬手时：
 * 校验模式与密码比较，回调 checkedSuccess / checkedFail；
 * 编辑模式把手势码交给 onGestureCodeInput。
 * 抬手后不再接受输入，直到调用 clearDrawlineState。
 */
public class GestureDrawline extends View {
    /**
     * Colors for the normal, selected and wrong point states; colorOf maps a state to one of them.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#B0B0B0");
    private static final int COLOR_SELECTED = Color.parseColor("#1E9BE8");
    private static final int COLOR_WRONG = Color.parseColor("#C70C1E");

    /**
     * Built by GestureContentView; the point states are changed here.
     */
    private final List<GesturePoint> list;
    private final boolean isVerify;
    /**
     * In verify mode, compared both with the raw input and with SPManager.getGestureDigest of the
     * input.
     */
    private final String passWord;
    private final GestureCallBack callBack;
    // 点的半径和触摸半径
    private final int pointRadius;
    /**
     * touchRadius is larger than pointRadius, so a finger registers slightly outside the drawn
     * circle; with 360-px blocks they are 90 and 120 px.
     */
    private final int touchRadius;
    private final Paint linePaint;
    private final Paint pointPaint;
    // 已连上的点，按顺序
    private final List<GesturePoint> selectedList = new ArrayList<>();
    /**
     * The digits of the picked points in order; this string is the gesture code, e.g. "1236".
     */
    private final StringBuilder passWordSb = new StringBuilder();
    // 手指当前位置
    private float moveX;
    private float moveY;
    /**
     * True only between a DOWN and the following UP or CANCEL; a MOVE or UP outside a stroke is
     * ignored.
     */
    private boolean isDrawing = false;
    // 抬手后到清除前不能再画
    private boolean isDrawEnable = true;
    // 延时清除用主线程 Handler（视图未挂到窗口时也能执行）
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main looper, so it can touch view state.
            clearScreenAndDrawList();
        }
    };

    public interface GestureCallBack {
        /**
         * 编辑模式：手势输入完成
         */
        void onGestureCodeInput(String inputCode);

        /**
         * 校验模式：手势与密码一致
         */
        void checkedSuccess();

        /**
         * 校验模式：手势与密码不一致
         */
        void checkedFail();
    }

    public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify, String passWord,
                           int blockWidth, GestureCallBack callBack) {
        super(context);
        this.list = list;
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        pointRadius = blockWidth / 4;
        touchRadius = blockWidth / 3;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        // Line thickness scales with block size but never drops below 2 px; 360-px blocks give 12
        // px.
        linePaint.setStrokeWidth(Math.max(2, blockWidth / 30));
        linePaint.setStrokeCap(Paint.Cap.ROUND);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Ring thickness, 6 px for 360-px blocks.
        pointPaint.setStrokeWidth(Math.max(2, blockWidth / 60));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is still consumed, so the gesture does not fall through while input is locked.
        if (!isDrawEnable) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts from nothing, which also cancels any pending delayed clear.
                clearSelection();
                isDrawing = true;
                moveX = x;
                moveY = y;
                // The point under the down position can be the first point.
                selectPointAt(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDrawing) {
                    break;
                }
                moveX = x;
                moveY = y;
                selectPointAt(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (!isDrawing) {
                    break;
                }
                // Checks the lift position once more, so a point reached only at the last event
                // still counts.
                selectPointAt(x, y);
                isDrawing = false;
                invalidate();
                // A stroke that touches no point ends without a callback and leaves input enabled.
                if (passWordSb.length() == 0) {
                    // 没碰到任何点，不算一次输入
                    break;
                }
                // Input is locked before the callback, so the callback decides when to clear, e.g.
                // clearDrawlineState(1000) after a mismatch.
                isDrawEnable = false;
                String inputCode = passWordSb.toString();
                if (isVerify) {
                    // 保存的是摘要；早先版本保存的明文手势也仍可解锁
                    if (SPManager.getGestureDigest(inputCode).equals(passWord) || inputCode.equals(passWord)) {
                        callBack.checkedSuccess();
                    } else {
                        callBack.checkedFail();
                    }
                } else {
                    // Edit mode hands the raw digits to the caller; nothing is stored here.
                    callBack.onGestureCodeInput(inputCode);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel resets quietly without any callback.
                clearSelection();
                isDrawing = false;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 手指下若有还没连上的点，把它连上
     */
    private void selectPointAt(float x, float y) {
        for (GesturePoint point : list) {
            // Only NORMAL points qualify, so each point joins the code at most once per stroke;
            // with touchRadius a third of the block, the touch circles of neighbouring points
            // never overlap (2 × 120 < 360).
            if (point.getPointState() == Constants.POINT_STATE_NORMAL && point.contains(x, y, touchRadius)) {
                point.setPointState(Constants.POINT_STATE_SELECTED);
                selectedList.add(point);
                passWordSb.append(point.getNum());
                // At most one point is picked per touch event.
                return;
            }
        }
    }

    private void clearSelection() {
        // Dropping a queued clearRunnable stops an old delayed clear from wiping a new stroke.
        handler.removeCallbacks(clearRunnable);
        for (GesturePoint point : list) {
            point.setPointState(Constants.POINT_STATE_NORMAL);
        }
        selectedList.clear();
        passWordSb.setLength(0);
    }

    private void clearScreenAndDrawList() {
        clearSelection();
        isDrawing = false;
        // The only place where input is enabled again after a lift.
        isDrawEnable = true;
        invalidate();
    }

    /**
     * 清除绘制状态。delayTime > 0 时先把已连的点显示为错误状态，delayTime 毫秒后再清除
     */
    public void clearDrawlineState(long delayTime) {
        if (delayTime > 0) {
            // Input stays locked during the delay so that the wrong state stays visible.
            isDrawEnable = false;
            for (GesturePoint point : selectedList) {
                point.setPointState(Constants.POINT_STATE_WRONG);
            }
            invalidate();
            // Replaces any earlier post, so only one delayed clear is pending.
            handler.removeCallbacks(clearRunnable);
            handler.postDelayed(clearRunnable, delayTime);
        } else {
            // A delay of zero or less clears at once.
            clearScreenAndDrawList();
        }
    }

    private int colorOf(int pointState) {
        if (pointState == Constants.POINT_STATE_WRONG) {
            return COLOR_WRONG;
        }
        if (pointState == Constants.POINT_STATE_SELECTED) {
            return COLOR_SELECTED;
        }
        return COLOR_NORMAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 连线
        if (!selectedList.isEmpty()) {
            // All selected points share one state, so the first point's color is used for every
            // segment.
            linePaint.setColor(colorOf(selectedList.get(0).getPointState()));
            for (int i = 1; i < selectedList.size(); i++) {
                GesturePoint a = selectedList.get(i - 1);
                GesturePoint b = selectedList.get(i);
                canvas.drawLine(a.getCenterX(), a.getCenterY(), b.getCenterX(), b.getCenterY(), linePaint);
            }
            // While the stroke is still going, an extra segment follows the finger from the last
            // point.
            if (isDrawing) {
                GesturePoint last = selectedList.get(selectedList.size() - 1);
                canvas.drawLine(last.getCenterX(), last.getCenterY(), moveX, moveY, linePaint);
            }
        }
        // 点：外圈，选中或错误时再画实心圆点
        for (GesturePoint point : list) {
            pointPaint.setColor(colorOf(point.getPointState()));
            pointPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(point.getCenterX(), point.getCenterY(), pointRadius, pointPaint);
            if (point.getPointState() != Constants.POINT_STATE_NORMAL) {
                pointPaint.setStyle(Paint.Style.FILL);
                // The filled dot is a third of the ring radius, 30 px for 90-px rings.
                canvas.drawCircle(point.getCenterX(), point.getCenterY(), pointRadius / 3f, pointPaint);
            }
        }
    }
}
