/*
 * Fragment base that inflates the bindLayout layout once and reuses that view on every later
 * onCreateView call. On first inflation it stores the host activity, then runs initEventBus and
 * then bindView, so bindView can already use findView and getContextOld.
 */
package com.telvira.umthink.base;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements IBaseFragment {
	private Context context;
	private View mContentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContentView == null) {
			mContentView = inflater.inflate(bindLayout(), container, false);
			context = getActivity();
			initEventBus();
			bindView();
		} else {
			// Detach the cached view from this container first, because a view that still has a
			// parent cannot be added again.
			if (container != null) {
				container.removeView(mContentView);
			}
		}
		return mContentView;
	}

	protected void initEventBus() {

	}

	protected View findView(int resId) {
		return mContentView.findViewById(resId);
	}

	//简单跳转至某个页面
	protected void simpleToActivity(Class<?> cls) {
		startActivity(new Intent(context, cls));
	}

	protected View getContentView() {
		return mContentView;
	}

	protected Context getContextOld() {
		return context;
	}
}
