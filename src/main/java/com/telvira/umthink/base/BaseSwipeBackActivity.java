package com.telvira.umthink.base;

/**
 * 二级页面的基类，与BaseActivity的约定相同（布局、状态栏、页面记录、简单跳转）
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {

}
