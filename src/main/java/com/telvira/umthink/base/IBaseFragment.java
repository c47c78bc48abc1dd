/*
 * Hooks BaseFragment calls on first view creation: layout ID first, then view binding.
 */
package com.telvira.umthink.base;

public interface IBaseFragment {
	//绑定对应布局文件
	public abstract int bindLayout();
	//绑定要操作的控件
	public abstract void bindView();

}
