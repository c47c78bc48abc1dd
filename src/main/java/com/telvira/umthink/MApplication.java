/*
 * Keeps app-wide setup and a registry of open Activities. onCreate prepares the preference store,
 * local database and HTTP client. Activities add and drop weak references through pushTask and
 * removeTask, and removeToTop finishes each one still alive and then empties the registry.
 */
package com.telvira.umthink;

import android.app.Activity;
import android.app.Application;

import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.sql.SPManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化SP、本地数据库和网络客户端，并记录打开的Activity
 */
public class MApplication extends Application {
    // 当前打开的Activity列表
    private List<WeakReference<Activity>> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any Activity is created, so these three stores are
        // ready for the first screen.
        SPManager.init(this);
        DatabaseUtil.init(this);
        HttpClient.init(this);
    }

    // 记录一个打开的Activity
    public void pushTask(WeakReference<Activity> task) {
        activityList.add(task);
    }

    // 移除一个已关闭的Activity
    public void removeTask(WeakReference<Activity> task) {
        // WeakReference does not override equals, so this removes only the very reference object
        // that was pushed; a new wrapper around the same Activity matches nothing.
        activityList.remove(task);
    }

    // 关闭所有记录的Activity
    public void removeToTop() {
        // Iterating a copy keeps the loop valid even if finishing an Activity leads to removeTask
        // changing activityList meanwhile.
        List<WeakReference<Activity>> tasks = new ArrayList<>(activityList);
        for (WeakReference<Activity> task : tasks) {
            Activity activity = task.get();
            // References whose Activity has already been collected return null and are skipped.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
