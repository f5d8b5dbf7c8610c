/*
 * Keeps one process-wide list of live activities so any screen can close others. BaseActivity adds
 * itself in onCreate and removes itself in onDestroy, and the finish methods take an entry off the
 * list before calling finish on it. The list is static, so every caller shares it; the single
 * instance only carries the methods.
 */
package com.garsalin.xianjisong.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 界面栈管理：BaseActivity 创建时入栈、销毁时出栈
 */
public class AppManager {

    /**
     * Static, so it does not depend on the instance; lastElement is the most recently added
     * activity.
     */
    private static Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 结束当前（最后入栈的）界面
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    /**
     * Removes before finishing, so the removal done later in onDestroy finds nothing left to
     * remove; a null argument is ignored.
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * 结束指定类的所有界面
     */
    public void finishActivity(Class<?> cls) {
        // Iterates a copy because finishActivity removes from the stack, and removing from the
        // stack while iterating it directly would throw ConcurrentModificationException. Matching
        // uses the exact class, so instances of subclasses of cls are kept.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 按类名（getSimpleName）结束界面
     */
    public void finishActivity(String simpleName) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 结束除指定类以外的所有界面
     */
    public void finishAllActivityExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }
}
