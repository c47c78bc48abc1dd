// Stand-in for PullToRefreshBase of the pull-to-refresh list library: a vertical LinearLayout
// holding a status line and the wrapped list. Dragging down while the list is at its top and
// letting go past PULL_DISTANCE_DP calls OnRefreshListener.onRefresh(); setRefreshing() only shows
// the refreshing state (the callers start their own request); onRefreshComplete() ends it.
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** 松手时至少要下拉的距离（dp） */
    private static final int PULL_DISTANCE_DP = 60;

    private final TextView mHeader;
    private final T mRefreshableView;
    private final int mTouchSlop;
    private final int mPullDistance;
    private OnRefreshListener mOnRefreshListener;
    private boolean mRefreshing = false;
    private boolean mBeingDragged = false;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int pad = mPullDistance / 4;
        mHeader.setPadding(0, pad, 0, pad);
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 列表取布局里的列表属性（numColumns、divider 等）；id、可见性、背景和内边距留在外层
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableView.setBackground(null);
        mRefreshableView.setPadding(0, 0, 0, 0);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /** 显示刷新中状态，不调用监听 */
    public void setRefreshing() {
        mRefreshing = true;
        mBeingDragged = false;
        mHeader.setText("正在刷新…");
        mHeader.setVisibility(View.VISIBLE);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mBeingDragged = false;
        mHeader.setVisibility(View.GONE);
    }

    /** 列表是否已在顶部 */
    private boolean isAtTop() {
        T v = mRefreshableView;
        if (v.getCount() == 0 || v.getChildCount() == 0) {
            return true;
        }
        return v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && ev.getY() - mDownY > mTouchSlop && isAtTop()) {
                    mBeingDragged = true;
                    showPull(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 列表没有接住按下事件（空白处），由这里接着跟踪
                mDownY = ev.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && dy > mTouchSlop && isAtTop()) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    showPull(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullDistance) {
                        setRefreshing();
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onRefresh();
                        }
                    } else {
                        mHeader.setVisibility(View.GONE);
                    }
                }
                return true;
        }
        return false;
    }

    private void showPull(float dy) {
        mHeader.setText(dy >= mPullDistance ? "松开刷新" : "下拉刷新");
        mHeader.setVisibility(View.VISIBLE);
    }
}
